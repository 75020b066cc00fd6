/*
 * Checkout listener for shop orders: onStart posts a progress analytics event when the cart has a
 * checkout, and createPaymentView confirms the checkout for the order id held in the state. The
 * confirmed order is handed to ShopOrderManager.addOrder inside a Completable. That Completable
 * completes when the callback reports success and errors with a CPHError otherwise.
 */
package dk.elvotec.cphairport.control.shop;

import android.content.Context;

import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.model.checkout.CheckoutState;
import dk.elvotec.cphairport.model.checkout.NoPaymentInfo;
import dk.elvotec.cphairport.model.shop.ShopOrder;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;
import dk.elvotec.cphairport.service.common.error.CPHError;

import app.payment.CheckoutListener;

import app.shop.ShopService2;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;

/** Handler for checkout progress to monitor order confirmation events */
public class ShopCheckoutHandler implements CheckoutListener<String, NoPaymentInfo> {
    /** Sends checkout progress analytics */
    @Override
    public void onStart(Context ctx, CheckoutState<String, NoPaymentInfo> state) {
        // Send analytics
        if (ShopCart.getInstance().getCheckout() != null)
            CPHAnalytics.getInstance().post(AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.CHECKOUT, CPHAnalytics.Action.PROGRESS)
                    .setProgress(AnalyticsEvents.position(6)));
    }

    /** No-op */
    @Override
    public void onFinish(Context ctx, CheckoutState<String, NoPaymentInfo> state) {
    }

    private static void completeOrder(CompletableEmitter emitter, boolean success) {
        // Home cards are invalidated whether or not the order was stored.
        CPHApiManager.getInstance().invalidateHomeCards();

        // Skips signalling once the subscriber has disposed, since the callback can arrive later.
        if (!emitter.isDisposed()) {
            if (success)
                emitter.onComplete();
            else
                emitter.onError(new CPHError());
        }
    }

    private static void submitOrder(final ShopOrder order, final CompletableEmitter emitter) {
        ShopOrderManager.getInstance().addOrder(order, new ShopOrderManager.OrderResultCallback() {
            @Override
            public void onResult(boolean success) {
                completeOrder(emitter, success);
            }
        });
    }

    private static CompletableSource createOrderObservable(final ShopOrder order) {
        // Nothing is submitted until the Completable is subscribed to, and each subscription adds
        // the order again.
        return Completable.create(emitter -> submitOrder(order, emitter));
    }

    @Override
    public Completable createPaymentView(Context ctx, CheckoutState<String, NoPaymentInfo> state) {
        // The additional info carries the order id used to confirm the checkout.
        String order_id = state.getAdditionalInfo();

        return ShopService2.getInstance().confirmCheckout(order_id).flatMapCompletable(order -> createOrderObservable(order));
    }
}
