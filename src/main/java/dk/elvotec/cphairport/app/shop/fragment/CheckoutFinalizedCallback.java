/*
 * Handles the result of ShopCart's checkout finalization for the personal-information step. On
 * success it starts CheckoutActivity with request code 135, which
 * ShopCheckoutPersonalInformationFragment.onActivityResult matches to read the order id. It skips
 * the start when the fragment has no context. On error it hides the fragment's loading state and
 * asks the host to show the translated communication-failure text.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import dk.elvotec.cphairport.app.checkout.activity.CheckoutActivity;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.checkout.CheckoutState;
import dk.elvotec.cphairport.model.checkout.NoPaymentInfo;
import dk.elvotec.cphairport.model.shop.ShopCheckout;

import app.translations.Translations;

class CheckoutFinalizedCallback implements ShopCart.FinalizeCheckoutCallback {

    final ShopCheckoutPersonalInformationFragment fragment;

    CheckoutFinalizedCallback(ShopCheckoutPersonalInformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCheckoutFinalized(ShopCheckout checkout, CheckoutState<String, NoPaymentInfo> checkoutInfo) {
        if (fragment.getContext() != null) {
            CheckoutActivity.start(fragment, 135, checkoutInfo);
        }
    }

    @Override
    public void onError() {
        fragment.hideLoadingIfNeeded();
        if (fragment.listener != null) {
            ((ShopCheckoutPersonalInformationFragment.CheckoutHost) fragment.listener).showMessage(Translations.getInstance().getCommunicationFailureText());
        }
    }
}
