/*
 * Hosts the checkout fragments in one container. A fresh start pushes the personal-information
 * step, and the fragments report back through the two host callbacks. An order id ends the
 * activity with a successful result that carries the id. The shared cart is flagged as checking
 * out from onCreate until onDestroy.
 */
package dk.elvotec.cphairport.app.shop.activity;

import android.content.Intent;
import android.os.Bundle;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.activity.BaseFragmentActivity;
import dk.elvotec.cphairport.app.shop.fragment.ShopCheckoutAddressFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopCheckoutPersonalInformationFragment;
import dk.elvotec.cphairport.control.shop.ShopCart;

public class ShopCheckoutActivity extends BaseFragmentActivity implements ShopCheckoutPersonalInformationFragment.CheckoutHost, ShopCheckoutAddressFragment.ShopCheckoutHost {

    @Override
    protected void onSetupComplete() {
        // Only an empty back stack triggers the reset, so fragments already on the stack are kept
        // rather than replaced.
        if (getBackStackDepth() == 0) {
            getNavigator().resetAll()
                    .forward(ShopCheckoutPersonalInformationFragment.class);
        }
    }

    @Override
    public void onInputCommitted() {
        // Closes checkout without setting a result here, unlike onOrderIdReceived.
        finish();
    }

    @Override
    public void onOrderIdReceived(String orderId) {
        Intent data = new Intent();
        // The caller reads the order ID under this extra key, the one CheckoutActivity uses.
        data.putExtra("result_data", orderId);

        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_fragment_container);
        initActivity(R.id.content_view);

        ShopCart.getInstance().setCheckoutInProgress(true);
    }

    @Override
    protected void onDestroy() {
        // Clears the flag set in onCreate, so the cart stays flagged for the whole life of this
        // activity, including while it is in the background.
        ShopCart.getInstance().setCheckoutInProgress(false);

        super.onDestroy();
    }
}
