/*
 * Binds the flight list fragment's swipe-refresh layout, list, search widget and toolbar group to
 * its layout, and reads two dimensions as whole pixels. Unbind clears the view references again.
 * The base binding runs first in the constructor and last in unbind.
 */
package dk.elvotec.cphairport.app.flights.fragment;

import android.content.res.Resources;
import android.view.View;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.SearchWidget;

import butterknife.internal.Utils;

public class FlightsListFragment_ViewBinding extends BaseFragment_ViewBinding {
    private FlightsListFragment target;

    public FlightsListFragment_ViewBinding(FlightsListFragment flightsListFragment, View view) {
        super(flightsListFragment, view);
        this.target = flightsListFragment;
        flightsListFragment.mSwipeRefreshLayout = Utils.findRequiredViewAsType(view, R.id.flights_list_swipe_refresh, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        flightsListFragment.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.flights_list_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        flightsListFragment.mSearchWidget = Utils.findRequiredViewAsType(view, R.id.flights_list_search_widget, "field 'mSearchWidget'", SearchWidget.class);
        flightsListFragment.mGroupToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar_group, "field 'mGroupToolbar'", Group.class);
        // getDimensionPixelSize converts each dimension to whole pixels, rounding and keeping any
        // non-zero size at least one pixel. These are the values initView uses for card spacing
        // and the refresh spinner offset.
        Resources resources = view.getContext().getResources();
        flightsListFragment.mCardListSpacing = resources.getDimensionPixelSize(R.dimen.card_list_spacing);
        flightsListFragment.mVerticalMargin = resources.getDimensionPixelSize(R.dimen.activity_vertical_margin);
    }

    @Override
    public void unbind() {
        FlightsListFragment flightsListFragment = this.target;
        if (flightsListFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // target is nulled first so that a second unbind throws. The two int dimensions are left
        // as they are because they hold no views.
        this.target = null;
        flightsListFragment.mSwipeRefreshLayout = null;
        flightsListFragment.mRecyclerView = null;
        flightsListFragment.mSearchWidget = null;
        flightsListFragment.mGroupToolbar = null;
        super.unbind();
    }
}
