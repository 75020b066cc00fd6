package dk.elvotec.cphairport.app.flights.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.flights.Airport;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a list of airports.
 */
public class FlightsAirportAdapter extends BaseRecyclerAdapter<FlightsAirportAdapter.ViewHolder, FlightsAirportAdapter.AirportListener> implements Filterable, Filter.FilterListener {

  public FlightsAirportAdapter(Context context, FlightsAirportAdapter.AirportListener listener) {
    super(context, listener);
  }

  /**
   * Runs on a worker thread and publishes on the UI thread. Empty or null text returns every
   * airport.
   */
  private final Filter airportFilter = new Filter() {
    /**
     * <p>Invoked in a worker thread to filter the data according to the
     * constraint. Subclasses must implement this method to perform the
     * filtering operation. Results computed by the filtering operation
     * must be returned as a {@link FilterResults} that
     * will then be published in the UI thread through
     * {@link #publishResults(CharSequence,
     * FilterResults)}.</p>
     * <p>
     * <p>
     * <strong>Contract:</strong> When the constraint is null, the original
     * data must be restored.</p>
     *
     * @param constraint the constraint used to filter the data
     * @return the results of the filtering operation
     * @see #filter(CharSequence, FilterListener)
     * @see #publishResults(CharSequence, FilterResults)
     * @see FilterResults
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
      // Both the pattern and the airport fields are lower-cased with the default locale, so the
      // match ignores case.
      String filterPattern = constraint != null ? constraint.toString().toLowerCase() : null;
      FilterResults results = new FilterResults();
      List<Airport> allAirports = FlightsAirportAdapter.this.allAirports;
      if (allAirports == null || FlightsAirportAdapter.this.allAirports.isEmpty()) {
        // No airports means an empty result, even when a pattern is set.
        results.values = new ArrayList<Airport>(0);
        results.count = 0;
      } else if (TextUtils.isEmpty(filterPattern)) {
        // No filtering, just use the list of all airports
        results.values = new ArrayList<>(allAirports);
        results.count = allAirports.size();
      } else {
        // Filter by search constraints, both airport names and abbreviations
        int count = FlightsAirportAdapter.this.allAirports.size();
        ArrayList<Airport> filteredList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
          Airport airport = allAirports.get(i);
          // Substring match on either field. For example, "cph" matches an airport whose
          // abbreviation is "CPH", and "cop" matches any name containing it.
          if (airport.getName().toLowerCase().contains(filterPattern)
              || airport.getAbbreviation().toLowerCase().contains(filterPattern)) {
            filteredList.add(airport);
          }
        }
        results.values = filteredList;
        results.count = filteredList.size();
      }
      return results;
    }

    /**
     * <p>Invoked in the UI thread to publish the filtering results in the
     * user interface. Subclasses must implement this method to display the
     * results computed in {@link #performFiltering}.</p>
     *
     * @param constraint the constraint used to filter the data
     * @param results    the results of the filtering operation
     * @see #filter(CharSequence, FilterListener)
     * @see #performFiltering(CharSequence)
     * @see FilterResults
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
      //noinspection unchecked
      List<Airport> airports = (List<Airport>) results.values;
      // Created lazily, so the first publish has a list to diff against.
      if (FlightsAirportAdapter.this.filteredAirports == null) FlightsAirportAdapter.this.filteredAirports = new ArrayList<>(0);
      FlightsAirportAdapter.this.applyDiff(FlightsAirportAdapter.this.filteredAirports, airports, 0, true, null, null);
      // Reports whether any airport is left after filtering.
      if (FlightsAirportAdapter.this.listener != null)
        ((FlightsAirportAdapter.AirportListener) FlightsAirportAdapter.this.listener).onEnabledChanged(!FlightsAirportAdapter.this.filteredAirports.isEmpty());
    }
  };

  private List<Airport> allAirports;
  private List<Airport> filteredAirports;

  @Override
  protected FlightsAirportAdapter.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater inflater = LayoutInflater.from(parent.getContext());
    return new FlightsAirportAdapter.ViewHolder(inflater.inflate(R.layout.cell_flights_airport, parent, false));
  }

  @Override
  public Filter getFilter() {
    return this.airportFilter;
  }

  /**
   * The constraint comes from the listener. Without a listener nothing is filtered and the shown
   * list stays as it was. Passing this routes the count to onFilterComplete.
   */
  public void applyFilter() {
    if (this.listener != null)
      this.getFilter().filter(((FlightsAirportAdapter.AirportListener) this.listener).getFilter(), this);
  }

  /**
   * The caller's list is kept by reference, not copied. The current query is re-applied straight
   * away.
   */
  public void setAirports(List<Airport> airports) {
    this.allAirports = airports;
    this.applyFilter();
  }

  @Override
  public int getItemCount() {
    // Zero until the first filter result is published.
    return filteredAirports != null ? filteredAirports.size() : 0;
  }

  /**
   * Forwards the filtered count to the listener.
   */
  @Override
  public void onFilterComplete(int count) {
    BaseRecyclerAdapter.Listener listener = this.listener;
    if (listener != null) {
      ((AirportListener) listener).onFilterComplete(count);
    }
  }

  public interface AirportListener extends BaseRecyclerAdapter.Listener {

    void onAirportClicked(Airport airport);

    CharSequence getFilter();

    void onFilterComplete(int count);
  }

  class ViewHolder extends BaseViewHolder implements View.OnClickListener {

    @BindView(R.id.airport_name)
    TextView mTVName;

    @BindView(R.id.airport_iata)
    TextView mTVIata;

    protected ViewHolder(View itemView) {
      super(itemView);
      itemView.setOnClickListener(this);
    }

    @Override
    public void bind(int position) {
      // Positions index filteredAirports, the published filtered list, not allAirports.
      Airport airport = FlightsAirportAdapter.this.filteredAirports.get(position);
      mTVName.setText(airport.getName());
      mTVIata.setText(airport.getAbbreviation());
    }

    @Override
    public void onClick(View view) {
      int position = this.getAdapterPosition();
      // A negative value returns without a callback.
      if (position < 0) return;
      Airport airport = FlightsAirportAdapter.this.filteredAirports.get(position);
      if (FlightsAirportAdapter.this.listener != null)
        ((FlightsAirportAdapter.AirportListener) FlightsAirportAdapter.this.listener).onAirportClicked(airport);
    }
  }
}
