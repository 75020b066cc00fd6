/*
 * Serializable payment method that starts payment for a checkout, given a context and a navigator
 * provider.
 */
package app.payment;

import android.content.Context;

import dk.elvotec.cphairport.model.checkout.CheckoutState;

import java.io.Serializable;

import navigation.NavigatorProvider;

public interface PaymentInitiator extends Serializable {
    void initiatePayment(CheckoutState checkout, Context context, NavigatorProvider router);
}
