/*
 * Specializes the product banner for shop products: it sets fixed banner artwork and translated
 * text, fills the strip with small shop suggestion cards, and sends taps on products to the
 * product details screen. The disclosure button and a card press both call loadProducts, which
 * asks the home listener to switch to tab 6. bind only records the placement name from the card's
 * JSON content.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.text.TextUtils;

import butterknife.BindColor;
import butterknife.BindDimen;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.HorizontalProductView;
import dk.elvotec.cphairport.app.shop.fragment.ShopProductDetailsFragment;
import dk.elvotec.cphairport.app.shop.widget.ShopProductCard;
import dk.elvotec.cphairport.app.shop.widget.ShopProductSuggestionSmallCard;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.model.shop.ShopProductBannerCardContent;

import java.util.List;

import app.translations.Translations;

import melderel.Melderel;

public class ShopProductBannerCard extends ProductBannerCard
        implements HorizontalProductView.ProductAdapter.CardInitializer<ShopProduct, ShopProductSuggestionSmallCard>,
        ShopProductCard.ProductCardListener {

    @BindDimen(R.dimen.shop_product_suggestion_small_height) int mProductViewHeight;
    @BindDimen(R.dimen.card_list_padding) int mCardListPadding;
    @BindDimen(R.dimen.card_default_padding) int mCardPadding;
    @BindDimen(R.dimen.shop_tax_free_icon_padding) int mIconPadding;
    @BindColor(R.color.white) int mLoadingColor;

    /**
     * This is assigned in configureProductView, which runs inside the superclass constructor
     * before this class's field initializers. It must stay without an initializer, or the adapter
     * reference would be reset.
     */
    private HorizontalProductView.ProductAdapter<ShopProduct, ShopProductSuggestionSmallCard> productAdapter;

    private String placementName;

    public ShopProductBannerCard(Context context) {
        super(context);
    }

    @Override
    protected void configureProductView(Context context, HorizontalProductView productView) {
        setBackground(R.drawable.earn_users_bg);
        setIcon(R.drawable.ic_card_logo_shop);
        setLogo(R.drawable.earnusers_logo_old);
        setText(Translations.getInstance().translateResource(R.string.shop_product_banner_text_key, R.string.shop_product_banner_text));

        productView.setLoadingColor(mLoadingColor);

        // The strip padding is the list padding plus the card padding, both in pixels.
        productView.setProductPadding(mCardListPadding + mCardPadding);

        productAdapter = new HorizontalProductView.ProductAdapter<>(context,
                ShopProductSuggestionSmallCard.class);
        productView.setAdapter(productAdapter);

        // This card is registered as the adapter's binder. initialize below sets this card as
        // each small card's listener.
        productAdapter.setBinder(this);

        mIVIcon.setPadding(mIconPadding, mIconPadding, mIconPadding, mIconPadding);
    }

    @Override
    public void initialize(ShopProductSuggestionSmallCard card) {
        card.setListener(this);
    }

    @Override
    public void bind(HomeCard card) {
        ShopProductBannerCardContent content = card.parseJsonContent(ShopProductBannerCardContent.class);

        if (content != null) {
            String placement = content.getPlacementName();
            // TextUtils.equals treats two nulls as equal. A null content leaves the previous
            // placement name in place.
            if (!TextUtils.equals(placement, placementName)) {
                this.placementName = placement;
            }
        }
    }

    @Override
    protected int getProductViewHeight() {
        return mProductViewHeight;
    }

    /**
     * Accepts every payload, unlike the base class, which defers to HomeCardUtils.
     */
    @Override
    public boolean canUpdateWithPayloads(HomeCard card, List<Object> payloads) {
        return true;
    }

    @Override
    protected void onDisclosureClick() {
        Melderel.squeeze().startWithViews(mBtnDisclosure);
        loadProducts();
    }

    @Override
    public void onCardDepressClick() {
        loadProducts();
    }

    /**
     * Show-more taps on suggestion cards are ignored.
     */
    @Override
    public void onProductShowMore(ShopProductCard card, ShopProduct product) {
    }

    /**
     * Opens ShopProductDetailsFragment with the product id under "arg_product-id". Without a home
     * listener the tap does nothing.
     */
    @Override
    public void onProductClick(ShopProductCard card, ShopProduct product) {
        if (homeListener != null) {
            homeListener.getHost().getNavigator().newNavigation()
                    .target(ShopProductDetailsFragment.class)
                    .startWithArgument("arg_product-id", product.getId());
        }
    }

    /**
     * This only switches the home tab and fetches nothing itself; without a listener it does
     * nothing.
     */
    private void loadProducts() {
        if (homeListener != null) {
            homeListener.showTab(6, true);
        }
    }
}
