/*
 * Callbacks for a checkout, each given a Context and the typed checkout state: a start hook, a
 * Completable that builds the payment view, and a finish hook.
 */
package app.payment;

import android.content.Context;

import dk.elvotec.cphairport.model.checkout.CheckoutState;

import java.io.Serializable;

import io.reactivex.Completable;

public interface CheckoutListener<TAdditionalInfo extends Serializable, TPaymentInfo extends PaymentInitiator> {
    void onStart(Context context, CheckoutState<TAdditionalInfo, TPaymentInfo> state);

    Completable createPaymentView(Context context, CheckoutState<TAdditionalInfo, TPaymentInfo> state);

    void onFinish(Context context, CheckoutState<TAdditionalInfo, TPaymentInfo> state);
}
