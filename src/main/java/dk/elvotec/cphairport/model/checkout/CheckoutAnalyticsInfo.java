/*
 * Pairs the analytics screen for the checkout summary step with the one for the payment step.
 */
package dk.elvotec.cphairport.model.checkout;

import dk.elvotec.cphairport.analytics.CPHAnalytics;

import java.io.Serializable;

public class CheckoutAnalyticsInfo implements Serializable {

	private final CPHAnalytics.Screen paymentScreen;
	private final CPHAnalytics.Screen summaryScreen;

	/**
	 * The constructor takes the summary screen first and the payment screen second, the reverse of
	 * the field order, so swapping the arguments mislabels both steps.
	 */
	public CheckoutAnalyticsInfo(CPHAnalytics.Screen summaryScreen, CPHAnalytics.Screen paymentScreen) {
		this.summaryScreen = summaryScreen;
		this.paymentScreen = paymentScreen;
	}

	public CPHAnalytics.Screen getPaymentScreen() {
		return paymentScreen;
	}

	public CPHAnalytics.Screen getSummaryScreen() {
		return summaryScreen;
	}
}
