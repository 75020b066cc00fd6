/*
 * Hosts a two-page ViewPager2 of flight lists, departures and arrivals, under a toolbar that holds
 * a search widget with a date filter. Any change to the search text or date builds a FlightsFilter
 * and pushes it to every child fragment that implements FlightsFilterListener; children can also
 * pull the current filter through getFilter. Page changes swap the search hint and icon, drop
 * search focus and reveal the toolbar. Scroll callbacks from the lists slide the toolbar away
 * while no text is typed. Subscriptions go into disposables, and bound views can be null once
 * unbound, hence the repeated null checks.
 */
package dk.elvotec.cphairport.app.flights.fragment;

import timber.log.Timber;
import io.reactivex.Observable;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import flights.FlightsFilterListener;

import butterknife.BindDimen;
import butterknife.BindDrawable;
import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

import melderel.TransitionHelper;

import app.fragment.AboutView;
import app.fragment.FragmentCallback;
import app.translations.Translations;

import app.viewpager.PageSelection;
import app.viewpager.PagerObservables;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.SearchWidget;
import dk.elvotec.cphairport.app.flights.widget.FlightsSearchWidgetDateFilter;
import dk.elvotec.cphairport.model.flights.FlightType;
import dk.elvotec.cphairport.model.flights.FlightsFilter;
import dk.elvotec.cphairport.util.TabLayouts;

import java.util.Locale;

import org.joda.time.LocalDate;

import kotlin.Unit;

public class FlightsRootFragment extends BaseFragment<FragmentCallback> implements AboutView, FlightsListFragment.FlightsListListener {
    /**
     * One interpolator is shared by every showToolbar animation.
     */
    private final Interpolator toolbarInterpolator = new AccelerateDecelerateInterpolator();

    private FlightsPagerAdapter pageAdapter;

    /**
     * These are filled once in the static block and read by createArguments; a position without an
     * entry yields null.
     */
    private static final SparseArray<CPHAnalytics.Screen> screenByPosition = new SparseArray<>();
    private static final SparseArray<FlightType> flightTypeByPosition = new SparseArray<>();

    static {
        screenByPosition.put(FlightsPagerAdapter.POSITION_DEPARTURES, CPHAnalytics.Screen.FLIGHTS_DEPARTURES);
        screenByPosition.put(FlightsPagerAdapter.POSITION_ARRIVALS, CPHAnalytics.Screen.FLIGHTS_ARRIVALS);

        flightTypeByPosition.put(FlightsPagerAdapter.POSITION_DEPARTURES, FlightType.DEPARTURES);
        flightTypeByPosition.put(FlightsPagerAdapter.POSITION_ARRIVALS, FlightType.ARRIVALS);
    }
    /**
     * These are resolved at the start of initView, before updateSearchHint first reads them.
     */
    private String departuresHint;
    private String arrivalsHint;
    private String gatesHint;

    @BindDrawable(R.drawable.navbar_flight_search_departures) Drawable mDrawableDepartures;
    @BindDrawable(R.drawable.navbar_flight_search_arrivals) Drawable mDrawableArrivals;

    @BindView(R.id.toolbar) ConstraintLayout mToolbar;
    @BindView(R.id.toolbar_search) SearchWidget mSearchWidget;
    @BindView(R.id.sliding_tabs) TabLayout mTabs;
    @BindView(R.id.flights_pager) ViewPager2 mViewPager;
    /**
     * mTopPadding reaches every page through its arguments; mToolbarHeight is the furthest
     * scrollToolbar moves the toolbar up.
     */
    @BindDimen(R.dimen.default_toolbar_with_tabs_height) int mTopPadding;
    @BindDimen(R.dimen.default_toolbar_height) int mToolbarHeight;
    @BindDimen(R.dimen.activity_horizontal_margin) int mToolbarPadding;

