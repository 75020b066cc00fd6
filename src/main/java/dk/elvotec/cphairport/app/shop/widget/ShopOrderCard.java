/*
 * Shows one shop order as an expandable home card. onBindData fills in the status, the pickup or
 * delivery details, the QR code, one row per ordered item and the subtotal lines, and onUpdateData
 * later refreshes only the status and the fulfillment warning. Item rows are kept in
 * itemPopulaters keyed by variant id, so updateWarning can compare fulfilled quantities against
 * the ordered ones. The order field holds the latest bound order and is read by the click
 * handlers. Cancelling runs from the click through confirmCancel, which needs a fragment listener
 * to show the alert, and then through cancelOrder.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.ExpandableCardWidget;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.app.home.view.HomeCardView;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.control.shop.ShopOrderManager;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.model.cphpay.CPHPayTransaction;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.model.shop.ShopAddress;
import dk.elvotec.cphairport.model.shop.ShopCustomer;
import dk.elvotec.cphairport.model.shop.ShopItem;
import dk.elvotec.cphairport.model.shop.ShopOrder;
import dk.elvotec.cphairport.model.shop.ShopPickup;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.QrCodeGenerator;
import dk.elvotec.cphairport.util.Refreshable;
import dk.elvotec.cphairport.util.SerializableSparseArray;
import dk.elvotec.cphairport.util.TypefaceCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.idp.UrlActionHandler;

import logging.Logger2;

import app.list.QrCodeProvider;

import app.translations.Translations;

import populater.BasePopulater;
import com.jakewharton.rxbinding3.view.RxView;

import kotlin.Unit;

import org.joda.time.DateTime;

/**
 * As a HomeCardView the card resolves its order from the home card's content id. As a
 * QrCodeProvider it exposes the QR image view and the data needed to show that code separately.
 */
public class ShopOrderCard extends ExpandableCardWidget<ShopOrder> implements HomeCardView, QrCodeProvider {

    @BindView(R.id.shop_order_qr)
    ImageView mIVQR;

    @BindView(R.id.shop_order_loading_layout)
    LoadingLayout mLoadingLayout;

    @BindView(R.id.shop_order_status)
    TextView mTVStatus;

    @BindView(R.id.shop_order_total_price)
    TextView mTVTotal;

    @BindView(R.id.shop_order_subtotal_price)
    TextView mTVSubtotal;

    @BindView(R.id.shop_order_pickup_location)
    TextView mTVPickupLocation;

    @BindView(R.id.shop_order_pickup_time)
    TextView mTVPickupTime;

    @BindView(R.id.shop_order_shipping_address)
    TextView mTVShippingAddress;

    @BindView(R.id.shop_order_delivery_date)
    TextView mTVDeliveryDate;

    @BindView(R.id.shop_order_customer_name)
    TextView mTVCustomerName;

    @BindView(R.id.shop_order_customer_email)
    TextView mTVCustomerEmail;

    @BindView(R.id.shop_order_customer_phone)
    TextView mTVCustomerPhone;

    @BindView(R.id.shop_order_customer_billing_address)
    TextView mTVCustomerBillingAddress;

    @BindView(R.id.shop_order_expand_view)
    ViewGroup mExpandView;

    @BindView(R.id.shop_order_show_more)
    Button mBtnShowMore;

    @BindView(R.id.shop_order_track_trace)
    Button mBtnTrackTrace;

    @BindView(R.id.shop_order_cancel_order)
    Button mBtnCancelOrder;

    @BindView(R.id.shop_order_show_more_chevron)
    ImageView mChevron;

    /**
     * Pixel size of the QR bitmap generated for pickup orders in onBindData.
     */
    @BindDimen(R.dimen.qr_size_small)
    int mQRSize;

    /**
     * Used for both the status text and the top strip when the order is ready for pickup or
     * delivery.
     */
    @BindColor(R.color.ordnung_grun)
    int mColorGreen;

    @BindColor(R.color.cph_text_primary)
    int mColorRegular;

