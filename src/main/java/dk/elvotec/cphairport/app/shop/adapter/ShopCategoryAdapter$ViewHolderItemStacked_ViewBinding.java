/*
 * Reads the stack offset and the card list spacing as pixel sizes into the stacked item holder;
 * both are ints, so unbind has nothing to release.
 */
package dk.elvotec.cphairport.app.shop.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

public class ShopCategoryAdapter$ViewHolderItemStacked_ViewBinding implements Unbinder {
    @Deprecated
    public ShopCategoryAdapter$ViewHolderItemStacked_ViewBinding(ShopCategoryAdapter.ViewHolderItemStacked target, View source) {
        this(target, source.getContext());
    }

    public ShopCategoryAdapter$ViewHolderItemStacked_ViewBinding(ShopCategoryAdapter.ViewHolderItemStacked target, Context context) {
        Resources res = context.getResources();
        // getDimensionPixelSize rounds to whole pixels and gives at least one pixel for any
        // non-zero dimension.
        target.mStackSpacing = res.getDimensionPixelSize(R.dimen.shop_category_stack_spacing);
        target.mCardSpacing = res.getDimensionPixelSize(R.dimen.card_list_spacing);
    }

    @Override
    public void unbind() {}
}
