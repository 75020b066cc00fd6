/*
 * Hosts the shop's destination picker: a ViewPager with tabs under a shared search widget. The
 * first page lists shop departure flights and the second lists destinations. Every search text
 * change becomes a FlightsFilter that is handed to each child fragment implementing
 * FlightsFilterListener. Page changes swap the search placeholder and keyboard, and a drag in
 * either list takes focus away from the search. Leaving the screen goes through the host's
 * navigator, and activity results for request code 727 are routed to the page named in the result.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindDimen;
import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.SearchWidget;
import dk.elvotec.cphairport.app.flights.fragment.FlightsListFragment;
import dk.elvotec.cphairport.model.flights.FlightType;
import dk.elvotec.cphairport.model.flights.FlightsFilter;
import dk.elvotec.cphairport.util.TabLayouts;

import flights.FlightsFilterListener;

import org.joda.time.LocalDate;

import app.picker.Checkable;
import app.picker.FragmentCallbacks;

import app.sections.PageFragmentAdapter;

import app.translations.Translations;

public class ShopDestinationsRootFragment extends BaseFragment<FragmentCallbacks>
        implements FlightsListFragment.FlightsListListener, ShopDestinationsFragment.ScrollListener, Checkable,
        ViewPager.OnPageChangeListener {
    // ----------------------------------------------------------------------------------- Adapter

    @SuppressLint("DefaultLocale")
    private static class ShopPagerAdapter extends PageFragmentAdapter {
        ShopPagerAdapter(FragmentManager manager, ViewPager pager) {
            super(manager, pager);
        }

        // ------------------------------------------------------------------------------ PagerAdapter

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        protected Class<? extends Fragment> getPageClass(int position) {
            switch (position) {
                case 0:
                    return FlightsListFragment.class;
                case 1:
                    return ShopDestinationsFragment.class;
                default:
                    throw new IllegalArgumentException(String.format("Invalid page for pager adapter: %d", position));
            }
        }

        @Override
        protected Bundle getPageArguments(int position) {
            // Only the departures page gets arguments: its flight type and its own page index, 0.
            if (position == 0) {
                Bundle args = new Bundle();
                args.putSerializable("arg_type", FlightType.SHOP_DEPARTURES);
                args.putInt("arg_page", position);
                return args;
            }

            return super.getPageArguments(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return Translations.getInstance().translateResource(
                            R.string.shop_destination_tab_departures_key,
                            R.string.shop_destination_tab_departures
                    );
                case 1:
                    return Translations.getInstance().translateResource(
                            R.string.shop_destination_tab_destinations_key,
                            R.string.shop_destination_tab_destinations
                    );
                default:
                    throw new IllegalArgumentException(String.format("Invalid page for pager adapter: %d", position));
            }
        }
    }

    // ------------------------------------------------------------------------------------ Field(s)

    private ShopPagerAdapter pagerAdapter;

    /**
     * Filled in initView and null until then.
     */
    private String departuresHint = null;
    private String destinationsHint = null;

    // ---------------------------------------------------------------------- FlightsListFragment

    @Override
    public FlightsFilter getFilter() {
        // While the widget is unbound, EMPTY is returned; otherwise the current text, even an
        // empty one, becomes a new filter whose second value is null.
        return mSearchWidget != null ? new FlightsFilter(mSearchWidget.getSearchText().toString(), null) : FlightsFilter.EMPTY;
    }

    @Override
    public void onPreviousDate(LocalDate date) {
        // Hands the call to the default method of FlightsListListener and adds nothing.
        FlightsListFragment.FlightsListListener.super.onPreviousDate(date);
    }

    @Override
    public void onNextDate(LocalDate date) {
        FlightsListFragment.FlightsListListener.super.onNextDate(date);
    }

    @Override
    public void onListScrolled(int page, int scrollState, int dy) {
        updateSearchForPage(scrollState);
    }

    // ---------------------------------------------------------------------- OnPageChangeListener

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Each selection updates the search placeholder and keyboard for that page.
        updatePlaceholderForPage(position);
    }

    // ---------------------------------------------------------------------------------- BaseFragment

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shop_destinations_root;
    }

    @Override
    protected void initView(View target, Context context, Bundle state, Bundle args) {
        // Hints are read once here and reused on every page switch.
        departuresHint = Translations.getInstance().translateResource(R.string.shop_destination_hint_departures_key, R.string.shop_destination_hint_departures);
        destinationsHint = Translations.getInstance().translateResource(R.string.shop_destination_hint_destinations_key, R.string.shop_destination_hint_destinations);

        pagerAdapter = new ShopPagerAdapter(getChildFragmentManager(), mViewPager);

        // Registers this fragment, so each page selection reaches onPageSelected and switches the
        // placeholder.
        mViewPager.addOnPageChangeListener(this);

        // The margin passed is twice the bound tab margin; for example, 8 px becomes 16 px.
        TabLayouts.setupWithViewPager(mTabLayout, mViewPager, mTabMargin * 2);

        // Both the widget and the text subscription join the fragment's disposables, so they are
        // released along with the rest of that collection.
        disposables.add(mSearchWidget);
        // Each emitted search text is turned into a filter and passed to the child pages.
        disposables.add(mSearchWidget.searchTextChanges().subscribe((test) -> applyQueryFilter(test)));
    }

    @Override
    protected void popFragment() {
        // listener is read once into a local, so the null check and the call use the same value.
        FragmentCallbacks fragmentCallbacks = listener;

        if (fragmentCallbacks != null) {
            // Asks the host navigator for pop, then popToRoot, keeping ShopCartFragment and
            // ShopRootFragment; with no listener, nothing happens.
            fragmentCallbacks.getHost().getNavigator()
                    .pop()
                    .popToRoot()
                    .keepFragment(ShopCartFragment.class)
                    .keepFragment(ShopRootFragment.class);
        }
    }

    @Override
    public boolean isChecked() {
        // Always reports unchecked.
        return false;
    }

    // ------------------------------------------------------------------------- ScrollListener()

    @Override
    public void onListScrolled(int state, int dy) {
        // Scroll reports from the destinations list, whose state comes from
        // RecyclerView.getScrollState().
        updateSearchForPage(state);
    }

    // ------------------------------------------------------------------------------- Lifecycle

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 727 that carry data are forwarded, and only once the pager
        // adapter exists.
        if (requestCode == 727
                && pagerAdapter != null
                && data != null) {
            // A result without extra_page yields -1; the result is forwarded only if findFragment
            // returns a fragment for the page.
            int page = data.getIntExtra("extra_page", -1);
            Fragment fragment = pagerAdapter.findFragment(page);

            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    // --------------------------------------------------------------------------------- Helper(s)

    private void applyQueryFilter(CharSequence query) {
        // A null or empty query becomes FlightsFilter.EMPTY; any other text, such as "Rome",
        // becomes a new filter holding that text.
        FlightsFilter filter = TextUtils.isEmpty(query) ? FlightsFilter.EMPTY : new FlightsFilter(query.toString(), null);

        // Every child that implements FlightsFilterListener receives the same filter object; other
        // children are skipped.
        for (Fragment fragment : getChildFragments()) {
            if (fragment instanceof FlightsFilterListener) {
                ((FlightsFilterListener) fragment).onFilterChanged(filter);
            }
        }
    }

    private void updateSearchForPage(int scrollState) {
        // 1 is RecyclerView.SCROLL_STATE_DRAGGING, so only a finger drag removes focus from the
        // search; settling and idle states don't.
        if (scrollState == 1 && mSearchWidget != null) {
            mSearchWidget.unfocus();
        }
    }

    private void updatePlaceholderForPage(int position) {
        // Page selections can arrive while the views are unbound.
        if (mSearchWidget == null) {
            return;
        }

        // Departures page: show its hint and drop focus. Destinations page: show its hint and open
        // the keyboard. Any other position changes nothing.
        switch (position) {
            case 0:
                mSearchWidget.setPlaceholderText(departuresHint);
                mSearchWidget.unfocus();
                break;
            case 1:
                mSearchWidget.setPlaceholderText(destinationsHint);
                mSearchWidget.showKeyboard();
                break;
        }
    }

    // --------------------------------------------------------------------------------- View(s)

    @BindView(R.id.toolbar_search)
    SearchWidget  mSearchWidget;

    @BindView(R.id.toolbar_tabs)
    TabLayout    mTabLayout;

    @BindView(R.id.shop_destinations_view_pager)
    ViewPager    mViewPager;

    /**
     * Holds a pixel size, read through getDimensionPixelSize in the binding.
     */
    @BindDimen(R.dimen.tab_margin_small)
    int          mTabMargin;
}
