/*
 * Connects the map list fragment's two views from the inflated layout after the base fragment's
 * own bindings. The required lookups throw if the toolbar or the list id is missing or has the
 * wrong type. unbind nulls both fields and then the base bindings, and a second call throws
 * IllegalStateException.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class ParkingProductSelectionMapListFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ParkingProductSelectionMapListFragment target;

  public ParkingProductSelectionMapListFragment_ViewBinding(
      ParkingProductSelectionMapListFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mToolbar = Utils.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mProductsRecyclerView = Utils.findRequiredViewAsType(source, R.id.parking_product_list, "field 'mProductsRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ParkingProductSelectionMapListFragment target = this.target;
     // Clearing the target first makes any repeated unbind fail fast instead of touching a
     // released fragment.
     if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mProductsRecyclerView = null;

    super.unbind();
  }
}
