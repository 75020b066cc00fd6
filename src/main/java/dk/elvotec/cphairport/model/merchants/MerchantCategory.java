/*
 * Holds a merchant category read by Gson or built with the constructor. It has no setters, and
 * compareTo orders categories by sortOrder, then by name.
 */
package dk.elvotec.cphairport.model.merchants;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A merchant category of the merchant API. Categories sort by their sort order, then by name.
 */
public final class MerchantCategory implements Serializable, Comparable<MerchantCategory> {
    @SerializedName("categoryId") @Expose private int categoryId;
    @SerializedName("sortOrder") @Expose private int sortOrder;
    @SerializedName("name") @Expose private String name;

    public MerchantCategory(int categoryId, int sortOrder, String name) {
        this.categoryId = categoryId;
        this.sortOrder = sortOrder;
        this.name = name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public String getName() {
        return name;
    }

    @Override
    public int compareTo(MerchantCategory other) {
        if (sortOrder != other.sortOrder) {
            // Comparing rather than subtracting keeps the sign right for any ints, where sortOrder
            // - other.sortOrder could overflow, e.g. Integer.MIN_VALUE against 1.
            return sortOrder < other.sortOrder ? -1 : 1;
        }
        if (name == null || other.name == null) {
            // A null name sorts before any non-null name and two nulls tie, so null vs "Food"
            // gives -1 and nothing throws.
            return name == null ? (other.name == null ? 0 : -1) : 1;
        }
        // String.compareTo is case-sensitive, so "Zoo" sorts before "apple".
        return name.compareTo(other.name);
    }
}
