/*
 * Connects a CartPromotionPopulator to its row. The constructor finds the help button, title and
 * price views under the source view and assigns them to the target's fields, and unbind clears
 * those fields again.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ShopCartFragment$CartPromotionPopulator_ViewBinding implements Unbinder {
  private ShopCartFragment.CartPromotionPopulator target;

  public ShopCartFragment$CartPromotionPopulator_ViewBinding(ShopCartFragment.CartPromotionPopulator target,
      View source) {
    this.target = target;

    target.mBtnHelp = Utils.findRequiredViewAsType(source, R.id.shop_cart_promotion_button_help, "field 'mBtnHelp'", ImageButton.class);
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.shop_cart_promotion_title, "field 'mTVTitle'", TextView.class);
    target.mTVPrice = Utils.findRequiredViewAsType(source, R.id.shop_cart_promotion_price, "field 'mTVPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    ShopCartFragment.CartPromotionPopulator target = this.target;
    // A second unbind finds the target already null and throws instead of clearing twice. The
    // target reference is dropped before its fields are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnHelp = null;
    target.mTVTitle = null;
    target.mTVPrice = null;
  }
}
