/*
 * Binds the remove button, title and price views of ParkingSelectedServiceVariantView from its
 * inflated layout and clears them again on unbind.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ParkingSelectedServiceVariantView_ViewBinding implements Unbinder {
  private ParkingSelectedServiceVariantView target;

  public ParkingSelectedServiceVariantView_ViewBinding(ParkingSelectedServiceVariantView target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException if the id is missing from the source or the view
    // has another type.
    target.mBtnRemove = Utils.findRequiredViewAsType(source, R.id.parking_variant_button_remove, "field 'mBtnRemove'", Button.class);
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.parking_variant_title, "field 'mTVTitle'", TextView.class);
    target.mTVPrice = Utils.findRequiredViewAsType(source, R.id.parking_variant_price, "field 'mTVPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    ParkingSelectedServiceVariantView target = this.target;
    // unbind works only once; a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnRemove = null;
    target.mTVTitle = null;
    target.mTVPrice = null;
  }
}
