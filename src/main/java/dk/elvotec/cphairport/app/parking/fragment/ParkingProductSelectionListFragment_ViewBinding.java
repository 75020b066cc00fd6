/*
 * Binds the product list fragment's RecyclerView by id and its default spacing as whole pixels,
 * after the base binding runs. unbind throws on a second call, nulls the RecyclerView and then
 * releases the base binding.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class ParkingProductSelectionListFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ParkingProductSelectionListFragment target;

  public ParkingProductSelectionListFragment_ViewBinding(ParkingProductSelectionListFragment target, View source) {
    super(target, source);

    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.parking_product_recycler_view, "field 'mRecyclerView'", RecyclerView.class);

    Context context = source.getContext();
    Resources res = context.getResources();
    // The int field receives getDimensionPixelSize, which is the dimension converted to whole
    // device pixels for the current density.
    target.mPadding = res.getDimensionPixelSize(R.dimen.default_spacing);
  }

  @Override
  public void unbind() {
    ParkingProductSelectionListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;

    super.unbind();
  }
}
