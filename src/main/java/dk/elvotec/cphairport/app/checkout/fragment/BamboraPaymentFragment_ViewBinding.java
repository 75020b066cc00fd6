/*
 * Binds the payment fragment's WebView by id and reads its bottom-margin dimension in pixels, on
 * top of the base fragment bindings.
 */
package dk.elvotec.cphairport.app.checkout.fragment;

import android.content.res.Resources;
import android.view.View;
import android.webkit.WebView;

import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;

public class BamboraPaymentFragment_ViewBinding extends BaseFragment_ViewBinding {

    private BamboraPaymentFragment target;

    public BamboraPaymentFragment_ViewBinding(BamboraPaymentFragment target, View source) {
        super(target, source);

        this.target = target;

        // Throws if the view with this id is missing or is not a WebView.
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.checkout_payment_webview, "field 'mWebView'", WebView.class);

        Resources res = source.getContext().getResources();
        // The dimension is rounded to whole pixels here; because it is a primitive, unbind leaves
        // it as it is.
        target.mButtonBottomMargin = res.getDimensionPixelSize(R.dimen.activity_vertical_margin);
    }

    @Override
    public void unbind() {
        BamboraPaymentFragment target = this.target;
        // A second unbind throws, because the target is cleared the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mWebView = null;

        super.unbind();
    }
}
