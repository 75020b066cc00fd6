/*
 * Binds the checkout activity's loading layout by id on top of the bindings made by the base
 * activity binding, and clears it again on unbind.
 */
package dk.elvotec.cphairport.app.checkout.activity;

import android.view.View;

import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.activity.BaseFragmentActivity_ViewBinding;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;

public class CheckoutActivity_ViewBinding extends BaseFragmentActivity_ViewBinding {

    private CheckoutActivity target;

    public CheckoutActivity_ViewBinding(CheckoutActivity target, View source) {
        super(target, source);

        this.target = target;
        // Throws if the layout has no view with this id or if that view is not a LoadingLayout.
        target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.activity_loading_layout, "field 'mLoadingLayout'", LoadingLayout.class);
    }

    @Override
    public void unbind() {
        CheckoutActivity target = this.target;
        // A second unbind fails fast, because the target reference is cleared after the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mLoadingLayout = null;

        super.unbind();
    }
}
