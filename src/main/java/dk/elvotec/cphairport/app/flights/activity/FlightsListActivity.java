/*
 * Lets the user pick a flight and hands the choice back to the caller as an activity result. start
 * packs the flight type, context flight and analytics screen into the intent, onCreate reads the
 * type and context flight back, and onSetupComplete opens FlightsListFragment as root with them
 * and the embedded search bar turned on. Selecting a flight finishes with RESULT_OK and that
 * flight, and selecting a date finishes with RESULT_OK but no selected flight. When the navigator
 * cannot pop, the activity finishes with RESULT_CANCELED. The listener overrides only delegate to
 * the FlightsListListener defaults.
 */
package dk.elvotec.cphairport.app.flights.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.activity.BaseFragmentActivity;
import dk.elvotec.cphairport.app.flights.fragment.FlightsFutureFlightDateFragment;
import dk.elvotec.cphairport.app.flights.fragment.FlightsListFragment;
import dk.elvotec.cphairport.model.flights.Airport;
import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.model.flights.FlightType;
import dk.elvotec.cphairport.model.flights.FlightsFilter;

import app.idp.RatingActionTracker;

import logging.Logger2;

import org.joda.time.LocalDate;

public class FlightsListActivity extends BaseFragmentActivity
    implements FlightsListFragment.FlightSelectionListener, FlightsListFragment.FlightsListListener, FlightsFutureFlightDateFragment.FlightDateCallback {

  private FlightType flightType;
  private Flight contextFlight;

  private static Intent createIntent(Context context, FlightType flightType, Flight contextFlight, CPHAnalytics.Screen screen) {
    Intent intent = new Intent(context, FlightsListActivity.class);
    intent.putExtra("arg_type", flightType);
    intent.putExtra("arg_flight", contextFlight);
    intent.putExtra("analytics_screen", screen);
    return intent;
  }

  /**
   * A null selection leaves out "result_flight-selected", so the caller gets only the context
   * flight, if one was given.
   */
  private void finishWithResult(Flight selectedFlight) {
    Intent intent = new Intent();
    if (selectedFlight != null) intent.putExtra("result_flight-selected", selectedFlight);
    if (this.contextFlight != null) intent.putExtra("result_flight-context", this.contextFlight);
    RatingActionTracker.addFlags(1L);
    this.setResult(Activity.RESULT_OK, intent);
    this.finish();
  }

  public static void start(Activity activity, int requestCode, FlightType flightType, Flight contextFlight, CPHAnalytics.Screen screen) {
    activity.startActivityForResult(
        createIntent(activity, flightType, contextFlight, screen),
        requestCode);
  }

  @Override
  protected void onSetupComplete() {
    // The root is opened only when the back stack is empty, so a second root is not stacked when
    // entries already exist.
    if (this.getBackStackDepth() == 0) {
      this.getNavigator().setRoot().open(FlightsListFragment.class)
          .withArgs()
          .putSerializable("arg_type", this.flightType)
          .putSerializable("arg_flight", this.contextFlight)
          .putBoolean("arg_show-embedded-search-bar", true);
    }
  }

  @Override
  public void onPreviousDate(LocalDate previousDate) {
    // Delegates to the FlightsListListener default and adds no behaviour of its own, as do the
    // three overrides below.
    FlightsListFragment.FlightsListListener.super.onPreviousDate(previousDate);
  }

  @Override
  public FlightsFilter getFilter() {
    return FlightsListFragment.FlightsListListener.super.getFilter();
  }

  @Override
  public void onNextDate(LocalDate nextDate) {
    FlightsListFragment.FlightsListListener.super.onNextDate(nextDate);
  }

  @Override
  public void onListScrolled(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    FlightsListFragment.FlightsListListener.super.onListScrolled(firstVisibleItem, visibleItemCount, totalItemCount);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.setContentView(R.layout.activity_default_fragment_container);

    // Get flight type and context flight
    Intent intent = this.getIntent();
    if (intent != null) {
      Bundle args = intent.getExtras();
      if (args != null) {
        this.flightType = (FlightType) args.getSerializable("arg_type");
        this.contextFlight = (Flight) args.getSerializable("arg_flight");
      }
    }
    // A missing type is only logged; setup goes on and the fragment receives a null type.
    if (this.flightType == null) {
      Logger2.log("Type was null!");
    }

    // Called after setContentView because the container id must already be in the layout.
    this.initActivity(R.id.content_view);
  }

  @Override
  public void onFlightSelected(Flight flight) {
    this.finishWithResult(flight);
  }

  @Override
  public void onFlightDateSelected(Airport airport, long dateMilliseconds) {
    // The airport and date are ignored; the result carries no selected flight.
    this.finishWithResult(null);
  }

  @Override
  protected void onPopFailed() {
    this.setResult(Activity.RESULT_CANCELED);
    this.finish();
  }
}
