/*
 * Lists shop destinations that match the current search text and lets the user choose one for the
 * cart. The parent pushes each FlightsFilter through onFilterChanged, which queries ShopCatalog by
 * country and flattens the grouped reply into the adapter. A click stores the destination in
 * ShopCart and closes the screen. Scroll movement is reported to a parent fragment that implements
 * ScrollListener, and onEnabledChanged hides or shows the search hint texts.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melderel.Melderel;

import api.ShopCatalog;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.shop.adapter.ShopDestinationsAdapter;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.flights.FlightsFilter;
import dk.elvotec.cphairport.model.shop.ShopDestination;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.shop.solr.response.SOLRGroup;

import flights.FlightsFilterListener;

import java.util.ArrayList;
import java.util.List;

import app.sections.PageFragmentAdapter;

public class ShopDestinationsFragment extends BaseFragment<BaseFragment.FragmentListener>
        implements PageFragmentAdapter.PageListener, ShopDestinationsAdapter.OnDestinationClickListener,
        FlightsFilterListener {
    // ---------------------------------------------------------------------------------- Listener(s)

    public interface ScrollListener {
        /**
         * state is the RecyclerView scroll state, and dy is the vertical scroll in pixels since
         * the last callback.
         */
        void onListScrolled(int state, int dy);
    }

    // ------------------------------------------------------------------------------------ Field(s)

    private ScrollListener scrollListener;

    private ShopDestinationsAdapter adapter;

    /**
     * Counter of issued destination requests; its value when a reply arrives tells whether that
     * reply is stale.
     */
    private int latestRequest;

    @BindView(R.id.shop_destinations_recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.shop_destinations_search_header)
    TextView mTVSearchHeader;
    @BindView(R.id.shop_destinations_search_options)
    TextView mTVSearchOptions;

    // ---------------------------------------------------------------------- OnDestinationClickListener

    @Override
    public void onDestinationClick(ShopDestination destination) {
        // ShopCart is a singleton, so the choice stays visible to other shop screens after this
        // fragment is popped.
        ShopCart.getInstance().setDestination(destination);
        popFragment();
    }

    // -------------------------------------------------------------------------------- BaseFragment

    @Override
    protected void initView(View target, Context context, Bundle state, Bundle args) {
        // Item changes don't resize the RecyclerView itself, so it can skip relayout of its own
        // bounds.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mRecyclerView.setAdapter(adapter = new ShopDestinationsAdapter(context, this));
        // Called on every scroll step, with positive dy when the list scrolls down; nothing is
        // reported while no parent ScrollListener is attached.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (scrollListener != null) {
                    scrollListener.onListScrolled(recyclerView.getScrollState(), dy);
                }
            }
        });

        // Turns Unicode line separators (U+2028) in the layout text into plain newlines before the
        // text is set back.
        String text = ((String) mTVSearchOptions.getText()).replaceAll("\u2028", "\n");
        mTVSearchOptions.setText(text);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shop_destinations;
    }

    // ---------------------------------------------------------------------------- PageListener

    @Override
    public void onPageSelected(int page) {
    }

    @Override
    public void onPageDeselected(int page) {
    }

    // ----------------------------------------------------------------------- FlightsFilterListener

    @Override
    public void onFilterChanged(FlightsFilter filter) {
        // Every filter change starts a new request. Only the results of the latest request
        // replace the list through the adapter when they arrive.
        final int request = ++latestRequest;
        // The reply arrives later through this callback, together with the request number captured
        // above; 10 is passed through as the second argument.
        ShopCatalog.getInstance().loadDestinationsByCountry(filter.query, 10, new ShopCatalog.GroupedCallback<ShopDestination>() {
            @Override
            public boolean onError(APIError error) {
                // Errors are swallowed: true is returned and the list keeps its previous
                // destinations.
                return true;
            }

            @Override
            public void onGroups(List<SOLRGroup<ShopDestination>> groups) {
                // Groups are flattened in order: two groups holding 2 and 3 docs give one list of
                // 5 destinations, first group first.
                List<ShopDestination> results = new ArrayList<>();

                for (SOLRGroup<ShopDestination> group : groups) {
                    results.addAll(group.getResult().getDocs());
                }

                // A reply to request 3 that arrives after request 4 was issued fails this check
                // and is dropped.
                if (adapter != null && request == latestRequest) {
                    adapter.setDestinations(results);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------- Lifecycle

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a parent fragment counts; when nested in ShopDestinationsRootFragment, that parent
        // receives the scroll events.
        Fragment parent = getParentFragment();

        if (parent instanceof ScrollListener) {
            scrollListener = (ScrollListener) parent;
        }
    }

    @Override
    public void onDetach() {
        // Dropped so a detached fragment no longer calls into its former parent.
        scrollListener = null;

        super.onDetach();
    }

    // Hides the search hints while the list shows results and shows them again afterwards
    @Override
    public void onEnabledChanged(boolean searching) {
        // May be called while the views are not bound, when the text views would be null.
        if (!isViewCreated()) {
            return;
        }

        // The header's visibility guards both branches, so a repeated call with the same state
        // starts no new animation.
        if (searching && mTVSearchHeader.getVisibility() == View.VISIBLE) {
            Melderel.popOut()
                    .startWithViews(mTVSearchHeader, mTVSearchOptions);
        } else if (!searching && mTVSearchHeader.getVisibility() != View.VISIBLE) {
            Melderel.popIn()
                    .setStepDelay(20)
                    .skipStartState()
                    .startWithViews(mTVSearchHeader, mTVSearchOptions);
        }
    }
}
