/*
 * Binds an airport cell's name and IATA text views to its holder by id and nulls them on unbind;
 * with no base binding, there is no super call to make.
 */
package dk.elvotec.cphairport.app.flights.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class FlightsAirportAdapter$ViewHolder_ViewBinding implements Unbinder {

  private FlightsAirportAdapter.ViewHolder target;

  public FlightsAirportAdapter$ViewHolder_ViewBinding(FlightsAirportAdapter.ViewHolder target, View view) {
    this.target = target;

    target.mTVName = Utils.findRequiredViewAsType(view, R.id.airport_name, "field 'mTVName'", TextView.class);
    target.mTVIata = Utils.findRequiredViewAsType(view, R.id.airport_iata, "field 'mTVIata'", TextView.class);
  }

  @Override
  public void unbind() {
    FlightsAirportAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one dropped the target before clearing the fields.
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }

    this.target = null;

    target.mTVName = null;
    target.mTVIata = null;
  }
}
