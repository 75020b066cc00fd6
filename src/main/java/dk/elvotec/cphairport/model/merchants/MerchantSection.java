/*
 * Pairs a category with its merchants to form one section of a guide department, and orders
 * sections by their category.
 */
package dk.elvotec.cphairport.model.merchants;

import java.util.List;

public class MerchantSection implements Comparable<MerchantSection> {
    private final MerchantCategory mCategory;
    private final List<Merchant> mMerchants;

    public MerchantSection(MerchantCategory category, List<Merchant> merchants) {
        mCategory = category;
        mMerchants = merchants;
    }

    public MerchantCategory getCategory() {
        return mCategory;
    }

    public List<Merchant> getMerchants() {
        return mMerchants;
    }

    public String getTitle() {
        return mCategory.getName();
    }

    @Override
    public int compareTo(MerchantSection other) {
        // Order follows MerchantCategory's own comparison, which getGuideDepartments uses to sort
        // sections. Both categories must be non-null, as must the category that getTitle reads.
        return mCategory.compareTo(other.mCategory);
    }
}
