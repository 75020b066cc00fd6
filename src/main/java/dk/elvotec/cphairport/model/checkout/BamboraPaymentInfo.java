/*
 * Holds the data for one card payment: checkout URL, order id, amount, currency, accept, cancel
 * and callback URLs, and customer contact details, all fixed at construction. Two mutable flags
 * record whether the payment was authorized and whether it completed; both start false and change
 * only through their setters. As a PaymentInitiator, initiatePayment opens BamboraPaymentFragment
 * and passes it the CheckoutState, not this object directly.
 */
package dk.elvotec.cphairport.model.checkout;

import android.content.Context;

import app.payment.PaymentInitiator;

import dk.elvotec.cphairport.app.checkout.fragment.BamboraPaymentFragment;
import dk.elvotec.cphairport.model.base.Currency;

import navigation.NavigatorProvider;

import navigation.TransitionAnimations;

public class BamboraPaymentInfo implements PaymentInitiator {

	private final String mCheckoutUrl;
	private final int mOrderId;
	/**
	 * The amount is a plain int; no unit conversion or validation happens here, so callers must
	 * pass it in the unit the payment screen expects.
	 */
	private final int mAmount;
	private final Currency mCurrency;
	private final String mAcceptUrl;
	private final String mCancelUrl;
	private final String mCallbackUrl;
	private final String mPhonenumberCountryCode;
	private final String mPhoneNumber;
	private final String mEmail;

	/**
	 * These two flags are the only non-final fields, so they are the only state that changes
	 * during a payment.
	 */
	private boolean mAuthorized;
	private boolean mPaymentComplete;

	public BamboraPaymentInfo(String checkoutUrl, int orderId, int amount, Currency currency, String acceptUrl,
		String cancelUrl, String callbackUrl, String phonenumberCountryCode, String phoneNumber, String email) {
		mAuthorized = false;
		mPaymentComplete = false;
		mCheckoutUrl = checkoutUrl;
		mOrderId = orderId;
		mAmount = amount;
		mCurrency = currency;
		mAcceptUrl = acceptUrl;
		mCancelUrl = cancelUrl;
		mCallbackUrl = callbackUrl;
		mPhonenumberCountryCode = phonenumberCountryCode;
		mPhoneNumber = phoneNumber;
		mEmail = email;
	}

	public String getAcceptUrl() {
		return mAcceptUrl;
	}

	public int getAmount() {
		return mAmount;
	}

	public String getCallbackUrl() {
		return mCallbackUrl;
	}

	public String getCancelUrl() {
		return mCancelUrl;
	}

	public String getCheckoutUrl() {
		return mCheckoutUrl;
	}

	public Currency getCurrency() {
		return mCurrency;
	}

	public String getEmail() {
		return mEmail;
	}

	public int getOrderId() {
		return mOrderId;
	}

	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	public String getPhonenumberCountryCode() {
		return mPhonenumberCountryCode;
	}

	@Override
	public void initiatePayment(CheckoutState checkoutState, Context context, NavigatorProvider navigatorProvider) {
		// The context argument is not used. Only the checkout state is handed over, under the key
		// arg_checkout_state, so this object reaches the fragment only as part of that state. The
		// fragment slides in from the right.
		navigatorProvider.getNavigator()
			.navigate()
			.fragment(BamboraPaymentFragment.class)
			.animations(TransitionAnimations.SLIDE_FROM_RIGHT)
			.argument("arg_checkout_state", checkoutState);
	}

	public boolean isAuthorized() {
		return mAuthorized;
	}

	public boolean isPaymentComplete() {
		return mPaymentComplete;
	}

	public void setAuthorized(boolean authorized) {
		mAuthorized = authorized;
	}

	public void setPaymentComplete(boolean paymentComplete) {
		mPaymentComplete = paymentComplete;
	}
}
