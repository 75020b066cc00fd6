/*
 * Connects ShopProductDetailsFragment to its inflated layout. The constructor looks up every
 * required view by id, casting where the field has a specific type, and reads one color and three
 * pixel dimensions into the fragment's fields. unbind reverses this by clearing every view field
 * and the stored target, then hands over to the base binding, and it refuses to run a second time.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import butterknife.internal.Utils;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.HorizontalProductView;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.shop.widget.ShopProductVariantCard;

public class ShopProductDetailsFragment_ViewBinding extends BaseFragment_ViewBinding {

    /**
     * The fragment being bound. It is set in the constructor and cleared by unbind, which uses
     * null here to detect a second call.
     */
    private ShopProductDetailsFragment target;

    /**
     * The base binding runs first with the same target and source, and then this class fills its
     * own fields.
     */
    public ShopProductDetailsFragment_ViewBinding(ShopProductDetailsFragment target, View source) {
        super(target, source);
        this.target = target;

        // Fields
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.shop_product_details_scroll_view, "field 'mScrollView'", ListeningScrollView.class);
        // Utils.findRequiredViewAsType fails with an exception if the id is absent from source or
        // the view isn't of the given class. The quoted field name is used only in that error's
        // message.
        target.mIVHeaderImage = Utils.findRequiredViewAsType(source, R.id.shop_product_details_header_image, "field 'mIVHeaderImage'", ImageView.class);
        // Fields typed as plain View use findRequiredView, which checks only that the id is
        // present.
        target.mHeaderOverlay = Utils.findRequiredView(source, R.id.shop_product_details_header_overlay, "field 'mHeaderOverlay'");
        target.mScrollViewBackground = Utils.findRequiredView(source, R.id.shop_product_details_scroll_view_background, "field 'mScrollViewBackground'");
        target.mTVToolbarTitle = Utils.findRequiredViewAsType(source, R.id.shop_product_details_toolbar_title, "field 'mTVToolbarTitle'", TextView.class);
        target.mToolbarBackground = Utils.findRequiredView(source, R.id.shop_product_details_toolbar_background, "field 'mToolbarBackground'");
        target.mHeaderSeparator = Utils.findRequiredView(source, R.id.shop_product_details_header_separator, "field 'mHeaderSeparator'");
        target.mViewBanner = Utils.findRequiredView(source, R.id.shop_product_details_banner, "field 'mViewBanner'");
        target.mViewBannerDiscount = Utils.findRequiredView(source, R.id.shop_product_details_banner_discount, "field 'mViewBannerDiscount'");
        target.mViewBannerRecommended = Utils.findRequiredView(source, R.id.shop_product_details_banner_recommended, "field 'mViewBannerRecommended'");
        target.mTVBrand = Utils.findRequiredViewAsType(source, R.id.shop_product_details_brand, "field 'mTVBrand'", TextView.class);
        target.mTVTitle = Utils.findRequiredViewAsType(source, R.id.shop_product_details_title, "field 'mTVTitle'", TextView.class);
        target.mTVDescription = Utils.findRequiredViewAsType(source, R.id.shop_product_details_description, "field 'mTVDescription'", TextView.class);
        target.mVariantCard = Utils.findRequiredViewAsType(source, R.id.shop_product_details_variant_card, "field 'mVariantCard'", ShopProductVariantCard.class);
        target.mIVPickupIcon = Utils.findRequiredViewAsType(source, R.id.shop_product_details_pickup_icon, "field 'mIVPickupIcon'", ImageView.class);
        target.mIVDeliveryIcon = Utils.findRequiredViewAsType(source, R.id.shop_product_details_delivery_icon, "field 'mIVDeliveryIcon'", ImageView.class);
        target.mGroupRestrictions = Utils.findRequiredViewAsType(source, R.id.shop_product_details_restrictions_group, "field 'mGroupRestrictions'", Group.class);
        target.mTVRestrictions = Utils.findRequiredViewAsType(source, R.id.shop_product_details_restrictions, "field 'mTVRestrictions'", TextView.class);
        target.mContainerAttributesProduct = Utils.findRequiredViewAsType(source, R.id.shop_product_details_product_attributes_container, "field 'mContainerAttributesProduct'", LinearLayout.class);
        target.mContainerAttributesVariant = Utils.findRequiredViewAsType(source, R.id.shop_product_details_variant_attributes_container, "field 'mContainerAttributesVariant'", LinearLayout.class);
        target.mTVRecommendationsHeader = Utils.findRequiredViewAsType(source, R.id.shop_product_details_recommendations_header, "field 'mTVRecommendationsHeader'", TextView.class);
        target.mRecommendationsView = Utils.findRequiredViewAsType(source, R.id.shop_product_details_recommendations_view, "field 'mRecommendationsView'", HorizontalProductView.class);
        target.mBtnDeclaration = Utils.findRequiredViewAsType(source, R.id.shop_product_details_button_declaration, "field 'mBtnDeclaration'", Button.class);

        // Resources
        Context context = source.getContext();
        // Resources come from the source view's context, so they follow that context's
        // configuration.
        Resources resources = context.getResources();
        target.mColorText = ContextCompat.getColor(context, R.color.cph_text_primary);
        // getDimensionPixelSize rounds each dimension to whole pixels and keeps any nonzero size
        // at least 1 px.
        target.mToolbarHeight = resources.getDimensionPixelSize(R.dimen.default_toolbar_height);
        target.mBulletGap = resources.getDimensionPixelSize(R.dimen.text_bullet_gap);
        target.mBulletLineSpacing = resources.getDimensionPixelSize(R.dimen.text_bullet_line_spacing);
    }

    /**
     * Must be called once per binding; a second call finds target already null and throws
     * IllegalStateException.
     */
    @Override
    public void unbind() {
        ShopProductDetailsFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before the fields, so any later unbind call hits the exception above.
        this.target = null;

        // Nulling every view field stops the fragment from holding the old view tree. The resource
        // values are plain ints and are left as they are.
        target.mScrollView = null;
        target.mIVHeaderImage = null;
        target.mHeaderOverlay = null;
        target.mScrollViewBackground = null;
        target.mTVToolbarTitle = null;
        target.mToolbarBackground = null;
        target.mHeaderSeparator = null;
        target.mViewBanner = null;
        target.mViewBannerDiscount = null;
        target.mViewBannerRecommended = null;
        target.mTVBrand = null;
        target.mTVTitle = null;
        target.mTVDescription = null;
        target.mVariantCard = null;
        target.mIVPickupIcon = null;
        target.mIVDeliveryIcon = null;
        target.mGroupRestrictions = null;
        target.mTVRestrictions = null;
        target.mContainerAttributesProduct = null;
        target.mContainerAttributesVariant = null;
        target.mTVRecommendationsHeader = null;
        target.mRecommendationsView = null;
        target.mBtnDeclaration = null;
        // The base binding is unbound last, after this class's fields are cleared.
        super.unbind();
    }
}
