/*
 * Holds the active merchants and their categories for one language, and answers list, lookup and
 * search queries over them. Every query goes through filter, which keeps merchants that pass all
 * the given Filter objects and sorts them by page title. KindFilter, CategoryFilter, AnyFilter and
 * the SearchFilter subclasses are combined per query. Derived views and lookup tables are built on
 * first call, cached in transient fields and reused; after Java deserialization those fields start
 * null and are rebuilt on next use. Cached lists are returned by reference, so a caller that
 * modifies one changes what later calls see.
 */
package dk.elvotec.cphairport.model.merchants;

import android.text.TextUtils;
import android.util.SparseArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import logging.Logger2;

public class CPHMerchants implements Serializable {
    private final List<MerchantCategory> mCategories;

    private final List<Merchant> mMerchants;
    private transient SparseArray<Merchant> mMerchantsByMerchantNumber;

    private final String mLanguage;

    /**
     * Lazy caches, where null means not built yet. The map from getCategoriesById is also handed
     * to CategoriesSearchFilter during searches.
     */
    private transient List<Merchant> mBarsAndCafes;
    private transient List<Merchant> mGrabMerchants;
    private transient List<Merchant> mRestaurants;
    private transient List<MerchantDepartment> mGuideDepartments;
    private transient SparseArray<MerchantCategory> mCategoriesById;

    /**
     * Keeps only merchants whose isActive is true, in their given order, so inactive merchants or
     * merchants with no active flag never appear in any query. The categories list is kept as the
     * caller's reference.
     */
    public CPHMerchants(List<MerchantCategory> categories, List<Merchant> merchants, String language) {
        mCategories = categories;
        mMerchants = new ArrayList<>();
        for (Merchant merchant : merchants) {
            if (merchant.isActive()) {
                mMerchants.add(merchant);
            }
        }
        mLanguage = language;
    }

    /**
     * ANDs the filters: a merchant is kept only if every filter matches, and checking stops at the
     * first failure. With no filters, every active merchant is returned. The result is a new list
     * sorted by Merchant.compareTo, which orders by page title.
     */
    private List<Merchant> filter(Filter... filters) {
        List<Merchant> merchants = new ArrayList<>();
        for (Merchant merchant : mMerchants) {
            boolean matches = true;
            for (Filter filter : filters) {
                if (!filter.match(merchant)) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                merchants.add(merchant);
            }
        }
        Collections.sort(merchants);
        return merchants;
    }

    public Merchant findMerchantByName(String name) {
        // This is a substring match, not an exact one: the lowercased query is looked for inside
        // each lowercased title, and the alphabetically first hit wins. For example, "bar" against
        // "Sky Bar" and "Bar One" returns "Bar One". A null name fails in SearchFilter's
        // constructor.
        List<Merchant> search = filter(new PageTitleSearchFilter(name));
        return search.isEmpty() ? null : search.get(0);
    }

    public List<Merchant> getBarsAndCafes() {
        if (mBarsAndCafes == null) {
            // Merchants of the dining kind that also list the bars-and-cafes category id. The list
            // is built once, and later calls return the same instance.
            mBarsAndCafes = filter(new KindFilter(MerchantConstants.KIND_DINING),
                    new CategoryFilter(MerchantConstants.CATEGORY_ID_BARS_CAFES));
            Logger2.d("Filtered %d bars and cafe merchants", mBarsAndCafes.size());
        }
        return mBarsAndCafes;
    }

    public List<MerchantCategory> getCategories() {
        return mCategories;
    }

    public SparseArray<MerchantCategory> getCategoriesById() {
        if (mCategoriesById == null) {
            // A category whose id repeats an earlier one replaces it, since SparseArray.put
            // overwrites.
            mCategoriesById = new SparseArray<>();
            for (MerchantCategory category : mCategories) {
                mCategoriesById.put(category.getCategoryId(), category);
            }
        }
        return mCategoriesById;
    }

    public MerchantCategory getCategoryById(int categoryId) {
        return getCategoriesById().get(categoryId);
    }

