/*
 * Binds ShopFilterFragment's toolbar buttons, filter container, price interval card, bar, labels
 * and two slider handles. It also reads three pixel dimensions used for layout.
 * BaseBlurFragment_ViewBinding binds its own fields first. unbind may run once: it detaches the
 * target, nulls each view field set here and then calls the base unbind, while the three int
 * dimensions keep their values.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.CardLayout;

public class ShopFilterFragment_ViewBinding extends BaseBlurFragment_ViewBinding {
    private ShopFilterFragment target;

    public ShopFilterFragment_ViewBinding(ShopFilterFragment target, View source) {
        super(target, source);

        this.target = target;

        // Each findRequiredViewAsType call throws IllegalStateException naming the field when the
        // id is missing or the view is of another type.
        target.mBtnApply              = Utils.findRequiredViewAsType(source, R.id.toolbar_button_apply              , "field 'mBtnApply'"             , Button.class);
        target.mBtnReset              = Utils.findRequiredViewAsType(source, R.id.toolbar_button_reset              , "field 'mBtnReset'"             , Button.class);

        target.mContainer             = Utils.findRequiredViewAsType(source, R.id.filter_container                  , "field 'mContainer'"            , LinearLayout.class);

        target.mCardPriceFacet        = Utils.findRequiredViewAsType(source, R.id.filter_price_interval_card        , "field 'mCardPriceFacet'"       , CardLayout.class);
        // The bar background and the bar are fetched as plain View with findRequiredView, so any
        // view type fits these ids.
        target.mPriceIntervalBarBackground  = Utils.findRequiredView(source, R.id.filter_price_interval_bar_background, "field 'mPriceIntervalBarBackground'" );
        target.mPriceIntervalBar            = Utils.findRequiredView(source, R.id.filter_price_interval_bar           , "field 'mPriceIntervalBar'"           );
        target.mTVPriceIntervalLower = Utils.findRequiredViewAsType(source, R.id.filter_price_interval_price_lower  , "field 'mTVPriceIntervalLower'" , TextView.class);
        target.mTVPriceIntervalUpper = Utils.findRequiredViewAsType(source, R.id.filter_price_interval_price_upper  , "field 'mTVPriceIntervalUpper'" , TextView.class);

        // The two slider handles must be ImageView instances.
        target.mPriceIntervalSliderLower = Utils.findRequiredViewAsType(source, R.id.filter_price_interval_slider_lower, "field 'mPriceIntervalSliderLower'", ImageView.class);
        target.mPriceIntervalSliderUpper = Utils.findRequiredViewAsType(source, R.id.filter_price_interval_slider_upper, "field 'mPriceIntervalSliderUpper'", ImageView.class);

        Context  context   = source.getContext();
        Resources resources = context.getResources();
        // Dimensions are converted to whole pixels by getDimensionPixelSize, using the bound
        // view's resources.
        target.mCardListSpacing       = resources.getDimensionPixelSize(R.dimen.card_list_spacing);
        target.mPriceSpacing          = resources.getDimensionPixelSize(R.dimen.default_spacing_half);
        target.mBulbSize              = resources.getDimensionPixelSize(R.dimen.shop_filter_price_slider_bulb_size);
    }

    @Override
    public void unbind() {
        ShopFilterFragment target = this.target;

        // A second unbind throws here, since the first one cleared target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mBtnApply              = null;
        target.mBtnReset              = null;

        target.mContainer             = null;

        target.mCardPriceFacet        = null;
        target.mPriceIntervalBarBackground = null;
        target.mPriceIntervalBar      = null;
        target.mTVPriceIntervalLower  = null;
        target.mTVPriceIntervalUpper  = null;

        target.mPriceIntervalSliderLower = null;
        target.mPriceIntervalSliderUpper = null;

        // Base fields are released last, the reverse of the constructor.
        super.unbind();
    }
}
