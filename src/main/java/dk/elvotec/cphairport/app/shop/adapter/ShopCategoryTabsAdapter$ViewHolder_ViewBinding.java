/*
 * Copies three resource values into a category tab holder: white and the disabled-text color as
 * resolved color ints, and the default tab padding in pixels.
 */
package dk.elvotec.cphairport.app.shop.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.core.content.ContextCompat;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

public class ShopCategoryTabsAdapter$ViewHolder_ViewBinding implements Unbinder {
  @Deprecated
  public ShopCategoryTabsAdapter$ViewHolder_ViewBinding(ShopCategoryTabsAdapter.ViewHolder holder, View view) {
    // Only the view's context is needed, since no views are looked up.
    this(holder, view.getContext());
  }

  public ShopCategoryTabsAdapter$ViewHolder_ViewBinding(ShopCategoryTabsAdapter.ViewHolder holder, Context context) {
    Resources resources = context.getResources();
    holder.colorWhite = ContextCompat.getColor(context, R.color.white);
    holder.colorGray = ContextCompat.getColor(context, R.color.cph_text_disabled);
    holder.padding = resources.getDimensionPixelSize(R.dimen.shop_category_tabs_padding_default);
  }

  /**
   * Nothing to release: only int values were assigned, so no references are held.
   */
  @Override
  public void unbind() {
  }
}
