package app.parking2;

import android.content.Context;

import app.payment.CheckoutListener;

import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.model.checkout.BamboraPaymentInfo;
import dk.elvotec.cphairport.model.checkout.CheckoutState;
import dk.elvotec.cphairport.model.parking.ParkingBookingState;

import io.reactivex.Completable;

/**
 * Handler of the parking checkout: tracks the summary and payment steps, and completes the
 * booking once the payment service reports the payment as completed.
 */
public class ParkingPaymentActivity implements CheckoutListener<ParkingBookingState, BamboraPaymentInfo> {

    /** Summary step */
    @Override
    public void onStart(Context context, CheckoutState<ParkingBookingState, BamboraPaymentInfo> state) {
        trackProgress(state, 1);
    }

    /**
     * Waits until the payment is completed, then fetches, stores and tracks the paid booking. The
     * booking is never completed while the payment is still pending.
     */
    @Override
    public Completable createPaymentView(Context context, CheckoutState<ParkingBookingState, BamboraPaymentInfo> state) {
        return ParkingBookingRepository.getInstance()
                .completePayment(state.getAdditionalInfo())
                .ignoreElement();
    }

    /** Payment step */
    @Override
    public void onFinish(Context context, CheckoutState<ParkingBookingState, BamboraPaymentInfo> state) {
        trackProgress(state, 2);
    }

    private static void trackProgress(CheckoutState<ParkingBookingState, BamboraPaymentInfo> state, int step) {
        CPHAnalytics.getInstance().post(AnalyticsEvents.parkingEvent(CPHAnalytics.Subject.CHECKOUT, CPHAnalytics.Action.PROGRESS)
                .setProgress(AnalyticsEvents.position(step))
                .setProduct(AnalyticsEvents.parkingBookingStateEvent(state.getAdditionalInfo())));
    }
}
