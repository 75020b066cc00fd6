/*
 * Connects the price text field of the cart total footer to its view by id and clears it on
 * unbind.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ShopCartItemGroupCardList$CartTotalPopulator_ViewBinding implements Unbinder {

    private ShopCartItemGroupCardList.CartTotalPopulator target;

    public ShopCartItemGroupCardList$CartTotalPopulator_ViewBinding(
            ShopCartItemGroupCardList.CartTotalPopulator target, View source) {
        this.target = target;

        // The footer layout must contain a TextView with this id, or binding fails here.
        target.mTVPrice =
                Utils.findRequiredViewAsType(source, R.id.item_price, "field 'mTVPrice'", TextView.class);
    }

    @Override
    public void unbind() {
        ShopCartItemGroupCardList.CartTotalPopulator target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the field lets a later read fail fast rather than touch a stale view.
        target.mTVPrice = null;
    }
}
