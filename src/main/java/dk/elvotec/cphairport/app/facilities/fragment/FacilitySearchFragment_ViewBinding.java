/*
 * Binds the search fragment's widget, list and no-results label to their views by id after the
 * base binding has run, and clears them again in unbind.
 */
package dk.elvotec.cphairport.app.facilities.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.SearchWidget;

import butterknife.internal.Utils;

public class FacilitySearchFragment_ViewBinding extends BaseFragment_ViewBinding {

  private FacilitySearchFragment target;

  public FacilitySearchFragment_ViewBinding(FacilitySearchFragment target, View view) {
    super(target, view);
    this.target = target;

    // Each lookup fails with the quoted field name when the view is missing or has another type.
    target.mSearchWidget = Utils.findRequiredViewAsType(view, R.id.toolbar_search_widget,
        "field 'mSearchWidget'", SearchWidget.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recycler_view,
        "field 'mRecyclerView'", RecyclerView.class);
    target.mTVNoContent = Utils.findRequiredViewAsType(view, R.id.list_no_results,
        "field 'mTVNoContent'", TextView.class);
  }

  @Override
  public void unbind() {
    FacilitySearchFragment target = this.target;
    // Calling unbind a second time throws, because the target is dropped on the first call.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.target = null;

    target.mSearchWidget = null;
    target.mRecyclerView = null;
    target.mTVNoContent = null;

    // The fragment's own fields are nulled before the base binding clears the fields it owns.
    super.unbind();
  }
}
