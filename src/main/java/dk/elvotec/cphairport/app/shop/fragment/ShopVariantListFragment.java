package dk.elvotec.cphairport.app.shop.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import api.ShopCatalog;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment;
import dk.elvotec.cphairport.app.common.fragment.BaseCardListFragment;
import dk.elvotec.cphairport.app.common.widget.CardItemList;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.service.common.rest.APIError;

import java.util.HashSet;
import java.util.Set;

/**
 * Lists the values a product's variants have for one variant type ("arg_variant-type", e.g. the
 * colours), one row per value, and hands the variant of the tapped row back to the target
 * fragment as "variant_id" and "variant_type". Loads the product ("arg_product-id") for
 * ShopVariantPickerFragment too, which shows its rows through showVariants.
 */
public class ShopVariantListFragment extends BaseCardListFragment<BaseBlurFragment.BlurSource> {

    private String variantType;

    @Override
    protected void initView(View view, Context context, Bundle arguments, Bundle savedInstanceState) {
        String productId = arguments.getString("arg_product-id");
        variantType = arguments.getString("arg_variant-type");

        ShopCatalog.getInstance().loadProduct(productId, new ShopCatalog.ItemCallback<ShopProduct>() {
            @Override
            public void onSuccess(ShopProduct product) {
                // The product can arrive after the view is gone.
                if (!isViewCreated()) {
                    return;
                }
                showVariants(product);
                // The lists are built, so the deferred entrance may run.
                requestExit();
            }

            @Override
            public boolean onError(APIError error) {
                popFragment();
                return true;
            }

            @Override
            public void onItemNotFound() {
                popFragment();
            }
        });
    }

    protected void showVariants(ShopProduct product) {
        String title = null;
        for (ShopProduct.Variant variant : product.getVariants()) {
            ShopProduct.Attribute attribute = variant.getAttributes().get(variantType);
            if (attribute != null) {
                title = attribute.getTitle();
                break;
            }
        }

        CardItemList<ShopProduct.Variant> itemList = addCardList(title);
        if (itemList == null) {
            return;
        }
        // The first variant with a value stands for it; others with the same value are skipped.
        Set<String> shownValues = new HashSet<>();
        for (ShopProduct.Variant variant : product.getVariants()) {
            ShopProduct.Attribute attribute = variant.getAttributes().get(variantType);
            String value = attribute != null ? attribute.getText() : null;
            if (value == null || !shownValues.add(value)) {
                continue;
            }
            itemList.addSeparator();
            new CardItemList.CheckMarkItemViewPopulater<ShopProduct.Variant>(itemList, variant) {
                @Override
                protected String titleOf(ShopProduct.Variant v) {
                    return v.getAttributes().get(variantType).getText();
                }
            };
        }

        disposables.add(itemList.clicksOf(ShopProduct.Variant.class)
                .subscribe(variant -> returnVariant(variant)));
    }

    private void returnVariant(ShopProduct.Variant variant) {
        Fragment targetFragment = getTargetFragment();
        // Without a target fragment a tap does nothing and the list stays open.
        if (targetFragment != null) {
            Intent intent = new Intent();
            intent.putExtra("variant_id", variant.getId());
            intent.putExtra("variant_type", variantType);
            targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
            popFragment();
        }
    }

    @Override
    protected boolean shouldDeferExit() {
        return true;
    }
}
