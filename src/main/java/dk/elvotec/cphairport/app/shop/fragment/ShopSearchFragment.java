/*
 * Runs a free-text product search with a debounce. Each text change reposts one shared Runnable on
 * the main thread. When it fires, search reads the trimmed text: empty text clears the results,
 * and anything else asks ShopCatalog for up to 50 products. That request uses the category (once
 * its lookup has answered) and the cart's destination. Each answer replaces the list and toggles
 * the empty label. onDestroyView drops both the pending search and any running one.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ShopCatalog;
import app.picker.Checkable;
import app.picker.FragmentCallbacks;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.shop.widget.ShopProductCard;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.shop.ShopCategory;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.service.common.rest.APIError;

import java.util.ArrayList;
import java.util.List;

/**
 * Free-text product search. Opened from the category screen ("arg_category-id") the search keeps
 * to that category and its subcategories; opened from the shop root it searches the whole
 * catalogue. Results respect the cart's destination, like the category lists.
 */
public class ShopSearchFragment extends BaseFragment<FragmentCallbacks> implements ShopProductCard.ProductCardListener, Checkable {

    /**
     * A search starts this long after the last keystroke.
     */
    private static final long SEARCH_DELAY_MS = 300;
    /**
     * Only the first page is loaded: offset 0 and at most 50 rows. totalCount is not used, so
     * further matches are never fetched.
     */
    private static final int SEARCH_ROWS = 50;

    EditText mETSearch;
    RecyclerView mRecyclerView;
    /**
     * "No products found", shown when a search has no result.
     */
    TextView mTVEmpty;

    /**
     * On the main looper, so search runs on the UI thread and may update views directly.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single instance, so removeCallbacks finds and drops the previous post before a new one is
     * made.
     */
    private final Runnable pendingSearch = this::search;

    private ResultsAdapter adapter;
    private ShopCategory category;

    @Override
    protected void initView(View view, Context context, Bundle arguments, Bundle savedInstanceState) {
        mETSearch = view.findViewById(R.id.shop_search_edit_text);
        mRecyclerView = view.findViewById(R.id.shop_search_recycler_view);
        mTVEmpty = view.findViewById(R.id.shop_search_empty);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new ResultsAdapter();
        mRecyclerView.setAdapter(adapter);
        // The empty label stays hidden until a search actually returns no products.
        mTVEmpty.setVisibility(View.GONE);

        mETSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "gin" with 100 ms between keys removes and reposts the search
                // twice. Only one search runs, 300 ms after the "n".
                handler.removeCallbacks(pendingSearch);
                handler.postDelayed(pendingSearch, SEARCH_DELAY_MS);
            }
        });

        if (listener != null) {
            listener.setupEditText(mETSearch);
        }

        // arguments must be non-null here. A missing key leaves category null, which widens the
        // search to the whole catalogue.
        String categoryId = arguments.getString("arg_category-id");
        if (categoryId != null) {
            // The lookup is asynchronous. Until onList sets category, searches run unrestricted,
            // and a search already made is not repeated when the category arrives.
            ShopCatalog.getInstance().loadCategory(categoryId, new ShopCatalog.ListCallback<ShopCategory>() {
                @Override
                public void onList(List<ShopCategory> list, int total) {
                    // An empty answer leaves category null, so the search keeps covering
                    // everything. Only the field is set, so no view check is needed.
                    if (list.size() > 0) {
                        category = list.get(0);
                    }
                }

                @Override
                public boolean onError(APIError error) {
                    return true;
                }
            });
        }
    }

    private void search() {
        // A guard for a run that fires once the view is gone, since it reads mETSearch and updates
        // the adapter.
        if (!isViewCreated()) {
            return;
        }
        final String query = mETSearch.getText().toString().trim();
        // Whitespace-only text counts as empty. The running catalogue search is cancelled and the
        // list and label are cleared.
        if (query.isEmpty()) {
            ShopCatalog.getInstance().cancelSearch();
            adapter.setProducts(new ArrayList<>());
            mTVEmpty.setVisibility(View.GONE);
            return;
        }
        ShopCatalog.getInstance().searchProducts(query, category, ShopCart.getInstance().getDestinationInfo(), SEARCH_ROWS, 0,
                new ShopCatalog.ListCallback<ShopProduct>() {
                    @Override
                    public void onList(List<ShopProduct> items, int totalCount) {
                        // The answer can arrive after the view is destroyed, when adapter and
                        // views must not be touched.
                        if (!isViewCreated()) {
                            return;
                        }
                        adapter.setProducts(items);
                        if (items.isEmpty()) {
                            mTVEmpty.setVisibility(View.VISIBLE);
                        } else {
                            mTVEmpty.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public boolean onError(APIError error) {
                        return true;
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Done before the base class tears the view down, so neither a delayed search nor a
        // catalogue search started by this screen outlives it.
        handler.removeCallbacks(pendingSearch);
        ShopCatalog.getInstance().cancelSearch();
        super.onDestroyView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shop_search;
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    @Override
    public void onProductClick(ShopProductCard card, ShopProduct product) {
        // Both card callbacks pass only the product id on to the host, and do nothing while no
        // listener is set.
        if (listener != null) {
            listener.showTitle(product.getId());
        }
    }

    @Override
    public void onProductShowMore(ShopProductCard card, ShopProduct product) {
        if (listener != null) {
            listener.showError(product.getId());
        }
    }

    // Private classes
    // -------------------------------------------------------------------------------------------

    private class ResultsAdapter extends RecyclerView.Adapter<ResultViewHolder> {

        private final List<ShopProduct> products = new ArrayList<>();

        void setProducts(List<ShopProduct> list) {
            products.clear();
            products.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Cards are built in code with this fragment as their listener, so taps come back to
            // onProductClick and onProductShowMore.
            return new ResultViewHolder(new ShopProductCard(parent.getContext(), ShopSearchFragment.this));
        }

        @Override
        public void onBindViewHolder(ResultViewHolder holder, int position) {
            // Rebinding reuses the same card for whichever product is now at this position.
            holder.card.bindData(products.get(position));
        }

        @Override
        public int getItemCount() {
            return products.size();
        }
    }

    private static class ResultViewHolder extends RecyclerView.ViewHolder {

        final ShopProductCard card;

        ResultViewHolder(ShopProductCard card) {
            super(card);
            this.card = card;
        }
    }
}
