package dk.elvotec.cphairport.app.shop.fragment;

import android.content.Context;
import android.widget.TextView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.CardItemList;
import dk.elvotec.cphairport.app.shop.widget.ShopCartControlView;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.util.TypefaceCache;

/**
 * Opened from "show more" on a product card of a product with several variants: lists every
 * variant of the product ("arg_product-id") with its title, price and an add/remove control, so
 * a variant can be put in the cart without opening the product details.
 */
public class ShopVariantPickerFragment extends ShopVariantListFragment {

    @Override
    protected void showVariants(ShopProduct product) {
        CardItemList<ShopProduct.Variant> itemList = addCardList(product.getDisplayTitle());
        if (itemList == null) {
            return;
        }
        for (ShopProduct.Variant variant : product.getVariants()) {
            itemList.addSeparator();
            new VariantPopulater(itemList, variant);
        }
    }

    /**
     * One variant row: title, price and the cart control. Rows are not selectable; the control
     * adds to and removes from the cart itself.
     */
    static class VariantPopulater extends CardItemList.ItemPopulater<ShopProduct.Variant> {

        VariantPopulater(CardItemList<ShopProduct.Variant> cardList, ShopProduct.Variant variant) {
            super(cardList, R.layout.cell_shop_variant_picker_item, variant, false);
        }

        @Override
        protected void populate(Context context, ShopProduct.Variant variant) {
            TextView title = view.findViewById(R.id.shop_variant_picker_item_title);
            TextView price = view.findViewById(R.id.shop_variant_picker_item_price);
            ShopCartControlView cartControl = view.findViewById(R.id.shop_variant_picker_item_cart_control);
            title.setText(variant.getDisplayTitle());
            price.setText(variant.getPriceFormatted(TypefaceCache.getRegular(context), TypefaceCache.getBold(context), ShopCart.getInstance().getCurrency()));
            cartControl.setVariant(variant);
        }
    }
}