    /**
     * Shown only when the customer's phone has more than four characters.
     */
    @BindView(R.id.shop_order_customer_phone_group)
    Group mGroupCustomerPhone;

    @BindView(R.id.shop_order_delivery_group)
    Group mGroupDelivery;

    @BindView(R.id.shop_order_delivery_group_expanded)
    Group mGroupDeliveryExpanded;

    @BindView(R.id.shop_order_pickup_group)
    Group mGroupPickup;

    @BindView(R.id.shop_order_qr_group)
    Group mGroupQR;

    /**
     * Visible only when updateWarning finds a variant whose fulfilled quantity differs from the
     * ordered one.
     */
    @BindView(R.id.shop_order_warning_group)
    Group mGroupWarning;

    /**
     * Emptied and refilled with discount, delivery and points rows on every onBindData that has a
     * default sub order.
     */
    @BindView(R.id.shop_order_subtotal_lines)
    LinearLayout mContainerSubtotalLines;

    @BindView(R.id.shop_order_content)
    LinearLayout mContainerItems;

    /**
     * Item rows of the current sub order keyed by variant id. If two items share a variant id,
     * only the later row stays in the map, although both rows stay in the container.
     */
    private final Map<String, ItemPopulater> itemPopulaters = new HashMap<>();

    /**
     * While null, confirmCancel shows no alert, so cancellation cannot start.
     */
    private BaseFragment.FragmentListener fragmentListener;

    /**
     * Latest order from onBindData or onUpdateData; read by confirmCancel, cancelOrder and
     * openTrackAndTrace.
     */
    private ShopOrder order;

    public ShopOrderCard(Context context) {
        super(context);
    }

    /**
     * Returns null when the card has no content id; otherwise it returns whatever the order
     * manager holds for that id.
     */
    private ShopOrder findOrder(HomeCard card) {
        String id = card.getContentId();
        return id != null ? ShopOrderManager.getInstance().getOrder(id) : null;
    }

    /**
     * RxView click streams emit Unit, so these two methods adapt the click events to the
     * no-argument actions.
     */
    private void onTrackTraceClicked(Unit event) {
        openTrackAndTrace();
    }

    private void onCancelClicked(Unit event) {
        confirmCancel();
    }

    private void confirmCancel() {
        // Nothing happens until an order is bound and that order allows the customer to cancel it.
        if (order == null || !order.isCustomerCancelOrderAllowed()) {
            return;
        }
        if (fragmentListener != null) {
            Translations translations = Translations.getInstance();
            String text = translations.translateResource(R.string.shop_order_cancel_order_confirm_text_key, R.string.shop_order_cancel_order_confirm_text);
            // cancelOrder is handed to the alert as its Refreshable callback rather than called
            // directly here.
            fragmentListener.showAlert(text, true, new Refreshable() {
                @Override
                public void refresh() {
                    cancelOrder();
                }
            });
        }
    }

    /**
     * The loading layout covers the card while the request runs. On success the card is dismissed;
     * on failure it stays and the loading layout is hidden.
     */
    private void cancelOrder() {
        mLoadingLayout.show();
        // Depends on order being non-null, which confirmCancel checked before the alert was shown.
        ShopOrderManager.getInstance().cancelOrder(order, new ShopOrderManager.OrderResultCallback() {
            @Override
            public void onResult(boolean successful) {
                if (successful) {
                    dismissAnimated();
                } else {
                    mLoadingLayout.hide();
                }
            }
        });
    }

    private void openTrackAndTrace() {
        // Opens the URL only when an order is bound and its track-and-trace URL is neither null
        // nor empty.
        if (order != null) {
            String url = order.getTrackAndTraceUrl();
            if (!TextUtils.isEmpty(url)) {
                UrlActionHandler.getInstance().openUrl(getContext(), url);
            }
        }
    }

