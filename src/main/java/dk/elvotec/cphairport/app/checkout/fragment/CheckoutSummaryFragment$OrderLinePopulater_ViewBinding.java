/*
 * Fills the title and price TextViews of an order-line row view for its populater, and nulls both
 * fields on unbind; this class has no superclass binding.
 */
package dk.elvotec.cphairport.app.checkout.fragment;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;

public class CheckoutSummaryFragment$OrderLinePopulater_ViewBinding implements Unbinder {
    private CheckoutSummaryFragment.OrderLinePopulater target;

    @UiThread
    public CheckoutSummaryFragment$OrderLinePopulater_ViewBinding(CheckoutSummaryFragment.OrderLinePopulater target, View source) {
        this.target = target;
        // Both lookups throw if the inflated row does not contain the id or the view is not a
        // TextView, so the row layout must provide item_title and item_price.
        target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'mTVTitle'", TextView.class);
        target.mTVValue = Utils.findRequiredViewAsType(source, R.id.item_price, "field 'mTVValue'", TextView.class);
    }

    @Override
    @UiThread
    public void unbind() {
        CheckoutSummaryFragment.OrderLinePopulater target = this.target;
        // Unbinding twice throws IllegalStateException, because the first unbind clears the
        // target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTVTitle = null;
        target.mTVValue = null;
    }
}
