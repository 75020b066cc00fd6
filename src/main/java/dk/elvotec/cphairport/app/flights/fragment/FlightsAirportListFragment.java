/*
 * Shows a searchable list of airports for one flight direction and hands the chosen airport on to
 * the date-picking screen. initView reads the flight type and an optional starting query from the
 * arguments, builds the adapter and starts loading airports into it. Each search-text change asks
 * the adapter to re-filter, and the adapter calls back through the listener methods here to read
 * the filter text, report a finished filter and toggle the empty-state label. The bound view
 * fields are null whenever the view is not bound, which is why the callbacks check them.
 */
package dk.elvotec.cphairport.app.flights.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melderel.Melderel;

import butterknife.BindView;

import decoration.ListDividerDecoration;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.SearchWidget;
import dk.elvotec.cphairport.app.flights.adapter.FlightsAirportAdapter;
import dk.elvotec.cphairport.data.QueryTask;
import dk.elvotec.cphairport.model.flights.Airport;
import dk.elvotec.cphairport.model.flights.FlightType;

import java.util.List;

import app.translations.Translations;

public class FlightsAirportListFragment extends BaseFragment<BaseFragment.FragmentListener>
        implements FlightsAirportAdapter.AirportListener {
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.toolbar_search_widget)
    SearchWidget mSearchWidget;

    @BindView(R.id.list_no_results)
    TextView mTVNoContent;
    private FlightsAirportAdapter adapter;
    /**
     * Read from "arg_flights_list_type" in initView and forwarded unchanged with each airport
     * click; stays null when no arguments were given.
     */
    private FlightType flightType;

    /**
     * Called for each search-text emission. The text itself is not passed on: the adapter only
     * gets a signal to re-filter, and the current text is available to it through getFilter. The
     * null check covers emissions that arrive before the adapter is created.
     */
    private void applyFilter(CharSequence seq) {
        if (adapter != null) {
            adapter.applyFilter();
        }
    }

    @Override
    public void onFilterComplete(int numVisible) {
        // scroll back to top after filtering
        if (mRecyclerView != null) {
            // Posting instead of scrolling directly defers the scroll to a later message-loop
            // pass, after the RecyclerView has handled the adapter's update; the same Runnable
            // instance is reused for every post.
            mRecyclerView.post(scrollToTopRunnable);
        }
    }

    @Override
    public CharSequence getFilter() {
        // Returns null while the view is unbound, so callers must accept a null filter.
        return mSearchWidget != null ? mSearchWidget.getSearchText() : null;
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // This can be called before initView has bound the views or after unbinding, when
        // mTVNoContent would be null.
        if (!isViewCreated()) {
            return;
        }
        // When disabled, the empty-state label fades in; when enabled, it fades out. The
        // visibility checks stop a fade from replaying when the same state is reported twice in a
        // row.
        if (!enabled) {
            if (mTVNoContent.getVisibility() != View.VISIBLE) {
                Melderel.fadeIn().startWithViews(mTVNoContent);
            }
        } else {
            if (mTVNoContent.getVisibility() == View.VISIBLE) {
                Melderel.fadeOut().startWithViews(mTVNoContent);
            }
        }
    }

    private final Runnable scrollToTopRunnable = new Runnable() {
        @Override
        public void run() {
            if (mRecyclerView != null) {
                mRecyclerView.scrollToPosition(0);
            }
        }
    };

    @Override
    public void onAirportClicked(Airport airport) {
        // Builds a request for FlightsFutureFlightDateFragment using the same argument keys that
        // fragment reads in its initView.
        if (listener != null) {
            listener.getHost().getNavigator().newFragmentRequest()
                    .fragment(FlightsFutureFlightDateFragment.class)
                    .withArgument("arg_airport", airport)
                    .withArgument("arg_flights_list_type", flightType);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_list_search;
    }

    @Override
    protected void initView(View v, Context ctx, Bundle args, Bundle savedInstanceState) {
        setLoading3(false);

        if (mBtnBack != null) {
            mBtnBack.setImageResource(2131231143);
        }

        // The widget itself is registered as a disposable next to its text subscription, so both
        // are disposed together with the fragment's other disposables.
        disposables.add(mSearchWidget);
        disposables.add(mSearchWidget.searchTextChanges()
                .subscribe(this::applyFilter));

        mSearchWidget.setPlaceholderText(Translations.getInstance()
                .translateKey(getResources().getString(R.string.flights_search_hint_departure_key),
                        getResources().getString(R.string.flights_search_hint_departure)));

        mTVNoContent.setText(Translations.getInstance().translateResource(
                R.string.flights_future_flight_no_results_key,
                R.string.flights_future_flight_no_results));

        // init args
        if (args != null) {
            // These keys match those in onAirportClicked and FlightsFutureFlightDateFragment, so
            // the flight type passes unchanged through both screens.
            flightType = (FlightType) args.getSerializable("arg_flights_list_type");
            String query = args.getString("arg_query");
            // This runs after the text subscription exists but before the adapter is created
            // below, which is one reason applyFilter checks for a null adapter.
            mSearchWidget.setSearchText(query);
        }

        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.addItemDecoration(new ListDividerDecoration(ctx));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        // The adapter receives this fragment as its listener, and that is how getFilter and the
        // other callbacks above are reached.
        mRecyclerView.setAdapter(adapter = new FlightsAirportAdapter(ctx, this));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // When the user starts dragging the list, focus is taken away from the search box.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (mSearchWidget != null) {
                        mSearchWidget.unfocus();
                    }
                }
            }
        });

        // Load airports
        Airport.getAirports(new QueryTask.QueryCallback<Airport>() {
            @Override
            public void onSuccess(List<Airport> airports) {
                if (adapter != null) {
                    adapter.setAirports(airports);
                }
            }

            @Override
            public void onFailure() {
            }
        });
    }
}
