/*
 * Shows shop orders in a RecyclerView, loading them from ShopOrderManager one page at a time.
 * initView wires up the list and requests page 0. The scroll listener requests the next page once
 * the last item is visible. The page callback appends the orders and advances the page counter.
 * The fields page, loading and hasMore are shared by loadPage, its callback and the scroll
 * listener, so the listener never starts a second request while one is pending. The adapter is
 * registered with ShopOrderManager in initView and removed again in onDestroyView.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.LifecycleDelegate;
import dk.elvotec.cphairport.control.shop.ShopOrderManager;
import dk.elvotec.cphairport.model.shop.ShopOrder;

import java.util.List;

import adapter.ShopOrderAdapter;

import melderel.Melderel;
import melderel.ViewUtils;

import app.idp.IdpBackend;
import app.sections.BaseRecyclerAdapter;

import decoration.CardSpacingDecoration;

import logging.Logger2;

public class ShopOrdersFragment extends BaseFragment<ShopOrdersFragment.Host> implements
        BaseRecyclerAdapter.ExtendedListener {

    @BindView(R.id.shop_orders_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.shop_orders_no_orders)
    TextView mTVNoOrders;
    @BindView(R.id.shop_orders_no_orders_advantage)
    TextView mTVNoOrdersAdvantage;
    @BindView(R.id.shop_orders_no_orders_advantage_button)
    Button mBtnAdvantage;

    @BindDimen(R.dimen.card_list_spacing)
    int mCardListSpacing;

    private LinearLayoutManager layoutManager;
    private ShopOrderAdapter adapter;
    /**
     * Index of the next page to request. It advances only after a page arrives, so a failed
     * request is retried with the same index on the next qualifying scroll.
     */
    private int page = 0;
    /**
     * True from the start of loadPage until its callback reports success or failure.
     */
    private boolean loading;
    /**
     * Starts false, so scrolling loads nothing until a page arrives reporting that more orders
     * exist.
     */
    private boolean hasMore;

    private void onAdvantageClicked(View view) {
        // Asks the host to switch to tab 3 with activate set; without a host the click does
        // nothing.
        if (listener != null) {
            listener.showTab(3, true);
        }
    }

    private void loadPage() {
        // Returns early until initView has created the adapter.
        if (adapter == null) return;

        Logger2.d("Loading page %d...", page);
        loading = true;

        // Pages after the first show the adapter's header while loading; onPage hides it again.
        if (page > 0) adapter.setHeaderVisible(true);

        ShopOrderManager.getInstance().loadPage(page, new ShopOrderManager.OrdersPageCallback() {

            @Override
            public void onPage(List<ShopOrder> orders, boolean hasMoreOrders) {
                if (adapter == null) return;

                // For example, once page 0 arrives, page becomes 1 and the next scroll request
                // asks for page 1.
                ++page;
                loading = false;
                hasMore = hasMoreOrders;

                adapter.setHeaderVisible(false);
                adapter.addOrders(orders);
            }

            @Override
            public void onFailure() {
                // Only the flag is cleared; page and hasMore keep their values, so the same page
                // is requested again later.
                loading = false;
            }
        });
    }

    @Override
    public LifecycleDelegate.LifecycleDelegateListener getHeaderBinder() {
        return this;
    }

    @Override
    protected void initView(View v, Context ctx, Bundle state, Bundle args) {
        setLoading3(true);

        mBtnAdvantage.setOnClickListener(v_ -> onAdvantageClicked(v_));

        layoutManager = new LinearLayoutManager(ctx);

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new CardSpacingDecoration(mCardListSpacing));
        // The adapter must exist before loadPage below, which returns early while it is null.
        mRecyclerView.setAdapter(adapter = new ShopOrderAdapter(ctx, this, listener));
        mRecyclerView.addOnScrollListener(scrollListener);

        ViewUtils.hide(
            mTVNoOrders,
            mTVNoOrdersAdvantage,
            mBtnAdvantage
        );

        loadPage();

        // Registered once the first load is requested; onDestroyView removes it so the manager no
        // longer holds an adapter whose view is gone.
        ShopOrderManager.getInstance()
                        .addListener(adapter);

        if (listener != null) listener.setupRecycler(mRecyclerView);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shop_orders;
    }

    @Override
    public void onDestroyView() {
        // Hands the list back to the host before the base class tears the view down.
        if (listener != null) listener.attachRecycler(mRecyclerView);

        ShopOrderManager.getInstance()
                        .removeListener(adapter);

        super.onDestroyView();
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
        // Only the disabled state animates the empty-state views. Logged-out users also get the
        // advantage text and button. Both paths then call hideLoadingIfNeeded.
        if (!enabled) {
            Melderel melderel = Melderel.scaleIn();

            if (IdpBackend.getInstance()
                          .isLoggedIn()) {
                melderel.startWithViews(mTVNoOrders);
            } else {
                melderel.startWithViews(mTVNoOrders, mTVNoOrdersAdvantage, mBtnAdvantage);
            }
        }

        hideLoadingIfNeeded();
    }

    /**
     * For example, with 20 items in the adapter a page loads once position 19 is visible.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // A new page loads only while more exist and none is in flight. It is also deferred
            // until the last visible position is no less than the item count - 1.
            if (layoutManager == null
             || adapter == null
             || !hasMore
             || loading
             || layoutManager.findLastVisibleItemPosition() < adapter.getItemCount() - 1) {
                return;
            }

            loadPage();
        }
    };

    /**
     * Implemented by the hosting screen; onAdvantageClicked uses showTab.
     */
    public interface Host extends BaseFragment.FragmentListener {

        void showTab(int tab, boolean activate);
    }
}
