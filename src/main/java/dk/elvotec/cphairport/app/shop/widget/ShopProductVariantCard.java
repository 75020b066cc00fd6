package dk.elvotec.cphairport.app.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.util.TypefaceCache;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Card of the product details screen for the chosen variant: its title and price, one row per
 * variant type in which the product's variants differ (colour, size), and the add-to-cart
 * control. The product's default variant is shown first; a tap on a type row asks the listener to
 * let the user pick another variant, which comes back through showVariant.
 */
public class ShopProductVariantCard extends CardLayout {

    /**
     * Attribute names that tell the variants of one product apart, in the order their rows are
     * shown.
     */
    private static final String[] VARIANT_TYPES = {
            ShopProduct.Attribute.ITEM_COLOR_DESCRIPTION,
            ShopProduct.Attribute.ITEM_CONTENT_SIZE
    };

    public interface VariantSelectionListener {
        void onVariantSelected(ShopProductVariantCard card, ShopProduct.Variant variant, String variantType);
        void onVariantTypeClicked(ShopProductVariantTypeCell cell, String type);
    }

    private final TextView mTVTitle;
    private final TextView mTVPrice;
    private final LinearLayout mContainerTypes;
    private final ShopCartControlView mCartControl;

    private final List<ShopProductVariantTypeCell> typeCells = new ArrayList<>();
    private VariantSelectionListener listener;
    private ShopProduct product;
    private ShopProduct.Variant currentVariant;

    public ShopProductVariantCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.card_shop_product_variant, this, true);
        mTVTitle = findViewById(R.id.shop_product_variant_title);
        mTVPrice = findViewById(R.id.shop_product_variant_price);
        mContainerTypes = findViewById(R.id.shop_product_variant_types_container);
        mCartControl = findViewById(R.id.shop_product_variant_cart_control);
    }

    public void setListener(VariantSelectionListener listener) {
        this.listener = listener;
    }

    public ShopProduct.Variant getCurrentVariant() {
        return currentVariant;
    }

    /**
     * Builds the type rows for the product and shows its default variant.
     */
    public void bindProduct(ShopProduct product) {
        this.product = product;
        typeCells.clear();
        mContainerTypes.removeAllViews();

        for (String type : VARIANT_TYPES) {
            if (countValues(product, type) > 1) {
                final ShopProductVariantTypeCell cell = new ShopProductVariantTypeCell(getContext());
                cell.setOnClickListener(v -> {
                    if (listener != null) {
                        listener.onVariantTypeClicked(cell, cell.getType());
                    }
                });
                mContainerTypes.addView(cell, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                typeCells.add(cell);
                cell.bind(type, titleOf(product, type), null);
            }
        }
        mContainerTypes.setVisibility(typeCells.isEmpty() ? View.GONE : View.VISIBLE);

        showVariant(product.getDefaultVariant(), null);
    }

    /**
     * Shows the variant and tells the listener. variantType is the type the user picked it by, or
     * null when the variant was not picked by type.
     */
    public void showVariant(ShopProduct.Variant variant, String variantType) {
        if (variant == null) {
            return;
        }
        currentVariant = variant;

        mTVTitle.setText(variant.getDisplayTitle());
        final Context context = getContext();
        mTVPrice.setText(variant.getPriceFormatted(TypefaceCache.getRegular(context), TypefaceCache.getBold(context), ShopCart.getInstance().getCurrency()));

        for (ShopProductVariantTypeCell cell : typeCells) {
            final ShopProduct.Attribute attribute = variant.getAttributes().get(cell.getType());
            cell.bind(cell.getType(), titleOf(product, cell.getType()), attribute != null ? attribute.getText() : null);
        }

        mCartControl.setVariant(variant);

        if (listener != null) {
            listener.onVariantSelected(this, variant, variantType);
        }
    }

    /**
     * Number of different values the product's variants have for the type.
     */
    private static int countValues(ShopProduct product, String type) {
        final Set<String> values = new HashSet<>();
        for (ShopProduct.Variant variant : product.getVariants()) {
            final ShopProduct.Attribute attribute = variant.getAttributes().get(type);
            if (attribute != null && attribute.getText() != null) {
                values.add(attribute.getText());
            }
        }
        return values.size();
    }

    /**
     * Display name of the type, taken from the first variant that has the attribute.
     */
    private static String titleOf(ShopProduct product, String type) {
        for (ShopProduct.Variant variant : product.getVariants()) {
            final Map<String, ShopProduct.Attribute> attributes = variant.getAttributes();
            final ShopProduct.Attribute attribute = attributes.get(type);
            if (attribute != null) {
                return attribute.getTitle();
            }
        }
        return type;
    }
}
