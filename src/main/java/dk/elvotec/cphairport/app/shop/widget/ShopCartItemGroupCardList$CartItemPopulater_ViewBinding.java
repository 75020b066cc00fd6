/*
 * Connects the remove button, title and price fields of a cart item row to views found by id in
 * the row's layout, and sets all three back to null on unbind.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ShopCartItemGroupCardList$CartItemPopulater_ViewBinding implements Unbinder {

    private ShopCartItemGroupCardList.CartItemPopulater target;

    public ShopCartItemGroupCardList$CartItemPopulater_ViewBinding(
            ShopCartItemGroupCardList.CartItemPopulater target, View source) {
        this.target = target;

        // Each lookup fails at once if the id is missing or the view has another type, naming the
        // field in the error.
        target.mBtnRemove =
                Utils.findRequiredViewAsType(
                        source,
                        R.id.shop_cart_item_remove,
                        "field 'mBtnRemove'",
                        ImageButton.class);
        target.mTVTitle =
                Utils.findRequiredViewAsType(
                        source, R.id.shop_cart_item_title, "field 'mTVTitle'", TextView.class);
        target.mTVPrice =
                Utils.findRequiredViewAsType(
                        source, R.id.shop_cart_item_price, "field 'mTVPrice'", TextView.class);
    }

    @Override
    public void unbind() {
        ShopCartItemGroupCardList.CartItemPopulater target = this.target;
        // A second unbind throws because target has already been cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mBtnRemove = null;
        target.mTVTitle = null;
        target.mTVPrice = null;
    }
}
