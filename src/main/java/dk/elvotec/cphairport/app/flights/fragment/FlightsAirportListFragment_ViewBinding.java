/*
 * Connects FlightsAirportListFragment's three view fields to their layout views by id after the
 * base binding has run, and clears them again on unbind. The stored target doubles as the "still
 * bound" flag: unbind nulls it first, so a second call throws.
 */
package dk.elvotec.cphairport.app.flights.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.SearchWidget;

public class FlightsAirportListFragment_ViewBinding extends BaseFragment_ViewBinding {
  private FlightsAirportListFragment target;

  public FlightsAirportListFragment_ViewBinding(FlightsAirportListFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup is required. A missing id, or a view of another type, makes binding fail with
    // the quoted field name in the message.
    target.mSearchWidget = Utils.findRequiredViewAsType(source, R.id.toolbar_search_widget, "field 'mSearchWidget'", SearchWidget.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.mTVNoContent = Utils.findRequiredViewAsType(source, R.id.list_no_results, "field 'mTVNoContent'", TextView.class);
  }

  @Override
  public void unbind() {
    FlightsAirportListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSearchWidget = null;
    target.mRecyclerView = null;
    target.mTVNoContent = null;

    super.unbind();
  }
}
