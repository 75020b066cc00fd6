/*
 * Shows the Bambora payment page in a WebView and turns the page's events into the checkout
 * outcome. BamboraCheckoutLoader emits a stream of CheckoutEvent, and initView routes each event
 * type to its own handler. A completed card payment or a MobilePay selection runs the state's
 * invokeCompletion. When that succeeds, the payment info is marked authorized and complete and the
 * host's reload ends the activity. paymentSubscription keeps at most one completion running at a
 * time. mobilePaySelected is saved across recreation so that completion can resume, and
 * ignoreSelection then skips the page's first replayed selection.
 */
package dk.elvotec.cphairport.app.checkout.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindDimen;
import butterknife.BindView;

import app.checkout.CheckoutFragmentHost;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.model.checkout.BamboraPaymentInfo;
import dk.elvotec.cphairport.model.checkout.CheckoutState;

import checkoutevents.AlertEvent;
import checkoutevents.BackEvent;
import checkoutevents.CheckoutEvent;
import checkoutevents.ExternalUrlEvent;
import checkoutevents.PaymentCompletedEvent;
import checkoutevents.PaymentSelectedEvent;
import checkoutevents.TermsAcceptedEvent;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import timber.log.Timber;

import app.payment.BamboraCheckoutLoader;

import io.reactivex.disposables.Disposable;

import app.translations.Translations;

public class BamboraPaymentFragment extends BaseFragment<CheckoutFragmentHost> {

    /**
     * Bundle key for mobilePaySelected, so polling can restart after the fragment is recreated.
     */
    private static final String STATE_DID_SELECT_MOBILE_PAY = "state_did_select_mobile_pay";

    @BindView(R.id.checkout_payment_webview)
    WebView mWebView;
    @BindDimen(R.dimen.activity_vertical_margin)
    int mButtonBottomMargin;

    /**
     * Set when the page reports that MobilePay was chosen, and reset on every other selection; if
     * true after restore, initView restarts completion.
     */
    private boolean mobilePaySelected = false;

    /**
     * The running invokeCompletion subscription; it is disposed before a new one starts so two
     * completions never race.
     */
    private Disposable paymentSubscription;
    private CheckoutState<?, BamboraPaymentInfo> checkoutState;

