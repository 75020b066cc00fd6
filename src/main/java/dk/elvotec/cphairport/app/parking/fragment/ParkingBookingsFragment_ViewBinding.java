/*
 * Binds the fragment's RecyclerView from its layout after the base binding, and clears it before
 * the base unbind.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class ParkingBookingsFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ParkingBookingsFragment target;

  public ParkingBookingsFragment_ViewBinding(ParkingBookingsFragment target, View source) {
    super(target, source);

    this.target = target;

    // Throws if the layout lacks that id or it isn't a RecyclerView.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.parking_bookings_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ParkingBookingsFragment target = this.target;
    // Unbinding twice throws, because the target is dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    super.unbind();
  }
}
