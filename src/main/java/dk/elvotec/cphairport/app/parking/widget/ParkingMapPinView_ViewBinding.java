/*
 * Connects a ParkingMapPinView to its inflated child views and releases them. The icon container
 * is looked up as a plain View; the text, image and price views are looked up with their types
 * checked. unbind clears all four fields and throws if it is called again.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ParkingMapPinView_ViewBinding implements Unbinder
{
	private ParkingMapPinView target;

	public ParkingMapPinView_ViewBinding(ParkingMapPinView target, View view)
	{
		this.target = target;

		// findRequiredView fails if the id is missing but does no type check, since the field is a
		// plain View.
		target.mViewIcon = Utils.findRequiredView(view, R.id.parking_map_pin_icon, "field 'mViewIcon'");
		target.mTVIconText = Utils.findRequiredViewAsType(view, R.id.parking_map_pin_icon_text,
		  "field 'mTVIconText'", TextView.class);
		target.mIVIconImage = Utils.findRequiredViewAsType(view, R.id.parking_map_pin_icon_image,
		  "field 'mIVIconImage'", ImageView.class);
		target.mTVPrice = Utils.findRequiredViewAsType(view, R.id.parking_map_pin_price,
		  "field 'mTVPrice'", TextView.class);
	}

	@Override
	public void unbind()
	{
		// The target is nulled before the fields, so a repeated unbind throws instead of silently
		// passing.
		ParkingMapPinView target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mViewIcon = null;
		target.mTVIconText = null;
		target.mIVIconImage = null;
		target.mTVPrice = null;
	}
}
