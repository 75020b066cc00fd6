/*
 * Binds the checkout personal-information screen's views and resources to fields of
 * ShopCheckoutPersonalInformationFragment through Butter Knife's Utils. The constructor first lets
 * BaseFragment_ViewBinding bind the base fields. It then looks up each required view in source by
 * id and expected type, and finally resolves one color and one dimension from the view's context.
 * unbind reverses only the view part: it may run once per binding, detaches the target, nulls
 * every view field it set and then hands over to the base unbind.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.common.widget.ExpandingFloaterButton;

public class ShopCheckoutPersonalInformationFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Held only so unbind can reach the fragment; it is null after unbind, which is how a second
     * unbind is detected.
     */
    private ShopCheckoutPersonalInformationFragment target;

    public ShopCheckoutPersonalInformationFragment_ViewBinding(ShopCheckoutPersonalInformationFragment target, View source) {
        super(target, source);
        this.target = target;

        // findRequiredViewAsType throws IllegalStateException naming the quoted field when the id
        // is absent from source or the view has another type, so a layout missing any of these ids
        // fails at bind time rather than on first use.
        target.mScrollView                    = Utils.findRequiredViewAsType(source, R.id.scroll_view                                    , "field 'mScrollView'"                    , ListeningScrollView.class);
        target.mCardPersonalInformation       = Utils.findRequiredViewAsType(source, R.id.shop_checkout_personal_information_card        , "field 'mCardPersonalInformation'"       , CardLayout.class);
        target.mETEmail                       = Utils.findRequiredViewAsType(source, R.id.shop_checkout_personal_information_email       , "field 'mETEmail'"                       , EditText.class);
        target.mETFirstName                   = Utils.findRequiredViewAsType(source, R.id.shop_checkout_personal_information_first_name  , "field 'mETFirstName'"                   , EditText.class);
        target.mETLastName                    = Utils.findRequiredViewAsType(source, R.id.shop_checkout_personal_information_last_name   , "field 'mETLastName'"                    , EditText.class);
        target.mETPhoneCountryCode            = Utils.findRequiredViewAsType(source, R.id.shop_checkout_personal_information_phone_country_code, "field 'mETPhoneCountryCode'", EditText.class);
        target.mETPhone                       = Utils.findRequiredViewAsType(source, R.id.shop_checkout_personal_information_phone       , "field 'mETPhone'"                       , EditText.class);

        // Second group: the booking and flight number card, its header, required and info labels,
        // and its three input fields.
        target.mTVBookingAndFlightNoHeader    = Utils.findRequiredViewAsType(source, R.id.shop_checkout_booking_and_flight_no_header     , "field 'mTVBookingAndFlightNoHeader'"   , TextView.class);
        target.mTVBookingAndFlightNoRequired  = Utils.findRequiredViewAsType(source, R.id.shop_checkout_booking_and_flight_no_required   , "field 'mTVBookingAndFlightNoRequired'" , TextView.class);
        target.mTVBookingAndFlightNoInfo      = Utils.findRequiredViewAsType(source, R.id.shop_checkout_booking_and_flight_no_info       , "field 'mTVBookingAndFlightNoInfo'"     , TextView.class);
        target.mCardBookingAndFlightNo        = Utils.findRequiredViewAsType(source, R.id.shop_checkout_booking_and_flight_no_card       , "field 'mCardBookingAndFlightNo'"       , CardLayout.class);
        target.mETBookingNumber               = Utils.findRequiredViewAsType(source, R.id.shop_checkout_booking_number                   , "field 'mETBookingNumber'"              , EditText.class);
        target.mETFlightNumber                = Utils.findRequiredViewAsType(source, R.id.shop_checkout_flight_number                    , "field 'mETFlightNumber'"               , EditText.class);
        target.mETFlightDate                  = Utils.findRequiredViewAsType(source, R.id.shop_checkout_flight_date                      , "field 'mETFlightDate'"                 , EditText.class);

        // The continue button must be an ExpandingFloaterButton in the layout, not a plain Button,
        // or the typed lookup throws.
        target.mBtnContinue                   = Utils.findRequiredViewAsType(source, R.id.shop_checkout_continue_button                  , "field 'mBtnContinue'"                  , ExpandingFloaterButton.class);

        // Resources come from the bound view's context, so the theme and configuration of the
        // inflated layout apply.
        Context    context   = source.getContext();
        Resources resources = context.getResources();

        // ContextCompat.getColor returns a resolved ARGB int, also on platform versions without
        // the themed getColor.
        target.mColorDeactivated     = ContextCompat.getColor(context, R.color.cph_text_disabled);

        // getDimensionPixelSize converts the dimension to whole pixels, rounding, and keeps a
        // non-zero size at least 1 px.
        target.mBottomExpandMargin   = resources.getDimensionPixelSize(R.dimen.floater_bottom_expand_margin);
    }

    @Override
    public void unbind() {
        ShopCheckoutPersonalInformationFragment target = this.target;
        if (target == null) {
            // Thrown on a second unbind, because the first one set target to null.
            throw new IllegalStateException("Bindings already cleared.");
        }

        // Cleared first, so any further unbind call fails the check above.
        this.target = null;

        // Only view references are nulled; mColorDeactivated and mBottomExpandMargin are plain
        // ints and keep their values.
        target.mScrollView                   = null;
        target.mCardPersonalInformation      = null;
        target.mETEmail                      = null;
        target.mETFirstName                  = null;
        target.mETLastName                   = null;
        target.mETPhoneCountryCode           = null;
        target.mETPhone                      = null;

        target.mTVBookingAndFlightNoHeader   = null;
        target.mTVBookingAndFlightNoRequired = null;
        target.mTVBookingAndFlightNoInfo     = null;
        target.mCardBookingAndFlightNo       = null;
        target.mETBookingNumber              = null;
        target.mETFlightNumber               = null;
        target.mETFlightDate                 = null;

        target.mBtnContinue                  = null;

        // Base fields are released last, the reverse of the constructor, where super bound them
        // first.
        super.unbind();
    }
}
