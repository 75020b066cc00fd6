/*
 * Runs the address step of the shop checkout. It collects the billing address, the delivery
 * method, a shipping address or service point and a delivery date, writes them into the ShopCart
 * singleton, and then finalizes the checkout and hands over to CheckoutActivity. initView wires
 * the five selection rows, the twelve text fields and the switch, fills the form from the cart,
 * and starts loading freight products. If the cart is not initialized yet, filling waits for the
 * cart's state callback. Picker and checkout results return through onActivityResult under request
 * codes 40, 43 and 357. The populatingFields flag mutes the text and switch listeners while the
 * code fills fields itself.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.BindViews;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.checkout.activity.CheckoutActivity;
import dk.elvotec.cphairport.app.common.fragment.CalendarFragment;
import dk.elvotec.cphairport.app.common.view.places.GooglePlacesAddressSuggester;
import dk.elvotec.cphairport.app.common.widget.ExpandingFloaterButton;
import dk.elvotec.cphairport.app.shop.widget.ShopSelectionViewDelegating;
import dk.elvotec.cphairport.app.shop.widget.ShopSelectionViewOptions;
import dk.elvotec.cphairport.app.shop.widget.SelectableLayout;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.checkout.CheckoutState;
import dk.elvotec.cphairport.model.checkout.NoPaymentInfo;
import dk.elvotec.cphairport.model.postnord.PostNordServicePoint;
import dk.elvotec.cphairport.model.shop.ShopAddress;
import dk.elvotec.cphairport.model.shop.ShopCheckout;
import dk.elvotec.cphairport.model.shop.ShopCustomer;
import dk.elvotec.cphairport.model.shop.ShopFreightProduct;
import dk.elvotec.cphairport.model.shop.ShopMerchant;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.util.FormatUtils;

import app.shop.ShopService2;

import api.ShopCatalog;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.picker.ServicePointPickerFragment;

import app.idp.FormCache;

import navigation.FragmentTransitionListener;

import org.joda.time.DateTime;

import melderel.Melderel;
import melderel.ViewUtils;

import app.translations.Translations;

/**
 * Acts as the listener for its own selection rows, text fields, cart state and scroll view, so
 * every user edit and cart event arrives through the overrides below.
 */
