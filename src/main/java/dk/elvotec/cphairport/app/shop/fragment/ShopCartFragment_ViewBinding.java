/*
 * Connects a shop cart fragment's fields to the views and dimensions of its layout, extending the
 * binding done by BaseBlurFragment_ViewBinding. The constructor looks up each view by id, collects
 * five selection rows and four separators into arrays, and reads three spacing dimensions as pixel
 * sizes. unbind nulls every view field it set and then delegates to the base unbind. It succeeds
 * only once per binding, after which the fragment's view fields are null.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.common.widget.ExpandingFloaterButton;
import dk.elvotec.cphairport.app.shop.widget.SelectableLayout;

import butterknife.internal.Utils;

public class ShopCartFragment_ViewBinding
        extends BaseBlurFragment_ViewBinding {
    /**
     * Held until unbind; a null value afterwards marks the bindings as cleared.
     */
    private dk.elvotec.cphairport.app.shop.fragment.ShopCartFragment target;

    public ShopCartFragment_ViewBinding(dk.elvotec.cphairport.app.shop.fragment.ShopCartFragment target, View source) {
        // The base binding runs first, so its fields are set before this class's.
        super(target, source);
        this.target = target;
        // Each required lookup throws, naming the field, when the id is missing or the view has
        // another type.
        target.mToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mToolbarTitle'", TextView.class);
        target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'mScrollView'", ListeningScrollView.class);
        target.mContentView = Utils.findRequiredViewAsType(source, R.id.shop_cart_content_view, "field 'mContentView'", LinearLayout.class);
        target.mTopCard = Utils.findRequiredViewAsType(source, R.id.shop_cart_top_card, "field 'mTopCard'", CardLayout.class);
        target.mTopCardContentView = Utils.findRequiredViewAsType(source, R.id.shop_cart_top_card_content, "field 'mTopCardContentView'", LinearLayout.class);
        target.mBottomCard = Utils.findRequiredViewAsType(source, R.id.shop_cart_bottom_card, "field 'mBottomCard'", CardLayout.class);
        target.mTVRestriction = Utils.findRequiredViewAsType(source, R.id.shop_cart_restriction_info, "field 'mTVRestriction'", TextView.class);
        target.mBtnAddDiscountCode = Utils.findRequiredViewAsType(source, R.id.shop_cart_button_add_discount_code, "field 'mBtnAddDiscountCode'", Button.class);
        target.mContainerDiscountCodes = Utils.findRequiredViewAsType(source, R.id.shop_cart_discount_codes_container, "field 'mContainerDiscountCodes'", LinearLayout.class);
        target.mContainerPromotions = Utils.findRequiredViewAsType(source, R.id.shop_cart_promotions_container, "field 'mContainerPromotions'", LinearLayout.class);
        target.mTVTotalPrice = Utils.findRequiredViewAsType(source, R.id.shop_cart_total_price, "field 'mTVTotalPrice'", TextView.class);
        // Separators are bound as plain View, with no type check.
        target.mSeparatorDiscountCodes = Utils.findRequiredView(source, R.id.shop_cart_total_separator_discount_codes, "field 'mSeparatorDiscountCodes'");
        target.mSeparatorPromotions = Utils.findRequiredView(source, R.id.shop_cart_total_separator_promotions, "field 'mSeparatorPromotions'");
        target.mBtnCheckout = Utils.findRequiredViewAsType(source, R.id.shop_cart_checkout_button, "field 'mBtnCheckout'", ExpandingFloaterButton.class);
        // The order is fixed by the arguments: index 0 destination, 1 retrieval, 2 pickup
        // occasion, 3 pickup time, 4 pickup location. Required lookups throw rather than return
        // null, so the filter leaves all five.
        target.mSelectionViews = Utils.arrayFilteringNull(
                Utils.findRequiredViewAsType(source, R.id.shop_cart_select_view_destination, "field 'mSelectionViews'", SelectableLayout.class),
                Utils.findRequiredViewAsType(source, R.id.shop_cart_select_view_retrieval, "field 'mSelectionViews'", SelectableLayout.class),
                Utils.findRequiredViewAsType(source, R.id.shop_cart_select_view_pickup_occasion, "field 'mSelectionViews'", SelectableLayout.class),
                Utils.findRequiredViewAsType(source, R.id.shop_cart_select_view_pickup_time, "field 'mSelectionViews'", SelectableLayout.class),
                Utils.findRequiredViewAsType(source, R.id.shop_cart_select_view_pickup_location, "field 'mSelectionViews'", SelectableLayout.class));
        // Four entries, with separator_1 at index 0 through separator_4 at index 3.
        target.mSelectionViewSeparators = Utils.arrayFilteringNull(
                Utils.findRequiredView(source, R.id.shop_cart_select_view_separator_1, "field 'mSelectionViewSeparators'"),
                Utils.findRequiredView(source, R.id.shop_cart_select_view_separator_2, "field 'mSelectionViewSeparators'"),
                Utils.findRequiredView(source, R.id.shop_cart_select_view_separator_3, "field 'mSelectionViewSeparators'"),
                Utils.findRequiredView(source, R.id.shop_cart_select_view_separator_4, "field 'mSelectionViewSeparators'"));
        // Dimensions come from the source view's context and are converted to whole pixels.
        Context context = source.getContext();
        Resources res = context.getResources();
        target.mDefaultSpacingHalf = res.getDimensionPixelSize(R.dimen.default_spacing_half);
        target.mDefaultSpacing = res.getDimensionPixelSize(R.dimen.default_spacing);
        target.mBottomExpandMargin = res.getDimensionPixelSize(R.dimen.floater_bottom_expand_margin);
    }

    @Override public void unbind() {
        ShopCartFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The reference is dropped before the fields are cleared, so a repeated call fails at the
        // check above.
        this.target = null;
        target.mToolbarTitle = null;
        target.mScrollView = null;
        target.mContentView = null;
        target.mTopCard = null;
        target.mTopCardContentView = null;
        target.mBottomCard = null;
        target.mTVRestriction = null;
        target.mBtnAddDiscountCode = null;
        target.mContainerDiscountCodes = null;
        target.mContainerPromotions = null;
        target.mTVTotalPrice = null;
        target.mSeparatorDiscountCodes = null;
        target.mSeparatorPromotions = null;
        target.mBtnCheckout = null;
        // The arrays are released as a whole, and their elements are not nulled one by one; the
        // three dimension ints are left as they are.
        target.mSelectionViews = null;
        target.mSelectionViewSeparators = null;
        // The superclass clears its own bindings last, after this class's fields.
        super.unbind();

    }
}
