/*
 * Builds the checkout summary screen from the host's CheckoutState and lets the user continue to
 * payment. initView reads the state, tracks the summary step and fills the layout: a top price,
 * two columns of info items, one card per suborder, an optional totals card and one widget per
 * terms entry. Ticking a terms widget writes into the shared state and revalidates the continue
 * button. Pressing continue either completes directly when no payment is needed or hands off to
 * the state's payment initiator, and a finished checkout ends through the host's reload.
 */
package dk.elvotec.cphairport.app.checkout.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindDimen;
import butterknife.BindView;

import app.checkout.CheckoutFragmentHost;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.common.widget.CardItemList;
import dk.elvotec.cphairport.app.common.widget.ExpandingFloaterButton;
import dk.elvotec.cphairport.app.common.widget.TermsWidget;
import dk.elvotec.cphairport.app.common.widget.font.CustomFontTextView;
import dk.elvotec.cphairport.app.main.activity.Browser;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.model.checkout.CheckoutState;
import dk.elvotec.cphairport.model.checkout.CheckoutSummary;
import dk.elvotec.cphairport.model.checkout.CheckoutSummary.InfoItem;
import dk.elvotec.cphairport.model.checkout.CheckoutSummary.OrderLine;
import dk.elvotec.cphairport.model.checkout.CheckoutSummary.Suborder;
import dk.elvotec.cphairport.model.checkout.CheckoutSummary.Terms;
import dk.elvotec.cphairport.model.checkout.NoPaymentInfo;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.TypefaceCache;

import ui.gesture.DebouncedClickListener;

import java.util.ArrayList;
import java.util.List;

import melderel.Melderel;

import app.payment.PaymentInitiator;

import populater.BasePopulater;

public class CheckoutSummaryFragment extends BaseFragment<CheckoutFragmentHost> {

    @BindView(R.id.checkout_summary_continue_button)
    ExpandingFloaterButton mBtnContinue;
    @BindDimen(R.dimen.floater_bottom_expand_margin)
    int mBottomExpandMargin;
    @BindView(R.id.checkout_summary_content_view)
    ConstraintLayout mContentView;
    @BindView(R.id.checkout_summary_scroll_view)
    ListeningScrollView mScrollView;
    @BindView(R.id.checkout_summary_price_header)
    TextView
            mTVTopPriceHeader;
    @BindView(R.id.checkout_summary_price)
    TextView
            mTVTopPrice;
    @BindView(R.id.checkout_summary_left_container)
    LinearLayout
            mContainerLeft;
    @BindView(R.id.checkout_summary_right_container)
    LinearLayout
            mContainerRight;
    @BindView(R.id.checkout_summary_content_container)
    LinearLayout
            mContainerContent;
    @BindDimen(R.dimen.default_spacing)
    int mDimenDefaultSpacing;
    @BindDimen(R.dimen.default_spacing_half)
    int mDimenDefaultSpacingHalf;

    /**
     * Set by populateSummary before any TotalPopulater is created, because those populaters format
     * their totals with it.
     */
    private Currency currency;
    /**
     * The host's own state object, not a copy here, so terms accepted on this screen are seen by
     * the host and the payment step.
     */
    private CheckoutState<?, ?> checkoutState;

    /**
     * Lays out one row per order line, then a separator, then the suborder total. A suborder with
     * no lines still gets the separator and total row.
     */
    private View createSuborderCard(final Context context, final LayoutInflater inflater, final Suborder suborder) {
        CardItemList card = new CardItemList<>(context);
        card.setTitle(suborder.getTitle());
        card.getTitleView().setTextAppearance(context, R.style.CardTitle_Dark);

        List<OrderLine> orderLines = suborder.getOrderLines();
        if (orderLines.isEmpty() == false) {
            for (OrderLine orderLine : orderLines) {
                View orderLineCell = new OrderLinePopulater(inflater, orderLine).view;
                card.addFullWidthView(orderLineCell);
            }
        }
        card.addSeparator();

        View totalCell = new TotalPopulater(inflater, suborder.getTotal()).view;
        card.addFullWidthView(totalCell);

        return card;
    }

    private void addInfoItem(final Context context, final InfoItem infoItem, final LinearLayout to) {
        TextView titleTextView = new CustomFontTextView(context, null, R.style.TextItemHeader);
        titleTextView.setText(infoItem.getTitle());
        // Only the first view in a container has no top margin. For example, an empty right column
        // gives its first title a margin of 0, and each later title gets half the default spacing.
        // Because the left column already holds the price views when the top price is shown, its
        // first title also gets half spacing then.
        to.addView(titleTextView, createTopMarginParams(to.getChildCount() > 0 ? mDimenDefaultSpacingHalf : 0));

        TextView textTextView = new CustomFontTextView(context, null, R.style.TextItemText_Small_Regular);
        textTextView.setText(infoItem.getText());
        to.addView(textTextView);
    }