    /**
     * Runs the state's completion on whatever thread it chooses, but delivers the result on the
     * main thread. Success marks the payment done and reloads the host, and any error goes to the
     * shared errorHandler. A missing context aborts silently.
     */
    private void startPayment(final BamboraPaymentInfo paymentInfo) {
        Timber.d("Invoking completion handler");

        final Context context = getContext();
        if (context == null) {
            return;
        }

        if (paymentSubscription != null) {
            paymentSubscription.dispose();
        }
        paymentSubscription = checkoutState.invokeCompletion(context)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        () -> markPaymentComplete(paymentInfo),
                        errorHandler
                );
        // Also tracked in the fragment-wide disposables, so the completion is cancelled together
        // with the fragment even if it is never replaced.
        disposables.add(paymentSubscription);
    }

    /**
     * Used by both back paths, so that once payment is complete, back leaves checkout with a
     * success result instead of returning to the payment page.
     */
    private boolean isPaymentComplete2() {
        return checkoutState != null && checkoutState.getPaymentInfo().isPaymentComplete();
    }

    private void markPaymentComplete(BamboraPaymentInfo paymentInfo) {
        paymentInfo.setAuthorized(true);
        paymentInfo.setPaymentComplete(true);
        finishCheckout();
    }

    /**
     * Set only when a restored instance already had MobilePay selected. For example, if
     * mobilePaySelected is restored as true, initView starts completion, and the first
     * PaymentSelectedEvent is then dropped so that it does not dispose and restart that
     * completion.
     */
    private boolean ignoreSelection = false;

    @Override
    protected void initView(View view, Context context, Bundle arguments, Bundle savedInstanceState) {
        // Loading is shown until a TermsAcceptedEvent changes it; if the state argument is
        // missing, the method returns with loading still on.
        setLoading3(true);

        if (savedInstanceState != null) {
            ignoreSelection = mobilePaySelected = savedInstanceState.getBoolean(STATE_DID_SELECT_MOBILE_PAY, false);
        }

        // The payment info type is not checked here; a state carrying any other payment info fails
        // later, when getPaymentInfo is used as BamboraPaymentInfo.
        checkoutState = (CheckoutState<?, BamboraPaymentInfo>) arguments.getSerializable("arg_checkout_state");
        if (checkoutState == null) {
            return;
        }

        BamboraPaymentInfo paymentInfo = checkoutState.getPaymentInfo();
        BamboraCheckoutLoader loader = BamboraCheckoutLoader.getInstance();
        // A single event stream is split by type, so each handler only sees its own event class.
        Observable<CheckoutEvent> myLiveState = loader.loadCheckout(paymentInfo, mWebView);

        disposables.add(myLiveState.ofType(TermsAcceptedEvent.class).subscribe(value -> onTermsAccepted(value)));
        disposables.add(myLiveState.ofType(ExternalUrlEvent.class).subscribe(value -> onExternalUrl(value)));
        disposables.add(myLiveState.ofType(PaymentSelectedEvent.class).subscribe(value -> onPaymentSelected(paymentInfo, value)));
        disposables.add(myLiveState.ofType(PaymentCompletedEvent.class).subscribe(value -> onPaymentCompleted(paymentInfo, value)));
        disposables.add(myLiveState.ofType(AlertEvent.class).subscribe(value -> onAlert(value)));
        disposables.add(myLiveState.ofType(BackEvent.class).subscribe(value -> onBack(value)));

        // Resumes after recreation. An already complete payment finishes right away, while an
        // authorized payment or a pending MobilePay selection reruns completion instead of waiting
        // for the page.
        if (paymentInfo.isPaymentComplete()) {
            finishCheckout();
        } else if (paymentInfo.isAuthorized() || mobilePaySelected) {
            startPayment(paymentInfo);
        }
    }

    private void onTermsAccepted(TermsAcceptedEvent value) {
        // The loading indicator simply follows the accepted flag carried by the event.
        setLoading3(value.accepted);
    }

    private void onExternalUrl(ExternalUrlEvent value) {
        openExternalApp(value.uri);
    }


    /**
     * Payment selections from the page go through handlePaymentSelection, which controls whether
     * MobilePay polling starts or stops.
     */
    private void onPaymentSelected(BamboraPaymentInfo paymentInfo, PaymentSelectedEvent value) {
        handlePaymentSelection(paymentInfo, value.method);
    }

    /**
     * The page reporting a finished card payment first marks the info authorized, so that a
     * recreated fragment resumes completion through the isAuthorized branch.
     */
    private void onPaymentCompleted(BamboraPaymentInfo paymentInfo, PaymentCompletedEvent value) {
        authorizeAndStart(paymentInfo);
    }

    private void onAlert(AlertEvent value) {
        reportError(value.message);
    }

    private void onBack(BackEvent value) {
        onBackRequested();
    }

    /**
     * Used for links the payment page hands off, such as switching to the MobilePay app.
     */
    private void openExternalApp(@NonNull Uri uri) {
        Context context = getContext();
        if (context == null) {
            return;
        }

        PackageManager packageManager = context.getPackageManager();

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Only starts the intent if some installed app can handle the URI; otherwise it shows the
        // translated MobilePay-not-installed message instead of letting startActivity throw.
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent);
        } else {
            showErrorMessage(Translations.getInstance().translateResource(
                    R.string.checkout_payment_mobile_pay_not_installed_key,
                    R.string.checkout_payment_mobile_pay_not_installed
            ));
        }
    }

    private void authorizeAndStart(BamboraPaymentInfo paymentInfo) {
        paymentInfo.setAuthorized(true);
        startPayment(paymentInfo);
    }

    /**
     * Ends checkout through the host's reload; if the fragment is detached and there is no
     * listener, nothing happens.
     */
    private void finishCheckout() {
        if (listener != null) {
            listener.reload();
        }
    }

    /**
     * Any selection other than MobilePay cancels running completion and clears the MobilePay flag.
     * Choosing "mobilepay" sets the flag and starts completion straight away.
     */
    private void handlePaymentSelection(BamboraPaymentInfo paymentInfo, String method) {
        if (ignoreSelection) {
            ignoreSelection = false;
            Timber.d("Ignoring payment selection");
            return;
        }
        if (paymentSubscription != null) {
            paymentSubscription.dispose();
            paymentSubscription = null;
        }
        mobilePaySelected = false;
        if (method != null && "mobilepay".equals(method)) {
            mobilePaySelected = true;
            Timber.d("MobilePay selected, starting polling...");
            startPayment(paymentInfo);
        }
    }

    /**
     * Returns true when back was consumed: it finishes checkout if payment is done, otherwise it
     * steps back in the web page's history, and only then falls back to the base behaviour.
     */
    @Override
    public boolean handleBack() {
        if (isPaymentComplete2()) {
            finishCheckout();
            return true;
        }

        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return super.handleBack();
    }

    /**
     * Reached both from a BackEvent sent by the page and from the base class; a completed payment
     * turns back into a successful finish.
     */
    @Override
    protected void onBackRequested() {
        if (isPaymentComplete2()) {
            finishCheckout();
        } else {
            super.onBackRequested();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_bambora_payment;
    }

    @Nullable
    @Override
    public CPHAnalytics.Screen getScreen() {
        // Returns null until initView has read the checkout state, so no payment screen is
        // reported before that.
        return checkoutState != null ? checkoutState.getAnalyticsInfo().getPaymentScreen() : null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_DID_SELECT_MOBILE_PAY, mobilePaySelected);

        super.onSaveInstanceState(outState);
    }
}
