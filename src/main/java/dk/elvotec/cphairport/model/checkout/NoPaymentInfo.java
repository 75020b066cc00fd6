/*
 * A PaymentInitiator whose initiatePayment always throws IllegalStateException, so a checkout
 * built with it must never reach the payment step.
 */
package dk.elvotec.cphairport.model.checkout;

import android.content.Context;

import app.payment.PaymentInitiator;

import navigation.NavigatorProvider;

public class NoPaymentInfo implements PaymentInitiator {

	@Override
	public void initiatePayment(CheckoutState checkoutState, Context context, NavigatorProvider navigatorProvider) {
		throw new IllegalStateException("NoPaymentInfo was invoked. Bad!");
	}
}
