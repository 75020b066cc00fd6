/*
 * Lets the user pick a date and time for a flight to or from a chosen airport and registers that
 * future flight with the CPH API. initView reads the airport and flight type passed along by the
 * airport list, presets the pickers to three days ahead on the hour, and wires the send button to
 * submitFlightDate. After a successful post, the host listener receives the airport and the chosen
 * moment in epoch seconds; after an error, the loading state is cleared.
 */
package dk.elvotec.cphairport.app.flights.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.model.flights.Airport;
import dk.elvotec.cphairport.model.flights.FlightType;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;
import dk.elvotec.cphairport.service.cphapi.response.CPHAPIPostResponse;

import org.joda.time.DateTime;

public class FlightsFutureFlightDateFragment
        extends BaseFragment<FlightsFutureFlightDateFragment.FlightDateCallback> {
    @BindView(R.id.future_flight_button_send)
    Button mBtnSend;

    @BindView(R.id.future_flight_datepicker)
    DatePicker mDatePicker;

    @BindView(R.id.future_flight_airport_name)
    TextView mTVAirportName;

    @BindView(R.id.future_flight_timepicker)
    TimePicker mTimePicker;

    private Airport airport;

    private void submitFlightDate() {
        // Loading stays on through a successful post; only onError turns it off here. DatePicker
        // months are zero-based, hence the +1 below: a picked March arrives as 2 and becomes month
        // 3. The time is interpreted in the device's default time zone.
        setLoading3(true);

        // Join the picked date and time into seconds since the epoch
        final long timestamp = new DateTime()
                .withYear(mDatePicker.getYear())
                .withMonthOfYear(mDatePicker.getMonth() + 1)
                .withDayOfMonth(mDatePicker.getDayOfMonth())
                .withHourOfDay(mTimePicker.getCurrentHour())
                .withMinuteOfHour(mTimePicker.getCurrentMinute())
                .withSecondOfMinute(0)
                .withMillisOfSecond(0)
                .getMillis() / 1000;

        // Anything other than ARRIVALS, including a missing flight type, is sent as departures
        // with "D".
        final String direction = flightType == FlightType.ARRIVALS ? "A" : "D";

        CPHApiManager.getInstance().subscribeFutureFlight(
                airport.getAbbreviation(),
                timestamp,
                direction,
                new CPHApiManager.ApiCallback<CPHAPIPostResponse>() {
                    @Override
                    public void onSuccess(CPHAPIPostResponse response) {
                        if (listener != null) {
                            // The same seconds value that was posted is passed on, so the caller
                            // gets exactly the moment the server received.
                            listener.onFlightDateSelected(airport, timestamp);
                        }
                    }

                    @Override
                    public boolean onError(APIError error) {
                        // Turns loading off again so the form can be used after a failed post.
                        setLoading3(false);
                        return true;
                    }
                });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_flights_future_flight_date;
    }

    /**
     * Set only from the arguments.
     */
    private FlightType flightType;

    @Override
    protected void initView(View v, Context ctx, Bundle args, Bundle savedInstanceState) {
        setLoading3(false);

        // init args
        if (args != null) {
            airport = (Airport) args.getSerializable("arg_airport");
            flightType = (FlightType) args.getSerializable("arg_flights_list_type");
        }

        if (airport != null) {
            mTVAirportName.setText(airport.getName());
        }

        // The default is three days from now with minutes, seconds and millis zeroed. At 14:37 on
        // the 10th, for example, the pickers show the 13th at 14:00.
        final DateTime dateTime = new DateTime()
                .withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0)
                .plusDays(3);

        // Joda months run from 1 to 12 while DatePicker expects 0 to 11, so one is subtracted.
        mDatePicker.updateDate(dateTime.getYear(), dateTime.getMonthOfYear() - 1, dateTime.getDayOfMonth());
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(dateTime.getHourOfDay());
        mTimePicker.setCurrentMinute(dateTime.getMinuteOfHour());

        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFlightDate();
            }
        });
    }

    /**
     * Host-side callback for a registered future flight; the timestamp is in seconds since the
     * epoch, not milliseconds.
     */
    public interface FlightDateCallback extends BaseFragment.FragmentListener {
        void onFlightDateSelected(Airport airport, long timestamp);
    }
}
