/*
 * Binds the import booking holder's button from the cell view and releases it again; unbind works
 * once per binding.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ParkingBookingsFragment$Adapter$ImportBookingViewHolder_ViewBinding implements Unbinder {
  private ParkingBookingsFragment.Adapter.ImportBookingViewHolder target;

  public ParkingBookingsFragment$Adapter$ImportBookingViewHolder_ViewBinding(ParkingBookingsFragment.Adapter.ImportBookingViewHolder target,
      View source) {
    this.target = target;

    // Fails at once if the cell has no view with that id or it isn't a Button.
    target.mBtnImportBooking = Utils.findRequiredViewAsType(source, R.id.cell_button, "field 'mBtnImportBooking'", Button.class);
  }

  @Override
  public void unbind() {
    ParkingBookingsFragment.Adapter.ImportBookingViewHolder target = this.target;
    // A second unbind throws, because the target is dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnImportBooking = null;
  }
}
