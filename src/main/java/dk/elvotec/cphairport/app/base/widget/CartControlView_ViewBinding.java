/*
 * Connects CartControlView's @BindView fields to the views of its inflated layout. The constructor
 * looks up each of the five views by id in the source view and assigns it to the target's
 * package-private field, and unbind clears those fields and the held target. Each lookup is
 * required, so a missing id or a view of another type fails while binding, and a second unbind
 * throws.
 */
package dk.elvotec.cphairport.app.base.widget;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class CartControlView_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; null afterwards marks the bindings as cleared.
     */
    private CartControlView mTarget;

    /**
     * Lookups are by layout id, and the quoted field name is used in the error message when a view
     * is missing.
     */
    public CartControlView_ViewBinding(CartControlView target, View source) {
        this.mTarget = target;
        target.mBtnAdd = Utils.findRequiredViewAsType(source, R.id.cart_control_button_add, "field 'mBtnAdd'", ImageButton.class);
        target.mBtnRemove = Utils.findRequiredViewAsType(source, R.id.cart_control_button_remove, "field 'mBtnRemove'", ImageButton.class);
        target.mTVAdd = Utils.findRequiredViewAsType(source, R.id.cart_control_add, "field 'mTVAdd'", TextView.class);
        target.mTVQuantity = Utils.findRequiredViewAsType(source, R.id.cart_control_quantity, "field 'mTVQuantity'", TextView.class);
        target.mTVUnavailable = Utils.findRequiredViewAsType(source, R.id.cart_control_unavailable, "field 'mTVUnavailable'", TextView.class);
    }

    @Override
    public void unbind() {
        CartControlView target = this.mTarget;
        if (target == null) {
            // A second unbind throws instead of silently doing nothing.
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            // Clears the target first, then each view reference, so a cleared binding can't be
            // reused.
            this.mTarget = null;
            target.mBtnAdd = null;
            target.mBtnRemove = null;
            target.mTVAdd = null;
            target.mTVQuantity = null;
            target.mTVUnavailable = null;
        }
    }
}
