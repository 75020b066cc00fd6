/*
 * Extends the banner binding: the parent constructor binds the seven shared views, and then this
 * constructor resolves the shop card's loading color and four pixel dimensions from the root
 * view's resources. It inherits unbind, which clears only the views.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import dk.elvotec.cphairport.R;

public class ShopProductBannerCard_ViewBinding extends ProductBannerCard_ViewBinding {

  public ShopProductBannerCard_ViewBinding(ShopProductBannerCard target, View source) {
    super(target, source);

    Context context = source.getContext();
    Resources res = context.getResources();
    target.mLoadingColor = ContextCompat.getColor(context, R.color.white);
    // getDimensionPixelSize rounds each dimension to whole pixels.
    target.mProductViewHeight = res.getDimensionPixelSize(R.dimen.shop_product_suggestion_small_height);
    target.mCardListPadding = res.getDimensionPixelSize(R.dimen.card_list_padding);
    target.mCardPadding = res.getDimensionPixelSize(R.dimen.card_default_padding);
    target.mIconPadding = res.getDimensionPixelSize(R.dimen.shop_tax_free_icon_padding);
  }
}
