/*
 * Cart control for one product variant: add and remove clicks go to the shared ShopCart, and the
 * shown quantity follows cart events for the same variant id while the view is attached.
 * setVariant sets the starting quantity, or marks the control unavailable when the variant is not
 * sellable. Button labels are translated once and cached for all instances, and show-more clicks
 * are forwarded to an optional ShowMoreListener.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.content.Context;
import android.util.AttributeSet;

import app.translations.Translations;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.CartControlView;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.shop.ShopItem;
import dk.elvotec.cphairport.model.shop.ShopProduct;

public class ShopCartControlView extends CartControlView
                                 implements CartControlView.Listener, ShopCart.ItemListener {

    /**
     * Static, so the translation lookup runs only for the first instance created outside edit
     * mode, and later instances reuse the text.
     */
    private static String addToCartText;
    private static String unavailableText;

    private ShopProduct.Variant variant;

    private ShopCartControlView.ShowMoreListener listener;

    public ShopCartControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    private void setUp(Context context) {

        // In the layout editor preview the Translations lookup is skipped and the default labels
        // stay.
        if (!isInEditMode()) {
            if (addToCartText == null)
                addToCartText =
                        Translations.getInstance()
                                .translateResource(
                                        R.string.shop_product_add_to_cart_key,
                                        R.string.shop_product_add_to_cart);

            if (unavailableText == null)
                unavailableText =
                        Translations.getInstance()
                                .translateResource(
                                        R.string.shop_product_unavailable_key,
                                        R.string.shop_product_unavailable);

            setAddText(addToCartText);
            setUnavailableText(unavailableText);
        }

        // The control is its own listener, so every click goes through the onXxxClicked methods
        // below.
        setListener(this);
    }

    @Override
    public void onShowMoreClicked(CartControlView source) {
        if (listener != null) listener.onShopCartControlShowMore(this);
    }

    @Override
    public void onAddClicked(CartControlView source) {
        // Clicks before setVariant, or after setVariant(null), do nothing.
        if (variant != null) ShopCart.getInstance().addProduct(variant);
    }

    @Override
    public void onRemoveClicked(CartControlView source) {
        if (variant != null) ShopCart.getInstance().removeProduct(variant);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is undone in onDetachedFromWindow, so a detached control gets no cart
        // events.
        ShopCart.getInstance().registerItemListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        ShopCart.getInstance().unregisterItemListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onShopCartItemQuantityChanged(ShopCart.ItemGroup group, ShopItem item) {
        // Ids are compared rather than objects, so a cart item holding a different Variant
        // instance for the same product variant still updates this control; the second argument is
        // true here and false in setVariant.
        if (variant != null && variant.getId().equals(item.getVariant().getId()))
            updateQuantity(item.getQuantity(), true);
    }

    @Override
    public void onUserAddedProduct(ShopProduct.Variant variant) {
        // Nothing to do
    }

    /// ACCESSORS ///

    public void setShopCartListener(ShopCartControlView.ShowMoreListener listener) {
        this.listener = listener;
    }

    public void setVariant(ShopProduct.Variant variant) {
        this.variant = variant;

        if (variant != null) {
            // A variant that is not sellable is marked unavailable without reading its cart
            // quantity.
            boolean available = variant.isSellable();

            if (available) updateQuantity(ShopCart.getInstance().getItemQuantity(variant), false);

            setUnavailable(!available);
        }
    }

    /// INNER CLASSES ///

    public interface ShowMoreListener {
        void onShopCartControlShowMore(ShopCartControlView source);
    }

}
