/*
 * Connects the future-flight-date fragment's send button, airport-name text, date picker and time
 * picker to the views of its layout, and clears those references again on unbind. The constructor
 * runs the BaseFragment_ViewBinding constructor first. Unbind clears this class's four fields
 * before it calls the superclass unbind.
 */
package dk.elvotec.cphairport.app.flights.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;

import butterknife.internal.Utils;

public class FlightsFutureFlightDateFragment_ViewBinding extends BaseFragment_ViewBinding {
    private FlightsFutureFlightDateFragment target;

    public FlightsFutureFlightDateFragment_ViewBinding(FlightsFutureFlightDateFragment flightsFutureFlightDateFragment, View view) {
        super(flightsFutureFlightDateFragment, view);
        this.target = flightsFutureFlightDateFragment;
        // Each lookup finds the view by id and casts it to the given class. The quoted text names
        // the field in the error ButterKnife raises when the view is missing or has another type.
        flightsFutureFlightDateFragment.mBtnSend = Utils.findRequiredViewAsType(view, R.id.future_flight_button_send, "field 'mBtnSend'", Button.class);
        flightsFutureFlightDateFragment.mTVAirportName = Utils.findRequiredViewAsType(view, R.id.future_flight_airport_name, "field 'mTVAirportName'", TextView.class);
        flightsFutureFlightDateFragment.mDatePicker = Utils.findRequiredViewAsType(view, R.id.future_flight_datepicker, "field 'mDatePicker'", DatePicker.class);
        flightsFutureFlightDateFragment.mTimePicker = Utils.findRequiredViewAsType(view, R.id.future_flight_timepicker, "field 'mTimePicker'", TimePicker.class);
    }

    /**
     * A second call finds target already null and throws, so each binding can be released only
     * once. The fields are nulled so the fragment holds no references to these views after
     * unbinding.
     */
    @Override
    public void unbind() {
        FlightsFutureFlightDateFragment flightsFutureFlightDateFragment = this.target;
        if (flightsFutureFlightDateFragment == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        flightsFutureFlightDateFragment.mBtnSend = null;
        flightsFutureFlightDateFragment.mTVAirportName = null;
        flightsFutureFlightDateFragment.mDatePicker = null;
        flightsFutureFlightDateFragment.mTimePicker = null;
        super.unbind();
    }
}