    private void finishCheckout() {
        if (listener != null) {
            listener.reload();
        }
    }

    /**
     * Updates the Terms in the shared state and then recomputes whether continue is allowed.
     */
    private void setTermsAccepted(Terms terms, Boolean accepted) {
        terms.setAccepted(accepted);
        updateContinueButton();
    }

    private static void openTermsUrl(Context context, Uri uri) {
        Browser.startUrl(context, uri.toString());
    }

    /**
     * Guards against the content view field being null by the time the posted callback runs.
     */
    private void animateContentIn() {
        if (mContentView != null) {
            Melderel.scaleIn()
                    .setStepDelay(50)
                    .setInterpolator(new DecelerateInterpolator(1.5f))
                    .startWithGroups(mContentView);
        }
    }

    private LinearLayout.LayoutParams createTopMarginParams(int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        return params;
    }

    /**
     * When the button is validated, or absent, payment proceeds. When it is not, the alert of the
     * first unaccepted required terms is shown, if that alert is non-empty.
     */
    @SuppressWarnings("ConstantConditions")
    private void onContinueClicked() {
        Context context = getContext();
        if (context == null) {
            return;
        }

        if (mBtnContinue == null || mBtnContinue.isValidated()) {

            PaymentInitiator paymentInfo = checkoutState.getPaymentInfo();
            // NoPaymentInfo means nothing has to be charged: the loading state is shown,
            // completion runs, and checkout finishes as soon as it succeeds. Errors go to
            // errorHandler.
            if (paymentInfo instanceof NoPaymentInfo) {
                setLoading3(true);

                disposables.add(checkoutState.invokeCompletion(context).subscribe(() -> finishCheckout(), errorHandler));
            } else {
                // The payment initiator needs the host, so without an attached listener, continue
                // does nothing for paid checkouts.
                if (listener != null) {
                    paymentInfo.initiatePayment(checkoutState, context, listener.getHost());
                    checkoutState.trackStepPayment(context);
                }
            }

        } else {
            Terms firstUnacceptedTerms = checkoutState.getFirstUnacceptedRequiredTerms();
            if (firstUnacceptedTerms != null) {
                String alert = firstUnacceptedTerms.getRequiredAlert();
                if (TextUtils.isEmpty(alert) == false) {
                    showErrorMessage(alert);
                }
            }
        }
    }

    /**
     * Inflates a cell_checkout_order_line row and fills it with one order line's title and value.
     */
    class OrderLinePopulater extends BasePopulater<OrderLine> {

        @BindView(R.id.item_title)
        TextView
                mTVTitle;
        @BindView(R.id.item_price)
        TextView
                mTVValue;

        OrderLinePopulater(LayoutInflater inflater, OrderLine orderLine) {
            super(inflater, R.layout.cell_checkout_order_line, orderLine);
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected void populate(Context context, OrderLine orderLine) {
            Typeface regular = TypefaceCache.getRegular(context);
            Typeface bold = TypefaceCache.getBold(context);

            // A quantity above one adds a bold count. For example, 3 and "Coffee" become
            // "<b>3x</b> Coffee" before boldTags applies the typefaces, while a quantity of 1
            // shows just the title.
            if (orderLine.getQuantity() > 1) {
                mTVTitle.setText(FormatUtils.boldTags(String.format("<b>%dx</b> %s", orderLine.getQuantity(), orderLine.getTitle()), regular, bold));
            } else {
                mTVTitle.setText(orderLine.getTitle());
            }
            mTVValue.setText(orderLine.getValue(context));
        }
    }

    /**
     * Inflates a cell_checkout_total row showing an amount in the fragment's current currency.
     */
    class TotalPopulater extends BasePopulater<Integer> {

        @BindView(R.id.item_price)
        TextView mTVPrice;

        TotalPopulater(LayoutInflater inflater, Integer total) {
            super(inflater, R.layout.cell_checkout_total, total);
        }

        @Override
        protected void populate(Context context, Integer total) {
            mTVPrice.setText(FormatUtils.formatPrice(TypefaceCache.getRegular(context), TypefaceCache.getBold(context), total, currency));
        }
    }

