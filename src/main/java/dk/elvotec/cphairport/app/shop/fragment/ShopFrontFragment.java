/*
 * Shows the shop's categories as a vertical list of image cards. initView sets up the list, shows
 * the loading layer and asks ShopCatalog for the categories. The callback builds the rows, with
 * offers first and only when non-empty, then the root categories. It hands them to the adapter and
 * sets the categories field that isLoadingEnabled reads before hideLoadingIfNeeded runs. A tap on
 * a card forwards the category id and its offers flag to the listener.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import api.ShopCatalog;
import app.picker.Checkable;
import app.picker.FragmentCallbacks;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.model.shop.ShopCategory;
import dk.elvotec.cphairport.service.common.rest.APIError;

import java.util.ArrayList;
import java.util.List;

/**
 * The shopping tab of the shop: the offers category first, then every root category of the
 * catalogue. A tap opens the category screen; offers open as a single category without tabs.
 */
public class ShopFrontFragment extends BaseFragment<FragmentCallbacks> implements Checkable {

    /**
     * Set in initView. View holders also read its current width to choose the size of the
     * background image.
     */
    RecyclerView mRecyclerView;

    private CategoriesAdapter adapter;

    /**
     * Null until the catalogue has answered; isLoadingEnabled waits for it.
     */
    private List<ShopCategory> categories;

    @Override
    protected void initView(View view, Context context, Bundle arguments, Bundle savedInstanceState) {
        mRecyclerView = view.findViewById(R.id.shop_front_recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        adapter = new CategoriesAdapter();
        mRecyclerView.setAdapter(adapter);

        // Each answer rebuilds the whole list, and setCategories clears the adapter before filling
        // it, so a later answer replaces an earlier one instead of adding to it. The cached flag
        // is not used here.
        ShopCatalog.getInstance().loadCategories(new ShopCatalog.CategoryCallback() {
            @Override
            public void onCategories(List<ShopCategory> rootCategories, ShopCategory offersCategory, boolean cached) {
                // The answer can arrive after the view is gone.
                if (!isViewCreated()) {
                    return;
                }
                // A fresh list each time, so earlier answers leave nothing behind.
                List<ShopCategory> list = new ArrayList<>();
                // Offers are shown only while there is something on offer.
                if (offersCategory != null && offersCategory.getProductCountWithSubCategories() > 0) {
                    list.add(offersCategory);
                }
                // Null roots still leave a valid list, holding the offers alone or nothing.
                if (rootCategories != null) {
                    list.addAll(rootCategories);
                }
                // Assigned before hideLoadingIfNeeded so that isLoadingEnabled already returns
                // true when that call checks it.
                categories = list;
                adapter.setCategories(list);
                hideLoadingIfNeeded();
            }

            @Override
            public boolean onError(APIError error) {
                // An empty list, not null, so loading can end after a failure too. The adapter
                // keeps whatever rows it already showed.
                categories = new ArrayList<>();
                hideLoadingIfNeeded();
                return true;
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shop_front;
    }

    @Override
    protected boolean shouldShowLoadingOnCreate() {
        // The loading layer is up from creation until one of the two callbacks sets categories.
        return true;
    }

    @Override
    protected boolean isLoadingEnabled() {
        return categories != null;
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    private void onCategoryClick(ShopCategory category) {
        if (listener != null) {
            // Opens ShopCategoryFragment; offers have no subcategory tabs.
            listener.setItemEnabled(category.getId(), category.isOffers());
        }
    }

    // Private classes
    // -------------------------------------------------------------------------------------------

    private class CategoriesAdapter extends RecyclerView.Adapter<CategoryViewHolder> {

        /**
         * The adapter's own list. setCategories copies the given elements into it, so the caller's
         * list can change without affecting the rows.
         */
        private final List<ShopCategory> items = new ArrayList<>();

        void setCategories(List<ShopCategory> categories) {
            items.clear();
            items.addAll(categories);
            notifyDataSetChanged();
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing false leaves attaching the view to the RecyclerView, while parent still
            // supplies the layout params.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_shop_front_category, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CategoryViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {

        private final ImageView mIVImage;
        private final TextView mTVTitle;
        private final TextView mTVDescription;
        private ShopCategory category;

        CategoryViewHolder(View itemView) {
            super(itemView);
            mIVImage = itemView.findViewById(R.id.shop_front_category_image);
            mTVTitle = itemView.findViewById(R.id.shop_front_category_title);
            mTVDescription = itemView.findViewById(R.id.shop_front_category_description);
            // The listener is set once per holder and reads the field at tap time. A recycled
            // holder therefore opens the category it was bound to last, and an unbound one ignores
            // taps.
            itemView.setOnClickListener(v -> {
                if (category != null) {
                    onCategoryClick(category);
                }
            });
        }

        void bind(ShopCategory category) {
            this.category = category;
            mTVTitle.setText(category.getTitle());
            String description = category.getDescriptionShort();
            mTVDescription.setText(description);
            // A null or empty description is hidden with GONE, so the title row takes no space for
            // it.
            mTVDescription.setVisibility(TextUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

            // Same rounding as the category header: the width in steps of 100 px.
            int width = Math.round(mRecyclerView.getWidth() / 100f) * 100;
            // For example, a width of 1080 px gives 10.8, which rounds to 11 and becomes 1100.
            // Before layout the width is 0, so 0 is passed. A null URL means there is no image to
            // show.
            String url = category.getBackgroundUrl(width);
            if (url != null) {
                Picasso.get().load(url).fit().centerCrop().into(mIVImage);
            } else {
                // The cancel stops a load started for the category this recycled holder showed
                // before from landing in it. The image is then cleared so no stale picture stays.
                Picasso.get().cancelRequest(mIVImage);
                mIVImage.setImageDrawable(null);
            }
        }
    }
}
