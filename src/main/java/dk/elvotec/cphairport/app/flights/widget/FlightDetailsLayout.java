/*
 * Shows the full details of one Flight: scheduled time and date, an estimated time, flight number,
 * gate, airline, and a status remark with a coloured indicator. The layout inflates and binds its
 * own content when it is constructed, after which bindFlight can be called repeatedly. Each call
 * resets the optional views' visibility and the strike-through, so nothing from the previous
 * flight carries over.
 */
package dk.elvotec.cphairport.app.flights.widget;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.util.FormatUtils;

import java.util.Locale;

import org.joda.time.DateTime;

import text.TextCase;

public class FlightDetailsLayout extends ConstraintLayout {

	@BindView(R.id.flight_details_time_title) TextView mTVTimeTitle;
	@BindView(R.id.flight_details_time) TextView mTVTime;
	@BindView(R.id.flight_details_estimated_title) TextView mTVEstimatedTitle;
	@BindView(R.id.flight_details_estimated) TextView mTVEstimated;
	@BindView(R.id.flight_details_date_title) TextView mTVDateTitle;
	@BindView(R.id.flight_details_date) TextView mTVDate;
	@BindView(R.id.flight_details_flightno_title) TextView mTVFlightnoTitle;
	@BindView(R.id.flight_details_flightno) TextView mTVFlightno;
	@BindView(R.id.flight_details_gate_title) TextView mTVGateTitle;
	@BindView(R.id.flight_details_gate) TextView mTVGate;
	@BindView(R.id.flight_details_airline_title) TextView mTVAirlineTitle;
	@BindView(R.id.flight_details_airline) TextView mTVAirline;
	@BindView(R.id.flight_details_status_title) TextView mTVStatusTitle;
	@BindView(R.id.flight_details_status) TextView mTVStatus;
	@BindView(R.id.flight_details_status_indicator) ImageView mTVStatusIcon;

	private Flight flight;

	public FlightDetailsLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		View.inflate(context, R.layout.layout_flight_details, this);
		// Binding has to follow inflation, because the fields are looked up among the children
		// that the inflate call just added to this layout.
		ButterKnife.bind(this, this);
	}

	public void bindFlight(Flight flight) {
		this.flight = flight;

		DateTime scheduled = flight.getScheduledTime();

		String time = FormatUtils.formatShortTime(scheduled);
		String date = FormatUtils.formatShortDate(scheduled);
		String estimated = FormatUtils.formatShortTime(flight.getEstimatedPublicTime());
		flight.getCheckInTerminal();
		String gate = flight.getGate();
		String airline = null;

		// A null or empty carrier leaves airline null, which hides both airline views below.
		if(flight.getCarrierName() != null && !TextUtils.isEmpty(flight.getCarrierName())) {
			airline = TextCase.capitalizeWords(flight.getCarrierName().toLowerCase(Locale.ROOT));
		}

		mTVTime.setText(time);
		mTVDate.setText(date);

		//Show estimated time
		if(!TextUtils.isEmpty(estimated) && !estimated.equals(time)) {
			// Reached only when the formatted estimate is non-empty and differs as text from the
			// formatted scheduled time, e.g. "10:25" against "10:00"; identical text counts as no
			// change.
			mTVEstimated.setText(estimated);
			mTVEstimatedTitle.setVisibility(View.VISIBLE);
			mTVEstimated.setVisibility(View.VISIBLE);
			mTVTime.setPaintFlags(mTVTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
		} else {
			// INVISIBLE rather than GONE keeps these views' space in the layout.
			mTVEstimatedTitle.setVisibility(View.INVISIBLE);
			mTVEstimated.setVisibility(View.INVISIBLE);
			// Clearing the flag with & ~ undoes a strike-through left by a previous flight.
			mTVTime.setPaintFlags(mTVTime.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		}

		mTVFlightno.setText(flight.getFlight());
		mTVGate.setText(gate);
		mTVGateTitle.setVisibility(TextUtils.isEmpty(gate) ? View.INVISIBLE : View.VISIBLE);
		mTVGate.setVisibility(TextUtils.isEmpty(gate) ? View.INVISIBLE : View.VISIBLE);

		mTVAirline.setText(airline);
		mTVAirlineTitle.setVisibility(TextUtils.isEmpty(airline) ? View.INVISIBLE : View.VISIBLE);
		mTVAirline.setVisibility(TextUtils.isEmpty(airline) ? View.INVISIBLE : View.VISIBLE);

		String remark = flight.getPublicRemark();

		// The remark must be non-null here; an empty remark or the literal "None" hides the status
		// text.
		if(!remark.isEmpty() && !remark.equals("None")) {
			mTVStatus.setText(remark);
			mTVStatus.setVisibility(View.VISIBLE);
		} else {
			mTVStatus.setVisibility(View.INVISIBLE);
		}

		mTVStatusIcon.setVisibility(View.VISIBLE);
		// Matches on the lowercased remark, so "DELAYED" and "Delayed" both pick the yellow icon;
		// this toLowerCase uses the device locale.
		switch(remark.toLowerCase()) {
			case "boarding":
			case "new gate":
			case "delayed":
				mTVStatusIcon.setImageResource(R.drawable.flight_status_yellow);
				break;
			case "to gate":
			case "landed":
			case "baggage":
				mTVStatusIcon.setImageResource(R.drawable.flight_status_green);
				break;
			case "cancelled":
				mTVStatusIcon.setImageResource(R.drawable.flight_status_gray);
				break;
			case "closed":
			case "closing":
				mTVStatusIcon.setImageResource(R.drawable.flight_status_red);
				break;
			case "on time":
				// With no break, "on time" continues into default and hides both the status text
				// and the icon; any unlisted remark hides only the icon.
				mTVStatus.setVisibility(View.INVISIBLE);
			default:
				mTVStatusIcon.setVisibility(View.INVISIBLE);
				break;
		}
	}
}
