/*
 * Wires the six views of an order item row into the fields of a ShopOrderCard.ItemPopulater by
 * looking each id up under the given source view. The lookup fails if a view is missing or has the
 * wrong type. unbind nulls the same fields again.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ShopOrderCard$ItemPopulater_ViewBinding implements Unbinder {
  private ShopOrderCard.ItemPopulater target;

  public ShopOrderCard$ItemPopulater_ViewBinding(ShopOrderCard.ItemPopulater target, View source) {
    this.target = target;

    // The quoted field name only labels the error raised when this id is absent or is not a
    // TextView.
    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.shop_order_item_title, "field 'mTVTitle'", TextView.class);
    target.mTVPrice = Utils.findRequiredViewAsType(source, R.id.shop_order_item_price, "field 'mTVPrice'", TextView.class);
    target.mTVChangedTitle = Utils.findRequiredViewAsType(source, R.id.shop_order_item_changed_title, "field 'mTVChangedTitle'", TextView.class);
    target.mTVChangedPrice = Utils.findRequiredViewAsType(source, R.id.shop_order_item_changed_price, "field 'mTVChangedPrice'", TextView.class);
    target.mGroupChanged = Utils.findRequiredViewAsType(source, R.id.shop_order_item_changed_group, "field 'mGroupChanged'", Group.class);
    target.mTVText = Utils.findRequiredViewAsType(source, R.id.shop_order_item_text, "field 'mTVText'", TextView.class);
  }

  @Override
  public void unbind() {
    ShopOrderCard.ItemPopulater target = this.target;
    // The target reference is nulled just below, so a second unbind throws here instead of
    // clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVTitle = null;
    target.mTVPrice = null;
    target.mTVChangedTitle = null;
    target.mTVChangedPrice = null;
    target.mGroupChanged = null;
    target.mTVText = null;
  }
}
