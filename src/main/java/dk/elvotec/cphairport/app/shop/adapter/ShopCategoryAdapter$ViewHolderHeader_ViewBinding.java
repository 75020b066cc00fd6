/*
 * Connects a shop category header row to its layout: the constructor finds the parent-category and
 * title text views in the row and assigns them to the holder, and unbind nulls both fields. unbind
 * works once; after that the target is gone and any further call throws IllegalStateException.
 */
package dk.elvotec.cphairport.app.shop.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

public class ShopCategoryAdapter$ViewHolderHeader_ViewBinding implements Unbinder {
    private ShopCategoryAdapter.ViewHolderHeader target;

    public ShopCategoryAdapter$ViewHolderHeader_ViewBinding(ShopCategoryAdapter.ViewHolderHeader target, View source) {
        this.target = target;

        View view;
        // Throws if the id is missing or the view is not a TextView, naming the field in the
        // message.
        view = Utils.findRequiredViewAsType(source, R.id.shop_category_header_parent, "field 'mTVParent'", TextView.class);
        target.mTVParent = (TextView) view;
        view = Utils.findRequiredViewAsType(source, R.id.shop_category_header_title, "field 'mTVTitle'", TextView.class);
        target.mTVTitle = (TextView) view;
    }

    @Override
    public void unbind() {
        ShopCategoryAdapter.ViewHolderHeader target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mTVParent = null;
        target.mTVTitle = null;
    }
}
