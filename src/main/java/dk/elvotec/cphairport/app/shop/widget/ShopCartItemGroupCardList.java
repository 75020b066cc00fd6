/*
 * Shows one cart item group as a card: bindGroup builds one row populater per item, keyed by
 * variant id, adds a footer with the merchant subtotal, and after layout lines the footer up with
 * the first row's title. While attached, the list listens to ShopCart quantity changes to rebind,
 * fade out or add rows and recompute the total, and it forwards item clicks to a CardListListener.
 * A restriction paints the rows whose variant ids it lists in a warning colour. Rows exist only
 * after bindGroup has run.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import melderel.Melderel;
import melderel.ViewSizeAnimator;
import melderel.ViewUtils;

import populater.CellPopulater;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.CardItemList;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.shop.ShopItem;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.TypefaceCache;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.disposables.CompositeDisposable;

public class ShopCartItemGroupCardList extends CardItemList<ShopItem>
        implements ShopCart.ItemListener {

    /**
     * Null until bindGroup; entries are removed when a row's fade-out ends.
     */
    private Map<String, CartItemPopulater> populaters;
    private CartTotalPopulator totalPopulator;

    private ShopCartItemGroupCardList.CardListListener listener;

    private int normalTextColor;
    private int restrictedTextColor;

    /**
     * Null means that no row is restricted.
     */
    private Set<String> restrictedVariantIds;

    /**
     * Recreated on attach when absent or disposed, because a disposed CompositeDisposable would
     * dispose any subscription added to it.
     */
    private CompositeDisposable disposables;
    private ShopCart.ItemGroup group;

    public ShopCartItemGroupCardList(Context context) {
        super(context);
        normalTextColor = ContextCompat.getColor(context, R.color.cph_text_primary);
        restrictedTextColor = ContextCompat.getColor(context, R.color.achtung_rot);
    }

    /**
     * An item whose variant id is already in the map replaces the earlier populater there.
     */
    private void addItemPopulater(ShopItem item) {
        CartItemPopulater populater = new CartItemPopulater(item);
        populater.setRestricted(isRestricted(item));
        populaters.put(item.getVariantId(), populater);
    }

    private boolean isRestricted(ShopItem item) {
        return restrictedVariantIds != null && restrictedVariantIds.contains(item.getVariantId());
    }

    private void dispatchItemClick(ShopItem item) {
        if (listener != null) listener.onItemClicked(item);
    }

    /**
     * Sets the footer's left margin to the left edge of the first row's title; with no items it
     * changes nothing.
     */
    private void alignFooter(List<ShopItem> itemList) {
        if (populaters != null && itemList.size() > 0) {
            int left = populaters.get((itemList.get(0)).getVariantId()).mTVTitle.getLeft();
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) totalPopulator.view.getLayoutParams();
            params.leftMargin = left;
            totalPopulator.view.setLayoutParams(params);
        }
    }

    private void updateTotal() {
        if (group != null && totalPopulator != null) {
            // The subtotal is taken in the cart's current currency and passed on as an int amount.
            int total = group.getMerchantSubTotal(ShopCart.getInstance().getCurrency());
            totalPopulator.setTotal(total);
        }
    }

    /// PUBLIC METHODS ///

    public void bindGroup(ShopCart.ItemGroup group) {
        // A fresh map on each call, so binding again drops the previous group's populaters from
        // it.
        populaters = new HashMap<>();

        this.group = group;

        setTitle(group.getName());

        List<ShopItem> items = group.getItems(false);

        for (int k = 0; k < items.size(); k++) addItemPopulater(items.get(k));

        totalPopulator = new CartTotalPopulator();
        setFooterView(totalPopulator.view);
        updateTotal();

        // The title position is only known once the items are laid out
        ViewUtils.runAfterLayout(this, () -> alignFooter(items));
    }

    /// LIFE CYCLE ///

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        ShopCart.getInstance().registerItemListener(this);

        if (disposables == null || disposables.isDisposed()) disposables = new CompositeDisposable();

        disposables.add(clicksOf(ShopItem.class).subscribe(item -> dispatchItemClick(item)));
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes both attach steps, so a detached list neither reacts to cart events nor forwards
        // clicks.
        ShopCart.getInstance().unregisterItemListener(this);
        disposables.dispose();
        super.onDetachedFromWindow();
    }

    /// CART ITEM LISTENER ///

    @Override
    public void onShopCartItemQuantityChanged(ShopCart.ItemGroup group, final ShopItem item) {
        // Events before bindGroup change no rows. The group argument only decides whether a new
        // row is added; existing rows are found by variant id.
        if (populaters != null) {
            final CartItemPopulater populater = populaters.get(item.getVariantId());

            if (populater != null) {
                // A quantity of 0 removes the row: its height animates to 0 while alpha falls with
                // progress, so halfway through the row is at alpha 0.5.
                if (item.getQuantity() > 0) {
                    populater.bindItem(item);
                } else {
                    ViewSizeAnimator.forView(populater.view)
                            .setTargetHeight(0)
                            .setUpdateListener(
                                    new ViewSizeAnimator.UpdateListener() {
                                        @Override
                                        public void onUpdate(
                                                ViewSizeAnimator animator,
                                                View view,
                                                float progress,
                                                int currHeight,
                                                int targetHeight) {
                                            view.setAlpha(1f - progress);
                                        }
                                    })
                            .setEndListener(
                                    new ViewSizeAnimator.EndListener() {
                                        @Override
                                        public void onEnd(View view) {
                                            // Map entry and view are removed only when the
                                            // animation ends, so events for this variant during
                                            // the fade still find the populater.
                                            populaters.remove(item.getVariantId());
                                            removeChildView(populater.view);

                                            // Emptiness is reported once the last row has finished
                                            // fading, with this list's bound group rather than the
                                            // event's.
                                            if (populaters.isEmpty() && listener != null)
                                                listener.onCartEmptied(
                                                        ShopCartItemGroupCardList.this,
                                                        ShopCartItemGroupCardList.this.group);
                                        }
                                    });
                }
            } else if (this.group.equals(group) && item.getQuantity() > 0 && !item.isDeletedLocal()) {
                addItemPopulater(item);
            }
        }
        // The total is refreshed on every event, including those that change no row.
        updateTotal();
    }

    @Override
    public void onUserAddedProduct(ShopProduct.Variant variant) {
        // Nothing to do
    }

    /// ACCESSORS ///

    public void setActiveRestriction(ShopCart.Restriction restriction) {
        // The ids are copied into a new set, so the colouring follows the restriction as it was at
        // this call.
        if (restriction != null)
            restrictedVariantIds = new HashSet<>(restriction.getProductVariantIds());
        else restrictedVariantIds = null;

        // Every existing row is recoloured against the new set.
        Iterator<CartItemPopulater> itr = populaters.values().iterator();

        while (itr.hasNext()) {
            CartItemPopulater cip = itr.next();
            cip.setRestricted(isRestricted(cip.getItem()));
        }
    }

    public void setListener(ShopCartItemGroupCardList.CardListListener listener) {
        this.listener = listener;
    }

    /// INNER CLASSES ///

    class CartItemPopulater extends CardItemList.ItemPopulater<ShopItem> {

        @BindView(R.id.shop_cart_item_remove)
        ImageButton mBtnRemove;

        @BindView(R.id.shop_cart_item_title)
        TextView mTVTitle;

        @BindView(R.id.shop_cart_item_price)
        TextView mTVPrice;

        CartItemPopulater(ShopItem item) {
            super(ShopCartItemGroupCardList.this, R.layout.cell_shop_cart_item, item, true);
        }

        @Override
        protected void onBind(Context context, final ShopItem item) {
            mBtnRemove.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row is not changed here; its text or removal follows from the
                            // cart's quantity callback.
                            Melderel.squeeze().startWithViews(mBtnRemove);
                            ShopCart.getInstance().removeProduct(item.getVariant());
                        }
                    });
            bindItem(item);
        }

        /**
         * Title and price always share one colour: the warning colour when restricted, primary
         * text colour otherwise.
         */
        void setRestricted(boolean restricted) {
            int color;

            if (restricted) color = restrictedTextColor;
            else color = normalTextColor;

            mTVTitle.setTextColor(color);
            mTVPrice.setTextColor(color);
        }

        void bindItem(ShopItem item) {
            Context context = getContext();
            // Without a context the row keeps its current text.
            if (context == null) return;

            Typeface regularFace = TypefaceCache.getRegular(context);
            Typeface boldFace = TypefaceCache.getBold(context);
            mTVTitle.setText(item.getTitleFormattedWithQuantity(regularFace, boldFace));
            mTVPrice.setText(
                    item.getPriceFormattedWithQuantity(
                            regularFace, boldFace, ShopCart.getInstance().getCurrency()));
        }
    }

    /**
     * Footer showing the group's subtotal, formatted with regular and bold faces in the cart
     * currency.
     */
    class CartTotalPopulator extends CellPopulater {

        @BindView(R.id.item_price)
        TextView mTVPrice;

        /**
         * Starting at -1 means a first total of 0 still differs and is written.
         */
        private int lastTotal = -1;

        CartTotalPopulator() {
            super(ShopCartItemGroupCardList.this.getLayoutInflater(), R.layout.cell_shop_cart_total);
        }

        void setTotal(int total) {
            if (total != lastTotal) {
                Typeface regular = TypefaceCache.getRegular(getContext());
                Typeface bold = TypefaceCache.getBold(getContext());
                mTVPrice.setText(
                        FormatUtils.formatPrice(
                                regular, bold, total, ShopCart.getInstance().getCurrency()));
            }
        }
    }

    public interface CardListListener {

        /**
         * Called after the last row has finished fading out, with the group bound to this list.
         */
        void onCartEmptied(ShopCartItemGroupCardList source, ShopCart.ItemGroup group);

        /**
         * Called for each item row click while the list is attached.
         */
        void onItemClicked(ShopItem item);
    }
}
