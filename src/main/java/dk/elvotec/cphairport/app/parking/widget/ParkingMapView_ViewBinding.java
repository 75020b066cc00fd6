/*
 * Connects a ParkingMapView to its content frame, map image and overlay, and resolves its two
 * colours. The views are looked up by id, with a type check for the frame and image. The colours
 * are resolved with ContextCompat from the view's context. unbind nulls only the three view fields
 * and throws if it is called twice.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ParkingMapView_ViewBinding implements Unbinder
{
	private ParkingMapView target;

	public ParkingMapView_ViewBinding(ParkingMapView target, View view)
	{
		this.target = target;

		target.mContentView = Utils.findRequiredViewAsType(view, R.id.parking_map_content_view,
		  "field 'mContentView'", FrameLayout.class);
		target.mIVMap = Utils.findRequiredViewAsType(view, R.id.parking_map, "field 'mIVMap'",
		  ImageView.class);
		// The overlay is looked up as a plain View with no type check.
		target.mViewOvelay = Utils.findRequiredView(view, R.id.parking_map_overlay,
		  "field 'mViewOvelay'");

		Context context = view.getContext();
		// Colours are resolved to int values now; afterwards they do not follow later changes to
		// the context.
		target.mColorInactive = ContextCompat.getColor(context,
		  R.color.parking_product_inactive);
		target.mColorActive = ContextCompat.getColor(context, R.color.cph_text_primary);
	}

	@Override
	public void unbind()
	{
		ParkingMapView target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		// The target is nulled first, so a second unbind hits the check above and throws. The int
		// colour fields are primitives and keep their values.
		this.target = null;

		target.mContentView = null;
		target.mIVMap = null;
		target.mViewOvelay = null;
	}
}
