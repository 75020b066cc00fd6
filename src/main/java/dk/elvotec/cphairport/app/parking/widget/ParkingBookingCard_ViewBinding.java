/*
 * Connects ParkingBookingCard's view fields to the views in its inflated layout. The constructor
 * looks up each id in the source view and assigns the result to the matching card field, and
 * unbind sets every one of those fields back to null. Utils.findRequiredViewAsType fails when a
 * view is missing or has the wrong type, so the layout must contain all twenty-five ids with
 * matching classes.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;
import dk.elvotec.cphairport.app.common.widget.map.EmbeddedMapView;

/**
 * Implements Unbinder so the owner can release every view reference through a single unbind call.
 */
public class ParkingBookingCard_ViewBinding implements Unbinder {
    /**
     * Card being bound; unbind sets it back to null and uses that to detect a second call.
     */
    private ParkingBookingCard target;

    /**
     * Fields are assigned directly, so they must stay non-private in the card and the class must
     * stay in the same package.
     */
    public ParkingBookingCard_ViewBinding(ParkingBookingCard target, View source) {
        this.target = target;

        // The quoted field name is used only in the error raised when the id is missing or the
        // view has another type.
        target.mTVIcon = Utils.findRequiredViewAsType(source, R.id.parking_booking_icon, "field 'mTVIcon'", TextView.class);
        target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.parking_booking_title, "field 'mTVTitle'", TextView.class);
        target.mTVArrivalDate = Utils.findRequiredViewAsType(source, R.id.parking_booking_date_arrival_text, "field 'mTVArrivalDate'", TextView.class);
        target.mTVDepartureDate = Utils.findRequiredViewAsType(source, R.id.parking_booking_date_departure_text, "field 'mTVDepartureDate'", TextView.class);
        target.mQRImageview = Utils.findRequiredViewAsType(source, R.id.parking_booking_qr_code, "field 'mQRImageview'", ImageView.class);
        target.mGroupQr = Utils.findRequiredViewAsType(source, R.id.parking_booking_qr_code_group, "field 'mGroupQr'", Group.class);
        target.mExpandView = Utils.findRequiredViewAsType(source, R.id.parking_booking_expand_view, "field 'mExpandView'", ViewGroup.class);
        target.mTVReservationNumber = Utils.findRequiredViewAsType(source, R.id.parking_booking_reference_text, "field 'mTVReservationNumber'", TextView.class);
        target.mTVProductName = Utils.findRequiredViewAsType(source, R.id.parking_booking_product_name_text, "field 'mTVProductName'", TextView.class);
        target.mTVRegistrationNumber = Utils.findRequiredViewAsType(source, R.id.parking_booking_registration_number_text, "field 'mTVRegistrationNumber'", TextView.class);
        target.mTVPrice = Utils.findRequiredViewAsType(source, R.id.parking_booking_price_text, "field 'mTVPrice'", TextView.class);
        target.mTVBusTitle = Utils.findRequiredViewAsType(source, R.id.parking_booking_bus_time_title, "field 'mTVBusTitle'", TextView.class);
        target.mTVBusTime = Utils.findRequiredViewAsType(source, R.id.parking_booking_bus_time_text, "field 'mTVBusTime'", TextView.class);
        target.mGroupBus = Utils.findRequiredViewAsType(source, R.id.parking_card_bus_group, "field 'mGroupBus'", Group.class);
        target.mTVTravelType = Utils.findRequiredViewAsType(source, R.id.parking_booking_transfer_title, "field 'mTVTravelType'", TextView.class);
        target.mTVTravelFreq = Utils.findRequiredViewAsType(source, R.id.parking_booking_transfer_text, "field 'mTVTravelFreq'", TextView.class);
        target.mGroupTransfer = Utils.findRequiredViewAsType(source, R.id.parking_booking_transfer_group, "field 'mGroupTransfer'", Group.class);
        target.mBtnViewNavigateToCarpark = Utils.findRequiredViewAsType(source, R.id.parking_booking_navigate_to_carpark, "field 'mBtnViewNavigateToCarpark'", Button.class);
        target.mBtnEditReservation = Utils.findRequiredViewAsType(source, R.id.parking_booking_edit_reservation, "field 'mBtnEditReservation'", Button.class);
        target.mBtnRemoveFromHome = Utils.findRequiredViewAsType(source, R.id.parking_booking_remove_parking_card, "field 'mBtnRemoveFromHome'", Button.class);
        target.mBtnResendConfirmationEmail = Utils.findRequiredViewAsType(source, R.id.parking_booking_resend_confirmation_email, "field 'mBtnResendConfirmationEmail'", Button.class);
        target.mBtnShowMore = Utils.findRequiredViewAsType(source, R.id.parking_booking_show_more, "field 'mBtnShowMore'", Button.class);
        target.mIVExpandChevron = Utils.findRequiredViewAsType(source, R.id.parking_booking_expand_chevron, "field 'mIVExpandChevron'", ImageView.class);
        target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.parking_booking_loading_layout, "field 'mLoadingLayout'", LoadingLayout.class);
        // The map view is bound like the rest; the card reads it for the map config, the expand
        // items and the lifecycle observer.
        target.mMapView = Utils.findRequiredViewAsType(source, R.id.parking_booking_map, "field 'mMapView'", EmbeddedMapView.class);
    }

    @Override
    public void unbind() {
        // Copies target into a local before clearing it, then nulls every view field. Afterwards
        // the card's delayed callbacks find null views, which is why applyMapConfig,
        // getLifecycleObserver and the bus title and time code check for null.
        ParkingBookingCard target = this.target;
        // A second unbind throws IllegalStateException instead of silently repeating.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTVIcon = null;
        target.mTVTitle = null;
        target.mTVArrivalDate = null;
        target.mTVDepartureDate = null;
        target.mQRImageview = null;
        target.mGroupQr = null;
        target.mExpandView = null;
        target.mTVReservationNumber = null;
        target.mTVProductName = null;
        target.mTVRegistrationNumber = null;
        target.mTVPrice = null;
        target.mTVBusTitle = null;
        target.mTVBusTime = null;
        target.mGroupBus = null;
        target.mTVTravelType = null;
        target.mTVTravelFreq = null;
        target.mGroupTransfer = null;
        target.mBtnViewNavigateToCarpark = null;
        target.mBtnEditReservation = null;
        target.mBtnRemoveFromHome = null;
        target.mBtnResendConfirmationEmail = null;
        target.mBtnShowMore = null;
        target.mIVExpandChevron = null;
        target.mLoadingLayout = null;
        target.mMapView = null;
    }
}
