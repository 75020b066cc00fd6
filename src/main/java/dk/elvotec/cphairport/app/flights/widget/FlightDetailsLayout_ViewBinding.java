/*
 * Connects FlightDetailsLayout's fifteen view fields to the views of a given tree by id, and nulls
 * them again on unbind.
 */
package dk.elvotec.cphairport.app.flights.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class FlightDetailsLayout_ViewBinding implements Unbinder {
  /**
   * Layout being bound; unbind sets this to null, which marks the binding as cleared.
   */
  private FlightDetailsLayout target;

  @UiThread
  public FlightDetailsLayout_ViewBinding(FlightDetailsLayout target, View source) {
    this.target = target;

    // Each required lookup throws with the field name in its message if the id is absent or the
    // view has the wrong type; fourteen must be TextViews and the status indicator an ImageView.
    target.mTVTimeTitle = Utils.findRequiredViewAsType(source, R.id.flight_details_time_title, "field 'mTVTimeTitle'", TextView.class);
    target.mTVTime = Utils.findRequiredViewAsType(source, R.id.flight_details_time, "field 'mTVTime'", TextView.class);
    target.mTVEstimatedTitle = Utils.findRequiredViewAsType(source, R.id.flight_details_estimated_title, "field 'mTVEstimatedTitle'", TextView.class);
    target.mTVEstimated = Utils.findRequiredViewAsType(source, R.id.flight_details_estimated, "field 'mTVEstimated'", TextView.class);
    target.mTVDateTitle = Utils.findRequiredViewAsType(source, R.id.flight_details_date_title, "field 'mTVDateTitle'", TextView.class);
    target.mTVDate = Utils.findRequiredViewAsType(source, R.id.flight_details_date, "field 'mTVDate'", TextView.class);
    target.mTVFlightnoTitle = Utils.findRequiredViewAsType(source, R.id.flight_details_flightno_title, "field 'mTVFlightnoTitle'", TextView.class);
    target.mTVFlightno = Utils.findRequiredViewAsType(source, R.id.flight_details_flightno, "field 'mTVFlightno'", TextView.class);
    target.mTVGateTitle = Utils.findRequiredViewAsType(source, R.id.flight_details_gate_title, "field 'mTVGateTitle'", TextView.class);
    target.mTVGate = Utils.findRequiredViewAsType(source, R.id.flight_details_gate, "field 'mTVGate'", TextView.class);
    target.mTVAirlineTitle = Utils.findRequiredViewAsType(source, R.id.flight_details_airline_title, "field 'mTVAirlineTitle'", TextView.class);
    target.mTVAirline = Utils.findRequiredViewAsType(source, R.id.flight_details_airline, "field 'mTVAirline'", TextView.class);
    target.mTVStatusTitle = Utils.findRequiredViewAsType(source, R.id.flight_details_status_title, "field 'mTVStatusTitle'", TextView.class);
    target.mTVStatus = Utils.findRequiredViewAsType(source, R.id.flight_details_status, "field 'mTVStatus'", TextView.class);
    target.mTVStatusIcon = Utils.findRequiredViewAsType(source, R.id.flight_details_status_indicator, "field 'mTVStatusIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlightDetailsLayout target = this.target;
    // A second unbind throws IllegalStateException instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before its fields are cleared, so the check above trips on any later
    // call.
    this.target = null;

    // From here on the layout's fields are null, so a bindFlight call after unbind would hit null
    // views.
    target.mTVTimeTitle = null;
    target.mTVTime = null;
    target.mTVEstimatedTitle = null;
    target.mTVEstimated = null;
    target.mTVDateTitle = null;
    target.mTVDate = null;
    target.mTVFlightnoTitle = null;
    target.mTVFlightno = null;
    target.mTVGateTitle = null;
    target.mTVGate = null;
    target.mTVAirlineTitle = null;
    target.mTVAirline = null;
    target.mTVStatusTitle = null;
    target.mTVStatus = null;
    target.mTVStatusIcon = null;
  }
}
