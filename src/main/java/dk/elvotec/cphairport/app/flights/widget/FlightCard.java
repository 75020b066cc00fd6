/*
 * Binds one Flight into a card of text views and reports taps through an Rx stream. A first bind
 * fills the views at once. A later update carrying the "content_changed" payload rebinds through a
 * LayoutTransition, so visibility changes animate. The bound flight is kept for getFlight, and
 * clicks() hands this card to subscribers whenever either press handler fires.
 */
package dk.elvotec.cphairport.app.flights.widget;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.BaseCardWidget;
import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.util.FormatUtils;

import java.util.List;
import java.util.Locale;

import io.reactivex.Observable;

import io.reactivex.subjects.PublishSubject;

import text.TextCase;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractInstant;

public class FlightCard extends BaseCardWidget<Flight> {
	@BindView(R.id.flight_where) TextView mTVWhere;
	@BindView(R.id.flight_time) TextView mTVTime;
	@BindView(R.id.flight_time_strikeout) TextView mTVTimeStrikeout;
	@BindView(R.id.flight_carrier) TextView mTVAirline;
	@BindView(R.id.flight_number) TextView mTVFlightNumber;

	/**
	 * Last flight given to bindFlight; null until the first bind.
	 */
	private Flight flight;

	/**
	 * Hot subject with no replay: a subscriber only receives taps made after it subscribed.
	 */
	private final PublishSubject<FlightCard> clickSubject = PublishSubject.create();
	/**
	 * Pending animated transition; it is nulled when a transition ends or when a plain bind runs,
	 * so the next animated bind builds a fresh one.
	 */
	private LayoutTransition layoutTransition;

	public FlightCard(Context context) {
		this(context, null, 0);
	}

	public FlightCard(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// The strikeout view takes the main time view's paint flags plus strike-through once, so
		// every later bind shows the superseded scheduled time crossed out.
		mTVTimeStrikeout.setPaintFlags(mTVTime.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
	}

	@Override
	protected int getLayout() {
		return R.layout.card_flight;
	}

	@Override
	protected void onBindData(Flight data) {
		this.bindFlight(data, false);
	}

	@Override
	protected void onUpdateData(Flight oldData, Flight newData, List<Object> payload) {
		// A null payload, or one without "content_changed", leaves the views as they are; each
		// matching item triggers its own rebind, so duplicates rebind more than once.
		if(payload != null) {
			for(Object item : payload) {
				if("content_changed".equals(item)) {
					this.bindFlight(newData, true);
				}
			}
		}
	}

	@Override
	protected void onDepressClick() {
		emitClick();
	}

	@Override
	protected void onDepressReset() {
		emitClick();
	}

	private void bindFlight(Flight flight, boolean animate) {
		this.flight = flight;
		if(animate) {
			if(layoutTransition == null) {
				layoutTransition = new LayoutTransition();
				layoutTransition.addTransitionListener(new LayoutTransition.TransitionListener() {
					@Override
					public void startTransition(LayoutTransition layoutTransition, ViewGroup viewGroup, View view, int i) { }
					@Override
					public void endTransition(LayoutTransition layoutTransition, ViewGroup viewGroup, View view, int i) {
						FlightCard.this.layoutTransition = null;
					}
				});
				setLayoutTransition(layoutTransition);
			}
		} else {
			// Plain binds drop any transition, so a recycled card shows new data without
			// animating.
			setLayoutTransition(null);
			layoutTransition = null;
		}

		DateTime scheduled = flight.getScheduledTime();
		AbstractInstant estimated = flight.getEstimatedPublicTime();

		String scheduledTime = FormatUtils.formatShortTime(scheduled);
		String estimatedTime = FormatUtils.formatShortTime(estimated);

		// Compares the instants themselves; e.g. scheduled 10:00 and estimated 10:25 show 10:25
		// with 10:00 struck through, while no estimate or an equal one shows only 10:00.
		if(estimated != null && !estimated.equals(scheduled)) {
			mTVTime.setText(estimatedTime);
			mTVTimeStrikeout.setText(scheduledTime);
			mTVTimeStrikeout.setVisibility(VISIBLE);
		} else {
			mTVTime.setText(scheduledTime);
			mTVTimeStrikeout.setVisibility(GONE);
		}

		mTVWhere.setText(flight.getDestination());

		String carrierName = flight.getCarrierName();
		if(!TextUtils.isEmpty(carrierName)) {
			// Lowered with Locale.ROOT so the result doesn't depend on the device language before
			// the words are recapitalized; a null or empty name hides the airline view instead.
			carrierName = TextCase.capitalizeWords(carrierName.toLowerCase(Locale.ROOT));
			mTVAirline.setText(carrierName);
			mTVAirline.setVisibility(VISIBLE);
		} else {
			mTVAirline.setVisibility(GONE);
		}

		mTVFlightNumber.setText(flight.getFlight());
	}

	public Flight getFlight() {
		return flight;
	}

	private void emitClick() {
		clickSubject.onNext(this);
	}

	public Observable<FlightCard> clicks() {
		return clickSubject;
	}
}
