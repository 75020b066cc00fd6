/*
 * Connects a ParkingBookingHistoricCard to the views of an inflated layout and clears that link
 * later. The constructor looks up each of the nine TextViews by id and type and stores it in the
 * card's matching field. unbind nulls those fields and may be called only once per binding.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ParkingBookingHistoricCard_ViewBinding implements Unbinder
{
	private ParkingBookingHistoricCard target;

	public ParkingBookingHistoricCard_ViewBinding(ParkingBookingHistoricCard target, View view)
	{
		// The target is kept so unbind can later find the fields to clear.
		this.target = target;

		// findRequiredViewAsType throws if the id is absent or the view is not a TextView, and the
		// quoted field name is used in that error message.
		target.mTVIcon = Utils.findRequiredViewAsType(view, R.id.parking_booking_icon,
		  "field 'mTVIcon'", TextView.class);
		target.mTVReason = Utils.findRequiredViewAsType(view, R.id.parking_booking_inactive_reason,
		  "field 'mTVReason'", TextView.class);
		target.mTVArrivalDate = Utils.findRequiredViewAsType(view, R.id.parking_booking_date_arrival_text,
		  "field 'mTVArrivalDate'", TextView.class);
		target.mTVDepartureDate = Utils.findRequiredViewAsType(view, R.id.parking_booking_date_departure_text,
		  "field 'mTVDepartureDate'", TextView.class);
		target.mTVReference = Utils.findRequiredViewAsType(view, R.id.parking_booking_reference_text,
		  "field 'mTVReference'", TextView.class);
		target.mTVPrice = Utils.findRequiredViewAsType(view, R.id.parking_booking_price_text,
		  "field 'mTVPrice'", TextView.class);
		target.mTVProductNameTitle = Utils.findRequiredViewAsType(view,
		  R.id.parking_booking_product_name_title, "field 'mTVProductNameTitle'",
		  TextView.class);
		target.mTVProductName = Utils.findRequiredViewAsType(view, R.id.parking_booking_product_name_text,
		  "field 'mTVProductName'", TextView.class);
		target.mTVRegistrationNumber = Utils
		  .findRequiredViewAsType(view, R.id.parking_booking_registration_number_text,
		    "field 'mTVRegistrationNumber'", TextView.class);
	}

	@Override
	public void unbind()
	{
		// The target is copied and the field nulled before the views are cleared, so a second
		// unbind call hits the null check and throws instead of clearing twice.
		ParkingBookingHistoricCard target = this.target;
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mTVIcon = null;
		target.mTVReason = null;
		target.mTVArrivalDate = null;
		target.mTVDepartureDate = null;
		target.mTVReference = null;
		target.mTVPrice = null;
		target.mTVProductNameTitle = null;
		target.mTVProductName = null;
		target.mTVRegistrationNumber = null;
	}
}