    // Compares the fulfilled quantities per variant with the ordered ones and shows the warning on any difference
    private void updateWarning(ShopOrder order) {
        boolean hasChanges = false;
        List<ShopOrder.SubOrder> subOrders = order.getSubOrders();
        // Only the first sub order is examined. With no sub orders, hasChanges stays false and the
        // warning is hidden.
        if (subOrders != null && !subOrders.isEmpty()) {
            ShopOrder.SubOrder subOrder = subOrders.get(0);
            if (order.showFulfillments() && subOrder.getFulfillments() != null) {
                // Sums the delivered quantities per variant across all fulfillments; for example,
                // fulfillments delivering 1 and 2 of variant A give A → 3.
                Map<String, Integer> quantities = new HashMap<>();
                for (ShopOrder.Fulfillment fulfillment : subOrder.getFulfillments()) {
                    for (ShopItem item : fulfillment.getItems()) {
                        String variantId = item.getVariantId();
                        Integer quantity = quantities.get(variantId);
                        quantity = quantity != null ? quantity : 0;
                        quantities.put(variantId, quantity + item.getQuantity());
                    }
                }
                for (Map.Entry<String, ItemPopulater> e : itemPopulaters.entrySet()) {
                    String variantId = e.getKey();
                    // A variant absent from every fulfillment counts as 0, so an item ordered
                    // twice with nothing fulfilled counts as changed.
                    int quantity = quantities.containsKey(variantId) ? quantities.get(variantId) : 0;
                    ItemPopulater populater = e.getValue();
                    populater.showChangedQuantity(quantity);
                    // Compares against the ordered quantity in the row's own ShopItem; one
                    // differing row is enough to show the warning.
                    boolean changed = quantity != populater.getData().getQuantity();
                    hasChanges |= changed;
                }
            } else {
                // When fulfillments are not shown, changed lines are hidden and shownQuantity is
                // reset to -1. This lets the next showChangedQuantity redraw even a quantity it
                // showed before.
                for (ItemPopulater p : itemPopulaters.values()) {
                    p.setChangedVisible(false);
                    p.shownQuantity = -1;
                }
            }
        }
        mGroupWarning.setVisibility(hasChanges ? VISIBLE : GONE);
    }

    /**
     * Colors the status by state and keeps the cancel button's visibility in line with whether
     * cancellation is allowed.
     */
    private void updateStatus(ShopOrder order) {
        mTVStatus.setText(order.getStatusString());
        switch (order.getStatus()) {
            // The ready-for-pickup and ready-for-delivery states, including the partial and
            // with-changes variants, get green text and a green top strip; every other status gets
            // the regular color and no strip.
            case READY_FOR_PICKUP:
            case READY_FOR_PICKUP_PARTIALLY:
            case READY_FOR_PICKUP_WITH_CHANGES:
            case HD_READY_FOR_DELIVERY:
            case HD_READY_FOR_DELIVERY_WITH_CHANGES: {
                mTVStatus.setTextColor(mColorGreen);
                setTopStripColor(mColorGreen);
                break;
            }
            default: {
                mTVStatus.setTextColor(mColorRegular);
                removeTopStrip();
                break;
            }
        }
        mBtnCancelOrder.setVisibility(order.isCustomerCancelOrderAllowed() ? VISIBLE : GONE);
    }