public class ShopCheckoutAddressFragment extends BaseFragment<ShopCheckoutAddressFragment.ShopCheckoutHost> implements
        SelectableLayout.SelectionListener, ShopSelectionViewDelegating.SelectionDelegate, TextWatcher, ShopCart.StateListener, ListeningScrollView.ScrollListener
{

    /**
     * The array position is the row index given by setIndex in initView. Position 0 is cast to
     * ShopSelectionViewOptions as the delivery-method chooser. Positions 3 and 4 are cast to
     * ShopSelectionViewDelegating for the service point and the delivery date. Row 2 is the scroll
     * target for shipping address errors.
     */
    @BindViews({
            R.id.selection_view_1, R.id.selection_view_2, R.id.selection_view_3, R.id.selection_view_4, R.id.selection_view_5
    })
    SelectableLayout[] mSelectionViews;

    /**
     * setSelectionViewState uses the same number as the selection row index to pick a separator.
     * Only indexes 0 to 2 have one, so rows 3 and 4 change without a separator fade.
     */
    @BindViews({
            R.id.selection_view_2_sep, R.id.selection_view_3_sep, R.id.selection_view_4_sep
    })
    View[] mSelectionViewSeparators;

    /**
     * Passed to attachToScrollView so the floating continue button keeps this bottom margin while
     * the form scrolls.
     */
    @BindDimen(R.dimen.expandable_floater_button_bottom_margin) int mBottomExpandMargin;

    @BindView(R.id.shop_checkout_address_content) ConstraintLayout mContentView;
    @BindView(R.id.shop_checkout_address_scroll) ListeningScrollView mScrollView;
    @BindView(R.id.shop_checkout_address_card_options) CardLayout mCardOptions;
    @BindView(R.id.shop_checkout_address_card_billing_address) CardLayout mCardBillingAddress;

    @BindView(R.id.shop_checkout_address_et_billing_first_name) EditText mETBillingAddressFirstName;
    @BindView(R.id.shop_checkout_address_et_billing_last_name) EditText mETBillingAddressLastName;
    @BindView(R.id.shop_checkout_address_et_billing_street) EditText mETBillingAddressStreet;
    @BindView(R.id.shop_checkout_address_et_billing_postal) EditText mETBillingAddressPostal;
    @BindView(R.id.shop_checkout_address_et_billing_city) EditText mETBillingAddressCity;
    @BindView(R.id.shop_checkout_address_et_billing_country) EditText mETBillingAddressCountry;
    @BindView(R.id.shop_checkout_address_et_shipping_first_name) EditText mETShippingAddressFirstName;
    @BindView(R.id.shop_checkout_address_et_shipping_last_name) EditText mETShippingAddressLastName;
    @BindView(R.id.shop_checkout_address_et_shipping_street) EditText mETShippingAddressStreet;
    @BindView(R.id.shop_checkout_address_et_shipping_postal) EditText mETShippingAddressPostal;
    @BindView(R.id.shop_checkout_address_et_shipping_city) EditText mETShippingAddressCity;
    @BindView(R.id.shop_checkout_address_et_shipping_country) EditText mETShippingAddressCountry;

    @BindView(R.id.shop_checkout_address_switch_use_billing_address_for_delivery) Switch mSwitchUseBillingAddressForDelivery;

    @BindView(R.id.shop_checkout_address_btn_continue) ExpandingFloaterButton mBtnContinue;

    /**
     * Stays null until the freight product list arrives; isLoadingEnabled stays false until then.
     * Each delivery method keeps one product, and a later product with the same method replaces an
     * earlier one.
     */
    private Map<ShopCart.DeliveryMethod, ShopFreightProduct> freightProductsByMethod;

    /**
     * Taken from the cart, or created and handed to it, in populateAddressFields.
     * saveBillingAddress and saveShippingAddress copy the trimmed field text into these objects.
     */
    private ShopAddress billingAddress, shippingAddress;

    private GooglePlacesAddressSuggester billingAddressSuggester, shippingAddressSuggester;

    /**
     * Merchant pickup lead time in minutes, because it is added with plusMinutes. It stays -1
     * until the merchant lookup succeeds, so a calendar opened before then receives -1.
     */
    private int pickupLeadtime = -1;

    /**
     * True only while populateAddressFields fills the form. setText and setChecked fire their
     * listeners synchronously, and this flag keeps those listeners from validating or writing back
     * to the cart.
     */
    private boolean populatingFields = false;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shop_checkout_address;
    }

    /**
     * The loading state shows on create unless the cart is already initialized and the freight
     * products are already stored.
     */
    @Override
    protected boolean shouldShowLoadingOnCreate() {
        return !isLoadingEnabled();
    }

    @Override
    public void onScrolled(int step) {
        // Dragging the form (scroll state 2) closes any open address suggestions.
        if (step == 2) {
            if (billingAddressSuggester != null) {
                billingAddressSuggester.hideSuggestions();
            }
            if (shippingAddressSuggester != null) {
                shippingAddressSuggester.hideSuggestions();
            }
            // Besides hiding suggestions, a drag also makes the same onBack call that
            // delivery-method changes and the continue button make.
            if (listener != null) {
                listener.onBack();
            }
        }
    }

    @Override
    protected boolean isLoadingEnabled() {
        // Both the cart and the freight products must be ready. hideLoadingIfNeeded is called from
        // each place that can complete either one: onResume, the freight callback and
        // onShopCartInitialized.
        return ShopCart.getInstance().isInitialized() && freightProductsByMethod != null;
    }

    @Override
    protected void initView(View mainView, Context context, Bundle savedInstanceState, Bundle viewArgs) {
        // Each row learns its array position. onSelectionClicked and onSelectionChanged switch on
        // that index, so reordering the bound ids changes the behaviour. Only delegating rows get
        // this fragment as a delegate.
        for (int i = 0; i < mSelectionViews.length;i++) {
            SelectableLayout view = mSelectionViews[i];
            view.setIndex(i);
            view.setCallback(this);
            if (view instanceof ShopSelectionViewDelegating) {
                ((ShopSelectionViewDelegating) view).setDelegate(this);
            }
        }

        // All twelve fields share this one TextWatcher. Each edit reruns the silent validation
        // that enables or disables the continue button.
        mETBillingAddressFirstName.addTextChangedListener(this);
        mETBillingAddressLastName.addTextChangedListener(this);
        mETBillingAddressStreet.addTextChangedListener(this);
        mETBillingAddressPostal.addTextChangedListener(this);
        mETBillingAddressCity.addTextChangedListener(this);
        mETBillingAddressCountry.addTextChangedListener(this);

        mETShippingAddressFirstName.addTextChangedListener(this);
        mETShippingAddressLastName.addTextChangedListener(this);
        mETShippingAddressStreet.addTextChangedListener(this);
        mETShippingAddressPostal.addTextChangedListener(this);
        mETShippingAddressCity.addTextChangedListener(this);
        mETShippingAddressCountry.addTextChangedListener(this);

        // Suggestions fill only the street, postal code and city fields. The name and country
        // fields stay manual. Both suggesters are hidden when the form is dragged.
        billingAddressSuggester = GooglePlacesAddressSuggester.create(mContentView)
                .attachStreet(mETBillingAddressStreet)
                .attachPostalCode(mETBillingAddressPostal)
                .attachLocality(mETBillingAddressCity);

        shippingAddressSuggester = GooglePlacesAddressSuggester.create(mContentView)
                .attachStreet(mETShippingAddressStreet)
                .attachPostalCode(mETShippingAddressPostal)
                .attachLocality(mETShippingAddressCity);

        mSwitchUseBillingAddressForDelivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skipped while populateAddressFields restores the switch from the cart, so
                // restoring the value does not write it back or animate the rows.
                if (populatingFields) {
                    return;
                }
                ShopCart.getInstance().setUseBillingAddressAsShippingAddress(isChecked);
                // Checking the switch collapses the shipping address row (index 2), and the
                // delivery method still decides the other rows.
                updateSelectionViews(true);
            }
        });

        mBtnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitCheckout();
            }
        });
        mBtnContinue.attachToScrollView(mScrollView, mBottomExpandMargin);

        // A cart that is already initialized is applied right away. Otherwise
        // onShopCartInitialized does the same filling later and unregisters itself, and
        // onDestroyView also unregisters in case that never happens.
        ShopCart cart = ShopCart.getInstance();
        if (cart.isInitialized()) {
            populateAddressFields();
            updateSelectionViews(false);
        } else {
            cart.registerStateListener(this);
        }

        mScrollView.addScrollListener(this);
        // Started whether or not the cart is ready. The loading state ends only when both have
        // finished.
        loadFreightProducts();
    }

    @Override
    public void onEnterTransition(FragmentTransitionListener listener) {
        super.onEnterTransition(listener);
        // Writes the current text of both forms into the address objects when the enter transition
        // runs.
        saveBillingAddress();
        saveShippingAddress();
    }

    /**
     * Delegate button taps need no action on this screen; only selection taps below are handled.
     */
    @Override
    public void onButtonClicked(ShopSelectionViewDelegating view) {

    }

    @Override
    public void onSelectionClicked(ShopSelectionViewDelegating view) {
        if (!isViewCreated()) {
            return;
        }

        // Only the service point row (3) and the delivery date row (4) open pickers. Taps on any
        // other index are ignored.
        int index = view.getIndex();
        switch (index) {
            case 3:
                String street = readText(mETBillingAddressStreet);
                String postal = readText(mETBillingAddressPostal);
                String city = readText(mETBillingAddressCity);
                if (listener != null) {
                    // Text is trimmed by readText. A postal code of exactly four characters or any
                    // non-empty city is enough. For example, postal "230" with an empty city shows
                    // the minimum-input message, while "2300" opens the picker.
                    if (postal.length() == 4 || city.length() > 0) {
                        // The chosen service point comes back in onActivityResult under request
                        // code 40.
                        listener.getHost().getNavigator()
                                .newRequest()
                                .target(ServicePointPickerFragment.class)
                                .putString("arg_postal", postal)
                                .putString("arg_city", city)
                                .putString("arg_street", street)
                                .startForResult(this, 40);
                    } else {
                        listener.showMessage(
                                Translations.getInstance().translateResource(R.string.shop_checkout_error_post_nord_minimum_key,
                                        R.string.shop_checkout_error_post_nord_minimum));
                    }
                }
                break;
            case 4:
                if (listener != null) {
                    // The lead time is the merchant value in minutes (or -1 before it loads). The
                    // trail time is 60 × 24 × 365 = 525,600, which is one year if read in the same
                    // minutes. The result returns under request code 43.
                    listener.getHost().getNavigator()
                            .newRequest()
                            .target(CalendarFragment.class)
                            .asModal()
                            .putString("arg_header", Translations.getInstance().translateResource(
                                    R.string.shop_checkout_delivery_date_picker_header_key, R.string.shop_checkout_delivery_date_picker_header))
                            .putInt("arg_lead-time", pickupLeadtime)
                            .putInt("arg_trail-time", 60 * 24 * 365)
                            .putSerializable("arg_selected-date", ShopCart.getInstance().getHomeDeliveryDate())
                            .putBoolean("arg_show_time_picker", false)
                            .putString("arg_screen-name", "Shop Cart Choose pickup time")
                            .startForResult(this, 43);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // While fields are being filled programmatically, validation would run on half-filled
        // forms, so it is skipped.
        if (populatingFields) {
            return;
        }
        // This also saves the billing fields into billingAddress on every keystroke, because
        // validateCheckout saves them before checking.
        updateContinueButton();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each case reads its extra only when resultCode is RESULT_OK, so a cancelled picker
        // leaves the cart unchanged.
        switch (requestCode) {
            case 40:
                if (resultCode == Activity.RESULT_OK) {
                    PostNordServicePoint servicePoint =
                            (PostNordServicePoint) data.getSerializableExtra("result_service_point");
                    // The cart is updated before the rows are refreshed, because
                    // updateSelectionViews opens the date row (4) for service point delivery only
                    // once the cart has a service point.
                    ShopCart.getInstance().setServicePoint(servicePoint);
                    updateServicePoint(servicePoint, true);
                    updateSelectionViews(true);
                }
                break;
            case 43:
                if (resultCode == Activity.RESULT_OK) {
                    Date date = (Date) data.getSerializableExtra("result_date");
                    // The chosen date is stored as is. The lead-time clamp applies only when
                    // populateAddressFields loads the merchant.
                    ShopCart.getInstance().setHomeDeliveryDate(date);
                    updateDeliveryDate(date, true);
                    updateSelectionViews(true);
                }
                break;
            case 357:
                if (resultCode == Activity.RESULT_OK) {
                    if (listener != null) {
                        // Request 357 comes from the CheckoutActivity started in submitCheckout.
                        // Its order id string is passed on to the host.
                        listener.onOrderIdReceived(data.getStringExtra("result_data"));
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here covers a cart that never finished initializing while this view
        // existed.
        ShopCart.getInstance().unregisterStateListener(this);
        super.onDestroyView();
    }

    /**
     * Row expansion is derived only from the cart's delivery method, the service point and the
     * switch. Row 0 is not touched. Because && binds tighter than ||, row 4 opens for home
     * delivery, or for service point delivery once a point is chosen. For example, service point
     * delivery with no point expands only row 3.
     */
    private void updateSelectionViews(boolean animate) {
        if (!isViewCreated()) {
            return;
        }
        ShopCart cart = ShopCart.getInstance();
        ShopCart.DeliveryMethod deliveryMethod = cart.getDeliveryMethod();
        PostNordServicePoint servicePoint = cart.getServicePoint();

        setSelectionViewState(1, deliveryMethod == ShopCart.DeliveryMethod.HOME_DELIVERY, animate);
        setSelectionViewState(2, deliveryMethod == ShopCart.DeliveryMethod.HOME_DELIVERY && !mSwitchUseBillingAddressForDelivery.isChecked(), animate);
        setSelectionViewState(3, deliveryMethod == ShopCart.DeliveryMethod.SERVICE_POINT, animate);
        setSelectionViewState(4, deliveryMethod == ShopCart.DeliveryMethod.HOME_DELIVERY ||
                deliveryMethod == ShopCart.DeliveryMethod.SERVICE_POINT && servicePoint != null, animate);

        updateContinueButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fields are refilled from the cart on every resume, such as after returning from a
        // picker, so values not yet saved into the address objects are replaced.
        populateAddressFields();
        hideLoadingIfNeeded();
    }

    private void loadFreightProducts() {
        ShopCatalog.getInstance().loadFreightProducts(new ShopCatalog.ListCallback<ShopFreightProduct>() {

            @Override
            public void onList(List<ShopFreightProduct> result, int total) {
                storeFreightProducts(result);
                hideLoadingIfNeeded();
            }

            @Override
            public boolean onError(APIError error) {
                // Without freight products no delivery method can get a price or a product, so a
                // failed load leaves this step.
                popFragment();
                return true;
            }

        });
    }

    private void populateAddressFields() {
        if (!isViewCreated()) {
            return;
        }
        populatingFields = true;
        ShopCart cart = ShopCart.getInstance();
        ShopCustomer customer = cart.getCustomer();

        // A missing billing address is seeded from the customer's name and the FormCache postal
        // code and city, then stored on the cart so later calls reuse it.
        billingAddress = cart.getBillingAddress();
        if (billingAddress == null) {
            billingAddress = new ShopAddress();
            billingAddress.setFirstName(customer.getFirstName());
            billingAddress.setLastName(customer.getLastName());
            FormCache formCache = FormCache.getInstance();
            billingAddress.setPostalCode(formCache.getPostalCode());
            billingAddress.setCity(formCache.getCity());
            cart.setBillingAddress(billingAddress);
        }
        // The country code is forced to "DK" on every fill, and the country field shows translated
        // text. validateAddress's country check therefore passes for both addresses.
        billingAddress.setCountryCode("DK");
        String country = Translations.getInstance().translateResource(R.string.shop_checkout_address_prefilled_country_key, R.string.shop_checkout_address_prefilled_country);

        mETBillingAddressFirstName.setText(billingAddress.getFirstName());
        mETBillingAddressLastName.setText(billingAddress.getLastName());
        mETBillingAddressStreet.setText(billingAddress.getAddress1());
        mETBillingAddressPostal.setText(billingAddress.getPostalCode());
        mETBillingAddressCity.setText(billingAddress.getCity());
        mETBillingAddressCountry.setText(country);

        // The options view uses option positions that equal DeliveryMethod ordinals;
        // onSelectionChanged and storeFreightProducts rely on the same mapping. UNDEFINED leaves
        // the chooser as it is.
        if (cart.getDeliveryMethod() != ShopCart.DeliveryMethod.UNDEFINED) {
            ShopSelectionViewOptions optionsView = (ShopSelectionViewOptions) mSelectionViews[0];
            optionsView.updateState(cart.getDeliveryMethod().ordinal(), false);
        }

        // This fires the switch listener synchronously, and populatingFields makes it return
        // without touching the cart.
        mSwitchUseBillingAddressForDelivery.setChecked(cart.isUseBillingAddressAsShippingAddress());

        shippingAddress = cart.getShippingAddress();
        // A missing shipping address is created empty, so validation of shipping fields works only
        // on what the user types.
        if (shippingAddress == null) {
            shippingAddress = new ShopAddress();
            cart.setShippingAddress(shippingAddress);
        }

        mETShippingAddressFirstName.setText(shippingAddress.getFirstName());
        mETShippingAddressLastName.setText(shippingAddress.getLastName());
        mETShippingAddressStreet.setText(shippingAddress.getAddress1());
        mETShippingAddressPostal.setText(shippingAddress.getPostalCode());
        mETShippingAddressCity.setText(shippingAddress.getCity());
        mETShippingAddressCountry.setText(country);
        shippingAddress.setCountryCode("DK");

        updateServicePoint(cart.getServicePoint(), false);

        // Without a default item group there is no merchant lookup, so pickupLeadtime stays -1 and
        // the saved delivery date is not adjusted.
        if (cart.getDefaultItemGroup() != null) {
            ShopService2.getInstance().getMerchant(cart.getDefaultItemGroup().getMerchantNumber(),
                    new ShopService2.Callback<ShopMerchant>() {

                        @Override
                        public void onSuccess(ShopMerchant merchant) {
                            int lead = merchant.getPickupLeadtime();
                            // Fall back to nine hours when the merchant has no lead time
                            if (lead == 0) {
                                lead = 60 * 9;
                            }
                            pickupLeadtime = lead;
                            // The earliest date is now plus the lead time. For example, a lead
                            // time of 0 becomes 540 minutes, so a saved date earlier than now + 9
                            // hours, or no saved date, is replaced by now + 9 hours and written
                            // back to the cart.
                            org.joda.time.DateTime earlyDate = org.joda.time.DateTime.now().plusMinutes(lead);
                            Date savedDate = cart.getHomeDeliveryDate();
                            if (savedDate == null || earlyDate.isAfter(savedDate.getTime())) {
                                savedDate = earlyDate.toDate();
                            }
                            cart.setHomeDeliveryDate(savedDate);
                            updateDeliveryDate(savedDate, false);
                        }

                        @Override
                        public boolean onError(APIError error) {
                            // A failed merchant lookup leaves the lead time at -1 and the delivery
                            // date unchanged.
                            return false;
                        }

                    });
        }

        // Only the synchronous steps above run with the flag set.
        populatingFields = false;
    }

    private void updateDeliveryDate(Date date, boolean animate) {
        if (!isViewCreated()) {
            return;
        }
        ShopSelectionViewDelegating view = (ShopSelectionViewDelegating) mSelectionViews[4];
        String newTitle;
        // Any date less than 24 hours ahead, or in the past, shows the "earliest possible" text.
        // For example, now + 9 hours minus 24 hours is before now, so it gets that label, while
        // now + 2 days shows a formatted medium date.
        if (new DateTime(date).minusHours(24).isBeforeNow()) {
            newTitle = Translations.getInstance().translateResource(
                    R.string.shop_checkout_delivery_date_earliest_possible_key, R.string.shop_checkout_delivery_date_earliest_possible);
        } else {
            newTitle = FormatUtils.formatMediumDate(new DateTime(date));
        }
        view.updateState(newTitle, animate);
    }

    private void storeFreightProducts(List<ShopFreightProduct> products) {
        // The map is rebuilt from scratch on each call, so methods missing from the new list have
        // no freight product.
        freightProductsByMethod = new HashMap<>();
        for (ShopFreightProduct product : products) {
            freightProductsByMethod.put(product.getDeliveryMethod(), product);
        }

        // The view may not be bound when the callback arrives, so the map is still stored and only
        // the price subtitles are skipped.
        if (mSelectionViews != null) {
            ShopSelectionViewOptions optionView = (ShopSelectionViewOptions) mSelectionViews[0];
            for (Map.Entry<ShopCart.DeliveryMethod, ShopFreightProduct> entry : freightProductsByMethod.entrySet()) {
                int index = entry.getKey().ordinal();
                // Only option positions 0 and 1 exist in the chooser. Each gets its method's
                // price, formatted in the cart's currency.
                if (index <= 1) {
                    optionView.setOptionSubtitle(index, entry.getValue().getPriceFormatted(ShopCart.getInstance().getCurrency()));
                }
            }
        }
    }

    private void updateServicePoint(PostNordServicePoint servicePoint, boolean animate) {
        if (!isViewCreated()) {
            return;
        }
        ShopSelectionViewDelegating view = (ShopSelectionViewDelegating) mSelectionViews[3];
        if (servicePoint != null) {
            view.updateState(servicePoint.getName(), animate);
        } else {
            // A null title clears the service point row when the cart has no point.
            view.updateState(null, animate);
        }
    }

    private void scrollToView(View view) {
        if (mScrollView != null && view != null) {
            // The scroll target is the view's offset inside the scroll view minus half the
            // viewport, which centres the view. For example, y = 1200 with a height of 800 scrolls
            // to 800.
            float y = ViewUtils.getRelativeY(view, mScrollView);
            int h = mScrollView.getHeight() / 2;
            mScrollView.smoothScrollTo(0, (int) y - h);
        }
    }

    private void setSelectionViewState(int index, boolean open, boolean animate) {
        if (mSelectionViews != null) {
            mSelectionViews[index].setExpanded(open, animate);
        }
        // Separators exist only for indexes below the separator array length. The fade direction
        // follows the open state of the row at the same index.
        if (mSelectionViewSeparators != null && index < mSelectionViewSeparators.length) {
            View separatorView = mSelectionViewSeparators[index];
            if (open) {
                Melderel.fadeIn().startWithViews(separatorView);
            } else {
                Melderel.fadeOut().startWithViews(separatorView);
            }
        }
    }

    private String readText(EditText editText) {
        // Missing text becomes "", so validateAddress can call length() on every saved field.
        if (editText == null || editText.getText() == null) {
            return "";
        }
        return editText.getText().toString().trim();
    }

    private void saveBillingAddress() {
        if (!isViewCreated() || billingAddress == null) {
            return;
        }
        // The country code is not written here. It keeps the "DK" set in populateAddressFields.
        billingAddress.setFirstName(readText(mETBillingAddressFirstName));
        billingAddress.setLastName(readText(mETBillingAddressLastName));
        billingAddress.setAddress1(readText(mETBillingAddressStreet));
        billingAddress.setPostalCode(readText(mETBillingAddressPostal));
        billingAddress.setCity(readText(mETBillingAddressCity));
    }

    private void updateContinueButton() {
        if (mBtnContinue != null) {
            // Passes false so that typing never shows error messages, even though the billing
            // fields are still saved.
            mBtnContinue.setValidated(validateCheckout(false));
        }
    }

    private void saveShippingAddress() {
        if (!isViewCreated() || shippingAddress == null) {
            return;
        }
        shippingAddress.setFirstName(readText(mETShippingAddressFirstName));
        shippingAddress.setLastName(readText(mETShippingAddressLastName));
        shippingAddress.setAddress1(readText(mETShippingAddressStreet));
        shippingAddress.setPostalCode(readText(mETShippingAddressPostal));
        shippingAddress.setCity(readText(mETShippingAddressCity));
    }

    private boolean validateCheckout(boolean displayErrors) {
        // It returns false until the view, the host and both address objects exist, which also
        // keeps the continue button disabled before the cart is applied.
        if (!isViewCreated() || listener == null || billingAddress == null || shippingAddress == null) {
            return false;
        }

        ShopCart cart = ShopCart.getInstance();
        // Billing is saved and checked first for every delivery method. The first error found is
        // the one reported and scrolled to.
        saveBillingAddress();
        String error = validateAddress(billingAddress);
        if (error != null) {
            if (displayErrors) {
                listener.showMessage(error);
                scrollToView(mETBillingAddressFirstName);
            }
            return false;
        }
        switch (cart.getDeliveryMethod()) {
            case UNDEFINED:
                if (displayErrors) {
                    listener.showMessage(Translations.getInstance()
                            .translateResource(R.string.shop_checkout_error_select_delivery_method_key, R.string.shop_checkout_error_select_delivery_method));
                    scrollToView(mSelectionViews[0]);
                }
                return false;
            case HOME_DELIVERY:
                // With the switch on, the shipping fields are neither saved nor checked, because
                // billing serves as the shipping address.
                if (!cart.isUseBillingAddressAsShippingAddress()) {
                    saveShippingAddress();
                    error = validateAddress(shippingAddress);
                    if (error != null) {
                        if (displayErrors) {
                            listener.showMessage(error);
                            scrollToView(mSelectionViews[2]);
                        }
                        return false;
                    }
                }
                break;
            case SERVICE_POINT:
                // Service point delivery needs only a chosen point. Its date row is not checked
                // here.
                if (cart.getServicePoint() == null) {
                    if (displayErrors) {
                        listener.showMessage(Translations.getInstance().translateResource(
                                R.string.shop_checkout_error_select_service_point_key, R.string.shop_checkout_error_select_service_point));
                        scrollToView(mSelectionViews[3]);
                    }
                    return false;
                }
                break;
        }
        return true;
    }

    private String validateAddress(ShopAddress address) {
        Translations translations = Translations.getInstance();
        // Checks run in field order and the first failure returns its message. The minimum lengths
        // are 1 for the names and street, 4 for the postal code, 2 for the city and 1 for the
        // country code. For example, postal "230" gives the postal error even if the city is also
        // empty.
        if (address.getFirstName().length() < 1) {
            return translations.translateResource(R.string.shop_checkout_error_invalid_first_name_key, R.string.shop_checkout_error_invalid_first_name);
        }
        if (address.getLastName().length() < 1) {
            return translations.translateResource(R.string.shop_checkout_error_invalid_last_name_key, R.string.shop_checkout_error_invalid_last_name);
        }
        if (address.getAddress1().length() < 1) {
            return translations.translateResource(R.string.shop_checkout_error_invalid_address_key, R.string.shop_checkout_error_invalid_address);
        }
        if (address.getPostalCode().length() < 4) {
            return translations.translateResource(R.string.shop_checkout_error_invalid_postal_key, R.string.shop_checkout_error_invalid_postal);
        }
        if (address.getCity().length() < 2) {
            return translations.translateResource(R.string.shop_checkout_error_invalid_city_key, R.string.shop_checkout_error_invalid_city);
        }
        if (address.getCountryCode().length() < 1) {
            return translations.translateResource(R.string.shop_checkout_error_invalid_country_key, R.string.shop_checkout_error_invalid_country);
        }
        return null;
    }

    private void submitCheckout() {
        // onBack is called before validation, as in the drag and delivery-method handlers.
        if (listener != null) {
            listener.onBack();
        }
        if (!validateCheckout(true)) {
            return;
        }
        // The loading state is cleared only on error. On success the screen stays loading while
        // CheckoutActivity starts.
        setLoading3(true);

        final ShopCart cart = ShopCart.getInstance();
        cart.finalizeCheckout(new ShopCart.FinalizeCheckoutCallback() {

            @Override
            public void onCheckoutFinalized(ShopCheckout checkout, CheckoutState<String, NoPaymentInfo> state) {
                // A fragment no longer attached to a context cannot start the activity, so the
                // result is then dropped.
                if (getContext() != null) {
                    // Started with request code 357, so the order id returns through
                    // onActivityResult.
                    CheckoutActivity.start(ShopCheckoutAddressFragment.this, 357, state);
                }
            }

            @Override
            public void onError() {
                // The loading state is cleared and a communication failure message is shown; the
                // form keeps its values for another try.
                hideLoadingIfNeeded();
                if (listener != null) {
                    listener.showMessage(Translations.getInstance().getCommunicationFailureText());
                }
            }

        });
    }

    @Override
    public void onSelectionChanged(SelectableLayout view, Object selected, boolean open) {
        ShopCart cart = ShopCart.getInstance();
        // Only the chooser row changes the cart. All rows then refresh through
        // updateSelectionViews.
        if (view.getIndex() == 0) {
            if (listener != null) {
                listener.onBack();
            }
            ShopCart.DeliveryMethod method;
            if (open) {
                // The selected value is the option position, used directly as a DeliveryMethod
                // ordinal. For example, position 1 maps to values()[1].
                int lastIndex = (Integer) selected;
                method = ShopCart.DeliveryMethod.values()[lastIndex];
                CPHAnalytics.getInstance().post(AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.CHECKOUT, CPHAnalytics.Action.OPTION)
                        .setOption(AnalyticsEvents.deliveryMethodParam(method)));
            } else {
                // Closing the chooser resets the method to UNDEFINED, which collapses rows 1 to 4
                // and blocks validation.
                method = ShopCart.DeliveryMethod.UNDEFINED;
            }
            cart.setDeliveryMethod(method);
            // The freight product comes from the loaded map, so a method without a product in the
            // list leaves the cart with no freight product.
            cart.setFreightProduct(freightProductsByMethod.get(method));
        }
        updateSelectionViews(true);
    }

    @Override
    public void onScrollChanged(ListeningScrollView scrollView, int x, int oldX, int y, int oldY) {
        // Only the start of a drag matters here (onScrolled).
    }

    @Override
    public void onShopCartInitialized(ShopCart shopCart) {
        // This is a one-shot path: it fills the form, may end loading, and unregisters so later
        // state events are ignored.
        populateAddressFields();
        hideLoadingIfNeeded();
        ShopCart.getInstance().unregisterStateListener(this);
    }

    /**
     * Sync and local-delete events need no action on this screen; only initialization matters.
     */
    @Override
    public void onShopCartSynced(ShopCart shopCart) {
    }

    @Override
    public void onShopCartUnsynced(ShopCart shopCart) {
    }

    @Override
    public void onShopCartDeletedLocal() {
    }

    /**
     * The host this fragment reports to. onOrderIdReceived receives the order id returned by the
     * checkout activity under request 357.
     */
    public interface ShopCheckoutHost extends FragmentListener {

        void onOrderIdReceived(String orderId);

    }

}
