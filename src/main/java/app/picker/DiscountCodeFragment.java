/*
 * Dialog with a single text field where the user enters a shop discount code, with translated
 * title, hint and action texts. isInputValid gates the input locally. validateInput then hands the
 * code to the shared cart, and the cart's callback relays success or an error message to the
 * dialog's listener.
 */
package app.picker;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.SingleEditTextFragment;
import dk.elvotec.cphairport.control.shop.ShopCart;

import app.translations.Translations;

public class DiscountCodeFragment extends SingleEditTextFragment {

    @Override
    protected boolean validateInput(CharSequence text, final SingleEditTextListener listener) {
        // The code is sent exactly as typed. The outcome arrives later through this callback, not
        // through the method's return value.
        ShopCart.getInstance().addDiscountCode(text.toString(), new ShopCart.DiscountCodeCallback() {
            @Override
            public void onSuccess() {
                listener.onSuccess();
            }

            @Override
            public void onError(String error) {
                listener.onError(error);
            }
        });

        // Returns true right after the cart request starts, before its outcome is known.
        return true;
    }

    @Override
    protected void initView(View view, Context context, Bundle argArgs, Bundle savedInstanceArgs) {
        super.initView(view, context, argArgs, savedInstanceArgs);

        mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
    }

    @Override
    protected boolean isInputValid(CharSequence text) {
        // A code needs at least two characters: "A" is rejected, "AB" passes, and null counts as
        // invalid.
        return text != null && text.length() > 1;
    }

    @Override
    protected CharSequence getActionText() {
        return Translations.getInstance().translateResource(R.string.dialog_ok_key, R.string.dialog_ok);
    }

    @Override
    protected CharSequence getHintText() {
        return Translations.getInstance().translateResource(R.string.shop_cart_coupon_code_hint_key, R.string.shop_cart_coupon_code_hint);
    }

    @Override
    protected CharSequence getTitleText() {
        return Translations.getInstance().translateResource(R.string.shop_cart_coupon_code_describing_text_key, R.string.shop_cart_coupon_code_describing_text);
    }
}