    /**
     * This stays null until initView attaches it, which is why isSearchReady, dispatchFilter and
     * getFilter check it.
     */
    private FlightsSearchWidgetDateFilter dateFilter;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_flights_root;
    }

    @Override
    protected void initView(View view, Context context, Bundle savedInstanceState, Bundle arguments) {
        departuresHint = Translations.getInstance().translateResource(R.string.flights_search_hint_departure_key, R.string.flights_search_hint_departure);
        arrivalsHint = Translations.getInstance().translateResource(R.string.flights_search_hint_arrivals_key, R.string.flights_search_hint_arrivals);
        gatesHint = Translations.getInstance().translateResource(R.string.flights_search_hint_gates_key, R.string.flights_search_hint_gates);
        // A FragmentStateAdapter built from a fragment adds its pages to this fragment's child
        // manager, which is where getFragmentAt looks them up.
        pageAdapter = new FlightsPagerAdapter(this, mTopPadding);
        mViewPager.setAdapter(pageAdapter);

        Translations translations = Translations.getInstance();
        String[] tabTitles = new String[]{
                translations.translateResource(R.string.flights_tab_departures_key, R.string.flights_tab_departures),
                translations.translateResource(R.string.flights_tab_arrivals_key, R.string.flights_tab_arrivals),
        };

        // A change of current item refreshes the hint and reveals the toolbar, and each selection
        // also drops focus from the search widget.
        disposables.add(PagerObservables.currentPageItem(mViewPager).subscribe(this::onPageSelected));
        disposables.add(PagerObservables.pageSelections(mViewPager).subscribe(this::resetSearchWidget));
        // The cast applies before the doubling, so a margin of 8.5 px becomes 8 and then 16.
        TabLayouts.setupWithViewPager2(mTabs, mViewPager,
                (int) getResources().getDimension(R.dimen.tab_margin_small) * 2, tabTitles);

        // The search widget is disposed together with the subscriptions.
        disposables.add(mSearchWidget);

        dateFilter = new FlightsSearchWidgetDateFilter();
        // The root view must be a ConstraintLayout, or this cast throws.
        dateFilter.attachTo(mSearchWidget, (ConstraintLayout) view);

        disposables.add(dateFilter.changes().subscribe(this::onDateSelected));
        disposables.add(mSearchWidget.searchTextChanges().subscribe(this::onSearchTextChanged));
        // The first hint is set without animation, for the page shown at start.
        updateSearchHint(mViewPager.getCurrentItem(), false);
        disposables.add(mSearchWidget.focusChanges().subscribe(this::onSearchFocusChanged));

        // the toolbar layout follows focus changes and clear clicks while a search is active
        disposables.add(Observable.merge(mSearchWidget.focusChanges().map(FlightsRootFragment::toUnit), mSearchWidget.clearClicks())
                .filter(this::isSearchReady)
                .map(this::hasActiveSearch)
                .distinctUntilChanged().subscribe(this::applyToolbarLayout));
    }

    private boolean isSearchReady(Unit event) {
        return mSearchWidget != null && dateFilter != null;
    }

    /**
     * A search counts as active with focus, with non-empty text or with a chosen date; for
     * example, unfocused text "SK" keeps it active.
     */
    private Boolean hasActiveSearch(Unit event) {
        return mSearchWidget.hasFocus()
                       || mSearchWidget.getSearchText().length() > 0
                       || dateFilter.getValue() != null;
    }

    private void applyToolbarLayout(Boolean hasBack) {
        TransitionHelper.apply(mToolbar, (constraintSet, anim) -> applyConstraints(hasBack, constraintSet, anim));
    }

    /**
     * ConstraintSet id 0 is the parent. When hasBack is true, the back button's end is tied to the
     * parent start and the search gains start margin. When false, its start is tied to the parent
     * start and the margin drops to 0.
     */
    private void applyConstraints(Boolean hasBack, ConstraintSet constraintSet, TransitionHelper.Options anim) {
        anim.useLevels = true;
        if (mBtnBack != null) {
            @IdRes int idBtnBack = mBtnBack.getId();
            constraintSet.clear(idBtnBack, hasBack ? ConstraintSet.START : ConstraintSet.END);
            constraintSet.connect(idBtnBack, hasBack ? ConstraintSet.END : ConstraintSet.START, 0, ConstraintSet.START);
        }
        constraintSet.setMargin(mSearchWidget.getId(), ConstraintSet.START,
                hasBack ? mToolbarPadding : 0);
    }

    /**
     * This maps the Boolean focus stream to Unit so it can merge with clearClicks.
     */
    private static Unit toUnit(Boolean b) {
        return Unit.INSTANCE;
    }

    private void onSearchFocusChanged(Boolean hasFocus) {
        // Only gaining focus reveals the toolbar, but the hint refreshes on both gain and loss.
        if (hasFocus) {
            showToolbar();
        }
        if (mViewPager != null)
            updateSearchHint(mViewPager.getCurrentItem(), true);
    }

    private void onSearchTextChanged(CharSequence charSequence) {
        dispatchFilter();
    }

    private void onDateSelected(SearchWidget.SearchFilter searchFilter) {
        dispatchFilter();
    }

    /**
     * A fresh filter goes to each child listener on every change; children that are not
     * FlightsFilterListener are skipped, and nothing is sent before both widgets exist.
     */
    private void dispatchFilter() {
        if (mSearchWidget != null && dateFilter != null) {
            FlightsFilter filter = new FlightsFilter(mSearchWidget.getSearchText().toString(), dateFilter.getValue());
            for (Fragment fragment : getChildFragments()) {
                if (fragment instanceof FlightsFilterListener) {
                    ((FlightsFilterListener) fragment).onFilterChanged(filter);
                }
            }
        }
    }

    @Override
    public boolean handleBack() {
        // An open calendar takes the back press first; only otherwise does the base class handle
        // it.
        if (dateFilter != null && dateFilter.isCalendarShowing()) {
            dateFilter.hideCalendar();
            return true;
        }
        return super.handleBack();
    }

    @Override
    protected void onBackRequested() {
        if (listener != null) {
            ((FragmentCallback) listener).onClose();
        }
    }

    private void resetSearchWidget(PageSelection pageEvent) {
        if (mSearchWidget != null) mSearchWidget.unfocus();
    }

    private void onPageSelected(Integer position) {
        updateSearchHint(position, true);
        showToolbar();
    }

    /**
     * The toolbar slides back to y 0 over 200 ms, undoing any offset left by scrollToolbar.
     */
    private void showToolbar() {
        if (mToolbar == null) return;
        mToolbar.animate()
                .y(0f)
                .setDuration(200)
                .setInterpolator(toolbarInterpolator);
    }

    private void updateSearchHint(int position, boolean animated) {
        if (mSearchWidget == null) return;
        // descendants may not take focus while the hint and icon change
        mToolbar.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        switch (position) {
            case FlightsPagerAdapter.POSITION_DEPARTURES:
                mSearchWidget.setPlaceholderText(departuresHint);
                mSearchWidget.setSearchIcon(mDrawableDepartures);
                break;
            case FlightsPagerAdapter.POSITION_ARRIVALS:
                mSearchWidget.setPlaceholderText(arrivalsHint);
                mSearchWidget.setSearchIcon(mDrawableArrivals);
                break;
        }

        mToolbar.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

    }

    /**
     * The toolbar moves up by dy, clamped to between -mToolbarHeight and 0. With a height of 56
     * and y at -40, dy 30 gives -56; dy -100 gives 0.
     */
    private void scrollToolbar(int dy) {
        float y = mToolbar.getY() - dy;
        if (y < -mToolbarHeight) y = -mToolbarHeight;
        else if (y > 0) y = 0;
        mToolbar.setY(y);
    }

    @Nullable
    private Fragment getCurrentFragment() {
        //region Sanity check
        if (mViewPager != null) {
            return getFragmentAt(mViewPager.getCurrentItem());
        }
        //endregion

        return null;
    }

    @Nullable
    private Fragment getFragmentAt(int position) {
        // The tag has the form "f" plus the position, as in "f1", which matches the tags
        // FragmentStateAdapter gives its pages while item ids equal positions; Locale.ROOT keeps
        // the digits ASCII.
        return mViewPager != null ?
                       getChildFragmentManager().findFragmentByTag(
                               String.format(Locale.ROOT, "f%d", position)
                       ) :
                       null;
    }

    @Override
    public FlightsFilter getFilter() {
        // Before binding, or after unbinding, children receive the empty filter.
        return mSearchWidget != null && dateFilter != null ?
                       new FlightsFilter(mSearchWidget.getSearchText().toString(), dateFilter.getValue()) :
                       FlightsFilter.EMPTY;
    }

    //region FlightsListFragment.FlightsListListener

    @Override
    public void onListScrolled(int page, int newState, int dy) {
        // Dragging a list drops search focus, but the toolbar follows the scroll only when no text
        // is typed and the event comes from the visible page.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING && mSearchWidget != null) {
            mSearchWidget.unfocus();
        }
        if (mSearchWidget != null && mSearchWidget.getSearchText().length() == 0
                    && page == mViewPager.getCurrentItem()) {
            scrollToolbar(dy);
        }
    }

    @Override
    public void onNextDate(LocalDate currentDate) {
        // The next date is one day after the list's current date, so a list on day D moves the
        // filter to D+1.
        dateFilter.setValue(currentDate.plusDays(1));
    }

    @Override
    public void onPreviousDate(LocalDate currentDate) {
        dateFilter.setValue(currentDate.minusDays(1));
    }

    //endregion

    @Override
    public CPHAnalytics.Screen getScreen() {
        // The current page's screen is reported when the page is a BaseFragment; otherwise the
        // base class reports it.
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {
            return ((BaseFragment<?>) fragment).getScreen();
        } else {
            return super.getScreen();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request code 727 is forwarded, and only to the page named
        // by "extra_page". A missing extra gives -1, tag "f-1", and no fragment, so the result is
        // dropped.
        if (requestCode == 727 && pageAdapter != null &&
                    resultCode == Activity.RESULT_OK) {
            Fragment fragment = getFragmentAt(data.getIntExtra("extra_page", -1));
            if (fragment != null) fragment.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * This serves two pages, each a new FlightsListFragment configured through its arguments.
     */
    private static class FlightsPagerAdapter extends FragmentStateAdapter {

        private static final int POSITION_DEPARTURES = 0;
        private static final int POSITION_ARRIVALS = 1;

        final private int topPadding;

        FlightsPagerAdapter(Fragment fragment, int topPadding) {
            super(fragment);
            this.topPadding = topPadding;
        }

        @Override
        public int getItemCount() {
            return 2;
        }

        @Override
        public Fragment createFragment(int position) {
            final Class<? extends Fragment> fragmentClass = fragmentClassAt(position);
            try {
                // newInstance needs a public no-argument constructor; any failure is logged and
                // rethrown unchecked.
                Fragment fragment = fragmentClass.newInstance();
                fragment.setArguments(createArguments(position));
                return fragment;
            } catch (Exception e) {
                Timber.e(e);
                throw new RuntimeException(e);
            }
        }

        private Bundle createArguments(int position) {
            Bundle arguments = new Bundle();
            // These keys are what the page fragment reads for its screen, flight type, top padding
            // and own page index.
            arguments.putSerializable("analytics_screen", screenByPosition.get(position));
            arguments.putSerializable("arg_type", flightTypeByPosition.get(position));
            arguments.putInt("arg_top-padding", topPadding);
            arguments.putInt("arg_page", position);

            return arguments;
        }

        /**
         * Both positions use the same class; any other position throws.
         */
        private Class<? extends Fragment> fragmentClassAt(int position) {
            switch (position) {
                case POSITION_DEPARTURES:
                case POSITION_ARRIVALS:
                    return FlightsListFragment.class;
                default:
                    throw new IllegalArgumentException();
            }
        }

    }
}
