/*
 * Runs a Bambora hosted checkout inside a given WebView and reports its progress as a stream of
 * checkout events. loadCheckout turns on JavaScript, installs a client that publishes into a new
 * subject and loads the checkout URL. It then returns the subject, observed on the app's
 * scheduler. The client maps each finished page to a terms-not-accepted event, and maps navigation
 * to receipt or search pages to completion or back events. Nothing here completes or fails the
 * stream, so it ends only when subscribers dispose it.
 */
package app.payment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import checkoutevents.BackEvent;
import checkoutevents.CheckoutEvent;
import checkoutevents.PaymentCompletedEvent;
import checkoutevents.TermsAcceptedEvent;

import dk.elvotec.cphairport.model.checkout.BamboraPaymentInfo;

import java.lang.ref.WeakReference;

import logging.Logger2;

import schedulers.SchedulerProvider;

import io.reactivex.Observable;

import io.reactivex.subjects.PublishSubject;

public class BamboraCheckoutLoader {
    /**
     * Created on the first getInstance call, without synchronization. The loader keeps no other
     * state.
     */
    private static BamboraCheckoutLoader instance;

    private BamboraCheckoutLoader() {
    }

    public static BamboraCheckoutLoader getInstance() {
        if (instance == null) {
            instance = new BamboraCheckoutLoader();
        }
        return instance;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public Observable<CheckoutEvent> loadCheckout(BamboraPaymentInfo checkout, WebView webView) {
        // Each call gets its own subject. A PublishSubject replays nothing, so events sent before
        // a subscription are not seen.
        PublishSubject<CheckoutEvent> result = PublishSubject.create();

        webView.getSettings().setJavaScriptEnabled(true);
        // Replacing the client cuts off an earlier load's client on this WebView, so its subject
        // gets no further events.
        webView.setWebViewClient(new CheckoutWebViewClient(result));

        String paymentWindowUrl = checkout.getCheckoutUrl();
        Logger2.d("Checking out with url: %s", paymentWindowUrl);
        webView.loadUrl(paymentWindowUrl);
        // WebViewClient callbacks arrive on the UI thread, and observeOn moves delivery to the
        // provided scheduler.
        return result.observeOn(SchedulerProvider.scheduler());
    }

    private static class CheckoutWebViewClient extends WebViewClient {
        /**
         * Held weakly. Once nothing else references the subject it can be collected, and events
         * after that are dropped.
         */
        private final WeakReference<PublishSubject<CheckoutEvent>> resultRef;

        CheckoutWebViewClient(PublishSubject<CheckoutEvent> resultRef) {
            this.resultRef = new WeakReference<>(resultRef);
        }

        private void publishResult(CheckoutEvent event) {
            PublishSubject<CheckoutEvent> result = resultRef.get();
            if (result != null && !result.hasComplete()) {
                result.onNext(event);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Every finished page load emits TermsAcceptedEvent(false).
            publishResult(new TermsAcceptedEvent(false));
        }

        // Receipt and search pages end the checkout; the mobilepayonline scheme is swallowed.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri url = request.getUrl();
            Logger2.d("shouldOverrideUrlLoading: %s", url);
            if (url != null) {
                String path = url.getPath();
                // For example, the path /da/parkering/receipt ends with the receipt suffix and
                // emits completion, while /parkering/search/checkout emits back. Returning true
                // stops the WebView from loading either page.
                if (path != null && path.endsWith("parkering/receipt")) {
                    publishResult(new PaymentCompletedEvent());
                    return true;
                } else if (path != null && path.contains("parkering/search/checkout")) {
                    publishResult(new BackEvent());
                    return true;
                } else if (TextUtils.equals(url.getScheme(), "mobilepayonline")) {
                    // Returning true cancels this navigation without emitting an event, so the
                    // current page stays.
                    return true;
                }
            }
            // Any other URL falls through to the default handling, which lets the WebView load it.
            return super.shouldOverrideUrlLoading(view, request);
        }
    }
}
