/*
 * Drives the shop cart screen from the ShopCart singleton: one card per item group, five chained
 * selection rows, and rows for discount codes, promotions and the total. initView registers this
 * fragment as a cart listener and either populates at once or starts a sync that onShopCartSynced
 * finishes. Each selection change is written to ShopCart, and then updateRestrictions walks the
 * rows in order, expanding the next while the current one is filled, showing the first restriction
 * and deciding whether checkout is allowed. Checkout opens CheckoutActivity after a server
 * finalize or opens ShopCheckoutActivity, both under the same request code handled in
 * onActivityResult.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.BindViews;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import app.base.BaseActivity;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.checkout.activity.CheckoutActivity;
import dk.elvotec.cphairport.app.common.fragment.CalendarFragment;
import dk.elvotec.cphairport.app.common.widget.ExpandingFloaterButton;
import dk.elvotec.cphairport.app.common.widget.PillView;
import dk.elvotec.cphairport.app.shop.activity.ShopCheckoutActivity;
import dk.elvotec.cphairport.app.shop.widget.SelectableLayout;
import dk.elvotec.cphairport.app.shop.widget.ShopCartItemGroupCardList;
import dk.elvotec.cphairport.app.shop.widget.ShopSelectionViewDelegating;
import dk.elvotec.cphairport.app.shop.widget.ShopSelectionViewOptions;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.control.shop.ShopCart.DestinationInfo;
import dk.elvotec.cphairport.control.shop.ShopCart.DiscountCode;
import dk.elvotec.cphairport.control.shop.ShopCart.DiscountCodeCallback;
import dk.elvotec.cphairport.control.shop.ShopCart.PickupOccasion;
import dk.elvotec.cphairport.control.shop.ShopCart.Restriction;
import dk.elvotec.cphairport.control.shop.ShopCart.Retrieval;
import dk.elvotec.cphairport.model.checkout.CheckoutState;
import dk.elvotec.cphairport.model.checkout.NoPaymentInfo;
import dk.elvotec.cphairport.model.shop.ShopCheckout;
import dk.elvotec.cphairport.model.shop.ShopItem;
import dk.elvotec.cphairport.model.shop.ShopMerchant;
import dk.elvotec.cphairport.model.shop.ShopPickupLocation;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.model.shop.ShopPromotion;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.shop.core.response.CoreItemResponse;
import dk.elvotec.cphairport.util.CollectionDiff;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.TypefaceCache;

import app.shop.ShopService2;

import app.picker.DiscountCodeFragment;
import app.picker.PickupLocationPickerFragment;

import app.translations.Translations;

import melderel.Melderel;
import melderel.ViewSizeAnimator;
import melderel.ViewUtils;

import populater.BasePopulater;

import navigation.FragmentTransitionListener;
import navigation.TransitionAnimations;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Implements the cart, selection, pill-removal and card-list listener interfaces itself, so the
 * views and ShopCart call straight back into this fragment. The three ShopCart listeners
 * registered in initView are removed in onDestroyView.
 */
public class ShopCartFragment extends BaseShopFragment<ShopCartFragment.CartHost> implements ShopCart.StateListener, ShopCart.DestinationInfoListener, ShopCart.ItemListener, ShopCartItemGroupCardList.CardListListener, PillView.RemoveListener<DiscountCode>, SelectableLayout.SelectionListener, ShopSelectionViewDelegating.SelectionDelegate {

    /**
     * Request codes that tell apart the results arriving in onActivityResult;
     * REQUEST_CODE_TAX_FREE_CHECKOUT is used by both checkout paths.
     */
    private static final int REQUEST_CODE_TAX_FREE_CHECKOUT = 216;
    private static final int REQUEST_CODE_PICK_PICKUP_TIME = 1346;
    private static final int REQUEST_CODE_PICK_PICKUP_LOCATION = 3548;

    /**
     * Minutes per day. The default merchant lead time derived from it is 1440 * 3 / 8 = 540
     * minutes, and VALUE_ONE_YEAR_MINUTES is 1440 * 365 = 525600, passed to the calendar as its
     * trail time.
     */
    private static final int VALUE_ONE_DAY_MINUTES = 1440;
    private static final int VALUE_ONE_YEAR_MINUTES = VALUE_ONE_DAY_MINUTES * 365;
    private static final String TAG_SCREEN_NAME = "Shop Cart Choose pickup time";
    private static final int INDEX_DELIVERY_LOCATION = 0;
    private static final int INDEX_RETRIEVAL_METHOD = 1;
    private static final int INDEX_PICKUP_OCCASION = 2;
    private static final int INDEX_PICKUP_TIME = 3;
    private static final int INDEX_PICKUP_LOCATION = 4;

    // Views
    @BindView(R.id.shop_cart_content_view)
    LinearLayout mContentView;
    @BindView(R.id.shop_cart_card_top)
    CardLayout mTopCard;
    @BindView(R.id.shop_cart_card_top_content_view)
    LinearLayout mTopCardContentView;
    @BindView(R.id.shop_cart_card_bottom)
    CardLayout mBottomCard;
    @BindView(R.id.shop_cart_scroll_view)
    ListeningScrollView mScrollView;
    @BindView(R.id.toolbar_title)
    TextView mToolbarTitle;
    /**
     * The id order here defines the INDEX_ constants. The delivery, pickup time and pickup
     * location rows are cast to ShopSelectionViewDelegating and the retrieval and occasion rows to
     * ShopSelectionViewOptions, so each id must keep its position.
     */
    @BindViews({R.id.shop_cart_selection_field_delivery_destination, R.id.shop_cart_selection_field_retrieval_method, R.id.shop_cart_selection_field_pickup_occasion, R.id.shop_cart_selection_field_pickup_date, R.id.shop_cart_selection_field_pickup_location})
    SelectableLayout mSelectionViews[];
    @BindView(R.id.shop_cart_container_promotions)
    LinearLayout mContainerPromotions;
    @BindView(R.id.shop_cart_promotions_content_separator)
    View mSeparatorPromotions;
    @BindView(R.id.shop_cart_container_discount_codes)
    LinearLayout mContainerDiscountCodes;
    @BindView(R.id.shop_cart_discount_codes_content_separator)
    View mSeparatorDiscountCodes;
    /**
     * Four separators for five rows: the separator above row i is at i - 1, and row 0 has none.
     */
    @BindViews({R.id.shop_cart_selection_field_separator_1, R.id.shop_cart_selection_field_separator_2, R.id.shop_cart_selection_field_separator_3, R.id.shop_cart_selection_field_separator_4})
    View mSelectionViewSeparators[];
    @BindView(R.id.shop_cart_total_price)
    TextView mTVTotalPrice;
    @BindView(R.id.shop_cart_button_checkout)
    ExpandingFloaterButton mBtnCheckout;
    @BindView(R.id.shop_cart_button_add_discount_code)
    Button mBtnAddDiscountCode;
    @BindView(R.id.shop_cart_restriction)
    TextView mTVRestriction;

