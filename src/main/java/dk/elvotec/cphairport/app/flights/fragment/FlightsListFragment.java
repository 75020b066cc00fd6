/*
 * Lists the flights of one FlightType in a RecyclerView grouped into date sections, and keeps them
 * current with a repeating load. Every trigger goes through scheduleRefresh, which replaces the
 * running timer: resume, page selection, pull-to-refresh, search text and a new filter. Each tick
 * builds a repository Single from getFilter, and the result reaches FlightListAdapter on the main
 * thread. Pause, page deselection and view destruction dispose the timer. Tapping a card opens the
 * details screen with request code 727, and its result subscribes the user to the flight before
 * the FlightSelectionListener is told.
 */
package dk.elvotec.cphairport.app.flights.fragment;

import app.flights.FlightRepository;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import flights.FlightsFilterListener;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import app.startup.AppConfig;

import app.recyclerview.SpacingItemDecoration;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.SearchWidget;
import dk.elvotec.cphairport.app.flights.widget.FlightCard;
import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.model.flights.FlightSubscription;
import dk.elvotec.cphairport.model.flights.FlightType;
import dk.elvotec.cphairport.model.flights.FlightsFilter;
import dk.elvotec.cphairport.util.FormatUtils;

import app.idp.IdpBackend;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import network.NetworkMonitor;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;
import io.reactivex.SingleSource;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import app.sections.PageFragmentAdapter;

import app.api.AppPreferences;

import kotlin.Unit;

import com.jakewharton.rxbinding3.swiperefreshlayout.RxSwipeRefreshLayout;

import rx.RxTransformers;

import sections.SectionedAdapter;

import app.translations.Translations;

