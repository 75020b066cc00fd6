/*
 * Bundles what a checkout flow carries: the summary, payment info, extra typed data, analytics
 * screens and the class of a CheckoutListener. Only the listener's class is serialized. The
 * listener itself is transient and is rebuilt by reflection the first time it is needed after
 * construction or deserialization. The tracking and completion methods forward to that listener,
 * and with no listener class they do nothing or complete at once.
 */
package dk.elvotec.cphairport.model.checkout;

import android.content.Context;

import java.io.Serializable;

import app.payment.CheckoutListener;
import app.payment.PaymentInitiator;

import logging.Logger2;

import io.reactivex.Completable;

public class CheckoutState<TAdditionalInfo extends Serializable, TPaymentInfo extends PaymentInitiator> implements
		Serializable {

	private final CheckoutSummary mCheckoutSummary;
	private final TPaymentInfo mPaymentInfo;
	private final TAdditionalInfo mAdditionalInfo;
	private final Class<? extends CheckoutListener<TAdditionalInfo, TPaymentInfo>> mCompletionHandlerClass;
	private final CheckoutAnalyticsInfo mAnalyticsInfo;

	private transient CheckoutListener<TAdditionalInfo, TPaymentInfo> mCompletionHandler;

	public CheckoutState(CheckoutSummary checkoutSummary, TPaymentInfo paymentInfo, TAdditionalInfo additionalInfo,
			Class<? extends CheckoutListener<TAdditionalInfo, TPaymentInfo>> completionHandlerClass,
			CheckoutAnalyticsInfo analyticsInfo) {
		mCheckoutSummary = checkoutSummary;
		mPaymentInfo = paymentInfo;
		mAdditionalInfo = additionalInfo;
		mCompletionHandlerClass = completionHandlerClass;
		mAnalyticsInfo = analyticsInfo;
	}

	// the handler is transient, so it is recreated from its class after deserialization
	private CheckoutListener<TAdditionalInfo, TPaymentInfo> getHandler() {
		if (mCompletionHandler == null && mCompletionHandlerClass != null) {
			try {
				// The listener is created once and cached, and it needs an accessible no-argument
				// constructor. Any failure is logged and rethrown unchecked, so callers of the
				// tracking and completion methods see a RuntimeException.
				mCompletionHandler = mCompletionHandlerClass.getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				Logger2.error(e, "Failed to instantiate CheckoutCompletionHandler. It must be static, stateless and have a no-argument constructor!");
				throw new RuntimeException(e);
			}
		}
		return mCompletionHandler;
	}

	public TAdditionalInfo getAdditionalInfo() {
		return mAdditionalInfo;
	}

	public CheckoutAnalyticsInfo getAnalyticsInfo() {
		return mAnalyticsInfo;
	}

	public CheckoutSummary getCheckoutSummary() {
		return mCheckoutSummary;
	}

	public CheckoutSummary.Terms getFirstUnacceptedRequiredTerms() {
		if(mCheckoutSummary != null) {
			// Walks the terms in list order and returns the first that is required but not
			// accepted. A null summary or an empty terms list gives null.
			for (CheckoutSummary.Terms terms: mCheckoutSummary.getTerms()) {
				if(terms.isRequired() && !terms.isAccepted()) {
					return terms;
				}
			}
		}
		return null;
	}

	public TPaymentInfo getPaymentInfo() {
		return mPaymentInfo;
	}

	public Completable invokeCompletion(Context context) {
		final CheckoutListener<TAdditionalInfo, TPaymentInfo> handler = getHandler();
		// The listener's createPaymentView supplies the Completable. Without a listener, an
		// already completed Completable is returned, so subscribers continue immediately.
		return handler != null ? handler.createPaymentView(context, this) : Completable.complete();
	}

	public boolean isRequiredTermsAccepted() {
		// True when no required term is unaccepted, which includes the cases of no terms and no
		// summary.
		return getFirstUnacceptedRequiredTerms() == null;
	}

	public void trackStepPayment(Context context) {
		final CheckoutListener<TAdditionalInfo, TPaymentInfo> handler = getHandler();
		if (handler != null) {
			// The payment step maps to the listener's onFinish, and the summary step below maps to
			// onStart.
			handler.onFinish(context, this);
		}
	}

	public void trackStepSummary(Context context) {
		final CheckoutListener<TAdditionalInfo, TPaymentInfo> handler = getHandler();
		if (handler != null) {
			handler.onStart(context, this);
		}
	}
}