    // Dimens
    @BindDimen(R.dimen.default_spacing)
    int mDefaultSpacing;
    @BindDimen(R.dimen.default_spacing_half)
    int mDefaultSpacingHalf;
    @BindDimen(R.dimen.view_expand_margin_bottom)
    int mBottomExpandMargin;

    /**
     * Card per item group keyed by group name, created in initView before population so
     * addItemGroupCard can fill it. A second group with the same name replaces the map entry.
     */
    private Map<String, ShopCartItemGroupCardList> itemGroupCards;
    /**
     * Lists of discount codes and promotions as last shown, null until first used. updateDiscounts
     * diffs the cart's current lists against them and then takes the cart lists as the new
     * baseline.
     */
    private List<DiscountCode> discountCodes;
    private List<ShopPromotion> promotions;
    /**
     * Filled by loadPickupLocations; until it arrives, selectDefaultPickupLocation does nothing.
     */
    private List<ShopPickupLocation> pickupLocations;
    /**
     * Row shown for each discount code and for each promotion id, used to find the view to animate
     * away or rebind.
     */
    private final Map<DiscountCode, PillView<DiscountCode>> discountCodeViews = new HashMap<>();
    private final Map<String, CartPromotionPopulator> promotionPopulators = new HashMap<>();
    /**
     * Text last passed to showRestrictionMessage, so the same message is not animated in twice;
     * null means no message.
     */
    private String lastRestrictionText;
    /**
     * Running show or hide animation of the restriction text. It is cancelled before a new one
     * starts and in onDestroyView, and its own end listener clears it.
     */
    private ViewSizeAnimator restrictionAnimator;
    /**
     * Restriction found by the last updateRestrictions run; while it is set, a blocked checkout
     * tap only scrolls to the message.
     */
    private ShopCart.Restriction activeRestriction;
    /**
     * Total last written to mTVTotalPrice; starting at -1 makes the first updateDiscounts format
     * any total other than -1.
     */
    private int lastTotal = -1;
    /**
     * populated turns true once populateCart has run. synced follows the cart's sync state from
     * initView and the sync callbacks. canCheckout holds the result of the last updateRestrictions
     * run.
     */
    private boolean populated = false;
    private boolean synced = false;
    private boolean canCheckout;

    /**
     * Host that receives the order id once checkout returns; onOrderPlaced calls it.
     */
    public static interface CartHost extends BaseBlurFragment.BlurSource {
        void openOrderConfirmation(String orderId);
    }

    /**
     * Result of resolvePickupDate: the date passed in and whether it is usable now.
     */
    private interface DateCallback {
        void onPickupDateResult(Date pickupDate, boolean isValid);
    }

    /**
     * One promotion row. The bound views are ready once super returns, so the constructor can wire
     * the help button, and bindContent writes title and price for each item set.
     */
    class CartPromotionPopulator extends BasePopulater<ShopPromotion> {

        @BindView(R.id.shop_cart_promotion_title)
        TextView mTVTitle;
        @BindView(R.id.shop_cart_promotion_button_help)
        ImageButton mBtnHelp;
        @BindView(R.id.shop_cart_promotion_price)
        TextView mTVPrice;

