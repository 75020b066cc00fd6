/*
 * Shows a searchable list of parking countries loaded from ParkingBookingRepository and hands the
 * tapped country back to the target fragment. initView wires the list, the search widget and the
 * country load. Loaded countries go into the inner adapter, which keeps the full list and a
 * filtered visible list. Each search change or new country list reruns the adapter's filter
 * against the widget's current text. Publishing the result calls onEnabledChanged on this
 * fragment, which clears the loading state and toggles the no-results text.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.SearchWidget;
import dk.elvotec.cphairport.model.parking.ParkingCountry;

import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;
import melderel.Melderel;
import app.translations.Translations;
import app.parking2.ParkingBookingRepository;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ParkingCountriesFragment extends BaseFragment<BaseFragment.FragmentListener> implements BaseRecyclerAdapter.Listener {

    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.toolbar_search_widget)
    SearchWidget mSearchWidget;

    @BindView(R.id.list_no_results)
    TextView mTVNoContent;

    private ParkingCountryAdapter countriesAdapter;

    /**
     * Posted rather than run at once so the jump to the first row happens after work already
     * queued on the view. The null check covers bindings that were cleared before the post ran.
     */
    private final Runnable scrollToTopRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != mRecyclerView) {
                mRecyclerView.scrollToPosition(0);
            }
        }
    };

    @Override
    protected void initView(View view, Context context, Bundle savedInstanceState, Bundle viewState) {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setHasFixedSize(true);

        countriesAdapter = new ParkingCountryAdapter(context, this);
        mRecyclerView.setAdapter(countriesAdapter);

        // The search widget goes into disposables so it is released together with the fragment's
        // subscriptions.
        disposables.add(mSearchWidget);

        // The emitted text is not used; applyFilter reads the current text from the widget itself.
        disposables.add(mSearchWidget.searchTextChanges()
                .subscribe(this::onSearchChanged));

        // unfocus the search field when the user starts dragging the list
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(
                    RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (null != mSearchWidget) {
                        mSearchWidget.unfocus();
                    }
                }
            }
        });

        mTVNoContent.setText(
                Translations.getInstance().translateResource(
                        R.string.parking_countries_no_results_key,
                        R.string.parking_countries_no_results));
        // Stays hidden until a filter result reports an empty list through onEnabledChanged.
        mTVNoContent.setVisibility(View.GONE);

        // Loading turns on at subscription and off in onEnabledChanged once the loaded list has
        // been filtered.
        disposables.add(ParkingBookingRepository.getInstance()
                .getCountries()
                .doOnSubscribe(this::onCountriesLoading)
                .subscribe(this::setCountries, this::onCountriesError));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_list_search;
    }

    @Override
    public CPHAnalytics.Screen getScreen() {
        return CPHAnalytics.Screen.PARKING_BOOKING_SELECT_COUNTRY;
    }

    /**
     * The adapter calls this after each filter result, with enabled meaning the visible list is
     * non-empty. The visibility checks stop a fade from rerunning on a view already in that state,
     * so two empty results in a row fade the no-results text in once.
     */
    @Override
    public void onEnabledChanged(boolean enabled) {
        // Filter results are published asynchronously, so they can arrive after the view is gone.
        if (!isViewCreated()) {
            return;
        }

        hideLoadingIfNeeded();

        if (enabled) {
            if (mTVNoContent.getVisibility() == View.VISIBLE) {
                Melderel.fadeOut().startWithViews(mTVNoContent);
            }

            // scroll back to the top after pending UI work
            mRecyclerView.post(scrollToTopRunnable);
        } else {
            if (mTVNoContent.getVisibility() != View.VISIBLE) {
                Melderel.fadeIn().startWithViews(mTVNoContent);
            }
        }
    }

    private void setCountries(final List<ParkingCountry> countries) {
        if (countriesAdapter != null) {
            countriesAdapter.setCountries(countries);
        }
    }

    private void onSearchChanged(final CharSequence text) {
        if (countriesAdapter != null) {
            countriesAdapter.applyFilter();
        }
    }

    private void onCountriesLoading(Disposable disposable) {
        setLoading3(true);
    }

    /**
     * A load failure does not show the no-results text; the host is told through onEmpty instead.
     */
    private void onCountriesError(Throwable e) {
        FragmentListener listener = this.listener;

        if (listener != null) {
            listener.onEmpty();
        }
    }

    /**
     * Without a target fragment nothing is returned and this fragment stays on screen. Otherwise
     * the country goes back under "result_country" with the target's request code.
     */
    private void returnSelectedCountry(final ParkingCountry country) {
        Fragment targetFragment = getTargetFragment();
        if (targetFragment != null) {
            Intent data = new Intent();
            data.putExtra("result_country", country);
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            popFragment();
        }
    }


    ////////////////////////////
    // Inner Classes
    ////////////////////////////

    class ParkingCountryAdapter extends BaseRecyclerAdapter
            <ParkingCountryAdapter.CountryViewHolder, BaseRecyclerAdapter.Listener> implements Filterable {

        /**
         * allCountries is the list last given to setCountries. visibleCountries is what the rows
         * show and stays null until the first filter result.
         */
        private List<ParkingCountry> visibleCountries;
        private List<ParkingCountry> allCountries;

        ParkingCountryAdapter(final Context context,
                              final Listener listener) {
            super(context, listener);
        }

        @Override
        protected CountryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.cell_parking_country, parent, false);
            return new CountryViewHolder(view);
        }

        /**
         * Skipped when the fragment view is not created, since the query comes from the bound
         * search widget. Filter.filter runs performFiltering off the main thread and
         * publishResults back on it, so the rows change after this returns.
         */
        void applyFilter() {
            if (!isViewCreated()) {
                return;
            }
            getFilter().filter(mSearchWidget.getSearchText());
        }

        /**
         * The list is stored as given; filtering works on copies of it.
         */
        void setCountries(final List<ParkingCountry> countries) {
            this.allCountries = countries;
            applyFilter();
        }


        private final Filter countryFilter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                List<ParkingCountry> values = (List<ParkingCountry>) results.values;

                // The first result replaces the null list with a full refresh. Later results go
                // through the base adapter's updateList against the current visible list.
                if (visibleCountries == null) {
                    visibleCountries = values;
                    ParkingCountryAdapter.this.notifyDataSetChanged();
                } else {
                    updateList(visibleCountries, values, 0);
                }

                // The listener is this fragment, passed to the adapter in initView.
                if (ParkingCountryAdapter.this.listener != null) {
                    ParkingCountryAdapter.this.listener.onEnabledChanged(visibleCountries.size() > 0);
                }
            }

            // Matching is a case-insensitive substring test on name or code. For example, the
            // query "ED" becomes "ed" and keeps a country named "Sweden", because "sweden"
            // contains "ed". A null or empty query keeps a copy of every country. With no
            // countries loaded, including before setCountries is first called, the result is an
            // empty list, which the fragment shows as no results.
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint != null ? constraint.toString().toLowerCase() : null;
                FilterResults result = new FilterResults();

                if (allCountries != null && !allCountries.isEmpty()) {
                    if (TextUtils.isEmpty(query)) {
                        result.values = new ArrayList<>(allCountries);
                        result.count = allCountries.size();
                    } else {
                        final int count = allCountries.size();

                        final ArrayList<ParkingCountry> newValues = new ArrayList<>();

                        for (int i = 0; i < count; i++) {
                            ParkingCountry value = allCountries.get(i);
                            if (
                                    value.getName().toLowerCase().contains(query)
                                            ||
                                            value.getCode().toLowerCase().contains(query)
                                    ) {
                                newValues.add(value);
                            }
                        }

                        result.values = newValues;
                        result.count = newValues.size();
                    }
                } else {
                    result.values = new ArrayList<>(0);
                    result.count = 0;
                }

                return result;
            }
        };

        @Override
        public Filter getFilter() {
            return countryFilter;
        }


        @Override
        public int getItemCount() {
            return visibleCountries != null ? visibleCountries.size() : 0;
        }


        class CountryViewHolder extends BaseViewHolder implements View.OnClickListener {

            private TextView countryNameView;

            CountryViewHolder(final View view) {
                super(view);

                // The root of cell_parking_country is cast directly, so that layout's root view
                // must be a TextView.
                countryNameView = (TextView) view;
                view.setOnClickListener(this);
            }

            @Override
            public void bind(int position) {
                ParkingCountry country = visibleCountries.get(position);

                countryNameView.setText(country.getName());
            }

            @Override
            public void onClick(final View v) {
                // getAdapterPosition is negative when the holder no longer has a bound position,
                // such as during a pending list update, so such taps are ignored.
                int pos = getAdapterPosition();
                if (pos >= 0) {
                    ParkingCountry country = visibleCountries.get(pos);
                    returnSelectedCountry(country);
                }
            }

        }

    }

}