    @Override
    protected void onBindData(ShopOrder order) {
        super.onBindData(order);
        Context context = getContext();
        // Without a context the method returns after the base bind, leaving order and all views as
        // previously bound.
        if (context == null) {
            return;
        }

        Logger2.d("Binding order status: %s, map: %b card: %d", order.getStatus(), order.shouldShowMap(), System.identityHashCode(this));
        this.order = order;

        updateStatus(order);

        // Order prices use the cart's current currency, while the item rows format their prices in
        // DKK.
        Currency currency = ShopCart.getInstance().getCurrency();
        ShopCustomer customer = order.getCustomer();
        ShopOrder.SubOrder subOrder = order.getDefaultSubOrder();
        boolean showQR = order.shouldShowQR();
        // Without a default sub order, the delivery or pickup details, QR, items, totals and
        // subtotal lines keep their previous content; only the customer details below are
        // refreshed.
        if (subOrder != null) {
            ShopPickup pickup = subOrder.getPickup();
            // A pickup order shows its location, its time and, if shouldShowQR, a fresh QR bitmap.
            // Otherwise the home delivery and billing details are shown and the QR image is
            // cleared.
            if (pickup != null) {
                mGroupDelivery.setVisibility(GONE);
                mGroupDeliveryExpanded.setVisibility(GONE);
                mGroupPickup.setVisibility(VISIBLE);

                mTVPickupLocation.setText(pickup.getPickupLocation().getName());
                mTVPickupTime.setText(pickup.getPickupTimeFormatted());

                // When showQR is false the old bitmap is not cleared here, but the QR group is
                // hidden further down.
                if (showQR) {
                    mIVQR.setImageBitmap(QrCodeGenerator.createQrBitmap(order.getQRCodeString(), mQRSize));
                }
            } else {
                mGroupDelivery.setVisibility(VISIBLE);
                mGroupDeliveryExpanded.setVisibility(VISIBLE);
                mGroupPickup.setVisibility(GONE);

                ShopAddress shippingAddress = order.getShippingAddress();
                if (shippingAddress != null) {
                    mTVShippingAddress.setText(shippingAddress.toCompactString());
                } else {
                    // Empty text stops a reused card from keeping the address of a previously
                    // bound order.
                    mTVShippingAddress.setText("");
                }

                Date deliveryDate = order.getHomeDeliveryDate();
                if (deliveryDate != null) {
                    mTVDeliveryDate.setText(FormatUtils.formatMediumDate(new DateTime(deliveryDate)));
                } else {
                    mTVDeliveryDate.setText("");
                }

                ShopAddress billingAddress = order.getBillingAddress();
                if (billingAddress != null) {
                    mTVCustomerBillingAddress.setText(billingAddress.toCompactString());
                } else {
                    mTVCustomerBillingAddress.setText("");
                }

                mIVQR.setImageBitmap(null);
            }
            mGroupQR.setVisibility(showQR ? VISIBLE : GONE);

            // Rows are rebuilt on every bind, so the map is cleared together with the container.
            // This keeps both in step before updateWarning reads the map.
            itemPopulaters.clear();
            mContainerItems.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            for (ShopItem item : subOrder.getItems()) {
                ItemPopulater populater = new ItemPopulater(inflater, item);
                // The container holds only the item rows, so each row is appended in order.
                mContainerItems.addView(populater.view);
                itemPopulaters.put(item.getVariantId(), populater);
            }
            // Runs only after every row is in itemPopulaters, because it walks that map.
            updateWarning(order);

            Typeface regular = TypefaceCache.getRegular(context);
            Typeface bold = TypefaceCache.getBold(context);
            // The subtotal comes from the sub order, while the total is the whole order after
            // discounts.
            mTVSubtotal.setText(FormatUtils.formatPrice(regular, bold, subOrder.getSubtotal(currency), currency));
            CharSequence total = FormatUtils.formatPrice(regular, bold, order.getTotalAfterDiscounts(currency), currency);
            mTVTotal.setText(total);

            mContainerSubtotalLines.removeAllViews();

            Translations translations = Translations.getInstance();
            List<Pair<String, String>> orderLines = new ArrayList<>();
            int discounts = order.getDiscounts();
            // Zero or negative discounts add no line. A discount of 50 is shown as the formatted
            // amount of -50.
            if (discounts > 0) {
                String title = translations.translateResource(R.string.shop_order_card_subtotal_discounts_key, R.string.shop_order_card_subtotal_discounts);
                String discountsString = FormatUtils.formatCurrencyAmount(-discounts, currency);
                orderLines.add(new Pair<>(title, discountsString));
            }
            // The delivery line depends only on a shipping address being present, not on whether
            // the sub order is a pickup.
            if (order.getShippingAddress() != null) {
                String deliveryLabel = translations.translateResource(R.string.shop_order_card_subtotal_delivery_key, R.string.shop_order_card_subtotal_delivery);
                String deliveryString = FormatUtils.formatCurrencyAmount(order.getDeliveryCost(currency), currency);
                orderLines.add(new Pair<>(deliveryLabel, deliveryString));
            }
            // Points are shown only for customers with a user account id. Point payments of 200
            // and 300 give 500, which replaces [points] in the translated text.
            if (customer != null && customer.getUserAccountId() != null) {
                List<CPHPayTransaction.Payment> pointPayments = order.getPointPayments();
                int points = 0;
                if (pointPayments != null) {
                    for (CPHPayTransaction.Payment pointPayment : pointPayments) {
                        points += pointPayment.getPoints();
                    }
                }
                if (points > 0) {
                    String burnLabel = translations.translateResource(R.string.shop_order_card_subtotal_burn_key, R.string.shop_order_card_subtotal_burn);
                    String burnString = translations.translateResource(R.string.shop_order_card_points_key, R.string.shop_order_card_points).replace("[points]", FormatUtils.formatNumber(points));
                    orderLines.add(new Pair<>(burnLabel, burnString));
                }
            }
            // Rows are appended in the order discount, delivery, points, each only if its
            // condition above held.
            for (Pair<String, String> orderLine : orderLines) {
                OrderLinePopulater populater = new OrderLinePopulater(inflater, orderLine);
                mContainerSubtotalLines.addView(populater.view);
            }
        }

        // A null customer leaves the name, email and phone views as previously bound.
        if (customer != null) {
            mTVCustomerName.setText(String.format("%s %s", customer.getFirstName(), customer.getLastName()));
            mTVCustomerEmail.setText(customer.getEmailAddress());

            String phone = customer.getPhone();
            // The phone group is hidden for null or short values; for example, "+45" has three
            // characters and is hidden.
            if (phone != null && phone.length() > 4) {
                mGroupCustomerPhone.setVisibility(VISIBLE);
                mTVCustomerPhone.setText(phone);
            } else {
                mGroupCustomerPhone.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onUpdateData(ShopOrder oldData, ShopOrder newData, List<Object> payloads) {
        // Incremental path: it stores the new order, recolors the status only when the status
        // changed, and reruns updateWarning against the existing item rows. Items, prices and
        // addresses are not redrawn here.
        order = newData;
        if (oldData.getStatus() != newData.getStatus()) {
            updateStatus(newData);
        }
        updateWarning(newData);
    }

    @Override
    public void bind(HomeCard card) {
        // An unknown order leaves the card unbound rather than failing.
        ShopOrder order = findOrder(card);
        if (order != null) {
            bindData(order);
        }
    }

    @Override
    protected View getExpandView() {
        return mExpandView;
    }

    @Override
    protected int getLayout() {
        return R.layout.card_shop_order;
    }

    @Override
    protected boolean shouldAddPadding() {
        return false;
    }

    @Override
    public CPHAnalytics.Screen getQRCodeExpandScreen() {
        return null;
    }

    @Override
    public QrCodeProvider.QrCodeData getQrCodeData() {
        // Reads mData, the data held by the base card. The order id travels under the
        // R.id.qr_shop_order_id key together with the QR string and the layout_qr_shop_order
        // layout.
        SerializableSparseArray<String> additionalData = new SerializableSparseArray<>();
        additionalData.put(R.id.qr_shop_order_id, mData.getId());
        return new QrCodeProvider.QrCodeData(mData.getQRCodeString(), R.layout.layout_qr_shop_order, additionalData);
    }

    @Override
    public View getQrCodeView() {
        return mIVQR;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clicks reach the handlers only after the card is attached, and each subscription is
        // collected in mDisposables.
        mDisposables.add(RxView.clicks(mBtnTrackTrace).subscribe(this::onTrackTraceClicked));
        mDisposables.add(RxView.clicks(mBtnCancelOrder).subscribe(this::onCancelClicked));
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);
        // Hands the chevron and the show-more button to the base card, which expands mExpandView.
        setChevron(mChevron);
        setShowMoreButton(mBtnShowMore);
    }

    @Override
    public boolean canUpdateWithPayloads(HomeCard card, List<Object> payloads) {
        // Always returns true and ignores the payloads. When the order is found it is applied in
        // place through updateData; otherwise nothing changes.
        ShopOrder orderToUpdate = findOrder(card);
        if (orderToUpdate != null) {
            updateData(orderToUpdate, null);
        }
        return true;
    }

    public void setFragmentListener(BaseFragment.FragmentListener listener) {
        fragmentListener = listener;
    }

    @Override
    public void setHomeListener(HomeFragment.HomeView homeView) {
        // The home view doubles as the fragment listener, which enables the cancel confirmation
        // alert.
        setFragmentListener(homeView);
    }

    /**
     * One item row. bindContent draws the ordered quantity, brand, title and price, and
     * showChangedQuantity adds a second line whenever the fulfilled quantity differs from the
     * ordered one.
     */
    static class ItemPopulater extends BasePopulater<ShopItem> {

        @BindView(R.id.shop_order_item_title)
        TextView mTVTitle;

        @BindView(R.id.shop_order_item_price)
        TextView mTVPrice;

        @BindView(R.id.shop_order_item_changed_title)
        TextView mTVChangedTitle;

        @BindView(R.id.shop_order_item_changed_price)
        TextView mTVChangedPrice;

        @BindView(R.id.shop_order_item_changed_group)
        Group mGroupChanged;

        @BindView(R.id.shop_order_item_text)
        TextView mTVText;

        /**
         * -1 means no changed quantity has been drawn yet, so the first call always draws.
         */
        private int shownQuantity = -1;

        ItemPopulater(LayoutInflater inflater, ShopItem item) {
            super(inflater, R.layout.cell_shop_order_item, item);
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected void bindContent(Context context, ShopItem item) {
            ShopProduct.Variant variant = item.getVariant();

            // For example, 2 of brand X reads "2x X".
            mTVTitle.setText(String.format("%dx %s", item.getQuantity(), item.getBrand()));
            // The price covers the whole ordered quantity rather than a single unit.
            mTVPrice.setText(variant.getPriceFormatted(TypefaceCache.getRegular(context), TypefaceCache.getBold(context), Currency.DKK, item.getQuantity()));
            mTVText.setText(item.getTitle());

            // Each row is created fresh in onBindData with shownQuantity at -1, so hiding the
            // changed line here needs no reset.
            setChangedVisible(false);
        }

        void setChangedVisible(boolean visible) {
            mGroupChanged.setVisibility(visible ? VISIBLE : GONE);
        }

        @SuppressLint("DefaultLocale")
        void showChangedQuantity(int quantity) {
            // Skips the redraw when the quantity is already shown. setChangedVisible alone does
            // not reset shownQuantity, so whoever hides the line also resets shownQuantity.
            if (quantity != shownQuantity) {
                Context context = getContext();
                ShopItem item = getData();
                ShopProduct.Variant variant = item.getVariant();
                int originalQuantity = item.getQuantity();
                // For example, ordered 3 and fulfilled 2 shows "2x brand" with the price for 2.
                // Fulfilled 3 hides the line but still records 3 as shown.
                if (quantity != originalQuantity) {
                    mTVChangedTitle.setText(String.format("%dx %s", quantity, item.getBrand()));
                    mTVChangedPrice.setText(variant.getPriceFormatted(TypefaceCache.getRegular(context), TypefaceCache.getBold(context), Currency.DKK, quantity));
                    setChangedVisible(true);
                } else {
                    setChangedVisible(false);
                }
                shownQuantity = quantity;
            }
        }
    }

    /**
     * Shows one label/value pair from onBindData's subtotal lines as a cell_shop_order_line row.
     */
    class OrderLinePopulater extends BasePopulater<Pair<String, String>> {

        @BindView(R.id.shop_order_line_title)
        TextView mTVTitle;

        @BindView(R.id.shop_order_line_value)
        TextView mTVValue;

        OrderLinePopulater(LayoutInflater inflater, Pair<String, String> orderLine) {
            super(inflater, R.layout.cell_shop_order_line, orderLine);
        }

        @Override
        protected void bindContent(Context context, Pair<String, String> orderLine) {
            mTVTitle.setText(orderLine.first);
            mTVValue.setText(orderLine.second);
        }
    }
}
