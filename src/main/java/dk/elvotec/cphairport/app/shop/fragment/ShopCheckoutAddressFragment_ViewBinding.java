/*
 * Binds the views of ShopCheckoutAddressFragment's layout into the fragment's package-visible
 * fields, after the base binding has bound the fields it owns. The constructor runs once per
 * inflated view and looks up each field by resource id. The selection rows and their separators
 * are grouped into arrays, and one dimension is read in pixels. unbind must be called once: it
 * nulls the same view fields, then delegates to the base class, and a second call throws.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.common.widget.ExpandingFloaterButton;
import dk.elvotec.cphairport.app.shop.widget.SelectableLayout;

public class ShopCheckoutAddressFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Non-null from construction until the first unbind; unbind sets it to null, and that is how a
     * repeat call is detected.
     */
    private ShopCheckoutAddressFragment target;

    /**
     * super(target, view) must run first so the base fragment's fields are bound before this
     * subclass binds its own. Each findRequiredView lookup fails with an exception that carries
     * the quoted field description if the id is missing from the view. The AsType variants also
     * check the view's class, so a layout change that swaps a widget type fails here rather than
     * at first use.
     */
    public ShopCheckoutAddressFragment_ViewBinding(ShopCheckoutAddressFragment target, View view) {
        super(target, view);
        this.target = target;
        target.mScrollView = Utils.findRequiredViewAsType(view, R.id.scroll_view, "field 'mScrollView'", ListeningScrollView.class);
        target.mContentView = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_content_view, "field 'mContentView'", ConstraintLayout.class);
        target.mCardBillingAddress = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_billing_card, "field 'mCardBillingAddress'", CardLayout.class);
        target.mETBillingAddressFirstName = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_billing_first_name, "field 'mETBillingAddressFirstName'", EditText.class);
        target.mETBillingAddressLastName = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_billing_last_name, "field 'mETBillingAddressLastName'", EditText.class);
        target.mETBillingAddressStreet = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_billing_street, "field 'mETBillingAddressStreet'", EditText.class);
        target.mETBillingAddressPostal = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_billing_postal, "field 'mETBillingAddressPostal'", EditText.class);
        target.mETBillingAddressCity = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_billing_city, "field 'mETBillingAddressCity'", EditText.class);
        target.mETBillingAddressCountry = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_billing_country, "field 'mETBillingAddressCountry'", EditText.class);
        target.mCardOptions = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_options_card, "field 'mCardOptions'", CardLayout.class);
        target.mSwitchUseBillingAddressForDelivery = Utils.findRequiredViewAsType(view, R.id.shop_checkout_use_billing_address_for_delivery_switch, "field 'mSwitchUseBillingAddressForDelivery'", Switch.class);
        target.mETShippingAddressFirstName = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_shipping_first_name, "field 'mETShippingAddressFirstName'", EditText.class);
        target.mETShippingAddressLastName = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_shipping_last_name, "field 'mETShippingAddressLastName'", EditText.class);
        target.mETShippingAddressStreet = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_shipping_street, "field 'mETShippingAddressStreet'", EditText.class);
        target.mETShippingAddressPostal = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_shipping_postal, "field 'mETShippingAddressPostal'", EditText.class);
        target.mETShippingAddressCity = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_shipping_city, "field 'mETShippingAddressCity'", EditText.class);
        target.mETShippingAddressCountry = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_shipping_country, "field 'mETShippingAddressCountry'", EditText.class);
        target.mBtnContinue = Utils.findRequiredViewAsType(view, R.id.shop_checkout_address_button_continue, "field 'mBtnContinue'", ExpandingFloaterButton.class);
        // Five selection rows, in this fixed order: delivery method, use-billing-for-delivery,
        // shipping address, service point, delivery date. arrayFilteringNull would drop null
        // entries, but every lookup is required and throws instead of returning null, so the array
        // always has five elements in this order. Code that indexes mSelectionViews relies on that
        // order.
        target.mSelectionViews = Utils.arrayFilteringNull(new SelectableLayout[]{
                Utils.findRequiredViewAsType(view, R.id.shop_checkout_select_view_delivery_method, "field 'mSelectionViews'", SelectableLayout.class),
                Utils.findRequiredViewAsType(view, R.id.shop_checkout_select_view_use_billing_address_for_delivery, "field 'mSelectionViews'", SelectableLayout.class), Utils.findRequiredViewAsType(view, R.id.shop_checkout_select_view_shipping_address, "field 'mSelectionViews'", SelectableLayout.class), Utils.findRequiredViewAsType(view, R.id.shop_checkout_select_view_service_point, "field 'mSelectionViews'", SelectableLayout.class), Utils.findRequiredViewAsType(view, R.id.shop_checkout_select_view_delivery_date, "field 'mSelectionViews'", SelectableLayout.class)
        });
        // Four separators in id order, so index 0 is separator_1 and index 3 is separator_4. There
        // is one fewer separator than there are selection rows.
        target.mSelectionViewSeparators = Utils.arrayFilteringNull(new View[]{
                Utils.findRequiredView(view, R.id.shop_checkout_select_view_separator_1, "field 'mSelectionViewSeparators'"),
                Utils.findRequiredView(view, R.id.shop_checkout_select_view_separator_2, "field 'mSelectionViewSeparators'"),
                Utils.findRequiredView(view, R.id.shop_checkout_select_view_separator_3, "field 'mSelectionViewSeparators'"),
                Utils.findRequiredView(view, R.id.shop_checkout_select_view_separator_4, "field 'mSelectionViewSeparators'")
        });
        // Read from resources rather than looked up from the view tree. Because it is an int and
        // not a view reference, unbind leaves it as it is.
        target.mBottomExpandMargin = view.getContext().getResources().getDimensionPixelSize(R.dimen.floater_bottom_expand_margin);
    }

    @Override
    public void unbind() {
        // The target is copied to a local and the field is nulled before the views are cleared, so
        // a second unbind sees null and reaches the throw below.
        ShopCheckoutAddressFragment shopCheckoutAddressFragment = this.target;
        if (shopCheckoutAddressFragment != null) {
            this.target = null;
            shopCheckoutAddressFragment.mScrollView = null;
            shopCheckoutAddressFragment.mContentView = null;
            shopCheckoutAddressFragment.mCardBillingAddress = null;
            shopCheckoutAddressFragment.mETBillingAddressFirstName = null;
            shopCheckoutAddressFragment.mETBillingAddressLastName = null;
            shopCheckoutAddressFragment.mETBillingAddressStreet = null;
            shopCheckoutAddressFragment.mETBillingAddressPostal = null;
            shopCheckoutAddressFragment.mETBillingAddressCity = null;
            shopCheckoutAddressFragment.mETBillingAddressCountry = null;
            shopCheckoutAddressFragment.mCardOptions = null;
            shopCheckoutAddressFragment.mSwitchUseBillingAddressForDelivery = null;
            shopCheckoutAddressFragment.mETShippingAddressFirstName = null;
            shopCheckoutAddressFragment.mETShippingAddressLastName = null;
            shopCheckoutAddressFragment.mETShippingAddressStreet = null;
            shopCheckoutAddressFragment.mETShippingAddressPostal = null;
            shopCheckoutAddressFragment.mETShippingAddressCity = null;
            shopCheckoutAddressFragment.mETShippingAddressCountry = null;
            shopCheckoutAddressFragment.mBtnContinue = null;
            shopCheckoutAddressFragment.mSelectionViews = null;
            shopCheckoutAddressFragment.mSelectionViewSeparators = null;
            // The base class clears its own bindings last, after this subclass has released every
            // field it set.
            super.unbind();
            return;
        }
        // Reached only when unbind is called after bindings were already cleared.
        throw new IllegalStateException("Bindings already cleared.");
    }
}
