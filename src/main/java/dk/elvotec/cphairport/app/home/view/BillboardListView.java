/*
 * Horizontal carousel of billboards for the home screen that snaps one card at a time. On creation
 * it sets up its layout, installs BillboardAdapter and loads billboards; the load callback passes
 * them to the adapter and posts a campaign impression. While attached to a window it listens for
 * application refresh events and reloads on the reload signal.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;

import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.model.main.Billboard;

import logging.Logger2;

import app.recyclerview.SpacingItemDecoration;

import io.reactivex.disposables.Disposable;

import state.ApplicationState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillboardListView extends RecyclerView
        implements BaseRecyclerAdapter.Listener,
        HomeCardView {

    /**
     * These values are cached in static fields and shared by every instance, with -1 meaning not
     * yet read; the card width stays unset until a view holder finds a measurable parent.
     */
    private static int paddingPx = -1;
    private static int marginPx = -1;
    private static int cardWidthPx = -1;

    private BillboardAdapter adapter;
    private Disposable subscription;

    public BillboardListView(Context context) {
        super(context);
        this.init(context);
    }

    private void init(Context context) {
        Resources res = getResources();

        if (paddingPx < 0) {
            paddingPx = (int) res.getDimension(R.dimen.card_list_padding);
            marginPx = (int) res.getDimension(R.dimen.billboard_card_horizontal_margin);
        }

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the list fills the width and its height
        // follows the cards.
        setLayoutParams(new android.view.ViewGroup.LayoutParams(-1, -2));
        setPadding(paddingPx, 0, paddingPx, 0);

        // Because it does not clip to padding, neighbouring cards stay visible inside the side
        // padding while scrolling.
        setClipToPadding(false);
        setHasFixedSize(true);
        addItemDecoration(new SpacingItemDecoration(marginPx));
        // Orientation 0 is horizontal, not reversed, so items run from left to right.
        setLayoutManager(new LinearLayoutManager(context, 0, false));

        adapter = new BillboardAdapter(context, this);
        setAdapter(adapter);

        // PagerSnapHelper makes each fling settle on a single card, so the list behaves like a
        // pager.
        SnapHelper helper = new PagerSnapHelper();
        helper.attachToRecyclerView(this);

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        loadBillboards();
    }

    private void onRefreshSignal(Integer signal) {
        // signal 2 requests a billboard reload
        if (signal == 2) {
            loadBillboards();
        }
    }

    /**
     * Every load, refresh reloads included, posts one campaign impression with the Billboards
     * placement; nothing happens if the adapter does not exist yet.
     */
    private void showBillboards(List<Billboard> billboards) {
        if (adapter != null) {
            adapter.setBillboards(billboards);
            CPHAnalytics.getInstance().post(AnalyticsEvents.appEvent(CPHAnalytics.Subject.CAMPAIGN, CPHAnalytics.Action.IMPRESSION)
                    .setPlacement(AnalyticsEvents.placement(CPHAnalytics.PlacementType.HOME,
                            CPHAnalytics.Origin.BILLBOARD,
                            "Billboards")));
        }
    }

    private void loadBillboards() {
        Logger2.debug("Populating billboards...");
        BillboardListView instance = this;
        Billboard.getBillboards(billboards -> {
            instance.showBillboards(billboards);

        });
    }

    @Override
    public void setHomeListener(HomeFragment.HomeView listener) {
    }

    /**
     * The adapter calls this after every setBillboards, saying whether the list has items; this
     * view does nothing with it.
     */
    @Override
    public void onEnabledChanged(boolean hasItems) {

    }

    @Override
    public void bind(HomeCard card) {
        HomeCardUtils.bindDefault(this, card);
    }

    /**
     * Always accepts payload updates, unlike HomeCardUtils, which returns false.
     */
    @Override
    public boolean canUpdateWithPayloads(HomeCard card, List<Object> payloads) {
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The subscription is made on attach and disposed on detach, so only an attached view
        // receives refresh signals.
        subscription = ApplicationState.getInstance().getRefreshEvents().subscribe(signal -> {
            this.onRefreshSignal(signal);
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }
        super.onDetachedFromWindow();
    }

    class BillboardAdapter extends BaseRecyclerAdapter<BillboardAdapter.BillboardViewHolder, BaseRecyclerAdapter.Listener> {

        private List<Billboard> billboards;
        private HashCodeProvider<Billboard> sortKey;

        BillboardAdapter(Context context, Listener listener) {
            super(context, listener);
            this.sortKey = billboard -> sortKey(billboard);
        }

        /**
         * Combines identifier and sort order: identifier 5 with sortorder 2 gives 5*31+2 = 157;
         * very large identifiers make the int wrap around.
         */
        private int sortKey(Billboard billboard) {
            return billboard.getIdentifier() * 31 + billboard.getSortorder();
        }

        void setBillboards(List<Billboard> billboards) {
            // Sorts a copy in Billboard's natural order and leaves the caller's list unchanged.
            List<Billboard> displayed = new ArrayList<>(billboards);
            Collections.sort(displayed);

            // The first list is installed with a full notifyDataSetChanged; later lists go through
            // applyDiff against the current list, using sortKey.
            if (this.billboards == null) {
                this.billboards = displayed;
                notifyDataSetChanged();
            }
            else {
                applyDiff(this.billboards, displayed, 0, true, null, this.sortKey);
            }

            if (listener != null) {
                listener.onEnabledChanged(!this.billboards.isEmpty());
            }
        }

        @Override
        public BillboardViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            return new BillboardViewHolder(new BillboardCard(BillboardListView.this.getContext()));
        }

        @Override
        public int getItemCount() {
            return billboards != null ? billboards.size() : 0;
        }

        class BillboardViewHolder extends BaseViewHolder {
            private BillboardCard card;

            BillboardViewHolder(BillboardCard itemView) {
                super(itemView);

                // The width is measured from the first holder created after getParent() returns a
                // view with a width: a parent 1080 wide with padding 48 gives 984. While it is
                // still -1 the card's width means match parent, and the next holder tries the
                // measurement again.
                if (cardWidthPx <= 0) {
                    View parent = (View) getParent();
                    if (parent != null) {
                        cardWidthPx = parent.getWidth() - (paddingPx * 2);
                        Logger2.debug("Billboards width: %d", cardWidthPx);
                    }
                }

                card = itemView;
                card.setLayoutParams(new LayoutParams(cardWidthPx, -2));
            }

            @Override
            public void bind(int index) {
                card.onBindData(billboards.get(index));
            }
        }
    }
}