        CartPromotionPopulator(LayoutInflater inflater, int layoutRes, ShopPromotion item) {
            super(inflater, layoutRes, item);

            mBtnHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays a squeeze animation, then shows the promotion's marketing text through
                    // the fragment's listener; nothing is shown without a listener or an item.
                    Melderel.squeeze().startWithViews(mBtnHelp);
                    if (ShopCartFragment.this.listener != null) {
                        ShopPromotion promotion = getItem();
                        if (promotion != null) {
                            ShopCartFragment.this.listener.showMessage(promotion.getMarketingText());
                        }
                    }
                }
            });
        }

        @Override
        protected void bindContent(Context context, ShopPromotion item) {
            mTVTitle.setText(item.getDisplayName());
            // The value is formatted with regular and bold typefaces in the cart's current
            // currency.
            mTVPrice.setText(item.getValueFormatted(TypefaceCache.getRegular(context), TypefaceCache.getBold(context), ShopCart.getInstance().getCurrency()));
        }
    }

    /**
     * A loading view is shown on creation only when the cart is not yet synchronized.
     */
    @Override
    protected boolean shouldShowLoadingOnCreate() {
        return !synced;
    }

    /**
     * Adds a pill for one code to the discount container and to discountCodes, creating the list
     * on first use. The pill's remove button calls back onRemove. Skipped when there is no context
     * or view yet. With animate the pill grows from height 0 to its wrapped height while fading
     * in.
     */
    private void addDiscountCodeView(final DiscountCode discountCode, boolean animate) {
        final Context context = getContext();
        if (context == null || !isViewCreated()) {
            return;
        }

        if (discountCodes == null) {
            discountCodes = new ArrayList<>();
        }

        discountCodes.add(discountCode);

        PillView<DiscountCode> view = new PillView<>(context);
        view.setText(discountCode.getCode());
        view.setItem(discountCode);
        view.setRemoveListener(this);
        discountCodeViews.put(discountCode, view);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.bottomMargin = mDefaultSpacingHalf;
        mContainerDiscountCodes.addView(view, layoutParams);

        if (animate) {
            ViewSizeAnimator.forView(view).setStartHeight(0).wrapHeight().fadeIn();
        }
    }

    /**
     * Builds a card for one item group and inserts it at child index 1 of mContentView, so each
     * later card sits right below the first child and above earlier cards. The card reports clicks
     * and emptying back to this fragment.
     */
    private void addItemGroupCard(ShopCart.ItemGroup itemGroup) {
        //noinspection ConstantConditions
        final Context context = getContext();
        if (context == null) {
            return;
        }

        ShopCartItemGroupCardList card = new ShopCartItemGroupCardList(context);
        card.bindGroup(itemGroup);
        card.setListener(this);
        itemGroupCards.put(itemGroup.getName(), card);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = mDefaultSpacing;
        mContentView.addView(card, 1, layoutParams);
    }

    private void addPromotionView(ShopPromotion promotion, boolean animate) {
        Context context = getContext();
        if (context == null || !isViewCreated()) {
            return;
        }

        if (promotions == null) {
            promotions = new ArrayList<>();
        }

        promotions.add(promotion);

        CartPromotionPopulator populator = new CartPromotionPopulator(LayoutInflater.from(context), R.layout.cell_shop_cart_promotion, promotion);
        promotionPopulators.put(promotion.getId(), populator);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mContainerPromotions.addView(populator.view, layoutParams);

        if (animate) {
            ViewSizeAnimator.forView(populator.view).setStartHeight(0).wrapHeight().fadeIn();
        }
    }

    /**
     * Pushes the restriction, or null, to every item group card, then shows or hides its
     * translated text and keeps it for showCartError.
     */
    private void applyRestriction(ShopCart.Restriction restriction, boolean animate) {
        for (ShopCartItemGroupCardList card : itemGroupCards.values()) {
            card.setActiveRestriction(restriction);
        }

        showRestrictionMessage(restriction != null ? restriction.getTranslatedText() : null, animate);
        activeRestriction = restriction;
    }

    /**
     * Called when the loading view goes away; nothing happens before populateCart has run. With
     * animation the content scales in. Without it, every child of the content view and every
     * non-gone child of the top card is reset to full scale and alpha and made visible, and the
     * checkout button is shown, so no half-finished entry state is left.
     */
    @Override
    protected void onLoadingHidden(boolean animate) {
        if (!populated) {
            return;
        }

        if (animate) {
            startExitAnimation();
        } else {
            List<View> views = new ArrayList<>();

            if (mContentView != null) {
                for (int i = 0; i < mContentView.getChildCount(); i++) {
                    views.add(mContentView.getChildAt(i));
                }
            }
            if (mTopCardContentView != null) {
                for (int i = 0; i < mTopCardContentView.getChildCount(); i++) {
                    View view = mTopCardContentView.getChildAt(i);
                    if (view.getVisibility() != View.GONE) {
                        views.add(view);
                    }
                }
            }

            for (View view : views) {
                view.setScaleX(1);
                view.setScaleY(1);
                view.setAlpha(1);
                view.setVisibility(View.VISIBLE);
            }

            mBtnCheckout.applyVisibility(true, true);
        }
    }

    /**
     * Returning to loading with animation scales the content out again.
     */
    @Override
    protected void onLoadingShown(boolean animate) {
        if (animate) {
            completeExitAnimation();
        }
    }

    @Override
    public void onRegisterTransition(FragmentTransitionListener transitionListener) {
        // Each registered transition re-checks the cart: an emptied cart closes the screen, and an
        // unsynced one triggers a new sync.
        super.onRegisterTransition(transitionListener);
        refreshCart();
    }

    /**
     * Retrieval and occasion rows pass the picked option index, which is used as an enum ordinal,
     * and collapsing either row resets its value to UNDEFINED. Every call, for any row, ends with
     * updateRestrictions so the following rows expand or collapse.
     */
    @Override
    public void onSelectionChanged(SelectableLayout view, Object item, boolean expanded) {
        ShopCart shopCart = ShopCart.getInstance();
        switch (view.getIndex()) {
            case INDEX_RETRIEVAL_METHOD:
                if (expanded) {
                    // The option index must match the Retrieval ordinal, as populateCart selects
                    // options by ordinal; for example, item 1 picks Retrieval.values()[1].
                    Retrieval retrieval = Retrieval.values()[(Integer) item];

                    shopCart.setRetrieval(retrieval);
                    CPHAnalytics.getInstance().post(
                            AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.CHECKOUT, CPHAnalytics.Action.OPTION)
                            .setProgress(AnalyticsEvents.position(1))
                            .setOption(AnalyticsEvents.retrievalType(retrieval)));
                } else {
                    shopCart.setRetrieval(Retrieval.UNDEFINED);
                }
                break;
            case INDEX_PICKUP_OCCASION:
                if (expanded) {
                    PickupOccasion occasion = PickupOccasion.values()[(Integer) item];
                    shopCart.setPickupOccasion(occasion);

                    // A future flight date fills the pickup time, which updatePickupDateFromFlight
                    // does only for DEPARTURE; after that the default pickup location for the
                    // occasion is picked.
                    DestinationInfo info = shopCart.getDestinationInfo();
                    if (info != null && info.getFlightDate() != null && new DateTime(info.getFlightDate()).isAfterNow()) {
                        updatePickupDateFromFlight();
                    }

                    selectDefaultPickupLocation();

                    if (occasion != null) {
                        CPHAnalytics.getInstance().post(
                                AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.CHECKOUT, CPHAnalytics.Action.OPTION)
                                .setProgress(AnalyticsEvents.position(1))
                                .setOption(AnalyticsEvents.pickupOccasion(occasion)));
                    }
                } else {
                    shopCart.setPickupOccasion(PickupOccasion.UNDEFINED);
                }
                break;
        }
        updateRestrictions(true);
    }

    /**
     * Removes the emptied group's card from the map at once, and from the layout after a collapse
     * and fade. If no cards are left and the state's current value equals 2 when the animation
     * ends, the fragment is popped. The inner null check skips this when the view was torn down
     * during the animation.
     */
    @Override
    public void onCartEmptied(ShopCartItemGroupCardList list, ShopCart.ItemGroup itemGroup) {
        if (itemGroupCards != null && mContentView != null) {
            final View view = itemGroupCards.remove(itemGroup.getName());
            if (view != null) {
                ViewSizeAnimator.forView(view).zeroHeight().fadeOut().setEndListener(new ViewSizeAnimator.EndListener() {
                    @Override
                    public void onEnd(View view) {
                        if (mContentView != null) {
                            mContentView.removeView(view);
                            if (itemGroupCards.isEmpty() && getState().current == 2) {
                                popFragment();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onShopCartDestinationInfoChanged(ShopCart shopCart, final DestinationInfo destinationInfo) {
        if (isViewCreated()) {
            ((ShopSelectionViewDelegating) mSelectionViews[INDEX_DELIVERY_LOCATION]).updateState(destinationInfo != null ? destinationInfo.getName() : null, true);
            if (destinationInfo != null && destinationInfo.getFlightDate() != null) {
                updatePickupDateFromFlight();
            }
            updateRestrictions(true);
        }
    }

    @Override
    public void onShopCartItemQuantityChanged(ShopCart.ItemGroup group, ShopItem shopItem) {
        if (shopItem.getQuantity() > 0 && !itemGroupCards.containsKey(group.getName())) {
            addItemGroupCard(group);
        }
    }

    @Override
    public void onUserAddedProduct(ShopProduct.Variant variant) {
    }

    /**
     * Taps on delegating rows. Destination goes back through callbacks, pickup time opens the
     * calendar and pickup location opens the location picker; both pickers answer in
     * onActivityResult.
     */
    @Override
    public void onSelectionClicked(ShopSelectionViewDelegating view) {
        switch (view.getIndex()) {
            case INDEX_DELIVERY_LOCATION:
                if (callbacks != null) {
                    callbacks.goBack();
                }
                break;
            case INDEX_PICKUP_TIME:
                // The calendar's earliest time needs the default group's merchant lead time, so
                // the merchant is fetched first; without a default group nothing opens. A lead
                // time of 0 becomes 540 minutes.
                ShopCart.ItemGroup defaultItemGroup = ShopCart.getInstance().getDefaultItemGroup();
                if (defaultItemGroup != null) {
                    ShopService2.getInstance().getMerchant(defaultItemGroup.getMerchantNumber(), new ShopService2.Callback<ShopMerchant>() {
                        @Override
                        public void onSuccess(ShopMerchant item) {
                            int leadTime = item.getPickupLeadtime();
                            if (leadTime == 0) {
                                leadTime = VALUE_ONE_DAY_MINUTES * 3 / 8;
                            }

                            if (listener != null) {
                                // Calendar limits are in minutes from now, from the lead time to
                                // one year ahead. The cart's current pickup time is preselected,
                                // and the time picker moves in 30 minute steps.
                                listener.getHost().getNavigator().navigate().to(CalendarFragment.class).withArguments()
                                        .putString("arg_header", Translations.getInstance().translateResource(R.string.shop_cart_date_time_pickup_header_key, R.string.shop_cart_date_time_pickup_header))
                                        .putInt("arg_lead-time", leadTime)
                                        .putInt("arg_trail-time", VALUE_ONE_YEAR_MINUTES)
                                        .putSerializable("arg_selected-date", ShopCart.getInstance().getPickupTime())
                                        .putBoolean("arg_show_time_picker", true)
                                        .putInt("arg_time_picker_interval", 30)
                                        .putInt("arg_time_picker_default_minutes", 450)
                                        .putString("arg_screen-name", TAG_SCREEN_NAME)
                                        .startForResult(ShopCartFragment.this, REQUEST_CODE_PICK_PICKUP_TIME);
                            }
                        }

                        @Override
                        public boolean onError(APIError error) {
                            return true;
                        }
                    });
                }
                break;
            case INDEX_PICKUP_LOCATION:
                if (listener != null) {
                    // The picker opens with picker animations and returns its choice under
                    // REQUEST_CODE_PICK_PICKUP_LOCATION.
                    listener.getHost().getNavigator().navigate().to(PickupLocationPickerFragment.class).setAnimations(TransitionAnimations.PICKER).startForResult(this, REQUEST_CODE_PICK_PICKUP_LOCATION);
                }
                break;
        }
    }

    /**
     * The destination row's button goes back just like a tap on the row.
     */
    @Override
    public void onButtonClicked(ShopSelectionViewDelegating view) {
        switch (view.getIndex()) {
            case INDEX_DELIVERY_LOCATION:
                if (callbacks != null) {
                    callbacks.goBack();
                }
                break;
        }
    }

    @Override
    public void onRemove(PillView view, DiscountCode discountCode) {
        removeDiscountCodeView(discountCode, true);
    }

    /**
     * Reveals the content: groups in the content view and non-gone children of the top card scale
     * in 50 ms apart, and the checkout button shows. onLoadingHidden calls it when animating.
     */
    @Override
    protected void startExitAnimation() {
        Melderel.scaleIn().setStepDelay(50).startWithGroups(mContentView);
        Melderel.scaleIn().setStepDelay(50).removeGone().startWithGroups(mTopCardContentView);
        mBtnCheckout.applyVisibility(true, true);
    }

    @Override
    protected void completeExitAnimation() {
        Melderel.scaleOut().setStepDelay(50).reverse().removeInvisible().setEndVisibility(View.INVISIBLE).addViews(mBtnClose, mToolbarTitle, mToolbar).addGroups(mContentView).start();
        mBtnCheckout.applyVisibility(false, true);
    }

    @Override
    protected boolean shouldDeferExit() {
        return true;
    }

    @Override
    public void onItemClicked(ShopItem shopItem) {
        if (callbacks != null) {
            callbacks.showTitle(shopItem.getProductId());
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shop_cart;
    }

    /**
     * Returns synced, the opposite of shouldShowLoadingOnCreate.
     */
    @Override
    protected boolean isLoadingEnabled() {
        return synced;
    }

    /**
     * Pickup time and pickup location results are written to the cart and restrictions are
     * rechecked without animation, and an order result opens the confirmation. Results other than
     * RESULT_OK are ignored, and analytics are sent only for non-null picks.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PICK_PICKUP_TIME:
                if (resultCode == Activity.RESULT_OK) {
                    Date date = (Date) data.getSerializableExtra("result_date");
                    // With enforceValidation false, a past or too-soon date clears the pickup time
                    // rather than falling back to the flight date.
                    setPickupDate(date, false);
                    updateRestrictions(false);

                    if (date != null) {
                        CPHAnalytics.getInstance().post(
                                AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.CHECKOUT, CPHAnalytics.Action.OPTION)
                                .setProgress(AnalyticsEvents.position(1))
                                .setOption(AnalyticsEvents.paramWithDate("pickup_date", date)));
                    }
                }
                break;
            case REQUEST_CODE_PICK_PICKUP_LOCATION:
                if (resultCode == Activity.RESULT_OK) {
                    ShopPickupLocation pickupLocation = (ShopPickupLocation) data.getSerializableExtra("result_pickup-location");
                    applyPickupLocation(pickupLocation);
                    updateRestrictions(false);

                    if (pickupLocation != null) {
                        CPHAnalytics.getInstance().post(
                                AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.CHECKOUT, CPHAnalytics.Action.OPTION)
                                .setProgress(AnalyticsEvents.position(1))
                                .setOption(AnalyticsEvents.pickupLocation(pickupLocation)));
                    }
                }
                break;
            case REQUEST_CODE_TAX_FREE_CHECKOUT:
                if (resultCode == Activity.RESULT_OK) {
                    onOrderPlaced(data.getStringExtra("result_data"));
                }
                break;
        }
    }

    /**
     * Unregisters the three cart listeners added in initView and cancels a running restriction
     * animation before the base teardown.
     */
    @Override
    public void onDestroyView() {
        ShopCart shopCart = ShopCart.getInstance();
        shopCart.unregisterStateListener(this);
        shopCart.unregisterDestinationInfoListener(this);
        shopCart.unregisterItemListener(this);
        if (restrictionAnimator != null) {
            restrictionAnimator.cancel();
            restrictionAnimator = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Coming back to the screen re-checks the cart, but only when state equals 2.
        if (state == 2) {
            refreshCart();
        }
    }

    /**
     * Set-up order matters. Row indices and callbacks are assigned and all rows but the first are
     * collapsed before anything can expand them. itemGroupCards is created before populateCart,
     * which fills it. The cart then either populates at once or starts a sync that ends in
     * onShopCartSynced.
     */
    @Override
    protected void initView(View view, Context context, Bundle savedInstanceState, Bundle args) {
        if (mLoadingLayout != null) {
            mLoadingLayout.hide(false);
        }

        for (int i = 0; i < mSelectionViews.length; i++) {
            SelectableLayout selectableLayout = mSelectionViews[i];
            selectableLayout.setIndex(i);
            selectableLayout.setCallback(this);
            if (selectableLayout instanceof ShopSelectionViewDelegating) {
                ((ShopSelectionViewDelegating) selectableLayout).setDelegate(this);
            }
        }

        // hideSelectionsFrom(0) collapses rows 1 to 4, leaving only the destination row open.
        hideSelectionsFrom(0, false);

        itemGroupCards = new HashMap<>();

        mBtnAddDiscountCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adding a code is blocked while the cart is unsynced.
                if (listener != null && synced) {
                    listener.getHost().getNavigator().navigate().to(DiscountCodeFragment.class);
                }
            }
        });

        final ShopCart shopCart = ShopCart.getInstance();
        synced = shopCart.isSynchronized();
        if (synced) {
            populateCart();
        } else {
            shopCart.synchronize();
        }

        // Locations load alongside the rest; when they arrive, the default for the current
        // occasion is applied.
        loadPickupLocations();

        // Requests each group's merchant ahead of use; the result is not handled here.
        for (ShopCart.ItemGroup group : shopCart.getItemGroupList()) {
            ShopService2.getInstance().getMerchant(group.getMerchantNumber(), null);
        }

        shopCart.registerStateListener(this);
        shopCart.registerDestinationInfoListener(this);
        shopCart.registerItemListener(this);

        // Content stays invisible until onLoadingHidden reveals it, and the restriction text
        // appears only through showRestrictionMessage.
        mContentView.setVisibility(View.INVISIBLE);
        mTVRestriction.setVisibility(View.GONE);

        Melderel.fadeIn().setStepDelay(40).startWithViews(mToolbar, mBtnClose, mToolbarTitle);

        // The checkout button follows the scroll view and starts hidden without animation.
        mBtnCheckout.attachToScrollView(mScrollView, mBottomExpandMargin);
        mBtnCheckout.applyVisibility(false, false);
        mBtnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCheckoutClicked();
            }
        });
    }

    /**
     * Does nothing without a view. An empty cart pops the screen. An unsynced one shows loading,
     * hides the content and starts a sync that onShopCartSynced completes. A synced one just hides
     * loading.
     */
    private void refreshCart() {
        if (!isViewCreated()) {
            return;
        }

        ShopCart shopCart = ShopCart.getInstance();
        if (shopCart.isEmpty()) {
            if (listener != null) {
                listener.getHost().getNavigator().pop();
            }
            return;
        }

        if (!shopCart.isSynchronized()) {
            setLoadingShown(true);
            mContentView.setVisibility(View.INVISIBLE);
            shopCart.synchronize();
            return;
        }

        setLoadingShown(false);
    }

    /**
     * Collapses every row after startIndex, not the row itself; for example, startIndex 2
     * collapses pickup time and pickup location.
     */
    private void hideSelectionsFrom(int startIndex, boolean animate) {
        for (int i = startIndex + 1; i < mSelectionViews.length; i++) {
            updateSelectionView(i, false, animate);
        }
    }

    /**
     * Explains why checkout is blocked. An active restriction is scrolled to. Otherwise the first
     * missing step is named, in the order destination, retrieval method and, for pickup, occasion,
     * time and location. A complete delivery cart gets no message.
     */
    private void showCartError() {
        if (activeRestriction != null) {
            scrollToRestriction();
            return;
        }

        ShopCart shopCart = ShopCart.getInstance();

        String errorMessage = null;

        if (shopCart.getDestinationInfo() == null) {
            errorMessage = Translations.getInstance().translateResource(R.string.shop_cart_error_missing_destination_key, R.string.shop_cart_error_missing_destination);
        } else if (shopCart.getRetrieval() == Retrieval.UNDEFINED) {
            errorMessage = Translations.getInstance().translateResource(R.string.shop_cart_error_missing_retrieval_method_key, R.string.shop_cart_error_missing_retrieval_method);
        } else if (shopCart.getRetrieval() == Retrieval.PICKUP) {
            if (shopCart.getPickupOccasion() == PickupOccasion.UNDEFINED) {
                errorMessage = Translations.getInstance().translateResource(R.string.shop_cart_error_missing_pickup_occasion_key, R.string.shop_cart_error_missing_pickup_occasion);
            } else if (shopCart.getPickupTime() == null) {
                errorMessage = Translations.getInstance().translateResource(R.string.shop_cart_error_missing_pickup_time_key, R.string.shop_cart_error_missing_pickup_time);
            } else if (shopCart.getPickupLocation() == null) {
                errorMessage = Translations.getInstance().translateResource(R.string.shop_cart_error_missing_pickup_location_key, R.string.shop_cart_error_missing_pickup_location);
            }
        }

        if (errorMessage != null) {
            showRestrictionMessage(errorMessage, true);
        }
    }

    /**
     * Looks up the first active restriction for one row, or null. Retrieval is checked only for
     * DELIVERY, and the occasion only when defined. In those cases the chosen option is disabled
     * when a restriction exists and enabled again when none does. The pickup time and location
     * rows never get one.
     */
    private ShopCart.Restriction findRestriction(int index) {
        Restriction restriction = null;
        ShopCart shopCart = ShopCart.getInstance();
        switch (index) {
            case INDEX_DELIVERY_LOCATION:
                // The destination row asks for active violations and the other rows for active
                // information entries, each by restriction name.
                restriction = shopCart.getFirstActiveRestrictionViolation(
                        "CartContainsProductsOnlyForEuDestination"
                        , "CartContainsProductsOnlyForNonEuDestination"
                        , "CartInventoryMaxSalesQtyExceeded"
                );
                break;
            case INDEX_RETRIEVAL_METHOD:
                Retrieval retrieval = shopCart.getRetrieval();
                if (retrieval == Retrieval.DELIVERY) {
                    restriction = shopCart.getFirstActiveRestrictionInformation(
                            "AppHomeDeliveryDisabled"
                            , "HomeDeliveryNotPossibleDestinationOutsideEU"
                            , "HomeDeliveryNotPossibleNotAllItemsAllow"
                            , "HomeDeliveryNotPossibleTotalValueOfCartTooLow"
                            , "HomeDeliveryNotPossibleMaxSingleArticle"
                            , "CartHomeDeliveryDisabled"
                    );
                    ((ShopSelectionViewOptions) mSelectionViews[INDEX_RETRIEVAL_METHOD]).setOptionEnabled(retrieval.ordinal(), restriction == null);
                }
                break;
            case INDEX_PICKUP_OCCASION:
                PickupOccasion occasion = shopCart.getPickupOccasion();
                if (occasion != PickupOccasion.UNDEFINED) {
                    switch (occasion) {
                        case ARRIVAL:
                            restriction = shopCart.getFirstActiveRestrictionInformation("TobaccoOnlyOnDeparture", "SpiritsOnlyOnDeparture", "CartArrivalPickupDisabled");
                            break;
                        case DEPARTURE:
                            restriction = shopCart.getFirstActiveRestrictionInformation("CartDeparturePickupDisabled");
                            break;
                    }
                    ((ShopSelectionViewOptions) mSelectionViews[INDEX_PICKUP_OCCASION]).setOptionEnabled(occasion.ordinal(), restriction == null);
                }
                break;
        }
        return restriction;
    }

    /**
     * Copies the flight date into the pickup time, only for the DEPARTURE occasion and only when a
     * destination is known. A past or too-soon flight clears the pickup time.
     */
    private void updatePickupDateFromFlight() {
        ShopCart shopCart = ShopCart.getInstance();
        if (shopCart.getPickupOccasion() != PickupOccasion.DEPARTURE) {
            return;
        }

        DestinationInfo info = shopCart.getDestinationInfo();
        if (info != null) {
            setPickupDate(info.getFlightDate(), false);
        }
    }

    /**
     * Selects the pickup location whose id equals the fixed id for the current occasion. Nothing
     * happens before locations are loaded, for an UNDEFINED occasion, or when no id matches.
     */
    private void selectDefaultPickupLocation() {
        ShopCart shopCart = ShopCart.getInstance();
        if (pickupLocations == null || shopCart.getPickupOccasion() == PickupOccasion.UNDEFINED) {
            return;
        }

        String searchId = null;
        switch (shopCart.getPickupOccasion()) {
            case ARRIVAL:
                searchId = "4176f0f1-8763-4086-8b70-dbc1c133c5d8";
                break;
            case DEPARTURE:
                searchId = "e6a4400f-babd-420b-aabd-6ccfee927b31";
                break;
        }

        for (ShopPickupLocation pickupLocation : pickupLocations) {
            if (pickupLocation.getId().equals(searchId)) {
                applyPickupLocation(pickupLocation);
                break;
            }
        }
    }

    /**
     * Stores the location in the cart and shows its name without animation, or clears both for
     * null.
     */
    private void applyPickupLocation(ShopPickupLocation location) {
        ShopCart shopCart = ShopCart.getInstance();
        shopCart.setPickupLocation(location);

        String formattedLocation = location != null ? location.getName() : null;
        ((ShopSelectionViewDelegating) mSelectionViews[INDEX_PICKUP_LOCATION]).updateState(formattedLocation, false);
    }

    /**
     * Resolves the date and stores it only if valid. Trace with enforceValidation false and a past
     * date: resolvePickupDate reports invalid, so setPickupDate(null, false) runs. That resolves
     * null as valid, sets the pickup time to null and collapses the location row. With
     * enforceValidation true, an invalid or null date falls back to the flight date instead.
     */
    private void setPickupDate(final Date date, final boolean enforceValidation) {
        resolvePickupDate(date, new DateCallback() {
            @Override
            public void onPickupDateResult(Date pickupDate, boolean isValid) {
                // With enforceValidation true a null date also counts as invalid, so populateCart
                // tries the flight date for an empty pickup time.
                if (!isValid || (pickupDate == null && enforceValidation)) {
                    if (enforceValidation) {
                        updatePickupDateFromFlight();
                    } else {
                        setPickupDate(null, false);
                    }
                    return;
                }

                ShopCart.getInstance().setPickupTime(pickupDate);

                String formattedDate = pickupDate != null ? FormatUtils.formatShortDateTime(new DateTime(pickupDate)) : null;
                ((ShopSelectionViewDelegating) mSelectionViews[INDEX_PICKUP_TIME]).updateState(formattedDate, false);

                // Without a pickup time, the location row after it is collapsed.
                if (pickupDate == null) {
                    hideSelectionsFrom(INDEX_PICKUP_TIME, false);
                }
            }
        });
    }

    /**
     * Null is valid at once and a past date invalid at once; otherwise the date must be later than
     * now plus the merchant lead time. Example: a lead time of 0 becomes 540 minutes, so at 10:00
     * only dates after 19:00 pass. A merchant error counts as invalid.
     */
    private void resolvePickupDate(final Date date, final DateCallback callback) {
        if (date == null) {
            callback.onPickupDateResult(null, true);
            return;
        }

        // If the time definitely has passed
        if (new DateTime(date).isBeforeNow()) {
            callback.onPickupDateResult(date, false);
            return;
        }

        ShopCart shopCart = ShopCart.getInstance();
        ShopCart.ItemGroup defaultItemGroup = shopCart.getDefaultItemGroup();
        if (defaultItemGroup != null) {
            ShopService2.getInstance().getMerchant(defaultItemGroup.getMerchantNumber(), new ShopService2.Callback<ShopMerchant>() {

                @Override
                public void onSuccess(ShopMerchant item) {
                    int leadTime = item.getPickupLeadtime();
                    if (leadTime == 0) {
                        leadTime = VALUE_ONE_DAY_MINUTES * 3 / 8;
                    }

                    DateTime nowPlusLeadTime = DateTime.now().plusMinutes(leadTime);
                    boolean dateValid = nowPlusLeadTime.isBefore(new DateTime(date));
                    callback.onPickupDateResult(date, dateValid);
                }

                @Override
                public boolean onError(APIError error) {
                    callback.onPickupDateResult(date, false);
                    return false;
                }
            });
        }
    }

    /**
     * Expands or collapses one row and the separator above it. The separator fades only when
     * animating and the state really changes. Otherwise its alpha and visibility are set directly,
     * GONE when collapsed.
     */
    private void updateSelectionView(int index, boolean setExpanded, boolean animate) {
        SelectableLayout view = mSelectionViews[index];
        boolean wasExpanded = view.isExpanded();
        view.setExpanded(setExpanded, animate);

        if (index > 0) {
            View separator = mSelectionViewSeparators[index - 1];
            if (animate && setExpanded != wasExpanded) {
                if (setExpanded) {
                    Melderel.fadeIn().startWithViews(separator);
                } else {
                    Melderel.fadeOut().startWithViews(separator);
                }
            } else {
                separator.setAlpha(setExpanded ? 1f : 0f);
                separator.setVisibility(setExpanded ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Walks the rows from destination on, expanding the next row while the current one is filled
     * in. It stops at the first restriction and collapses all later rows. Checkout becomes
     * possible for DELIVERY when the retrieval row is reached, or for pickup once a location is
     * set at the last row. Example: destination set, PICKUP, DEPARTURE and no time expands rows 1
     * to 3, ends the loop at row 3 and leaves checkout disabled.
     */
    private void updateRestrictions(boolean animate) {
        int index = INDEX_DELIVERY_LOCATION;
        Restriction restriction;
        boolean continueCheck;
        boolean checkoutEnabled = false;
        ShopCart shopCart = ShopCart.getInstance();
        boolean isPickup = shopCart.getRetrieval() == Retrieval.PICKUP;
        do {
            restriction = findRestriction(index);
            if (restriction != null) {
                hideSelectionsFrom(index, animate);
                break;
            }

            switch (index) {
                case INDEX_DELIVERY_LOCATION:
                    continueCheck = shopCart.getDestinationInfo() != null;
                    break;
                case INDEX_RETRIEVAL_METHOD:
                    continueCheck = isPickup;
                    // For a retrieval other than pickup, the pickup rows collapse and checkout is
                    // allowed only for DELIVERY, so UNDEFINED keeps it off.
                    if (!continueCheck) {
                        hideSelectionsFrom(index, animate);
                        checkoutEnabled = shopCart.getRetrieval() == Retrieval.DELIVERY;
                    }
                    break;
                case INDEX_PICKUP_OCCASION:
                    continueCheck = isPickup && shopCart.getPickupOccasion() != PickupOccasion.UNDEFINED;
                    break;
                case INDEX_PICKUP_TIME:
                    continueCheck = isPickup && shopCart.getPickupTime() != null;
                    break;
                case INDEX_PICKUP_LOCATION:
                    checkoutEnabled = shopCart.getPickupLocation() != null;
                    // last selection, falls through to stop the check
                default:
                    continueCheck = false;
                    break;
            }

            if (continueCheck) {
                updateSelectionView(++index, true, animate);
            }
        } while (continueCheck);

        // Runs even when no restriction was found, so null clears the previous message and card
        // state.
        applyRestriction(restriction, animate);
        canCheckout = checkoutEnabled;
        mBtnCheckout.setValidated(canCheckout);
    }

    /**
     * The same message as last time, or no view, is not animated again; a non-empty one is only
     * scrolled to. Otherwise any running animation is cancelled. The text is set only when
     * showing, so a hiding view keeps its old text while it shrinks, and the end listener clears
     * it afterwards. Showing scrolls to the message when the animation starts.
     */
    private void showRestrictionMessage(String message, boolean animate) {
        if (mTVRestriction == null || TextUtils.equals(message, lastRestrictionText)) {
            if (!TextUtils.isEmpty(message)) {
                scrollToRestriction();
            }
            return;
        }

        if (restrictionAnimator != null) {
            restrictionAnimator.cancel();
        }

        final boolean showMessage = message != null;
        if (showMessage) {
            mTVRestriction.setText(message);
        }

        restrictionAnimator = ViewSizeAnimator.forView(mTVRestriction).setAnimationEnabled(animate).setStartListener(new ViewSizeAnimator.StartListener() {
            @Override
            public void onStart(View view) {
                if (showMessage) {
                    scrollTo(mTVRestriction);
                }
            }
        }).setEndListener(new ViewSizeAnimator.EndListener() {
            @Override
            public void onEnd(View view) {
                restrictionAnimator = null;
                if (!showMessage && mTVRestriction != null) {
                    mTVRestriction.setText(null);
                }
            }
        });

        if (showMessage) {
            restrictionAnimator.wrapHeight();
            // Fades in only when the view is not already fully opaque.
            if (mTVRestriction.getAlpha() < 1) {
                restrictionAnimator.fadeIn();
            }
        } else {
            restrictionAnimator.zeroHeight().hideOnFinish().fadeOut();
        }

        lastRestrictionText = message;
    }

    private void scrollToRestriction() {
        if (mTVRestriction != null) {
            scrollTo(mTVRestriction);
            // Scrolls the message into view and plays a rotate animation on it.
            Melderel.rotate(5).startWithViews(mTVRestriction);
        }
    }

    /**
     * Centres the view vertically: a view at y 900 in a scroll view 600 high scrolls to 900 - 300
     * = 600.
     */
    private void scrollTo(View view) {
        if (mScrollView == null || view == null) {
            return;
        }

        float yPosition = ViewUtils.getRelativeY(view, mScrollView);
        int center = mScrollView.getHeight() / 2;
        mScrollView.smoothScrollTo(0, (int) yPosition - center);
    }

    /**
     * Brings the discount code pills, promotion rows and total in line with the cart. Added and
     * removed codes and promotions animate in or out per the flag, and afterwards the cart's lists
     * become the new baselines. Promotions are matched by id hash. A retained promotion whose
     * value or points changed is rebound in its existing row.
     */
    private void updateDiscounts(boolean animate) {
        final boolean finalAnimate = animate;
        Context context = getContext();
        if (!isViewCreated() || context == null) {
            return;
        }

        final ShopCart cart = ShopCart.getInstance();

        // Discount Codes

        List<DiscountCode> newCodes = cart.getDiscountCodes();

        CollectionDiff.diff(discountCodes, newCodes, new CollectionDiff.DiffListener<DiscountCode>() {
            @Override
            public void onAdded(DiscountCode item, int index) {
                addDiscountCodeView(item, finalAnimate);
            }

            @Override
            public void onRemoved(DiscountCode item, int index) {
                removeDiscountCodeView(item, finalAnimate);
            }

            @Override
            public void onRetained(DiscountCode item1, int index1, DiscountCode item2, int index2) {
            }
        });

        // The add and remove callbacks also edited discountCodes; it is now replaced by the cart
        // list as a whole.
        discountCodes = newCodes;

        // The separator shows only when there is at least one code.
        mSeparatorDiscountCodes.setVisibility(discountCodes == null || discountCodes.isEmpty() ? View.GONE : View.VISIBLE);

        // Promotions

        List<ShopPromotion> newPromotions = cart.getAppliedPromotions();

        CollectionDiff.diffWithHash(promotions, newPromotions, new CollectionDiff.DiffListener<ShopPromotion>() {
            @Override
            public void onAdded(ShopPromotion item, int index) {
                addPromotionView(item, finalAnimate);
            }

            @Override
            public void onRemoved(ShopPromotion item, int index) {
                removePromotionView(item, finalAnimate);
            }

            @Override
            public void onRetained(ShopPromotion item1, int index1, ShopPromotion item2, int index2) {
                if (item1.getValue() != item2.getValue() || item1.getPoints() != item2.getPoints()) {
                    CartPromotionPopulator populator = promotionPopulators.get(item1.getId());
                    if (populator != null) {
                        populator.setItem(item2);
                    }
                }
            }
        }, new CollectionDiff.HashProvider<ShopPromotion>() {
            @Override
            public int getHash(ShopPromotion item) {
                return item.getId().hashCode();
            }
        });

        promotions = newPromotions;

        // Total price

        int total = cart.getTotal(true);
        // Reformats only when the total changed.
        if (total != lastTotal) {
            Typeface regular = TypefaceCache.getRegular(context);
            Typeface bold = TypefaceCache.getBold(context);
            mTVTotalPrice.setText(FormatUtils.formatPrice(regular, bold, total, ShopCart.getInstance().getCurrency()));
            lastTotal = total;
        }
    }

    /**
     * Removes the pill locally first and asks the cart to drop the code only after the collapse
     * animation ends. If the cart reports an error, updateDiscounts runs again. The code is still
     * in the cart but no longer in discountCodes, so the diff adds its pill back.
     */
    private void removeDiscountCodeView(final DiscountCode discountCode, boolean animate) {
        final View view = discountCodeViews.remove(discountCode);
        discountCodes.remove(discountCode);
        ViewSizeAnimator.forView(view).setAnimationEnabled(animate).zeroHeight().fadeOut().removeViewOnEnd().setEndListener(new ViewSizeAnimator.EndListener() {
            @Override
            public void onEnd(View v) {
                ShopCart.getInstance().removeDiscountCode(discountCode, new DiscountCodeCallback() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onError(String message) {
                        updateDiscounts(true);
                    }
                });
            }
        });
    }

    /**
     * Removes the promotion row and its local entries; the cart is not changed here.
     */
    private void removePromotionView(ShopPromotion promotion, boolean animate) {
        CartPromotionPopulator populator = promotionPopulators.remove(promotion.getId());
        promotions.remove(promotion);
        ViewSizeAnimator.forView(populator.view).setAnimationEnabled(animate).zeroHeight().removeViewOnEnd().fadeOut();
    }

    private void loadPickupLocations() {
        ShopService2.getInstance().getPickupLocations(new ShopService2.Callback<CoreItemResponse<ShopPickupLocation>>() {
            @Override
            public void onSuccess(CoreItemResponse<ShopPickupLocation> item) {
                pickupLocations = item.getItems();
                selectDefaultPickupLocation();
            }

            @Override
            public boolean onError(APIError error) {
                return false;
            }
        });
    }

    /**
     * When checkout is otherwise allowed, a tap on an unsynced cart is ignored; a blocked checkout
     * explains why.
     */
    private void onCheckoutClicked() {
        if (canCheckout && synced) {
            startCheckout();
        } else if (!canCheckout) {
            showCartError();
        }
    }

    /**
     * A pickup order from a customer with an account id creates and finalizes a checkout on the
     * server, shows loading meanwhile, and opens CheckoutActivity. Any other cart opens
     * ShopCheckoutActivity. Both return under REQUEST_CODE_TAX_FREE_CHECKOUT, and the initiate
     * event is sent as soon as either path starts.
     */
    private void startCheckout() {
        final ShopCart cart = ShopCart.getInstance();
        if (cart.getRetrieval() == Retrieval.PICKUP && cart.getCustomer() != null && cart.getCustomer().getUserAccountId() != null) {
            setLoadingShown(true);

            // Create a checkout, then finalize it and open the checkout screen
            cart.createCheckout(checkout -> startFinalizeCheckout(cart, checkout));
        } else {
            Context context = getContext();
            if (context != null) {
                startActivityForResult(new Intent(context, ShopCheckoutActivity.class), REQUEST_CODE_TAX_FREE_CHECKOUT, BaseActivity.createOpenAnimationBundle(context));
            }
        }
        CPHAnalytics.getInstance().post(AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.CHECKOUT, CPHAnalytics.Action.INITIATE).setProduct(AnalyticsEvents.cartEvent(cart)));
    }

    private void startFinalizeCheckout(ShopCart shopCart, ShopCheckout checkout) {
        shopCart.finalizeCheckout(new CheckoutCallback(this));
    }

    /**
     * The local cart is deleted only when a listener is there to open the confirmation.
     */
    private void onOrderPlaced(String orderId) {
        if (listener != null) {
            ShopCart.getInstance().deleteLocalCart();
            listener.openOrderConfirmation(orderId);
        }
    }

    /**
     * Fills every view from the cart in one pass without animation: cards, the three option rows,
     * the pickup time with validation and flight fallback, and the location or its default.
     * Restrictions and discounts follow. Loading is then hidden, content readiness reported, and
     * populated set so later syncs only refresh.
     */
    private void populateCart() {
        ShopCart shopCart = ShopCart.getInstance();

        for (ShopCart.ItemGroup itemGroup : shopCart.getItemGroupList()) {
            addItemGroupCard(itemGroup);
        }

        DestinationInfo destinationInfo = shopCart.getDestinationInfo();
        ((ShopSelectionViewDelegating) mSelectionViews[INDEX_DELIVERY_LOCATION]).updateState(destinationInfo != null ? destinationInfo.getName() : null, false);

        Retrieval retrieval = shopCart.getRetrieval();
        ((ShopSelectionViewOptions) mSelectionViews[INDEX_RETRIEVAL_METHOD]).updateState(retrieval != Retrieval.UNDEFINED ? retrieval.ordinal() : null, false);

        PickupOccasion pickupOccasion = shopCart.getPickupOccasion();
        ((ShopSelectionViewOptions) mSelectionViews[INDEX_PICKUP_OCCASION]).updateState(pickupOccasion != PickupOccasion.UNDEFINED ? pickupOccasion.ordinal() : null, false);
        setPickupDate(shopCart.getPickupTime(), true);

        ShopPickupLocation location = shopCart.getPickupLocation();
        applyPickupLocation(location);
        if (location == null) {
            selectDefaultPickupLocation();
        }

        updateRestrictions(false);
        updateDiscounts(false);

        hideLoadingIfNeeded();
        notifyContentReady();

        populated = true;

        CPHAnalytics.getInstance().post(
                AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.CHECKOUT, CPHAnalytics.Action.PROGRESS)
                .setProduct(AnalyticsEvents.cartEvent(shopCart))
                .setProgress(AnalyticsEvents.position(1)));
    }

    @Override
    public void onShopCartDeletedLocal() {
    }

    @Override
    public void onShopCartDestinationInfoLoadStarted(ShopCart shopCart) {

    }

    @Override
    public void onShopCartDestinationInfoUpdateFailed(ShopCart shopCart, APIError error) {
    }

    @Override
    public void onShopCartInitialized(ShopCart shopCart) {
    }

    /**
     * The first sync populates the screen. Later ones refresh restrictions and discounts, animated
     * unless the loading view was up, and end the checkout button's loading state.
     */
    @Override
    public void onShopCartSynced(ShopCart shopCart) {
        synced = true;
        if (!populated) {
            populateCart();
        } else {
            boolean animate = true;
            if (isLoading()) {
                hideLoadingIfNeeded();
                animate = false;
            }

            updateRestrictions(animate);
            updateDiscounts(animate);

            if (mBtnCheckout != null) {
                mBtnCheckout.setLoading(false);
            }
        }
    }

    /**
     * While unsynced, checkout and adding codes are blocked and the checkout button shows loading.
     */
    @Override
    public void onShopCartUnsynced(ShopCart shopCart) {
        synced = false;
        if (mBtnCheckout != null) {
            mBtnCheckout.setLoading(true);
        }
    }

    /**
     * Finalize callback holding the fragment. Success opens CheckoutActivity with the checkout
     * state under the tax free request code; failure hides loading and shows the communication
     * failure text.
     */
    private static class CheckoutCallback implements ShopCart.FinalizeCheckoutCallback {

        final ShopCartFragment fragment;

        CheckoutCallback(ShopCartFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onCheckoutFinalized(ShopCheckout checkout, CheckoutState<String, NoPaymentInfo> checkoutState) {
            CheckoutActivity.start(fragment, REQUEST_CODE_TAX_FREE_CHECKOUT, checkoutState);
        }

        @Override
        public void onError() {
            fragment.hideLoadingIfNeeded();
            if (fragment.listener != null) {
                fragment.listener.showMessage(Translations.getInstance().getCommunicationFailureText());
            }
        }
    }
}
