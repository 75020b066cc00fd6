/*
 * Fills a card for a past parking booking. It shows why the booking is inactive, the car park
 * name, the arrival and departure times, the reference, the whole-unit price, the product name if
 * there is one, and the registration number. All views come from the card layout through the bound
 * fields. onBindData reads the booking and car park without a null check, so both must be present
 * in the details passed in.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.BaseCardWidget;
import dk.elvotec.cphairport.model.parking.ParkingBooking;
import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;
import dk.elvotec.cphairport.model.parking.ParkingCarPark;
import dk.elvotec.cphairport.model.parking.ParkingProduct;
import dk.elvotec.cphairport.util.FormatUtils;

import app.translations.Translations;

import java.util.Locale;

public class ParkingBookingHistoricCard extends BaseCardWidget<ParkingBookingDetails>
{
	/**
	 * Views below are looked up by resource id from the card layout when the card is bound; the
	 * binding class fails if any id is missing.
	 */
	@BindView(R.id.parking_booking_date_arrival_text) TextView mTVArrivalDate;
	@BindView(R.id.parking_booking_date_departure_text) TextView mTVDepartureDate;
	@BindView(R.id.parking_booking_icon) TextView mTVIcon;
	@BindView(R.id.parking_booking_price_text) TextView mTVPrice;
	@BindView(R.id.parking_booking_product_name_text) TextView mTVProductName;
	@BindView(R.id.parking_booking_product_name_title) TextView mTVProductNameTitle;
	@BindView(R.id.parking_booking_inactive_reason) TextView mTVReason;
	@BindView(R.id.parking_booking_reference_text) TextView mTVReference;
	@BindView(R.id.parking_booking_registration_number_text) TextView mTVRegistrationNumber;

	public ParkingBookingHistoricCard(final Context context)
	{
		super(context);
	}

	@Override
	protected int getLayout()
	{
		return R.layout.card_parking_booking_historic;
	}

	@Override
	protected void onBindData(final ParkingBookingDetails bookingDetails)
	{
		final ParkingBooking booking = bookingDetails.getBooking();
		final ParkingCarPark carPark = bookingDetails.getCarPark();
		final ParkingProduct product = bookingDetails.getProduct();
		final String registrationNumber = booking.getVehicleRegistrationNumber();

		// Cancelled is checked before expired, so a booking that is both shows only the cancelled
		// label.
		if (booking.isCancelled())
		{
			mTVReason.setText(Translations.getInstance().translateResource(
			  R.string.parking_reservation_card_cancelled_key,
			  R.string.parking_reservation_card_cancelled));
		}
		else if (booking.isExpired())
		{
			mTVReason.setText(Translations.getInstance().translateResource(
			  R.string.parking_reservation_card_expired_key,
			  R.string.parking_reservation_card_expired));
		}
		else
		{
			// Cleared rather than left alone, so a reason from an earlier bind of this same card
			// does not stay visible on an active booking.
			mTVReason.setText("");
		}

		mTVIcon.setText(carPark.getName());
		mTVArrivalDate.setText(FormatUtils.formatShortDateTime(booking.getArrivalDate()));
		mTVDepartureDate.setText(FormatUtils.formatShortDateTime(booking.getDepartureDate()));
		mTVReference.setText(booking.getReference());
		// Integer division drops the minor units, so a total of 12950 becomes "129,-" and 99
		// becomes "0,-".
		mTVPrice.setText(String.format(Locale.getDefault(), "%d,-", booking.getTotalAmount() / 100));

		// With no product the name text is not touched; the two visibility lines below hide both
		// the title and the text.
		if (product != null)
		{
			mTVProductName.setText(product.getName());
		}

		mTVProductNameTitle.setVisibility(product != null ? View.VISIBLE : View.GONE);
		mTVProductName.setVisibility(product == null ? View.GONE : View.VISIBLE);

		// TextUtils.isEmpty treats both null and "" as missing, and either shows the translated
		// not-available text instead.
		mTVRegistrationNumber.setText(TextUtils.isEmpty(registrationNumber) ? Translations
		  .getInstance().translateResource(
		    R.string.parking_reservation_card_registration_number_not_available_key,
		    R.string.parking_reservation_card_registration_number_not_available)
		  : registrationNumber);
	}
}
