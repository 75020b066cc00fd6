/*
 * Behaves like the base product card but uses the small suggestion layout and vertical
 * orientation, and turns on the padding that the base product card turns off.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.R;

public class ShopProductSuggestionSmallCard extends ShopProductCard {
  public ShopProductSuggestionSmallCard(Context context) {
    super(context);
  }

  @Override
  protected int getLayout() {
    return R.layout.card_shop_product_suggestion_small;
  }

  @Override
  protected int getOrientation() {
    return RecyclerView.VERTICAL;
  }

  @Override
  protected boolean shouldAddPadding() {
    return true;
  }

}
