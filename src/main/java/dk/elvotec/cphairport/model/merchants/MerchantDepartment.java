/*
 * Holds one department of the merchant guide: how it is presented, its kind and its sections.
 * getGuideDepartments builds a BY_CATEGORY department with one section per category for shops, and
 * a BY_KIND department with a single section for lounges.
 */
package dk.elvotec.cphairport.model.merchants;

import java.util.List;

public final class MerchantDepartment {
    public enum PresentMode {
        BY_KIND,
        BY_CATEGORY
    }

    private final PresentMode mPresentMode;
    private final String mKind;
    private final List<MerchantSection> mCategories;

    /**
     * The section list is stored as passed, not copied.
     */
    public MerchantDepartment(PresentMode presentMode, String kind, List<MerchantSection> categories) {
        mPresentMode = presentMode;
        mKind = kind;
        mCategories = categories;
    }

    public List<MerchantSection> getCategories() {
        return mCategories;
    }

    public String getKind() {
        return mKind;
    }

    public PresentMode getPresentMode() {
        return mPresentMode;
    }
}
