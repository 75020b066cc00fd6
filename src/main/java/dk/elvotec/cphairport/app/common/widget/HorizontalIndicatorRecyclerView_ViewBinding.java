/*
 * Binds the recycler view and indicator fields of the widget from its inflated layout and clears
 * them again on unbind.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;

public class HorizontalIndicatorRecyclerView_ViewBinding implements Unbinder {
  private HorizontalIndicatorRecyclerView target;

  public HorizontalIndicatorRecyclerView_ViewBinding(HorizontalIndicatorRecyclerView target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or, for the
    // recycler view, if the view has another type.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mIndicator = Utils.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
  }

  @Override
  public void unbind() {
    HorizontalIndicatorRecyclerView target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    // The target is cleared first, so a second unbind throws instead of running twice.
    this.target = null;

    target.mRecyclerView = null;
    target.mIndicator = null;
  }
}