public class FlightsListFragment extends BaseFragment<FlightsListFragment.FlightSelectionListener> implements PageFragmentAdapter.PageListener, FlightsFilterListener {
    /**
     * Both dimensions arrive as whole pixels from the binding class. mCardListSpacing feeds
     * SpacingItemDecoration, and mVerticalMargin feeds the refresh spinner offset.
     */
    @BindDimen(R.dimen.card_list_spacing)
    int mCardListSpacing;
    @BindView(R.id.toolbar_group)
    Group mGroupToolbar;
    @BindView(R.id.flights_list_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.flights_list_search_widget)
    SearchWidget mSearchWidget;
    @BindView(R.id.flights_list_swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindDimen(R.dimen.activity_vertical_margin)
    int mVerticalMargin;
    private FlightListAdapter adapter;
    // Section key that groups the upcoming flights under the "current" header.
    private final LocalDate defaultDate = LocalDate.parse("2000-01-01");
    /**
     * Taken from arg_show-embedded-search-bar. When true, the filter comes from the search widget;
     * otherwise it comes from the host listener.
     */
    private boolean embeddedSearch = false;
    private FlightType flightType;
    /**
     * Holds the last filter passed to onFilterChanged. Only bindSection reads it, to hide the day
     * arrows while a query is set; loading asks getFilter instead.
     */
    private FlightsFilter filter = null;
    private FlightsListListener flightsListListener;
    /**
     * Set by each scheduleRefresh and cleared by scrollToToday. The list therefore jumps to today
     * on the first non-empty load after a trigger, not on every later timer tick.
     */
    private boolean pendingRefresh = false;
    /**
     * From arg_page, and -1 when absent. It is handed to the host on scroll and to the details
     * screen.
     */
    private int page = -1;
    /**
     * From arg_flight. RETURN_FLIGHTS loading uses its destination and scheduled time, and a
     * successful subscription saves it.
     */
    private Flight returnFlight;
    /**
     * Set at each refresh tick and passed to the details screen as "timestamp". It is null until
     * the first tick.
     */
    private DateTime timestamp = null;
    /**
     * The running refresh timer, or null while stopped. Both scheduleRefresh and onPageDeselected
     * dispose it.
     */
    private Disposable refreshSubscription;

    /**
     * Implemented by the activity or the parent fragment, whichever onAttach finds first. Every
     * call site checks for null, so a host does not have to implement it.
     */
    public interface FlightsListListener {
        /**
         * Hosts without a search field or date filter list everything.
         */
        default FlightsFilter getFilter() {
            return FlightsFilter.EMPTY;
        }

        /**
         * Hosts that do not move a toolbar with the list ignore scrolling.
         */
        default void onListScrolled(int i, int i2, int i3) {
        }

        /**
         * Hosts without a date filter do not page between days.
         */
        default void onNextDate(LocalDate date) {
        }

        /**
         * Like onNextDate, receives the header's date, or today's date when the header is the
         * current section.
         */
        default void onPreviousDate(LocalDate date) {
        }
    }

    /**
     * Cast from the BaseFragment listener. onFlightSelected runs only after a subscription to the
     * flight has succeeded.
     */
    public interface FlightSelectionListener extends BaseFragment.FragmentListener {
        void onFlightSelected(Flight flight);
    }

    /**
     * Reads the arguments, sets up the optional search bar, the list with its decoration and
     * adapter, and wires network, pull-to-refresh and scroll events. With no arguments, the top
     * padding is 0, the page is -1 and the search bar stays hidden.
     */
    @Override
    protected void initView(View view, Context context, Bundle bundle, Bundle bundle2) {
        Bundle bundle3 = bundle;
        int i = 0;
        CharSequence charSequence = null;
        String str = null;
        if (bundle3 != null) {
            this.flightType = (FlightType) bundle3.getSerializable("arg_type");
            i = bundle3.getInt("arg_top-padding", 0);
            this.page = bundle3.getInt("arg_page", -1);
            this.returnFlight = (Flight) bundle3.getSerializable("arg_flight");
            this.embeddedSearch = bundle3.getBoolean("arg_show-embedded-search-bar", false);
            charSequence = bundle3.getCharSequence("arg_search-text");
        }
        // Arrival-like types, including RETURN_FLIGHTS, get the arrivals hint, and departure-like
        // types get the departures hint. Any other type leaves the hint null.
        if (this.embeddedSearch) {
            // 0 is View.VISIBLE.
            this.mGroupToolbar.setVisibility(0);
            switch (this.flightType) {
                case ARRIVALS:
                case TRANSFER_ARRIVALS:
                case RETURN_FLIGHTS:
                    str = Translations.getInstance().translateResource(R.string.flights_search_hint_arrivals_key, R.string.flights_search_hint_arrivals);
                    break;
                case DEPARTURES:
                case TRANSFER_DEPARTURES:
                case SHOP_DEPARTURES:
                    str = Translations.getInstance().translateResource(R.string.flights_search_hint_departure_key, R.string.flights_search_hint_departure);
                    break;
            }
            // The widget itself is registered as a disposable, so it is disposed together with the
            // fragment's other subscriptions.
            this.disposables.add(this.mSearchWidget);
            this.mSearchWidget.setPlaceholderText(str);
            if (charSequence != null) {
                this.mSearchWidget.setSearchText(charSequence);
            }
            // The emitted text is not used: scheduleRefresh restarts the timer, and getFilter
            // reads the widget text again on each tick.
            this.disposables.add(this.mSearchWidget.searchTextChanges().subscribe(text -> onSearchTextChanged(text)));
        } else {
            this.mGroupToolbar.setVisibility(View.GONE);
        }
        // Only the top is padded, by the arg_top-padding amount.
        this.mRecyclerView.setPadding(0, i, 0, 0);
        this.mRecyclerView.setHasFixedSize(true);
        this.mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView recyclerView = this.mRecyclerView;
        int i2 = this.mCardListSpacing;
        FlightType flightType2 = this.flightType;
        // The decoration's flag is true only for the two transfer types.
        recyclerView.addItemDecoration(new SpacingItemDecoration(i2, flightType2 == FlightType.TRANSFER_ARRIVALS || flightType2 == FlightType.TRANSFER_DEPARTURES));
        this.adapter = new FlightListAdapter();
        this.mRecyclerView.setAdapter(this.adapter);
        // Only state value 2 reaches the adapter, through onNetworkAvailable.
        this.disposables.add(NetworkMonitor.getInstance().stateChanges().subscribe(state -> onNetworkStateChanged(state)));
        // Moves the spinner below the padding. With padding 120 and margin 16, it travels from 16
        // to 136 px.
        if (i > 0) {
            this.mSwipeRefreshLayout.setProgressViewOffset(false, this.mVerticalMargin, i + this.mVerticalMargin);
        }
        this.mSwipeRefreshLayout.setRefreshing(false);
        // A pull gesture restarts refreshing. stopRefreshing turns the spinner off again once a
        // tick's load finishes.
        this.disposables.add(RxSwipeRefreshLayout.refreshes(this.mSwipeRefreshLayout).subscribe(event -> onRefreshGesture(event)));
        // Forwards the page, scroll state and dy to the host. State 1 is
        // RecyclerView.SCROLL_STATE_DRAGGING, so a finger drag removes focus from the embedded
        // search field.
        this.mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int i, int i2) {
                int scrollState = recyclerView.getScrollState();
                if (FlightsListFragment.this.flightsListListener != null) {
                    FlightsListFragment.this.flightsListListener.onListScrolled(FlightsListFragment.this.page, scrollState, i2);
                }
                if (FlightsListFragment.this.mSearchWidget != null && FlightsListFragment.this.embeddedSearch && scrollState == 1) {
                    FlightsListFragment.this.mSearchWidget.unfocus();
                }
            }
        });
    }

    /**
     * The text is ignored here; getFilter reads it from the widget.
     */
    private void onSearchTextChanged(CharSequence charSequence) {
        scheduleRefresh();
    }

    private void onNetworkStateChanged(Integer num) {
        FlightListAdapter flightListAdapter;
        if (num.intValue() == 2 && (flightListAdapter = this.adapter) != null) {
            flightListAdapter.onNetworkAvailable();
        }
    }

    private void onRefreshGesture(Unit event) {
        scheduleRefresh();
    }

    /**
     * Disposes any running timer so that only one schedule is active at a time. It then starts
     * Observable.interval with no initial delay and a period of AppConfig timeoutSeconds; with 30,
     * loads start at 0 s, 30 s, 60 s and so on.
     */
    public void scheduleRefresh() {
        Disposable subscription = this.refreshSubscription;
        if (subscription != null) {
            subscription.dispose();
        }
        this.pendingRefresh = true;
        // flatMapSingle starts each tick's load without waiting for the previous one. Results
        // switch to the main thread, loading is hidden, and then the list is replaced. An error
        // from any load ends the stream after reportError, so refreshing stops until the next
        // trigger.
        this.refreshSubscription = Observable.interval(0L, AppConfig.getInstance().timeoutSeconds, TimeUnit.SECONDS).flatMapSingle(tick -> onRefreshTick(tick)).map(RefreshOperators::apply).observeOn(AndroidSchedulers.mainThread()).doOnNext(list -> onRefreshComplete(list)).subscribe(list -> showFlights(list), throwable -> reportRefreshError(this, throwable));
    }

    /**
     * Results that arrive after the view is gone are dropped. Otherwise the adapter state is
     * cleared before the new list is submitted.
     */
    private void showFlights(List<Flight> list) {
        if (isViewCreated()) {
            FlightListAdapter flightListAdapter = this.adapter;
            if (flightListAdapter != null) {
                flightListAdapter.clearState();
                this.adapter.submitItems(list);
            }
        }
    }

    /**
     * The list is ignored; its arrival alone is the signal to hide loading.
     */
    private void onRefreshComplete(List list) {
        hideLoadingIfNeeded();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_flight_list;
    }

    /**
     * Both branches start the spinner. Only a filter with neither a date nor a query resets the
     * adapter first. The filter is stored for bindSection before the refresh is scheduled.
     */
    @Override
    public void onFilterChanged(FlightsFilter flightsFilter) {
        this.filter = flightsFilter;
        if (flightsFilter.date != null || !TextUtils.isEmpty(flightsFilter.query)) {
            this.mSwipeRefreshLayout.setRefreshing(true);
        } else {
            this.adapter.reset();
            this.mSwipeRefreshLayout.setRefreshing(true);
        }
        scheduleRefresh();
    }

    /**
     * 727 is the request code used by openFlightDetails, and -1 is Activity.RESULT_OK. Any other
     * result, or a missing intent, is ignored.
     */
    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        if (i == 727 && i2 == -1 && intent != null) {
            subscribeFlight((Flight) intent.getSerializableExtra("extra_selected_flight"), (FlightSubscription.TravelType) intent.getSerializableExtra("extra_selected_travel_type"));
        }
    }

    private static void reportRefreshError(FlightsListFragment flightsListFragment, Throwable th) {
        flightsListFragment.reportError(th);
    }

    /**
     * The activity takes precedence over the parent fragment. If neither implements
     * FlightsListListener, the field stays null.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FlightsListListener) {
            this.flightsListListener = (FlightsListListener) context;
            return;
        }
        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof FlightsListListener) {
            this.flightsListListener = (FlightsListListener) parentFragment;
        }
    }

    /**
     * Cleared so that no callbacks reach a host the fragment has left.
     */
    @Override
    public void onDetach() {
        this.flightsListListener = null;
        super.onDetach();
    }

    /**
     * Loads at once on every return to the foreground, restarting the timer that onPause stopped.
     */
    @Override
    public void onResume() {
        super.onResume();
        scheduleRefresh();
    }

    @Override
    public void onPause() {
        // Auto refresh stops while the screen is not in front, as for a page out of view;
        // onResume starts it again.
        onPageDeselected(RecyclerView.NO_POSITION);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // A page that was never in front gets no onPause, so its auto refresh also stops here.
        onPageDeselected(RecyclerView.NO_POSITION);
        super.onDestroyView();
    }

    @Override
    public void onPageSelected(int previousPosition) {
        // A page that comes into view reloads at once and restarts its auto refresh.
        scheduleRefresh();
    }

    @Override
    public void onPageDeselected(int nextPosition) {
        // A page out of view stops its auto refresh until it is selected again.
        if (this.refreshSubscription != null) {
            this.refreshSubscription.dispose();
            this.refreshSubscription = null;
        }
    }

    /**
     * Groups flights into LocalDate sections. Headers use view type 1, and both items and footers
     * use type 2.
     */
    class FlightListAdapter extends SectionedAdapter<Flight, LocalDate> {

        /**
         * ButterKnife.bind in the constructor fills the four views through the generated
         * ViewHolderHeader binding.
         */
        class ViewHolderHeader extends SectionedAdapter<Flight, LocalDate>.SectionViewHolder {
            @BindView(R.id.flight_list_header_next)
            ImageView mBtnNext;
            @BindView(R.id.flight_list_header_previous)
            ImageView mBtnPrev;
            @BindView(R.id.flight_list_header_date)
            TextView mTVDate;
            @BindView(R.id.flight_list_header_day)
            TextView mTVDay;

            public ViewHolderHeader(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }

            /**
             * The current section stands for today, so the host receives LocalDate.now() instead
             * of the placeholder date.
             */
            private void onNextClicked(LocalDate localDate, View view) {
                if (FlightsListFragment.this.flightsListListener != null) {
                    FlightsListFragment.this.flightsListListener.onNextDate(localDate == FlightsListFragment.this.defaultDate ? LocalDate.now() : localDate);
                }
            }

            private void onPrevClicked(LocalDate localDate, View view) {
                if (FlightsListFragment.this.flightsListListener != null) {
                    FlightsListFragment.this.flightsListListener.onPreviousDate(localDate == FlightsListFragment.this.defaultDate ? LocalDate.now() : localDate);
                }
            }

            /**
             * The current section, recognised by reference to defaultDate, shows the translated
             * current label with today's date. While the stored filter holds a query, both arrows
             * are hidden. Otherwise next is always shown, and previous is shown only for the
             * current section or dates after yesterday. For example, today's header passes
             * isAfter(yesterday) and keeps previous, while yesterday's header fails and hides
             * previous as INVISIBLE, keeping its space.
             */
            @Override
            public void bindSection(int i, LocalDate localDate) {
                if (localDate == FlightsListFragment.this.defaultDate) {
                    this.mTVDay.setText(Translations.getInstance().translateResource(R.string.flights_current_key, R.string.flights_current));
                    this.mTVDate.setText(FormatUtils.formatShortDate(LocalDate.now()));
                } else {
                    this.mTVDay.setText(FormatUtils.formatDay(localDate));
                    this.mTVDate.setText(FormatUtils.formatShortDate(localDate));
                }
                if (!(FlightsListFragment.this.filter == null || TextUtils.isEmpty(FlightsListFragment.this.filter.query))) {
                    this.mBtnPrev.setVisibility(View.GONE);
                    this.mBtnNext.setVisibility(View.GONE);
                } else {
                    this.mBtnNext.setVisibility(View.VISIBLE);
                    this.mBtnNext.setOnClickListener(v -> onNextClicked(localDate, v));
                    // Without the identity check, the current section would lose its previous
                    // arrow, since its key date lies long before yesterday.
                    if (!localDate.isAfter(LocalDate.now().minusDays(1)) && localDate != FlightsListFragment.this.defaultDate) {
                        this.mBtnPrev.setEnabled(false);
                        this.mBtnPrev.setVisibility(View.INVISIBLE);
                    } else {
                        this.mBtnPrev.setVisibility(View.VISIBLE);
                        this.mBtnPrev.setEnabled(true);
                        this.mBtnPrev.setOnClickListener(v -> onPrevClicked(localDate, v));
                    }
                }
            }
        }

        /**
         * Returns the defaultDate instance itself for flagged upcoming flights, so the == checks
         * in bindSection and the click handlers recognise the current section. Other flights go
         * under their scheduled day.
         */
        @Override
        protected LocalDate getSection(Flight flight) {
            if (flight.getFlagIsAfterNow() == 1) {
                return FlightsListFragment.this.defaultDate;
            }
            return flight.getScheduledTime().toLocalDate();
        }

        /**
         * Items and footers share type 2, so createHolder builds a FlightCardHolder for footers as
         * well.
         */
        @Override
        protected int getSectionItemViewType(LocalDate localDate) {
            return 2;
        }

        @Override
        protected int getHeaderViewType(LocalDate localDate, int i) {
            return 1;
        }

        @Override
        protected int getFooterViewType(LocalDate localDate) {
            return 2;
        }

        /**
         * Notifies before scrolling so positions match the new data. scrollToToday runs only while
         * a scheduled refresh has not yet scrolled.
         */
        @Override
        public void onDataLoaded() {
            notifyDataSetChanged();
            if (FlightsListFragment.this.pendingRefresh) {
                FlightsListFragment.this.scrollToToday();
            }
            super.onDataLoaded();
        }

        @Override
        public SectionedAdapter.ViewHolder createHolder(Context context, ViewGroup viewGroup, int i) {
            // 1 and 2 match the header and item types above; any other type throws.
            if (i == 1) {
                return new ViewHolderHeader(LayoutInflater.from(context).inflate(R.layout.cell_flight_list_header, viewGroup, false));
            }
            if (i == 2) {
                return new FlightCardHolder(new FlightCard(context));
            }
            throw new IllegalArgumentException();
        }

        /**
         * Identity is the flight id, and TextUtils.equals treats two null ids as equal.
         */
        @Override
        public boolean isSameItem(Flight flight, Flight flight2, LocalDate localDate, LocalDate localDate2) {
            return TextUtils.equals(flight.getFlightId(), flight2.getFlightId());
        }

        /**
         * Only destination, gate, flight, scheduled time, estimated public time and public remark
         * are compared. A change in any other field is not reported as a content change.
         */
        @Override
        public boolean areContentsSame(Flight flight, Flight flight2, LocalDate localDate, LocalDate localDate2) {
            return Objects.equals(flight.getDestination(), flight2.getDestination()) && Objects.equals(flight.getGate(), flight2.getGate()) && Objects.equals(flight.getFlight(), flight2.getFlight()) && Objects.equals(flight.getScheduledTime(), flight2.getScheduledTime()) && Objects.equals(flight.getEstimatedPublicTime(), flight2.getEstimatedPublicTime()) && Objects.equals(flight.getPublicRemark(), flight2.getPublicRemark());
        }

        /**
         * Every content change carries the same payload, which bindItemWithPayload hands to the
         * card's updateData.
         */
        @Override
        public Object getChangePayload(Flight flight, Flight flight2, LocalDate localDate, LocalDate localDate2) {
            return "content_changed";
        }

        /**
         * The card's click subscription lives only while the holder is attached. clear disposes it
         * and leaves the container usable for the next attach.
         */
        class FlightCardHolder extends SectionedAdapter<Flight, LocalDate>.ItemViewHolder {
            final FlightCard card;
            private final CompositeDisposable subscriptions = new CompositeDisposable();

            FlightCardHolder(FlightCard flightCard) {
                super(flightCard);
                this.card = flightCard;
            }

            @Override
            public void onAttach() {
                super.onAttach();
                this.subscriptions.add(this.card.clicks().subscribe(clicked -> onCardClicked(clicked)));
            }

            /**
             * Uses the flight the card holds rather than an adapter position. The card itself
             * serves as the view whose screen position the details screen receives.
             */
            private void onCardClicked(FlightCard flightCard) {
                FlightsListFragment.this.openFlightDetailsDelayed(flightCard.getFlight(), flightCard);
            }

            @Override
            public void onDetach() {
                this.subscriptions.clear();
                super.onDetach();
            }

            /**
             * A full bind; updates that carry a payload go through bindItemWithPayload instead.
             */
            @Override
            public void bindItem(int i, LocalDate localDate, Flight flight) {
                this.card.bindData(flight);
            }

            @Override
            public void bindItemWithPayload(int i, LocalDate localDate, Flight flight, List<Object> list) {
                this.card.updateData(flight, list);
            }
        }
    }

    /**
     * Subscribes the user to the flight chosen on the details screen. Retries follow
     * RxTransformers.withContext, and the return flight is saved only after the repository
     * subscription completes. A failure anywhere runs onSubscribeFailed and then reportError,
     * while success calls onFlightSelected.
     */
    private void subscribeFlight(Flight flight, FlightSubscription.TravelType travelType) {
        if (this.listener != null) {
            ((FlightSelectionListener) this.listener).hasConnection();
            this.listener.onRetry();
        }
        // The newsletter argument is null when the user is logged in or no acceptance status is
        // stored. A logged-out user with a stored true sends Boolean.TRUE.
        SharedPreferences userDataPreferences = AppPreferences.getInstance().getUserDataPreferences();
        boolean isLoggedIn = IdpBackend.getInstance().isLoggedIn();
        this.disposables.add(FlightRepository.getInstance().subscribe(flight, travelType, (isLoggedIn || !userDataPreferences.contains("CPHAccountNewsletterAcceptanceStatus")) ? null : Boolean.valueOf(userDataPreferences.getBoolean("CPHAccountNewsletterAcceptanceStatus", false))).retryWhen(RxTransformers.withContext(getContext())).andThen(Completable.defer(() -> resolveReturnSource())).doOnError(throwable -> onSubscribeError(flight, throwable)).subscribe(() -> onSubscribeSuccess(flight), throwable -> reportSubscribeError(this, throwable)));
    }

    private Single<List<Flight>> buildFlightsSource(FlightsFilter flightsFilter) {
        // Return flights, a date or a query use the filtered repository calls; otherwise past
        // flights are followed by upcoming ones.
        if (this.flightType == FlightType.RETURN_FLIGHTS || flightsFilter.date != null || !TextUtils.isEmpty(flightsFilter.query)) {
            // Single.defer postpones the repository calls until subscription, so each tick loads
            // anew with the filter read at that tick.
            return Single.defer(() -> loadFilteredFlights(flightsFilter));
        }
        return Single.defer(() -> loadDefaultFlights());
    }

    /**
     * Blocks on the two repository calls in turn, on the subscribing thread; for
     * Observable.interval this is the computation scheduler by default. Past flights come first,
     * then the upcoming ones.
     */
    private SingleSource loadDefaultFlights() {
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(FlightRepository.getInstance().getPastFlights(this.flightType).blockingGet());
        // Upcoming flights are flagged so getSection files them under the current section.
        arrayList.addAll(FlightRepository.getInstance().getUpcomingFlights(this.flightType).map(flights -> markAfterNow(flights)).blockingGet());
        return Single.just(arrayList);
    }

    private SingleSource loadFilteredFlights(FlightsFilter flightsFilter) {
        // Only ARRIVALS, RETURN_FLIGHTS and the (shop) DEPARTURES support a date or query; the
        // transfer types throw here. RETURN_FLIGHTS needs returnFlight from "arg_flight".
        switch (this.flightType) {
            case ARRIVALS:
                return FlightRepository.getInstance().getArrivals(flightsFilter);
            case RETURN_FLIGHTS:
                return FlightRepository.getInstance().getTimedFlights(this.returnFlight.getIataDestination(), this.returnFlight.getScheduledTime(), flightsFilter.query);
            case SHOP_DEPARTURES:
            case DEPARTURES:
                return FlightRepository.getInstance().getDepartures(flightsFilter);
            default:
                throw new UnsupportedOperationException("Flight type not implemented");
        }
    }

    /**
     * Completes at once unless the list shows return flights and a return flight was supplied.
     */
    private CompletableSource resolveReturnSource() {
        if (this.flightType != FlightType.RETURN_FLIGHTS || this.returnFlight == null) {
            return Completable.complete();
        }
        return FlightRepository.getInstance().saveFlightInfo(this.returnFlight);
    }

    /**
     * Runs through doOnError, so it happens before the subscriber's reportSubscribeError.
     */
    private void onSubscribeError(Flight flight, Throwable th) {
        onSubscribeFailed(flight);
    }

    private void onSubscribeSuccess(Flight flight) {
        notifySelected(flight);
    }

    private static void reportSubscribeError(FlightsListFragment flightsListFragment, Throwable th) {
        flightsListFragment.reportError(th);
    }

    /**
     * Flags every flight in place and returns the same list, so getSection files them under the
     * current section.
     */
    private static List markAfterNow(List list) {
        Iterator it = list.iterator();
        while (it.hasNext()) {
            ((Flight) it.next()).setFlagIsAfterNow(1);
        }
        return list;
    }

    private void notifySelected(Flight flight) {
        if (this.listener != null) {
            ((FlightSelectionListener) this.listener).onFlightSelected(flight);
        }
    }

    /**
     * Closes the details screen if the host finds one, then updates the flight's row with the
     * subscribe_failed payload.
     */
    private void onSubscribeFailed(Flight flight) {
        FlightsDetailsFragment findFragment = ((FlightSelectionListener) this.listener).findFragment(FlightsDetailsFragment.class);
        if (findFragment != null) {
            findFragment.dismissDetails();
        }
        this.adapter.updateItem(flight, "subscribe_failed");
    }

    private void openFlightDetailsNow(Flight flight, View view) {
        openFlightDetails(flight, view);
    }

    /**
     * Calls navigateBack first, then posts the opening to the view's queue so it runs on a later
     * main-thread pass, after navigateBack has returned. With no view, nothing opens.
     */
    private void openFlightDetailsDelayed(Flight flight, View view) {
        navigateBack();
        if (this.view != null) {
            this.view.post(() -> openFlightDetailsNow(flight, view));
        }
    }

    /**
     * Passes the card's top screen coordinate and height, so a card at y 640 with height 180 sends
     * y0 640 and h0 180. The request starts from the parent fragment when there is one, otherwise
     * from this fragment, with code 727, which is the code onActivityResult checks.
     */
    private void openFlightDetails(Flight flight, View view) {
        BaseFragment fragment;
        if (isViewCreated()) {
            int[] iArr = new int[2];
            view.getLocationOnScreen(iArr);
            BaseFragment baseFragment = (BaseFragment) getParentFragment();
            if (baseFragment != null) {
                fragment = baseFragment;
            } else {
                fragment = this;
            }
            getNavigator().builder().fragment(FlightsDetailsFragment.class).putSerializable("flight", flight).putSerializable("type", this.flightType).putInt("page", this.page).putInt("y0", iArr[1]).putInt("h0", view.getHeight()).putSerializable("timestamp", this.timestamp).startForResult(fragment, 727);
        }
    }

    /**
     * Stamps the tick time, then loads with the filter as it is now. doFinally may run off the
     * main thread, so stopping the spinner is scheduled onto the main thread.
     */
    private SingleSource<List<Flight>> onRefreshTick(Long l) {
        this.timestamp = DateTime.now();
        return buildFlightsSource(getFilter()).doFinally(() -> AndroidSchedulers.mainThread().scheduleDirect(() -> stopRefreshing()));
    }

    /**
     * The view may already be unbound when this runs.
     */
    private void stopRefreshing() {
        if (this.mSwipeRefreshLayout != null) {
            this.mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * The -20 offset places the first row 20 px above the top edge.
     */
    private void scrollToTop() {
        ((LinearLayoutManager) this.mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(0, -20);
    }

    /**
     * Picks the first position whose section equals the date by value, searching up to the item
     * count. No match leaves the scroll where it is.
     */
    private void scrollToDate(LocalDate localDate) {
        for (int i = 0; i < this.adapter.getItems().size(); i++) {
            if (Objects.equals(this.adapter.getSectionAt(i), localDate)) {
                ((LinearLayoutManager) this.mRecyclerView.getLayoutManager()).scrollToPositionWithOffset(i, -20);
                return;
            }
        }
    }

    /**
     * Prefers the current section, then today's date, then the top, and posts the scroll to a
     * later main-thread pass. pendingRefresh is cleared only when items exist, so after an empty
     * load the jump waits for a later load.
     */
    private void scrollToToday() {
        LocalDate localDate;
        SectionedAdapter currentAdapter;
        if (this.mRecyclerView != null && (currentAdapter = this.adapter) != null && !currentAdapter.getItems().isEmpty()) {
            int position = this.adapter.getSectionPosition(this.defaultDate);
            if (position == -1) {
                localDate = LocalDate.now();
                position = this.adapter.getSectionPosition(localDate);
            } else {
                localDate = this.defaultDate;
            }
            if (position == -1) {
                this.mRecyclerView.post(() -> scrollToTop());
            } else {
                this.mRecyclerView.post(() -> scrollToDate(localDate));
            }
            this.pendingRefresh = false;
        }
    }

    /**
     * With the embedded bar, the search text becomes the query with no date. Otherwise the host's
     * filter is used, and FlightsFilter.EMPTY when neither source is available.
     */
    private FlightsFilter getFilter() {
        if (this.embeddedSearch) {
            if (this.mSearchWidget != null) {
                return new FlightsFilter(this.mSearchWidget.getSearchText().toString(), null);
            }
        } else if (this.flightsListListener != null) {
            return this.flightsListListener.getFilter();
        }
        return FlightsFilter.EMPTY;
    }
}