    public List<Merchant> getGrabMerchants() {
        if (mGrabMerchants == null) {
            // Keeps merchants whose grab link is neither null nor empty.
            mGrabMerchants = filter(merchant -> !TextUtils.isEmpty(merchant.getGrabLink()));
            Logger2.d("Filtered %d grab merchants", mGrabMerchants.size());
        }
        return mGrabMerchants;
    }

    public List<MerchantDepartment> getGuideDepartments() {
        if (mGuideDepartments == null) {
            // Departments are appended shops first, then lounges, each only if it has merchants,
            // so the list may hold zero, one or two entries.
            mGuideDepartments = new ArrayList<>();
            List<Merchant> merchants = filter(new KindFilter(MerchantConstants.KIND_SHOPS));
            if (!merchants.isEmpty()) {
                Map<Integer, List<Merchant>> categoryMap = new HashMap<>();

                // Iterate through all shops and assign them to the shops' categories.
                for (Merchant merchant : merchants) {
                    // A shop listing several categories lands in each of their lists, and a
                    // category id repeated on one shop adds that shop twice. Shops with no
                    // categories appear in no section.
                    for (int categoryId : merchant.getSelectedCategories()) {
                        List<Merchant> categoryList = categoryMap.get(categoryId);
                        if (categoryList == null) {
                            categoryList = new ArrayList<>();
                            categoryMap.put(categoryId, categoryList);
                        }
                        categoryList.add(merchant);
                    }
                }

                // Build a section for every known category, with its shops sorted.
                List<MerchantSection> sections = new ArrayList<>(categoryMap.size());
                for (Map.Entry<Integer, List<Merchant>> entry : categoryMap.entrySet()) {
                    // Categories missing from getCategoriesById are dropped together with their
                    // shops. HashMap iteration order is arbitrary, so the sections are sorted
                    // afterwards.
                    MerchantCategory category = getCategoryById(entry.getKey());
                    if (category != null) {
                        Collections.sort(entry.getValue());
                        sections.add(new MerchantSection(category, entry.getValue()));
                    }
                }

                // Sort the sections by category.
                Collections.sort(sections);

                mGuideDepartments.add(new MerchantDepartment(MerchantDepartment.PresentMode.BY_CATEGORY,
                        MerchantConstants.KIND_SHOPS, sections));
            }
            // Lounges are not grouped by category: they all go into one section headed by the
            // fixed CATEGORY_LOUNGES.
            merchants = filter(new KindFilter(MerchantConstants.KIND_LOUNGES));
            if (!merchants.isEmpty()) {
                mGuideDepartments.add(new MerchantDepartment(MerchantDepartment.PresentMode.BY_KIND,
                        MerchantConstants.KIND_LOUNGES,
                        Collections.singletonList(
                                new MerchantSection(MerchantConstants.CATEGORY_LOUNGES, merchants)
                        )));
            }
        }
        return mGuideDepartments;
    }

    public List<Merchant> getKindMerchants(String kind) {
        return filter(new KindFilter(kind));
    }

    public List<Merchant> getKindWithCategoryMerchants(String kind, MerchantCategory category) {
        // category must be non-null. Matches merchants of the given kind that also list this
        // category id.
        return filter(new KindFilter(kind), new CategoryFilter(category.getCategoryId()));
    }

    public String getLanguage() {
        return mLanguage;
    }

    public Merchant getMerchantByMerchantNumber(int merchantNumber) {
        // The index is built once from the active merchants. When merchant numbers repeat, the
        // last merchant wins, and an unknown number returns null.
        if (mMerchantsByMerchantNumber == null) {
            mMerchantsByMerchantNumber = new SparseArray<>(mMerchants.size());
            for (Merchant merchant : mMerchants) {
                mMerchantsByMerchantNumber.put(merchant.getMerchantNumber(), merchant);
            }
        }
        return mMerchantsByMerchantNumber.get(merchantNumber);
    }

    public List<Merchant> getMerchants() {
        return mMerchants;
    }

    public List<Merchant> getRestaurants() {
        if (mRestaurants == null) {
            mRestaurants = filter(new KindFilter(MerchantConstants.KIND_DINING),
                    new CategoryFilter(MerchantConstants.CATEGORY_ID_RESTAURANTS));
            Logger2.d("Filtered %d restaurant merchants", mRestaurants.size());
        }
        return mRestaurants;
    }

