/*
 * Lists shop products as cards with an optional trailing loading row. Products are appended page
 * by page or replaced through a diff keyed on the product id. The adapter serves as every card's
 * listener, turning a show-more tap into a details request and a card click into an add request.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;

import app.list.LoadingViewHolder;
import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;
import app.sections.CardViewHolder;

import dk.elvotec.cphairport.app.shop.widget.ShopProductCard;
import dk.elvotec.cphairport.model.shop.ShopProduct;

import java.util.ArrayList;
import java.util.List;

public class ShopProductAdapter extends BaseRecyclerAdapter<BaseViewHolder, ShopProductListener> implements ShopProductCard.ProductCardListener {

    /**
     * Starts as an empty list rather than null, so appendProducts can add to it at once.
     */
    private List<ShopProduct> products = new ArrayList<>(0);
    private boolean hasHeader;

    /**
     * Hashes the product id, so the diff can match products that share an id.
     */
    private HashCodeProvider<ShopProduct> idHashFunction = ShopProductAdapter::hashProductId;

    public ShopProductAdapter(Context context, ShopProductListener listener) {
        super(context, listener);
    }

    /**
     * Returns null for the loading row position or any out-of-range position instead of throwing.
     */
    private ShopProduct getProductAt(int position) {
        if (products == null || position < 0 || position >= products.size()) {
            return null;
        }

        return products.get(position);
    }

    /**
     * The loading row follows the last product; the value is -1 when hidden, which no position
     * matches.
     */
    private int getHeaderPosition() {
        return hasHeader ? (products != null ? products.size() : 0) : -1;
    }

    private static int hashProductId(ShopProduct element) {
        return element.getId().hashCode();
    }

    @Override
    public void onProductShowMore(ShopProductCard card, ShopProduct product) {
        if (listener != null) {
            listener.onProductDetails(product);
        }
    }

    @Override
    public void onProductClick(ShopProductCard card, ShopProduct product) {
        if (listener != null) {
            listener.onProductAdd(product);
        }
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // 156 builds the loading row and 345 builds a product card with this adapter as its
        // listener; any other type throws.
        switch (viewType) {
            case 156:
                return new LoadingViewHolder(parent);
            case 345:
                return new ShopProductViewHolder(new ShopProductCard(parent.getContext(), this));
            default:
                throw new IllegalArgumentException(String.format("Unknown view type: %d", viewType));
        }
    }

    /**
     * With 4 products held and 2 appended, it notifies an insertion at 4 with count 2, ahead of
     * the loading row.
     */
    public void appendProducts(List<ShopProduct> products) {
        final int oldSize = this.products.size();
        this.products.addAll(products);
        final int newSize = products.size();
        notifyItemRangeInserted(oldSize, newSize);
    }

    /**
     * The enabled state is read from this adapter's list after the diff call.
     */
    public void replaceProducts(List<ShopProduct> products) {
        applyDiff(this.products, products, 0, false, null, idHashFunction);

        if (listener != null) {
            listener.onEnabledChanged(!this.products.isEmpty());
        }
    }

    @Override
    public int getItemCount() {
        int count = products != null ? products.size() : 0;
        return hasHeader ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getHeaderPosition())
            return 156;

        return 345;
    }

    public void setHeaderVisible(boolean visible) {
        if (visible != hasHeader) {
            if (visible) {
                hasHeader = true;
                notifyItemInserted(getHeaderPosition());
            } else {
                // The position is captured before the flag is cleared, because getHeaderPosition
                // returns -1 afterwards.
                final int position = getHeaderPosition();
                hasHeader = false;
                notifyItemRemoved(position);
            }
        }
    }

    class ShopProductViewHolder extends CardViewHolder<ShopProductCard, ShopProduct> {

        ShopProductViewHolder(ShopProductCard card) {
            super(card);
        }

        @Override
        protected ShopProduct getItem(int position) {
            return getProductAt(position);
        }

    }

}
