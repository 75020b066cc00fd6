/*
 * Wires the title and value views of one subtotal line row into an OrderLinePopulater from the
 * source view. unbind nulls both fields again, and a second unbind throws because the target is
 * cleared on the first.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ShopOrderCard$OrderLinePopulater_ViewBinding implements Unbinder {
  private ShopOrderCard.OrderLinePopulater target;

  public ShopOrderCard$OrderLinePopulater_ViewBinding(ShopOrderCard.OrderLinePopulater target,
      View source) {
    this.target = target;

    target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.shop_order_line_title, "field 'mTVTitle'", TextView.class);
    target.mTVValue = Utils.findRequiredViewAsType(source, R.id.shop_order_line_value, "field 'mTVValue'", TextView.class);
  }

  @Override
  public void unbind() {
    ShopOrderCard.OrderLinePopulater target = this.target;
    // A repeated unbind fails here because the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVTitle = null;
    target.mTVValue = null;
  }
}