    /**
     * Builds the whole summary once: column items are added directly, while cards and terms are
     * collected first and then appended in order with equal spacing. It expects the views to be
     * bound and not populated yet.
     */
    private void populateSummary(Context context, CheckoutState<?, ?> checkoutState) {
        // all children to add to the content container
        final List<View> childrenToAdd = new ArrayList<>();

        // find our summary data!
        final CheckoutSummary checkoutSummary = checkoutState.getCheckoutSummary();
        // A state without a summary cannot be shown, so this fails fast instead of rendering an
        // empty screen.
        if (checkoutSummary == null) {
            throw new NullPointerException("Checkout summary not found");
        }

        final LayoutInflater inflater = LayoutInflater.from(context);

        final Typeface normal = TypefaceCache.getRegular(context);
        final Typeface bold = TypefaceCache.getBold(context);

        final int totalAmount = checkoutSummary.getTotalAmount();
        this.currency = checkoutSummary.getCurrency();

        // set the top price text
        if (checkoutSummary.isShowTopPrice()) {
            mTVTopPrice.setText(FormatUtils.formatPrice(normal, bold, totalAmount, currency));
        } else {
            // A hidden top price removes both views and nulls their fields, so nothing later can
            // write to views that have been removed.
            mContainerLeft.removeView(mTVTopPriceHeader);
            mContainerLeft.removeView(mTVTopPrice);
            mTVTopPriceHeader = null;
            mTVTopPrice = null;
        }

        // add items to the left container
        final List<InfoItem> itemsLeft = checkoutSummary.getInfoItemsLeftColumn();
        if (itemsLeft.isEmpty() == false) {
            for (InfoItem infoItem : itemsLeft) {
                addInfoItem(context, infoItem, mContainerLeft);
            }
        }

        // add items to the right container
        final List<InfoItem> itemsRight = checkoutSummary.getInfoItemsRightColumn();
        if (itemsRight.isEmpty() == false) {
            for (InfoItem infoItem : itemsRight) {
                addInfoItem(context, infoItem, mContainerRight);
            }
        } else {
            // Only the right column collapses when it is empty; the left column stays visible even
            // with no items.
            mContainerRight.setVisibility(View.GONE);
        }

        // each suborder gets its own card
        final List<Suborder> suborders = checkoutSummary.getSuborders();
        if (suborders.isEmpty() == false) {
            for (Suborder suborder : suborders) {
                childrenToAdd.add(createSuborderCard(context, inflater, suborder));
            }
        }

        // the totals summary card
        List<OrderLine> totalLines = new ArrayList<>(checkoutSummary.getTotalLines());
        // The totals card appears when there are total lines or several suborders. For example,
        // one suborder with no total lines shows no totals card, because its own card already
        // shows its total, while two suborders add a card with the grand total between separators.
        if (totalLines.isEmpty() == false || suborders.size() > 1) {
            CardItemList card = new CardItemList<>(context);

            for (OrderLine orderLine : totalLines) {
                View orderLineCell = new OrderLinePopulater(inflater, orderLine).view;
                card.addFullWidthView(orderLineCell);
            }
            card.addSeparator();
            View totalCell = new TotalPopulater(inflater, totalAmount).view;
            card.addFullWidthView(totalCell);
            card.addSeparator();

            childrenToAdd.add(card);
        }

        // add all the terms as cards
        final List<Terms> terms = checkoutSummary.getTerms();
        if (terms.isEmpty() == false) {
            for (final Terms term : terms) {
                TermsWidget termsWidget = new TermsWidget(context);

                termsWidget.setTitle(term.getTitle());
                termsWidget.setText(term.getText());
                termsWidget.setUrl(term.getUrl());
                termsWidget.setRequired(term.isRequired());
                termsWidget.setChecked(term.isAccepted());

                // The subscriptions are kept in the fragment's disposables, so they end together
                // with the view, and each one captures its own term.
                disposables.add(termsWidget.observeChecked().subscribe(value -> setTermsAccepted(term, value)));
                disposables.add(termsWidget.observeUri().subscribe(uri -> openTermsUrl(context, uri)));

                childrenToAdd.add(termsWidget);
            }
        }

        // add all children with margin between
        for (View view : childrenToAdd) {
            // Every card and terms widget fills the width and sits one default spacing below the
            // previous child.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = mDimenDefaultSpacing;
            mContainerContent.addView(view, layoutParams);
        }

        // animate in once the content view has been laid out
        mContentView.post(() -> animateContentIn());
    }

    /**
     * The button is marked validated exactly when all required terms are accepted, which decides
     * which branch onContinueClicked takes.
     */
    private void updateContinueButton() {
        if (mBtnContinue != null) {
            mBtnContinue.setValidated(checkoutState.isRequiredTermsAccepted());
        }
    }

    @Override
    protected void initView(View view, Context context, Bundle arguments, Bundle savedInstanceState) {
        mBtnContinue.attachToScrollView(mScrollView, mBottomExpandMargin);
        // Rapid repeated taps are debounced, so payment is not started more than once.
        mBtnContinue.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                onContinueClicked();
            }
        });

        // Without an attached host nothing is populated; with a host, a null state is treated as a
        // fatal error.
        if (listener != null) {
            this.checkoutState = listener.getCheckoutState();
            if (this.checkoutState == null) {
                throw new NullPointerException("Checkout state was null!");
            }

            this.checkoutState.trackStepSummary(context);

            populateSummary(context, checkoutState);
        }

        updateContinueButton();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_checkout_summary;
    }

    @Nullable
    @Override
    public CPHAnalytics.Screen getScreen() {
        // Returns null while no state has been read, so no summary screen is reported.
        return checkoutState != null ? checkoutState.getAnalyticsInfo().getSummaryScreen() : null;
    }
}
