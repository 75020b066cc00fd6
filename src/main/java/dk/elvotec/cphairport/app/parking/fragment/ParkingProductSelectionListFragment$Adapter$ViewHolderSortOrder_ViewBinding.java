/*
 * Binds the sort-order row's single TextView, found under the shared cell_button id, into its view
 * holder. unbind clears it and throws if called a second time. Unlike the fragment bindings, it
 * has no base binding and implements Unbinder directly.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;

public class ParkingProductSelectionListFragment$Adapter$ViewHolderSortOrder_ViewBinding implements Unbinder {
  private ParkingProductSelectionListFragment.Adapter.ViewHolderSortOrder target;

  public ParkingProductSelectionListFragment$Adapter$ViewHolderSortOrder_ViewBinding(ParkingProductSelectionListFragment.Adapter.ViewHolderSortOrder target, View source) {
    this.target = target;

    target.mTVSortOrder = Utils.findRequiredViewAsType(source, R.id.cell_button, "field 'mTVSortOrder'", TextView.class);
  }

  @Override
  public void unbind() {
    ParkingProductSelectionListFragment.Adapter.ViewHolderSortOrder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVSortOrder = null;
  }
}