    public List<Merchant> searchDining(String query) {
        // A null or empty query returns every dining merchant. Otherwise, a dining merchant
        // matches if the lowercased query occurs in its title or in the name of any of its known
        // categories.
        if (TextUtils.isEmpty(query)) {
            return filter(new KindFilter(MerchantConstants.KIND_DINING));
        } else {
            return filter(new KindFilter(MerchantConstants.KIND_DINING),
                    new AnyFilter(new PageTitleSearchFilter(query),
                            new CategoriesSearchFilter(query, getCategoriesById())));
        }
    }

    public List<Merchant> searchShops(String query) {
        if (TextUtils.isEmpty(query)) {
            // The true flag inverts KindFilter, so this covers every merchant whose kind differs
            // from the dining kind, including merchants with a null kind. The query handling
            // mirrors searchDining.
            return filter(new KindFilter(MerchantConstants.KIND_DINING, true));
        } else {
            return filter(new KindFilter(MerchantConstants.KIND_DINING, true),
                    new AnyFilter(new PageTitleSearchFilter(query),
                            new CategoriesSearchFilter(query, getCategoriesById())));
        }
    }

    interface Filter {
        boolean match(Merchant merchant);
    }

    static class KindFilter implements Filter {
        private final String mKind;
        private final boolean mNot;

        KindFilter(String kind) {
            this(kind, false);
        }

        KindFilter(String kind, boolean not) {
            mKind = kind;
            mNot = not;
        }

        @Override
        public boolean match(Merchant merchant) {
            // This is equality XOR the flag: with not false, only the given kind matches; with not
            // true, every other kind does. For kind "Shops" and a dining filter with not true,
            // equals gives false, and false != true gives true, so it matches. Two null kinds
            // count as equal.
            return TextUtils.equals(merchant.getKind(), mKind) != mNot;
        }
    }

    static class CategoryFilter implements Filter {
        private final int mCategoryId;

        CategoryFilter(int categoryId) {
            mCategoryId = categoryId;
        }

        @Override
        public boolean match(Merchant merchant) {
            // True when the id is among the merchant's selected categories; a merchant with no
            // categories never matches.
            for (int categoryId : merchant.getSelectedCategories()) {
                if (categoryId == mCategoryId) {
                    return true;
                }
            }
            return false;
        }
    }

    static class AnyFilter implements Filter {
        private final Filter[] mFilters;

        AnyFilter(Filter... filters) {
            mFilters = filters;
        }

        @Override
        public boolean match(Merchant merchant) {
            // ORs the filters, stopping at the first match. With no filters it never matches.
            for (Filter filter : mFilters) {
                if (filter.match(merchant)) {
                    return true;
                }
            }
            return false;
        }
    }

    static class PageTitleSearchFilter extends SearchFilter {
        PageTitleSearchFilter(String query) {
            super(query);
        }

        @Override
        boolean match(Merchant merchant, String query) {
            // getPageTitle turns a null title into "", so this never fails on a missing title. The
            // query is already lowercased.
            return merchant.getPageTitle().toLowerCase().contains(query);
        }
    }

    static class CategoriesSearchFilter extends SearchFilter {
        private final SparseArray<MerchantCategory> mCategoriesById;

        CategoriesSearchFilter(String query, SparseArray<MerchantCategory> categoriesById) {
            super(query);
            mCategoriesById = categoriesById;
        }

        @Override
        boolean match(Merchant merchant, String query) {
            for (int categoryId : merchant.getSelectedCategories()) {
                // Category ids absent from the shared lookup table are skipped rather than failing
                // the match.
                MerchantCategory category = mCategoriesById.get(categoryId);
                if (category != null && category.getName().toLowerCase().contains(query)) {
                    return true;
                }
            }
            return false;
        }
    }

    static abstract class SearchFilter implements Filter {
        private final String mQuery;

        protected SearchFilter(String query) {
            // The query is lowercased once here, so each match call compares against it directly.
            // Both sides use the default-locale toLowerCase.
            mQuery = query.toLowerCase();
        }

        abstract boolean match(Merchant merchant, String query);

        @Override
        public boolean match(Merchant merchant) {
            return match(merchant, mQuery);
        }
    }
}
