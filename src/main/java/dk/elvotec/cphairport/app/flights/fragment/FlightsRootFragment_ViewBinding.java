/*
 * Fills FlightsRootFragment's toolbar, search widget, tabs and pager, its three pixel dimensions
 * and its two search icons from the inflated view, after the base binding has run. unbind nulls
 * only the four view fields, then lets the base class clear its own, and can run once per binding.
 */
package dk.elvotec.cphairport.app.flights.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.SearchWidget;

import butterknife.internal.Utils;

public class FlightsRootFragment_ViewBinding extends BaseFragment_ViewBinding {

    private FlightsRootFragment target;

    public FlightsRootFragment_ViewBinding(FlightsRootFragment target, View view) {
        super(target, view);
        this.target = target;
        // findRequiredViewAsType throws when the id is absent or the view is of another type, so
        // the layout must contain all four views.
        target.mToolbar = Utils.findRequiredViewAsType(view, R.id.toolbar, "field 'mToolbar'", ConstraintLayout.class);
        target.mSearchWidget = Utils.findRequiredViewAsType(view, R.id.toolbar_search, "field 'mSearchWidget'", SearchWidget.class);
        target.mTabs = Utils.findRequiredViewAsType(view, R.id.sliding_tabs, "field 'mTabs'", TabLayout.class);
        target.mViewPager = Utils.findRequiredViewAsType(view, R.id.flights_pager, "field 'mViewPager'", ViewPager2.class);
        Context context = view.getContext();
        Resources res = context.getResources();
        // getDimensionPixelSize rounds to whole pixels; these values and the drawables are left in
        // place by unbind.
        target.mTopPadding = res.getDimensionPixelSize(R.dimen.default_toolbar_with_tabs_height);
        target.mToolbarHeight = res.getDimensionPixelSize(R.dimen.default_toolbar_height);
        target.mToolbarPadding = res.getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        target.mDrawableDepartures = ContextCompat.getDrawable(context, R.drawable.navbar_flight_search_departures);
        target.mDrawableArrivals = ContextCompat.getDrawable(context, R.drawable.navbar_flight_search_arrivals);
    }

    @Override
    public void unbind() {
        FlightsRootFragment target = this.target;
        // The target is cleared before the fields, so a second unbind throws instead of repeating
        // the work.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mSearchWidget = null;
        target.mTabs = null;
        target.mViewPager = null;

        super.unbind();
    }
}
