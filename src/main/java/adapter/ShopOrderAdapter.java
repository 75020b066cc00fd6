/*
 * Shows the user's shop orders as a list of cards, optionally followed by a loading row. Orders
 * arrive in pages through addOrders, which appends them and notifies only the inserted range.
 * Updates pushed through onOrdersChanged replace matching orders by id in place. The loading row
 * always sits right after the last order, so getHeaderPosition, getItemCount and getItemViewType
 * all derive from the same orders size and headerVisible flag.
 */
package adapter;

import android.content.Context;
import android.view.ViewGroup;

import app.list.LoadingViewHolder;
import app.list.QrCodeAdapter;
import app.map.MapCardHolder;
import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;
import app.sections.CardViewHolder;

import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.shop.widget.ShopOrderCard;
import dk.elvotec.cphairport.control.shop.ShopOrderManager;
import dk.elvotec.cphairport.model.shop.ShopOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopOrderAdapter extends BaseRecyclerAdapter<BaseViewHolder, BaseRecyclerAdapter.ExtendedListener> implements ShopOrderManager.OrderListener {

    /**
     * Handed to every order card created by ShopOrderViewHolder.
     */
    private final BaseFragment.FragmentListener fragmentListener;

    /**
     * Stays null until the first addOrders call, and onOrdersChanged ignores updates while it is
     * null.
     */
    private List<ShopOrder> orders;

    private boolean headerVisible = false;

    public ShopOrderAdapter(Context context, ExtendedListener listener, BaseFragment.FragmentListener fragmentListener) {
        super(context, listener);
        this.fragmentListener = fragmentListener;
        // Registers a QR code callback and a map card callback with the base adapter, using the
        // fragment's host and the listener's header binder and presenter.
        addCallback(new QrCodeAdapter(fragmentListener.getHost()));
        addCallback(new MapCardHolder(listener.getHeaderBinder(), listener.getPresenter()));
    }

    /**
     * The loading row follows the last order, so with 3 orders it sits at position 3. When hidden
     * the result is -1, which matches no position.
     */
    private int getHeaderPosition() {
        return headerVisible ? (orders != null ? orders.size() : 0) : -1;
    }

    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // 487 builds the loading row and 684 builds an order card; any other type throws.
        switch (viewType) {
            case 487:
                return new LoadingViewHolder(parent);
            case 684:
                return new ShopOrderViewHolder(new ShopOrderCard(parent.getContext()));
            default:
                throw new IllegalArgumentException(String.format("Unknown view type: %d", viewType));
        }
    }

    @Override
    public int getItemCount() {
        int count = orders != null ? orders.size() : 0;
        // The header is counted whenever it is visible, even before orders have been set.
        return headerVisible ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getHeaderPosition())
            return 487;

        return 684;
    }

    /**
     * The first call copies the list. Later calls append, and the notified range starts at the old
     * size: with 2 orders held, adding 3 gives offset 2 and count 3, which places them before the
     * loading row.
     */
    public void addOrders(List<ShopOrder> orders) {
        int offset = 0;
        if (this.orders == null) {
            this.orders = new ArrayList<>(orders);
        } else {
            offset = this.orders.size();
            this.orders.addAll(orders);
        }
        // Skips notifying a zero-length range when nothing is held yet.
        if (!this.orders.isEmpty())
            notifyItemRangeInserted(offset, this.orders.size() - offset);

        if (listener != null) {
            listener.onEnabledChanged(!this.orders.isEmpty());
        }
    }

    @Override
    public void onOrdersChanged(List<ShopOrder> orders) {
        // Updates for orders not already listed are dropped, and if an id repeats in the update,
        // the last one wins.
        if (this.orders != null) {
            Map<String, ShopOrder> orderMap = new HashMap<>(orders.size());
            for (ShopOrder order : orders) {
                orderMap.put(order.getId(), order);
            }
            for (int i = 0; i < this.orders.size(); i++) {
                ShopOrder orderUpdate = orderMap.get(this.orders.get(i).getId());
                if (orderUpdate != null) {
                    this.orders.set(i, orderUpdate);
                    // The payload lets a bound card apply the change without a full rebind.
                    notifyItemChanged(i, "order_update");
                }
            }
        }
    }

    public void setHeaderVisible(boolean visible) {
        if (visible != this.headerVisible) {
            // The flag is set before notifying so the inserted position is the orders size. When
            // hiding, the removal is notified first because the position turns into -1 once the
            // flag is cleared.
            if (visible) {
                this.headerVisible = true;
                notifyItemInserted(getHeaderPosition());
            } else {
                notifyItemRemoved(getHeaderPosition());
                this.headerVisible = false;
            }
        }
    }

    class ShopOrderViewHolder extends CardViewHolder<ShopOrderCard, ShopOrder> {

        ShopOrderViewHolder(ShopOrderCard card) {
            super(card);
            card.setFragmentListener(fragmentListener);
        }

        @Override
        protected ShopOrder getItem(int position) {
            // Indexes orders directly, so it must only be called for an order position and not for
            // the loading row.
            return ShopOrderAdapter.this.orders.get(position);
        }

    }

}
