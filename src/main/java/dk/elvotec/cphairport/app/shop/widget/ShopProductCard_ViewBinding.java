/*
 * Wires a ShopProductCard, or a subclass using another layout, to its views. Brand, price and
 * image are required, and binding throws if any is missing. Title, discount, cart control and both
 * banner labels are optional and stay null when the layout lacks them, which is why the card
 * checks them before use. unbind nulls all nine fields and refuses a second call.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class ShopProductCard_ViewBinding implements Unbinder {
  private ShopProductCard target;

  public ShopProductCard_ViewBinding(ShopProductCard target, View source) {
    this.target = target;

    target.mTVBrand = Utils.findRequiredViewAsType(source, R.id.card_product_brand, "field 'mTVBrand'", TextView.class);
    target.mTVPrice = Utils.findRequiredViewAsType(source, R.id.card_product_price, "field 'mTVPrice'", TextView.class);
    target.mIVImage = Utils.findRequiredViewAsType(source, R.id.card_product_image, "field 'mIVImage'", ImageView.class);
    target.mTVTitle = Utils.findOptionalViewAsType(source, R.id.card_product_title, "field 'mTVTitle'", TextView.class);
    target.mTVDiscount = Utils.findOptionalViewAsType(source, R.id.card_product_discount, "field 'mTVDiscount'", TextView.class);
    target.mCartControl = Utils.findOptionalViewAsType(source, R.id.card_product_cart_control, "field 'mCartControl'", ShopCartControlView.class);
    // The banner is typed as a plain View, so no type check is needed and findViewById is used
    // directly. It returns null when the id is absent, just like the optional lookups.
    target.mViewBanner = source.findViewById(R.id.card_product_banner);
    target.mTVBannerDiscount = Utils.findOptionalViewAsType(source, R.id.card_product_banner_discount, "field 'mTVBannerDiscount'", TextView.class);
    target.mTVBannerRecommended = Utils.findOptionalViewAsType(source, R.id.card_product_banner_recommended, "field 'mTVBannerRecommended'", TextView.class);
  }

  @Override
  public void unbind() {
    ShopProductCard target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVBrand = null;
    target.mTVPrice = null;
    target.mIVImage = null;
    target.mTVTitle = null;
    target.mTVDiscount = null;
    target.mCartControl = null;
    target.mViewBanner = null;
    target.mTVBannerDiscount = null;
    target.mTVBannerRecommended = null;
  }
}
