/*
 * Connects FlightCard's five text fields to views in a given view tree, and nulls them again on
 * unbind.
 */
package dk.elvotec.cphairport.app.flights.widget;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class FlightCard_ViewBinding implements Unbinder {
  private FlightCard target;

  @UiThread
  public FlightCard_ViewBinding(FlightCard target, View source) {
    this.target = target;

    // Each lookup throws with the field name when the id is missing or isn't a TextView, so the
    // card layout must contain all five ids.
    target.mTVWhere = Utils.findRequiredViewAsType(source, R.id.flight_where, "field 'mTVWhere'", TextView.class);
    target.mTVTime = Utils.findRequiredViewAsType(source, R.id.flight_time, "field 'mTVTime'", TextView.class);
    target.mTVTimeStrikeout = Utils.findRequiredViewAsType(source, R.id.flight_time_strikeout, "field 'mTVTimeStrikeout'", TextView.class);
    target.mTVAirline = Utils.findRequiredViewAsType(source, R.id.flight_carrier, "field 'mTVAirline'", TextView.class);
    target.mTVFlightNumber = Utils.findRequiredViewAsType(source, R.id.flight_number, "field 'mTVFlightNumber'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlightCard target = this.target;
    // A second unbind throws; the target reference is dropped before its fields are nulled, which
    // is what trips this check on later calls.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVWhere = null;
    target.mTVTime = null;
    target.mTVTimeStrikeout = null;
    target.mTVAirline = null;
    target.mTVFlightNumber = null;
  }
}
