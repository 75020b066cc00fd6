/*
 * Turns a flat list of shop categories into horizontal tabs, inserting a heading tab before each
 * run of subcategories that share a non-root parent; the heading shows the parent's title plus a
 * colon in the disabled-text color. setCategories rebuilds the tab list and refreshes the whole
 * view. ViewHolder.bindItem styles each tab from that list, and onItemClick sends the chosen
 * category to the listener. indexOfCategory searches the same list but skips headings, so it finds
 * only a category's own tab.
 */
package dk.elvotec.cphairport.app.shop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindDimen;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.HorizontalIndicatorRecyclerView;
import dk.elvotec.cphairport.model.shop.ShopCategory;

import java.util.ArrayList;
import java.util.List;

public class ShopCategoryTabsAdapter extends HorizontalIndicatorRecyclerView.IndicatorAdapter<ShopCategoryTabsAdapter.ViewHolder> {

    // subCategory is only set on parent category heading tabs; selecting such a tab selects subCategory
    class CategoryTab {
        private final ShopCategory category;
        /**
         * Null for an ordinary tab; on a heading tab, it is the first category of that parent's
         * run in the list given to setCategories.
         */
        private final ShopCategory subCategory;

        CategoryTab(ShopCategory category) {
            this.category = category;
            this.subCategory = null;
        }

        CategoryTab(ShopCategory category, ShopCategory subCategory) {
            this.category = category;
            this.subCategory = subCategory;
        }
    }

    private final ShopCategoryTabsAdapter.OnCategorySelectedListener listener;
    /**
     * Null until setCategories runs; getItemCount and indexOfCategory treat that as an empty list.
     */
    private List<CategoryTab> categoryTabs;

    public ShopCategoryTabsAdapter(ShopCategoryTabsAdapter.OnCategorySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Compares by reference, not equals, and skips heading tabs, so a parent shown only as a
     * heading yields -1, as does any call before setCategories.
     */
    public int indexOfCategory(ShopCategory category) {
        if (categoryTabs != null) {
            for (int i = 0; i < categoryTabs.size(); i++) {
                CategoryTab tab = categoryTabs.get(i);
                if (tab.subCategory == null && tab.category == category) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public ShopCategoryTabsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The holder casts the inflated root to TextView, so the layout's root view must be one.
        return new ShopCategoryTabsAdapter.ViewHolder(
                inflater.inflate(R.layout.cell_shop_horizontal_group, parent, false));
    }

    /**
     * Example: categories A (root parent), B and C (parent P), D (parent Q) become tabs A, P:, B,
     * C, Q:, D. Only the latest parent is remembered, so the order B (P), D (Q), C (P) gives P's
     * heading twice.
     */
    public void setCategories(List<ShopCategory> categories) {
        categoryTabs = new ArrayList<>();
        ShopCategory lastSuperCategory = null;
        for (int i = 0; i < categories.size(); i++) {
            ShopCategory category = categories.get(i);
            ShopCategory superCategory = category.getParent();
            // A category with no parent or with a root parent gets no heading.
            if (superCategory != null && !superCategory.isRoot()) {
                // Let's add a super category tab unless we already added it
                if (lastSuperCategory == null || lastSuperCategory != superCategory) {
                    categoryTabs.add(new CategoryTab(superCategory, category));
                    lastSuperCategory = superCategory;
                }
            }
            categoryTabs.add(new CategoryTab(category));
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return categoryTabs != null ? categoryTabs.size() : 0;
    }

    class ViewHolder extends HorizontalIndicatorRecyclerView.IndicatorAdapter.ItemViewHolder {

        @BindDimen(R.dimen.shop_category_tabs_padding_default) int padding;
        @BindColor(R.color.cph_text_disabled) int colorGray;
        @BindColor(R.color.white) int colorWhite;

        private TextView titleView;

        ViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView;
        }

        @Override
        protected void bindItem(int position) {
            CategoryTab tab = categoryTabs.get(position);
            if (tab.subCategory != null) {
                titleView.setText(String.format("%s:", tab.category.getTitle()));
                titleView.setTextColor(colorGray);
            } else {
                titleView.setText(tab.category.getTitle());
                titleView.setTextColor(colorWhite);
            }
            // Tabs whose category sits directly under the root get padding on both sides; deeper
            // ones get it only on the right.
            if (tab.category.getParent().isRoot()) {
                titleView.setPadding(padding, 0, padding, 0);
            } else {
                titleView.setPadding(0, 0, padding, 0);
            }
        }

        @Override
        protected void onItemClick(int position) {
            // Negative positions are dropped before the list lookup, which would throw for them.
            if (position < 0) {
                return;
            }
            CategoryTab categoryTab = categoryTabs.get(position);
            if (listener != null && categoryTab != null) {
                ShopCategory category = categoryTab.subCategory != null ? categoryTab.subCategory
                        : categoryTab.category;
                listener.onCategorySelected(category);
            }
        }
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(ShopCategory category);
    }
}
