/*
 * Shows one shop product. The id in the arguments is loaded through ShopCatalog, and bindProduct
 * fills the texts, passes the product to the variant card and adds the default variant's product
 * attributes. The variant card reports each selection through onVariantSelected, which updates the
 * banner, rebuilds the variant attributes, loads a sized header image and recomputes restrictions
 * from the variant and ShopCart. The loading state shown on create follows imageLoaded, which
 * ImageLoadCallback sets when the image request ends either way. Suggestion cards, the declaration
 * button and a variant dialog report to the listener, and animateHeader ties the header views to
 * the scroll view.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;

import com.squareup.picasso.Picasso;

import api.ShopCatalog;
import app.picker.Checkable;
import app.picker.FragmentCallbacks;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.HorizontalProductView;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.shop.view.ViewPopulaterAttribute;
import dk.elvotec.cphairport.app.shop.widget.ShopProductCard;
import dk.elvotec.cphairport.app.shop.widget.ShopProductSuggestionCard;
import dk.elvotec.cphairport.app.shop.widget.ShopProductVariantCard;
import dk.elvotec.cphairport.app.shop.widget.ShopProductVariantTypeCell;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.shop.ShopDestination;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.model.shop.ShopProduct.Attribute;
import dk.elvotec.cphairport.model.shop.ShopProduct.Variant;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.util.FormatUtils;
import animation.HeaderAnimator;
import navigation.FragmentTransitionListener;
import app.translations.Translations;
import melderel.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopProductDetailsFragment extends BaseFragment<FragmentCallbacks> 
        implements ShopProductVariantCard.VariantSelectionListener, Checkable, HorizontalProductView.ProductAdapter.CardInitializer<ShopProduct,
        ShopProductSuggestionCard>, ShopProductCard.ProductCardListener {

    /**
     * These pixel sizes and this color are read from resources at bind time. mToolbarHeight is
     * subtracted from the header height in animateHeader, and the bullet values and text color
     * feed FormatUtils.bulletList in updateRestrictions.
     */
    @BindDimen(R.dimen.default_toolbar_height) int mToolbarHeight;
    @BindDimen(R.dimen.text_bullet_gap) int mBulletGap;
    @BindDimen(R.dimen.text_bullet_line_spacing) int mBulletLineSpacing;
    @BindColor(R.color.cph_text_primary) int mColorText;

    @BindView(R.id.shop_product_details_scroll_view) ListeningScrollView mScrollView;
    @BindView(R.id.shop_product_details_header_image) ImageView mIVHeaderImage;
    @BindView(R.id.shop_product_details_header_overlay) View mHeaderOverlay;
    @BindView(R.id.shop_product_details_scroll_view_background) View mScrollViewBackground;
    @BindView(R.id.shop_product_details_toolbar_title) TextView mTVToolbarTitle;
    @BindView(R.id.shop_product_details_toolbar_background) View mToolbarBackground;
    @BindView(R.id.shop_product_details_header_separator) View mHeaderSeparator;
    @BindView(R.id.shop_product_details_banner) View mViewBanner;
    @BindView(R.id.shop_product_details_banner_discount) View mViewBannerDiscount;
    @BindView(R.id.shop_product_details_banner_recommended) View mViewBannerRecommended;
    @BindView(R.id.shop_product_details_brand) TextView mTVBrand;
    @BindView(R.id.shop_product_details_title) TextView mTVTitle;
    @BindView(R.id.shop_product_details_description) TextView mTVDescription;
    @BindView(R.id.shop_product_details_variant_card) ShopProductVariantCard mVariantCard;
    @BindView(R.id.shop_product_details_pickup_icon) ImageView mIVPickupIcon;
    @BindView(R.id.shop_product_details_delivery_icon) ImageView mIVDeliveryIcon;
    @BindView(R.id.shop_product_details_restrictions_group) Group mGroupRestrictions;
    @BindView(R.id.shop_product_details_restrictions) TextView mTVRestrictions;
    @BindView(R.id.shop_product_details_product_attributes_container) LinearLayout mContainerAttributesProduct;
    @BindView(R.id.shop_product_details_variant_attributes_container) LinearLayout mContainerAttributesVariant;
    @BindView(R.id.shop_product_details_recommendations_header) TextView mTVRecommendationsHeader;
    @BindView(R.id.shop_product_details_recommendations_view) HorizontalProductView mRecommendationsView;
    @BindView(R.id.shop_product_details_button_declaration) Button mBtnDeclaration;

    /**
     * ImageLoadCallback sets this to true when the header image request succeeds or fails, and
     * isLoadingEnabled hands it to the base class. It is package-private so that callback can
     * write it.
     */
    boolean imageLoaded;
    private HorizontalProductView.ProductAdapter<ShopProduct, ShopProductSuggestionCard> recommendationsAdapter;
    /**
     * Set in bindProduct once ShopCatalog returns the product, and null until then;
     * onActivityResult checks for null before looking up a variant.
     */
    private ShopProduct product;

    /**
     * Runs when the variant card reports a selection. It returns early if the variant is null, the
     * fragment has no context or its view isn't created, so no unbound view is touched.
     */
    @Override
    public void onVariantSelected(ShopProductVariantCard card, ShopProduct.Variant variant, String variantType) {
        Context context = getContext();
        if (variant == null || context == null || !isViewCreated()) {
            return;
        }

        // Discount wins over recommended, so a variant that is both shows only the discount badge.
        // When neither applies, the whole banner is hidden and the inner badges keep their
        // previous visibility.
        if (variant.isOnDiscount()) {
            mViewBanner.setVisibility(View.VISIBLE);
            mViewBannerDiscount.setVisibility(View.VISIBLE);
            mViewBannerRecommended.setVisibility(View.GONE);
        } else if (variant.isRecommended()) {
            mViewBanner.setVisibility(View.VISIBLE);
            mViewBannerRecommended.setVisibility(View.VISIBLE);
            mViewBannerDiscount.setVisibility(View.GONE);
        } else {
            mViewBanner.setVisibility(View.GONE);
        }

        // The container is cleared first so the previous variant's attributes don't remain next to
        // the new ones. Each attribute then gets a freshly inflated cell, which is added to the
        // container before it is bound.
        mContainerAttributesVariant.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(context);
        for (ShopProduct.Attribute attribute : variant.getAttributesVariantDetails()) {
            ViewPopulaterAttribute populater = new ViewPopulaterAttribute(inflater, R.layout.cell_shop_product_attribute);
            mContainerAttributesVariant.addView(populater.view);
            populater.bindAttribute(attribute);
        }

        // loadHeaderImage reads the ImageView's width and height, so it is handed to
        // ViewUtils.runOnLayout with that view instead of being called at once. Restrictions are
        // refreshed right away from the card's current variant.
        ViewUtils.runOnLayout(mIVHeaderImage, () -> loadHeaderImage(variant));
        updateRestrictions();
    }

    /**
     * Requests the variant's image at a width rounded to the nearest 100 px, then has Picasso fit
     * it inside the view's actual size without enlarging it. Returns early when the view is
     * unbound or the fragment has no context.
     */
    private void loadHeaderImage(Variant variant) {
        Context context = getContext();
        if (mIVHeaderImage == null || context == null) {
            return;
        }
        // round the requested width to steps of 100 px
        int sizeStep = 100;
        // Example: a view 1080 px wide gives 10.8, which rounds to 11, so 1100 is requested; 1049
        // px gives 10.49, so 1000. A view under 50 px wide requests 0.
        int requestedImageWidth = Math.round(mIVHeaderImage.getWidth() / (float) sizeStep) * sizeStep;
        String imageUrl = variant.getImageUrl(requestedImageWidth);
        Picasso.get()
            .load(imageUrl)
            .resize(mIVHeaderImage.getWidth(), mIVHeaderImage.getHeight())
            .centerInside()
            .onlyScaleDown()
            .into(mIVHeaderImage, new ImageLoadCallback(this));
    }

    /**
     * Loading starts visible, and ImageLoadCallback later calls hideLoadingIfNeeded.
     */
    @Override
    protected boolean shouldShowLoadingOnCreate() {
        return true;
    }

    @Override
    public void onProductShowMore(ShopProductCard card, ShopProduct product) {
        if (listener != null) {
            listener.showError(product.getId());
        }
    }

    @Override
    public void onProductClick(ShopProductCard card, ShopProduct product) {
        if (listener != null) {
            listener.showTitle(product.getId());
        }
    }

    /**
     * Restrictions are recomputed when a transition listener is registered, because they are built
     * from ShopCart's destination and retrieval as read at that moment.
     */
    @Override
    public void onRegisterTransition(FragmentTransitionListener transitionListener) {
        super.onRegisterTransition(transitionListener);
        updateRestrictions();
    }

    /**
     * Opens the listener's dialog for the tapped variant type; its result comes back in
     * onActivityResult under REQUESTCODE_SPECIAL_REQUEST.
     */
    @Override
    public void onVariantTypeClicked(ShopProductVariantTypeCell cell, String type) {
        if (listener != null) {
            listener.showDialogForResult(product.getId(), type, this, REQUESTCODE_SPECIAL_REQUEST);
        }
    }

    /**
     * Request code for the variant-type dialog; onActivityResult ignores results carrying any
     * other code.
     */
    private static final int REQUESTCODE_SPECIAL_REQUEST = 654;

    /**
     * Without arguments no product is requested and the screen stays unbound. The header animation
     * is still queued for after layout.
     */
    @Override
    protected void initView(View view, Context context, Bundle arguments, Bundle savedInstanceState) {
        mVariantCard.setListener(this);
        recommendationsAdapter = new HorizontalProductView.ProductAdapter<>(context, ShopProductSuggestionCard.class);
        mRecommendationsView.setAdapter(recommendationsAdapter);
        // Each suggestion card is passed to initialize, which makes this fragment its
        // listener.
        recommendationsAdapter.setBinder(this);
        mBtnDeclaration.setOnClickListener(v -> onDeclarationClick(v));

        if (arguments != null) {
            // Bundle.getString yields null when the key is missing, and that null is passed to
            // loadProduct as it is.
            String id = arguments.getString("arg_product-id");
            ShopCatalog.getInstance().loadProduct(id, new ShopCatalog.ItemCallback<ShopProduct>() {
                @Override
                public void onSuccess(ShopProduct item) {
                    // On success the product is bound first, and then a product-view analytics
                    // event is posted with the loaded item.
                    bindProduct(item);
                    CPHAnalytics.getInstance().post(AnalyticsEvents.taxFreeEvent(
                            CPHAnalytics.Subject.PRODUCT, CPHAnalytics.Action.VIEW).setProduct(AnalyticsEvents.productItem(item)));
                }

                // Errors and a missing item bind nothing; onError returns true to ShopCatalog.
                @Override
                public boolean onError(APIError error) {
                    return true;
                }

                @Override
                public void onItemNotFound() {
                }
            });
        }

        // animateHeader needs the header image's laid-out height to compute its range, so it is
        // queued on the root view.
        ViewUtils.runOnLayout(view, this::animateHeader);
    }

    @Override
    public void initialize(ShopProductSuggestionCard card) {
        card.setListener(this);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shop_product_details;
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    /**
     * Accepts only an OK result for REQUESTCODE_SPECIAL_REQUEST that carries data, while the
     * variant card is bound and the product is loaded. Both the variant id extra and the variant
     * type extra must be present; the card then shows that variant with that type expanded.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUESTCODE_SPECIAL_REQUEST && resultCode == Activity.RESULT_OK && mVariantCard != null && product != null && data != null) {
            String variantId = data.getStringExtra("variant_id");
            String expandedVariantType = data.getStringExtra("variant_type");
            if (variantId != null && expandedVariantType != null) {
                Variant variant = product.getVariantById(variantId);
                mVariantCard.showVariant(variant, expandedVariantType);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (listener != null) {
            listener.attachScroll(mScrollView);
        }
        super.onDestroyView();
    }

    /**
     * The base class is given imageLoaded, which stays false until ImageLoadCallback runs.
     */
    @Override
    protected boolean isLoadingEnabled() {
        return imageLoaded;
    }

    @Override
    protected void hideLoadingIfNeeded() {
        // Overridden so ImageLoadCallback, in this package, can call it.
        super.hideLoadingIfNeeded();
    }

    private void onDeclarationClick(View v) {
        submitVariantSelection();
    }

    /**
     * Sends the product id and the id of the variant card's current variant to the listener; it
     * does nothing without a listener or once the card is unbound.
     */
    private void submitVariantSelection() {
        if (listener != null && mVariantCard != null) {
            listener.showMessage(product.getId(), mVariantCard.getCurrentVariant().getId());
        }
    }

    /**
     * Returns without storing the product when the fragment has no context or its view is gone, so
     * a late ShopCatalog reply is dropped.
     */
    private void bindProduct(ShopProduct product) {
        Context context = getContext();
        if (context == null || !isViewCreated()) {
            return;
        }

        this.product = product;
        mTVBrand.setText(product.getBrand());
        mTVToolbarTitle.setText(product.getBrand());
        mTVTitle.setText(product.getTitle());
        mTVDescription.setText(product.getDescription());
        mVariantCard.bindProduct(product);

        // Product-level attributes and the declaration button come from the default variant. With
        // no default variant neither is touched, and the button keeps the visibility it already
        // has.
        Variant variant = product.getDefaultVariant();
        if (variant != null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            for (Attribute attribute : variant.getAttributesProductDetails()) {
                ViewPopulaterAttribute populater = new ViewPopulaterAttribute(inflater, R.layout.cell_shop_product_attribute);
                mContainerAttributesProduct.addView(populater.view);
                populater.bindAttribute(attribute);
            }
            if (variant.hasDeclaration()) {
                mBtnDeclaration.setVisibility(View.VISIBLE);
            } else {
                mBtnDeclaration.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Every animation is registered on one HeaderAnimator built on the scroll view, and each one
     * ends at space, the header height minus the toolbar height.
     */
    private void animateHeader() {
        if (!isViewCreated()) {
            return;
        }
        HeaderAnimator headerAnimator = new HeaderAnimator(mScrollView);
        // Example: a 600 px header with a 168 px toolbar gives 432. The toolbar background's alpha
        // then starts at 216, the title starts at 302.4 with a translateY of -129.6, and the
        // threshold is 216.
        int space = mIVHeaderImage.getHeight() - mToolbarHeight;
        Interpolator fastIn = new AccelerateDecelerateInterpolator();

        headerAnimator
                .animate(mIVHeaderImage).endAt(space).followScroll().parallax(0.5f);
        headerAnimator
                .animate(mHeaderOverlay).endAt(space).followScroll().parallax(0.5f);
        headerAnimator
                .animate(mScrollViewBackground).endAt(space).followScroll();
        headerAnimator
                .animate(mHeaderSeparator).endAt(space).followScroll();
        headerAnimator
                .animate(mToolbarBackground).endAt(space).followScroll();
        // A second animation on the same toolbar background adds an alpha change to 1 over the
        // last half of space, alongside its scroll following above.
        headerAnimator
                .animate(mToolbarBackground).startAt(space * .5f).endAt(space).toAlpha(1.f).interpolator(fastIn);
        // The banner also gets two animations: an inverse half-rate scroll movement and an alpha
        // change from 1 to 0 over the whole range.
        headerAnimator
                .animate(mViewBanner).endAt(space).followScroll().inverse().parallax(0.5f);
        headerAnimator
                .animate(mViewBanner).endAt(space).fromAlpha(1f).toAlpha(0.f);
        headerAnimator.animate(mTVToolbarTitle)
                .startAt(0.7f * space)
                .endAt(space)
                .translateY(-.3f * space)
                .followScroll()
                .fromAlpha(0.f)
                .toAlpha(1.f)
                .fromScale(3.0f)
                .toScale(1.0f)
                .interpolator(new DecelerateInterpolator(1.4f));
        headerAnimator.setThreshold(space / 2f);

        if (listener != null) {
            listener.detachScroll(mScrollView);
        }
    }

    /**
     * Rebuilds the pickup and delivery icons and the bulleted restrictions from the card's current
     * variant and the cart's destination and retrieval. Nothing changes when there is no view, no
     * context or no current variant.
     */
    private void updateRestrictions() {
        Context context = getContext();
        if (!isViewCreated() || context == null) {
            return;
        }

        Variant variant = mVariantCard.getCurrentVariant();
        if (variant == null) {
            return;
        }

        ShopCart shopCart = ShopCart.getInstance();
        ShopCart.DestinationInfo region = shopCart.getDestinationInfo();

        mIVPickupIcon.setImageResource(variant.isAllowPreorder() ? 2131231239 : 2131231240);
        // A null destination counts as allowed. The delivery icon takes its first resource when
        // home delivery is allowed and the destination type isn't NON_EU.
        mIVDeliveryIcon.setImageResource(variant.isAllowHomeDelivery() && (region == null || region.getType() != ShopDestination.Type.NON_EU) ? 2131231237 : 2131231238);

        List<String> restrictions = new ArrayList<>();
        // At most one travel restriction line is added: NON_EU and EU each add their translated
        // text, and any other value adds none.
        switch (variant.getTravelBuyRestriction()) {
        case NON_EU:
            restrictions.add(Translations.getInstance().translateResource(R.string.shop_product_details_restriction_non_eu_only_key, R.string.shop_product_details_restriction_non_eu_only));
            break;
        case EU:
            restrictions.add(Translations.getInstance().translateResource(R.string.shop_product_details_restriction_eu_only_key, R.string.shop_product_details_restriction_eu_only));
            break;
        default:
            break;
        }

        ShopCart.Retrieval retrieval = shopCart.getRetrieval();
        int maxSalesQuantity = variant.getMaxSalesQuantity();
        // The max quantity line needs home delivery allowed, a maximum above 0, a retrieval other
        // than PICKUP and a destination that isn't NON_EU. With a maximum of 6, the text's
        // [quantity] placeholder becomes 6.
        if (variant.isAllowHomeDelivery() && maxSalesQuantity > 0 && retrieval != ShopCart.Retrieval.PICKUP && (region == null || region.getType() != ShopDestination.Type.NON_EU)) {
            restrictions.add(Translations.getInstance().translateResource(R.string.shop_product_details_restriction_max_sales_qty_key, R.string.shop_product_details_restriction_max_sales_qty).replace("[quantity]", String.valueOf(maxSalesQuantity)));
        }

        // An empty list hides the whole restrictions group; otherwise the lines are rendered as
        // bullets in the text color.
        if (restrictions.isEmpty()) {
            mGroupRestrictions.setVisibility(View.GONE);
        } else {
            mTVRestrictions.setText(FormatUtils.bulletList(restrictions, mColorText, -1, mBulletGap, mBulletLineSpacing));
            mGroupRestrictions.setVisibility(View.VISIBLE);
        }
    }
}
