/*
 * Models a shop category read through Gson's @Expose fields and linked into a tree in memory.
 * Callers attach children with addSubcategory, then call updateRecursive on the top category. That
 * call sorts every child list by sortOrder, sets each descendant's root and parent links, and
 * fills each ancestor's flat list of all its descendants. Products are attached later with
 * addProducts, and clearProductsRecursively drops them across that flat list. Product counts come
 * from the server's counts, from the size of the loaded list, or from a total that callers set.
 */
package dk.elvotec.cphairport.model.shop;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import app.translations.Translations;
import dk.elvotec.cphairport.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShopCategory implements Comparable<ShopCategory>, Serializable {

    public static final String CATEGORY_TREE_ID = "Mobile";
    public static final String OFFERS_ID = "monsale";

    /**
     * Stays -1 until setTotalProductCount is called, so -1 means no total has been set.
     */
    private int totalProductCount = -1;

    private ShopCategory root;
    private ShopCategory parent;
    private List<ShopCategory> recursiveSubcategories;
    private List<ShopCategory> subcategories;
    private List<ShopProduct> products;

    @Expose
    private String appHero;
    @Expose
    private String appIkon;
    @Expose
    private String categoryId;
    @Expose
    private String categoryTreeId;
    @Expose
    private String description;
    @Expose
    private String descriptionShort;
    @Expose
    private int incompleteProductCount;
    @Expose
    private int level;
    @Expose
    @SerializedName("ParentCategory")
    private String parentCategoryId;
    @Expose
    private int productCount;
    @Expose
    private int productCountWithSubCategories;
    @Expose
    private int sortOrder;
    @Expose
    private List<String> subcategoriesIds;
    @Expose
    private String title;

    /**
     * Looks the label up through Translations with a key resource and a string resource. A sort
     * value without a case reaches the exception, and a null sort throws NullPointerException from
     * the switch.
     */
    public static String getSortTitle(ShopSort sort) {
        switch(sort) {
            case RELEVANCE:
                return Translations.getInstance().translateResource(R.string.shop_sort_relevance_key,R.string.shop_sort_relevance);
            case PRICE_ASC:
                return Translations.getInstance().translateResource(R.string.shop_sort_price_asc_key,R.string.shop_sort_price_asc);
            case PRICE_DESC:
                return Translations.getInstance().translateResource(R.string.shop_sort_price_desc_key,R.string.shop_sort_price_desc);
            case ALPHABETICALLY:
                return Translations.getInstance().translateResource(R.string.shop_sort_alphabetically_key,R.string.shop_sort_alphabetically);
        }

        throw new IllegalArgumentException(String.format("Unimplemented sort type: %s", sort));
    }

    /**
     * For each child, sets its links and recurses into it before adding it to this node's list and
     * each ancestor's list, so the order is post-order. For a top category R with child A and
     * grandchild B, R's list becomes [B, A] and A's becomes [B].
     */
    private void setRootAndSortRecursive(ShopCategory root) {
        if (subcategories == null) {
            return;
        }

        Collections.sort(subcategories);

        for (ShopCategory subcategory : subcategories) {
            subcategory.root = root;
            subcategory.parent = this;
            subcategory.setRootAndSortRecursive(root);

            // The walk upward stops only where getParent returns null.
            ShopCategory category = this;
            while (category != null) {
                if (category.recursiveSubcategories == null) {
                    category.recursiveSubcategories = new ArrayList<>();
                }
                category.recursiveSubcategories.add(subcategory);
                category = category.getParent();
            }
        }
    }

    /**
     * Appends without checking for duplicates, creates the list on first use, and throws
     * NullPointerException on a null argument.
     */
    public void addProducts(List<ShopProduct> products) {
        if (this.products == null) {
            this.products = new ArrayList<>();
        }

        // Add products
        for (final ShopProduct product : products) {
            this.products.add(product);
            product.setCategory(this);
        }
    }

    public void addSubcategory(ShopCategory subcategory) {
        if (subcategories == null) {
            subcategories = new ArrayList<>();
        }
        subcategories.add(subcategory);
    }

    /**
     * Clears this category's own products, and its descendants' once updateRecursive has built
     * the descendant list.
     */
    public void clearProductsRecursively() {
        products = null;
        if (recursiveSubcategories == null) {
            return;
        }

        Iterator<ShopCategory> iterator = recursiveSubcategories.iterator();
        while (iterator.hasNext()) {
            iterator.next().products = null;
        }
    }

    @SuppressLint("DefaultLocale")
    public String getBackgroundUrl(int width) {
        if (appHero == null) {
            return null;
        }
        return String.format("%s?width=%d", appHero, width);
    }

    /**
     * Counts only the products loaded into this object, which can differ from the server-reported
     * getProductCount.
     */
    public int getCurrentProductCount() {
        return products == null ? 0 : products.size();
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public String getIconUrl() {
        return appIkon;
    }

    public String getId() {
        return categoryId;
    }

    public int getIncompleteProductCount() {
        return incompleteProductCount;
    }

    public int getLevel() {
        return level;
    }

    public ShopCategory getParent() {
        return parent;
    }

    public String getParentCategoryId() {
        return parentCategoryId;
    }

    public int getProductCount() {
        return productCount;
    }

    public int getProductCountWithSubCategories() {
        return productCountWithSubCategories;
    }

    public List<ShopProduct> getProducts() {
        return products;
    }

    /**
     * Adds the server-reported count of this node to that of each entry in the flat list, so 3
     * here plus 2 and 5 below gives 10. Before updateRecursive has run, the result is this node's
     * count alone.
     */
    public int getRecursiveProductCount() {
        int count = getProductCount();
        if (recursiveSubcategories != null) {
            for (final ShopCategory subcategory : recursiveSubcategories) {
                count += subcategory.getProductCount();
            }
        }
        return count;
    }

    public List<ShopCategory> getRecursiveSubcategories() {
        // When the list is unset, a new empty list comes back, so adding to it does not change
        // this category.
        return recursiveSubcategories == null ? new ArrayList<>(0) : recursiveSubcategories;
    }

    public ShopCategory getRoot() {
        return root;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public List<ShopCategory> getSubcategories() {
        return subcategories;
    }

    public List<String> getSubcategoriesIds() {
        return subcategoriesIds;
    }

    public int getSubcategoryCount() {
        return subcategories == null ? 0 : subcategories.size();
    }

    public String getTitle() {
        return title;
    }

    public int getTotalProductCount() {
        return totalProductCount;
    }

    public boolean isOffers() {
        // Throws NullPointerException if categoryId is null.
        return categoryId.equals(OFFERS_ID);
    }

    public boolean isRoot() {
        // Top-level when there is no parent id or when the parent id equals this category's own
        // categoryTreeId.
        return TextUtils.isEmpty(parentCategoryId) || parentCategoryId.equals(categoryTreeId);
    }

    public void setTotalProductCount(int totalProductCount) {
        this.totalProductCount = totalProductCount;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        return String.format("id: %s, name: %s, subcategories: %d, products: %d/%d (%d) (recursive: %d)",
                categoryId, title, getSubcategoryCount(), getCurrentProductCount(),
                getProductCount(), getTotalProductCount(), getRecursiveProductCount());
    }

    public void updateRecursive() {
        // Leaves this category's descendant list non-null even when it has no children.
        recursiveSubcategories = new ArrayList<>();
        setRootAndSortRecursive(this);
    }

    @Override
    public int compareTo(ShopCategory another) {
        // Orders by ascending sortOrder using comparisons, not subtraction, so extreme values
        // cannot overflow. Because Collections.sort is stable, ties keep their insertion order.
        return sortOrder < another.sortOrder ? -1 : sortOrder > another.sortOrder ? 1 : 0;
    }
}
