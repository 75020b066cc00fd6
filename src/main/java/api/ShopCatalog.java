/*
 * Singleton shop catalog that builds query parameters and filter queries with SearchQuery, sends
 * them through ShopApi and turns the responses into callback calls. Each public load method builds
 * a query, calls a fetch helper and enqueues a handler. The handler classes route successful
 * lists, groups or facets to the matching callback. They route HTTP and network errors through
 * ErrorCallback, which decides whether ApiErrorHandler sees them. Products, the category tree and
 * freight products are cached in fields, and several loaders answer synchronously from those
 * caches, while the latest free-text search call is kept so a new search can cancel it.
 */
package api;

import android.annotation.SuppressLint;

import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.model.shop.ShopCategory;
import dk.elvotec.cphairport.model.shop.ShopDestination;
import dk.elvotec.cphairport.model.shop.ShopFilter;
import dk.elvotec.cphairport.model.shop.ShopFreightProduct;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.model.shop.ShopSort;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.common.rest.ApiErrorHandler;
import dk.elvotec.cphairport.service.common.rest.RetryingCallback;
import dk.elvotec.cphairport.service.common.solr.SOLRAPIError;
import dk.elvotec.cphairport.service.common.solr.SOLRResponse;
import dk.elvotec.cphairport.service.shop.solr.response.SOLRFacetResponse;
import dk.elvotec.cphairport.service.shop.solr.response.SOLRGroup;
import dk.elvotec.cphairport.service.shop.solr.response.SOLRGroupedResponse;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.executor.Executor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

import logging.Logger2;

/**
 * The constructor is private, so the shared caches are reached only through the instance returned
 * by getInstance.
 */
public final class ShopCatalog {

    /**
     * Passes the parsed facet result object straight to the callback, with no hook for subclasses.
     */
    private class FacetsResponseHandler<TFacets> extends BaseCallbackHandler<SOLRFacetResponse<TFacets>, FacetsCallback<TFacets>> {
        FacetsResponseHandler(FacetsCallback<TFacets> callback) {
            super(callback);
        }

        @Override
        protected void onSuccess2(SOLRFacetResponse<TFacets> response) {
            callback.onSuccess(response.getResult());
        }
    }

    /**
     * Reads one grouped result per configured field name, so a callback can receive onGroups once
     * for each field whose result is present; fields missing from the response are skipped without
     * notice.
     */
    private class GroupedResponseHandler<TData> extends BaseCallbackHandler<SOLRGroupedResponse<TData>, GroupedCallback<TData>> {
        private final String[] fieldNames;

        GroupedResponseHandler(GroupedCallback<TData> callback, String... fieldNames) {
            super(callback);
            this.fieldNames = fieldNames;
        }

        /**
         * Hook for subclasses, called with each group list before the callback; empty here.
         */
        void onGroupsLoaded(List<SOLRGroup<TData>> groups) {
        }

        @Override
        protected void onSuccess2(SOLRGroupedResponse<TData> response) {
            for (String fieldName : fieldNames) {
                List<SOLRGroup<TData>> result = response.getResult(fieldName);
                if (result != null) {
                    onGroupsLoaded(result);
                    callback.onGroups(result);
                }
            }
        }
    }

    /**
     * Base for list responses; subclasses override onItemsLoaded to update the catalog before the
     * caller's callback runs. It is an inner class, so subclasses outside ShopCatalog construct it
     * with catalog.super(callback).
     */
    class ListResponseHandler<TData> extends BaseCallbackHandler<SOLRResponse<TData>, ListCallback<TData>> {
        ListResponseHandler(ListCallback<TData> callback) {
            super(callback);
        }

        void onItemsLoaded(List<TData> items, int totalCount) {
        }

        @Override
        protected void onSuccess2(SOLRResponse<TData> response) {
            List<TData> result = response.getResult();
            // When the response has no result list, neither the hook nor the callback runs, so the
            // caller gets no notice of that success. numFound is the total match count, which can
            // exceed the page size: rows 20 with 57 matches gives 20 items and totalCount 57.
            if (result != null) {
                int numFound = response.getNumFound();
                onItemsLoaded(result, numFound);
                callback.onList(result, numFound);
            }
        }
    }

    /**
     * Common error path for every handler: HTTP failures are parsed into an APIError using the
     * app's Gson and the SOLRAPIError body type, network failures wrap the throwable, and both go
     * through notifyError.
     */
    private abstract class BaseCallbackHandler<TResponse, TCallback extends ErrorCallback> extends RetryingCallback<TResponse> {
        TCallback callback;

        BaseCallbackHandler(TCallback callback) {
            this.callback = callback;
        }

        /**
         * The callback decides first, and only a true return forwards the error to the global
         * ApiErrorHandler; returning false suppresses the default handling.
         */
        private void notifyError(APIError exception) {
            if (callback.onError(exception)) {
                ApiErrorHandler.getInstance().dispatch(exception);
            }
        }

        @Override
        protected void onHttpError(Response<?> response) {
            notifyError(new APIError(AppServices.getInstance().getGson(), response, SOLRAPIError.class));
        }

        @Override
        protected void onNetworkError(Throwable throwable) {
            notifyError(new APIError(throwable));
        }
    }

    public interface ErrorCallback {
        /**
         * Consume the error in the callback and prevent default error handling
         *
         * @param error the error
         * @return true if the error should be dispatched, false if it is consumed
         */
        boolean onError(APIError error);
    }

    public interface ListCallback<TData> extends ErrorCallback {
        void onList(List<TData> items, int totalCount);
    }

    public interface ItemCallback<TData> extends ErrorCallback {
        void onSuccess(TData data);

        void onItemNotFound();
    }

    public interface FacetsCallback<TFacets> extends ErrorCallback {
        void onSuccess(TFacets result);
    }

    public interface GroupedCallback<TData> extends ErrorCallback {
        void onGroups(List<SOLRGroup<TData>> groups);
    }

    public interface CategoryCallback extends ErrorCallback {
        /**
         * @param cached true if the categories were already loaded, false if they were just fetched
         */
        void onCategories(List<ShopCategory> rootCategories, ShopCategory offersCategory, boolean cached);
    }

    /**
     * Mutable builder for one request: toParams produces the main parameter map and filterQueries
     * produces the separate filter query strings, and each fetch helper sends both.
     */
    private static class SearchQuery {
        private QueryClause query;

        /**
         * A negative rows or start value is left out of the request parameters; all() sets both to
         * -1.
         */
        private int rows;

        private int start;

        private String sort;

        /**
         * Filter clauses keyed by field name, so repeated terms on one field merge into a single
         * clause. The HashMap means the order of the filter queries is not fixed.
         */
        private Map<String, QueryClause> filterClauses;

        private GroupSpec grouping;

        private Map<String, Object> extraParams;

        private List<String> fieldList;

        /**
         * A field with zero or more values and optional alternative clauses, which toString
         * renders into query syntax such as DocType:"product".
         */
        static class QueryClause {
            private final String field;

            private List<Object> values;

            private List<QueryClause> children;

            /**
             * values is always created here, even for an empty varargs array, so addFilter can
             * append to it later without a null check.
             */
            private QueryClause(String field, Object... values) {
                this.field = field;
                addValueArray(values);
            }

            static QueryClause of(String field, Object... values) {
                return new QueryClause(field, values);
            }

            /**
             * Strings are quoted except the wildcard *, and other types use their own toString:
             * false stays false, and a range becomes [1 TO *].
             */
            private String formatValue(Object value) {
                if (value instanceof String && !"*".equals(value)) {
                    return String.format("\"%s\"", value);
                }
                return value.toString();
            }

            QueryClause addValues(Collection<?> values) {
                if (this.values == null) {
                    this.values = new ArrayList<>();
                }
                this.values.addAll(values);
                return this;
            }

            QueryClause addValueArray(Object... values) {
                return addValues(Arrays.asList(values));
            }

            QueryClause addChildren(List<QueryClause> children) {
                if (this.children == null) {
                    this.children = new ArrayList<>();
                }
                this.children.addAll(children);
                return this;
            }

            QueryClause addChildArray(QueryClause... children) {
                return addChildren(Arrays.asList(children));
            }

            /**
             * Renders field:value for one value, field:(v1 v2 ...) for several and the bare field
             * for none, then appends each child after " OR ". Categories with "A" and "B" gives
             * Categories:("A" "B"), and a clause with no values, such as plain search text, is
             * output unchanged.
             */
            @Override
            public String toString() {
                StringBuilder str = new StringBuilder(field);
                int valueCount = 0;
                if (values != null) {
                    valueCount = values.size();
                }
                if (valueCount == 1) {
                    str.append(":");
                    str.append(formatValue(values.get(0)));
                } else if (valueCount > 1) {
                    str.append(":(");
                    for (int i = 0; i < valueCount; i++) {
                        str.append(formatValue(values.get(i)));
                        // A space separates the values and the closing parenthesis follows the
                        // last one.
                        str.append(i < valueCount - 1 ? " " : ")");
                    }
                }
                if (children != null) {
                    for (QueryClause child : children) {
                        str.append(" OR ").append(child);
                    }
                }
                return str.toString();
            }
        }

        /**
         * Grouping options that toParams copies into group.* parameters; limit is sent only when
         * positive and format only when set.
         */
        static class GroupSpec {
            final String groupField;

            int limit;

            boolean ngroups;

            boolean truncate;

            String format;

            private GroupSpec(String field) {
                this.groupField = field;
            }

            static GroupSpec of(String groupField) {
                return new GroupSpec(groupField);
            }

            GroupSpec asSimple() {
                this.format = "simple";
                return this;
            }

            GroupSpec setLimit(int value) {
                this.limit = value;
                return this;
            }

            GroupSpec withNgroups() {
                this.ngroups = true;
                return this;
            }

            GroupSpec withTruncate() {
                this.truncate = true;
                return this;
            }
        }

        /**
         * Inclusive numeric range for range filters, where a max of zero or below renders as an
         * open upper bound.
         */
        static class RangeValue {
            final int min;
            final int max;

            private RangeValue(int min, int max) {
                this.min = min;
                this.max = max;
            }

            static RangeValue atLeast(int value) {
                return new RangeValue(value, -1);
            }

            static RangeValue between(int minInclusive, int maxInclusive) {
                return new RangeValue(minInclusive, maxInclusive);
            }

            @Override
            @SuppressLint("DefaultLocale")
            public String toString() {
                // Only a positive max is written as a bound, so atLeast(1) gives [1 TO *] and
                // between(100, 0) also gives [100 TO *].
                if (max > 0) {
                    return String.format("[%d TO %d]", min, max);
                }
                return String.format("[%d TO %s]", min, "*");
            }
        }

        /**
         * Restricts the match-all query to categories whose CategoryTreeId is Mobile.
         */
        static SearchQuery forMobileCategories() {
            return all().addTerm("CategoryTreeId", "Mobile");
        }

        /**
         * Matches everything with *:*, since formatValue leaves the * value unquoted; rows and
         * start stay negative, so neither parameter is sent unless a caller sets it.
         */
        static SearchQuery all() {
            final String q = "*";
            return new SearchQuery()
                    .setQuery(QueryClause.of(q, q))
                    .setRows(-1)
                    .setStart(-1);
        }

        /**
         * Variant-level query: rows 0 is sent explicitly, and results are grouped by ProductId
         * with one document per group, in simple format, with group counts and truncation switched
         * on.
         */
        static SearchQuery forVariants() {
            return all()
                    .setRows(0)
                    .addTerm("HideProductFromSearch", false)
                    .addTerm("DocType", "variant")
                    .setGrouping(GroupSpec.of("ProductId").setLimit(1).asSimple().withNgroups().withTruncate());
        }

        /**
         * Product-level query. fl becomes "*, [child parentFilter=DocType:product limit=100]", and
         * the filters keep products not hidden from search that have at least one variant. The
         * last term has no values, so it is sent as a filter query in its bare text.
         */
        static SearchQuery forProducts() {
            String parentType = "product";
            return all()
                    .addField("*")
                    .addField("[child parentFilter=DocType:" + parentType + " limit=100]")
                    .addTerm("HideProductFromSearch", false)
                    .addTerm("DocType", parentType)
                    .addTerm("VariantCount", RangeValue.atLeast(1))
                    .addTerm("{!parent which=DocType:" + parentType + "}");
        }

        SearchQuery addField(String field) {
            if (fieldList == null) {
                fieldList = new ArrayList<>();
            }
            fieldList.add(field);
            return this;
        }

        /**
         * Merges by field: if a clause for the same field exists, only the new values are appended
         * and the new clause's children are not carried over; otherwise the clause is stored as
         * given. Adding Categories "A" and then "B" yields one filter Categories:("A" "B").
         */
        SearchQuery addFilter(QueryClause clause) {
            if (filterClauses == null) {
                filterClauses = new HashMap<>();
            }
            if (filterClauses.containsKey(clause.field)) {
                QueryClause existing = filterClauses.get(clause.field);
                existing.addValues(clause.values);
            } else {
                filterClauses.put(clause.field, clause);
            }
            return this;
        }

        SearchQuery addTerm(String field, Object... values) {
            return addTermValues(field, Arrays.asList(values));
        }

        /**
         * Builds an empty clause and adds the collection, so an empty collection yields a filter
         * that renders as the bare field name.
         */
        SearchQuery addTermValues(String field, Collection<?> values) {
            QueryClause clause = QueryClause.of(field);
            clause.addValues(values);
            return addFilter(clause);
        }

        /**
         * Joins with a comma and a space: ["*", "Title"] gives "*, Title".
         */
        private String joinFields() {
            if (fieldList != null) {
                StringBuilder fieldBuilder = new StringBuilder();
                for (int i = 0; i < fieldList.size(); i++) {
                    String field = fieldList.get(i);
                    fieldBuilder.append(field);
                    if (i < fieldList.size() - 1) {
                        fieldBuilder.append(", ");
                    }
                }
                return fieldBuilder.toString();
            }
            return "*";
        }

        /**
         * Returns one rendered string per filter clause, or an empty array when none were added,
         * so the fetch helpers always get an array.
         */
        String[] filterQueries() {
            if (filterClauses != null) {
                String[] queries = new String[filterClauses.size()];
                int i = 0;
                for (QueryClause clause : filterClauses.values()) {
                    queries[i] = clause.toString();
                    i++;
                }
                return queries;
            }
            return new String[0];
        }

        /**
         * q holds the QueryClause object itself, not a string. Optional parameters are added only
         * when set: rows and start when not negative, fl when fields exist, sort when set, and the
         * group.* set when grouping exists, with group.sort fixed to score desc. extraParams go in
         * last and overwrite any key of the same name.
         */
        Map<String, Object> toParams() {
            Map<String, Object> params = new HashMap<>();
            params.put("q", query);
            if (rows >= 0) {
                params.put("rows", rows);
            }
            if (start >= 0) {
                params.put("start", start);
            }
            if (fieldList != null) {
                params.put("fl", joinFields());
            }
            if (sort != null) {
                params.put("sort", sort);
            }
            if (grouping != null) {
                params.put("group", true);
                params.put("group.field", grouping.groupField);
                params.put("group.sort", "score desc");
                if (grouping.limit > 0) {
                    params.put("group.limit", grouping.limit);
                }
                if (grouping.ngroups) {
                    params.put("group.ngroups", true);
                }
                if (grouping.truncate) {
                    params.put("group.truncate", true);
                }
                if (grouping.format != null) {
                    params.put("group.format", grouping.format);
                }
            }
            if (extraParams != null) {
                for (Map.Entry<String, Object> entry : extraParams.entrySet()) {
                    params.put(entry.getKey(), entry.getValue());
                }
            }
            return params;
        }

        SearchQuery setGrouping(GroupSpec grouping) {
            this.grouping = grouping;
            return this;
        }

        SearchQuery setQuery(QueryClause query) {
            this.query = query;
            return this;
        }

        /**
         * Wraps the raw text in a clause with no values, so it is sent unquoted and unchanged as
         * q: shoes stays shoes.
         */
        SearchQuery setQueryText(String query) {
            this.query = QueryClause.of(query);
            return this;
        }

        SearchQuery setRows(int rows) {
            this.rows = rows;
            return this;
        }

        SearchQuery setSort(String sort) {
            this.sort = sort;
            return this;
        }

        SearchQuery setStart(int start) {
            this.start = start;
            return this;
        }

        /**
         * Debug view: one "key: value" line per parameter, followed by one "fq:" line per filter
         * query.
         */
        @Override
        public String toString() {
            Map<String, Object> params = toParams();
            String[] filterQueries = filterQueries();
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                query.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
            }
            for (String fq : filterQueries) {
                query.append("fq: ").append(fq).append("\n");
            }
            return query.toString();
        }
    }

    /**
     * Created on first use by getInstance.
     */
    private static ShopCatalog instance;

    /**
     * Products by id, filled by cacheProduct. A later product with the same id replaces the
     * earlier entry, and no code here removes entries.
     */
    private final Map<String, ShopProduct> productsById = new HashMap<>();
    /**
     * The latest free-text search call. searchProducts and SearchHandler.onRetry set it, and
     * cancelSearch or the end of the search clears it.
     */
    Call<SOLRResponse<ShopProduct>> searchCall;
    /**
     * Null until loaded; once it is set, loadFreightProducts answers from it.
     */
    List<ShopFreightProduct> freightProducts;
    /**
     * Null until indexCategories first runs, and loadCategories treats a non-null value as meaning
     * the categories are already loaded.
     */
    private Map<String, ShopCategory> categoriesById;
    private List<ShopCategory> rootCategories;
    private ShopCategory offersCategory;

    private ShopCatalog() {
    }

    /**
     * Loads the first quantity products of the category (rows = quantity, start 0).
     * CategoryProductsCallback adds them to the category and reports the outcome to the executor's
     * listener.
     */
    private void populateCategory(ShopCategory category, ShopSort sort, ShopFilter filter, ShopCart.DestinationInfo destinationInfo,
                                  int quantity, Executor executor, final Executor.ResultListener listener) {
        loadCategoryProducts(category, sort, filter, destinationInfo, quantity, 0, new CategoryProductsCallback(this, category, listener));
    }

    /**
     * Called from the executor's completion listener. With a zero failure count it passes the full
     * input list, including categories skipped for having no products, with its size as
     * totalCount. Otherwise onError gets a null error and its return value is ignored, so nothing
     * is dispatched to ApiErrorHandler.
     */
    private static void onCategoriesPopulated(long startInMilis, ListCallback<ShopCategory> callback,
                                              List<ShopCategory> categories, Executor executor) {
        Logger2.debug("Category population complete. Time spent: %d ms", (System.currentTimeMillis() - startInMilis));
        if (callback != null) {
            if (executor.getFailureCount() == 0) {
                callback.onList(categories, categories.size());
            } else {
                callback.onError(null);
            }
        }
    }

    /**
     * Looked up from AppServices on each call, not stored.
     */
    private ShopApi api() {
        return AppServices.getInstance().service();
    }

    /**
     * Rebuilds the tree from a flat list. Each call replaces categoriesById and rootCategories
     * with maps and lists built only from the given list, while offersCategory is overwritten only
     * when that list contains an offers category.
     */
    final void indexCategories(List<ShopCategory> categories) {
        categoriesById = new HashMap<>(categories.size());
        rootCategories = new ArrayList<>();
        for (ShopCategory category : categories) {
            categoriesById.put(category.getId(), category);
            // The offers category is never a root. It is updated after subcategories are linked
            // in the next pass.
            if (category.isOffers()) {
                offersCategory = category;
            } else {
                if (category.isRoot()) {
                    rootCategories.add(category);
                }
            }
        }
        // The second pass links children only after every id is in the map, so a child may come
        // before its parent in the list. A child whose parent id is absent stays out of the tree
        // and is only logged.
        for (ShopCategory category : categories) {
            if (!category.isRoot()) {
                ShopCategory parentCategory = categoriesById.get(category.getParentCategoryId());
                if (parentCategory != null) {
                    parentCategory.addSubcategory(category);
                } else {
                    Logger2.warn("Parent category not found for category: %s", category);
                }
            }
        }
        if (offersCategory != null) {
            offersCategory.updateRecursive();
        }
        // Walks backwards so remove(i) does not shift roots not yet visited. A root is dropped
        // when it has no subcategories, without its product count being checked, or when its
        // recursive count is zero after updateRecursive, as with a root whose two subcategories
        // are both empty.
        for (int i = rootCategories.size() - 1; i >= 0; i--) {
            ShopCategory c = rootCategories.get(i);
            int subcategoryCount = c.getSubcategoryCount();
            if (subcategoryCount > 0) {
                c.updateRecursive();
            }
            if (subcategoryCount == 0 || c.getRecursiveProductCount() == 0) {
                Logger2.debug("Removed empty root category: %s", c);
                rootCategories.remove(i);
            }
        }
        // The order comes from ShopCategory's natural ordering.
        Collections.sort(rootCategories);
    }

    /**
     * setupReferences runs before the product becomes reachable through the cache.
     */
    private void cacheProduct(ShopProduct product) {
        product.setupReferences();
        productsById.put(product.getId(), product);
    }

    final void cacheProducts(List<ShopProduct> products) {
        for (ShopProduct product : products) {
            cacheProduct(product);
        }
    }

    /**
     * A null category adds no filter. Otherwise the filter lists the category's own id, whatever
     * its count, plus each recursive subcategory that has products: A with subcategories B (5
     * products) and C (none) gives Categories:("A" "B").
     */
    private void addCategoryFilter(SearchQuery search, ShopCategory category) {
        if (category == null) {
            return;
        }
        List<String> categoryIds = new ArrayList<>();
        categoryIds.add(category.getId());
        for (ShopCategory subcategory : category.getRecursiveSubcategories()) {
            if (subcategory.getProductCount() > 0) {
                categoryIds.add(subcategory.getId());
            }
        }
        search.addTermValues("Categories", categoryIds);
    }

    /**
     * Adds no filter for a null info, a null type or UNDEFINED. EU gives
     * TravelBuyRestriction:("Always" "Only") and NON_EU gives TravelBuyRestriction:("Always"
     * "NonEUonly"); any other type throws IllegalArgumentException.
     */
    private void addDestinationRestriction(SearchQuery search, ShopCart.DestinationInfo destinationInfo) {
        if (destinationInfo == null || destinationInfo.getType() == null) {
            return;
        }
        String restriction;
        switch (destinationInfo.getType()) {
            case UNDEFINED:
                return;
            case EU:
                restriction = "Only";
                break;
            case NON_EU:
                restriction = "NonEUonly";
                break;
            default:
                throw new IllegalArgumentException(String.format("Unimplemented destination type: %s", destinationInfo.getType()));
        }
        search.addTerm("TravelBuyRestriction", "Always", restriction);
    }

    /**
     * Turns each active facet into a filter. With tagQueries, used by loadFacets, the field is
     * prefixed with a {!tag=key} local parameter named after the facet key; without it, used for
     * product lists, the plain field names are used.
     */
    private void addFilters(SearchQuery search, ShopFilter filter, boolean tagQueries) {
        if (filter == null) {
            return;
        }
        for (ShopFilter.Facet f : filter.getActiveFacets().values()) {
            // Price becomes a range from the facet's lower and upper values in the cart's
            // currency. Other facets become the list of titles of their active buckets.
            if (f.getKey().equals("Price")) {
                Currency currency = ShopCart.getInstance().getCurrency();
                SearchQuery.RangeValue range = SearchQuery.RangeValue.between(f.getLowerValue(), f.getUpperValue());
                if (tagQueries) {
                    // Tagged form, such as {!tag=Price}Current<code>Price:[100 TO 500], where the
                    // code comes from FormatUtils.currencyCode.
                    search.addTerm(String.format("{!tag=%s}Current%sPrice", f.getKey(), FormatUtils.currencyCode(currency)), range);
                } else {
                    // The untagged form matches either price field: Current<currency>MinPrice:[100
                    // TO 500] OR Current<currency>MaxPrice:[100 TO 500], using the Currency's
                    // string form.
                    search.addFilter(
                            SearchQuery.QueryClause.of(String.format("Current%sMinPrice", currency), range)
                                    .addChildArray(
                                            SearchQuery.QueryClause.of(String.format("Current%sMaxPrice", currency), range)
                                    )
                    );
                }
            } else {
                List<String> bucketValues = new ArrayList<>();
                for (ShopFilter.Facet.Bucket b : f.getActiveBuckets().values()) {
                    bucketValues.add(b.getTitle());
                }
                if (tagQueries) {
                    // A facet Color with active buckets Red and Blue gives
                    // {!tag=Color}Color:("Red" "Blue"), or Color:("Red" "Blue") without tagging. A
                    // facet with no active buckets yields only the field text.
                    search.addTermValues(String.format("{!tag=%1$s}%1$s", f.getKey()), bucketValues);
                } else {
                    search.addTermValues(f.getKey(), bucketValues);
                }
            }
        }
    }

    /**
     * Null and RELEVANCE leave the sort unset. Both price sorts use the DKK minimum price field
     * whatever the cart currency is, and an unlisted sort value throws IllegalArgumentException.
     */
    private void addSort(SearchQuery search, ShopSort sort) {
        if (sort == null) {
            return;
        }
        String sortByField;
        switch (sort) {
            case RELEVANCE:
                return;
            case PRICE_ASC:
                sortByField = "CurrentDKKMinPrice asc";
                break;
            case PRICE_DESC:
                sortByField = "CurrentDKKMinPrice desc";
                break;
            case ALPHABETICALLY:
                sortByField = "Title asc";
                break;
            default:
                throw new IllegalArgumentException(String.format("Unimplemented sort: %s", sort));
        }
        search.setSort(sortByField);
    }

    /**
     * The fetch helpers only build the call from the query's params and filter queries; the
     * callers enqueue it.
     */
    private Call<SOLRResponse<ShopCategory>> fetchCategories(SearchQuery search) {
        return api().getCategories(search.toParams(), search.filterQueries());
    }

    private Call<SOLRFacetResponse<ShopFilter>> fetchFacets(SearchQuery search) {
        return api().getFacets(search.toParams(), search.filterQueries());
    }

    private Call<SOLRResponse<ShopProduct>> fetchProducts(SearchQuery search) {
        return api().getProducts(search.toParams(), search.filterQueries());
    }

    /**
     * Creates the instance on the first call and returns that same object afterwards.
     */
    public static ShopCatalog getInstance() {
        if (instance == null) {
            instance = new ShopCatalog();
        }
        return instance;
    }

    /**
     * Free-text product search, optionally limited to a category subtree and a destination. The
     * earlier search is cancelled before the new call is stored and enqueued, so searchCall only
     * ever tracks the latest search.
     */
    public void searchProducts(String query, ShopCategory category, ShopCart.DestinationInfo destinationInfo, int rows, int start, ListCallback<ShopProduct> callback) {
        Logger2.debug("Getting products with search query: %s rows: %d, start: %d, category: %s",
                query, rows, start, category != null ? category.getTitle() : "none");
        SearchQuery search = SearchQuery.forProducts()
                .setRows(rows)
                .setStart(start)
                .setQueryText(query);
        addCategoryFilter(search, category);
        addDestinationRestriction(search, destinationInfo);
        cancelSearch();
        searchCall = fetchProducts(search);
        searchCall.enqueue(new SearchHandler(this, callback));
    }

    /**
     * Requests, in parallel, a first page of quantity products for each category that reports
     * products, then reports once through onCategoriesPopulated. Categories with a product count
     * of zero get no request but still appear in the list given to the callback.
     */
    public void loadProductsForCategories(List<ShopCategory> categories,
                                          ShopSort sort,
                                          ShopFilter filter,
                                          ShopCart.DestinationInfo destinationInfo,
                                          final int quantity, final ListCallback<ShopCategory> callback) {
        Executor populateCategoriesExecutor = Executor.parallel().setConcludeOnCancel(false);
        for (final ShopCategory category : categories) {
            if (category.getProductCount() == 0) {
                continue;
            }
            populateCategoriesExecutor.addAction((executor, listener) ->
                    populateCategory(category, sort, filter, destinationInfo, quantity, executor, listener));
        }
        final long startInMilis = System.currentTimeMillis();
        Logger2.debug("Populating products in %d categories...", populateCategoriesExecutor.count());
        populateCategoriesExecutor.execute(executor ->
                onCategoriesPopulated(startInMilis, callback, categories, executor));
    }

    /**
     * Does nothing when no search call is tracked.
     */
    public void cancelSearch() {
        if (searchCall != null) {
            Logger2.debug("Cancelling search");
            searchCall.cancel();
            searchCall = null;
        }
    }

    /**
     * When categories are already indexed, the cached roots and offers category are returned
     * synchronously with cached true. Otherwise up to 1000 Mobile-tree categories are fetched and
     * indexed, then reported with cached false. Errors go to the caller, whose return value
     * decides whether they are dispatched.
     */
    public void loadCategories(final CategoryCallback callback) {
        if (categoriesById != null) {
            callback.onCategories(rootCategories, offersCategory, true);
            return;
        }
        fetchCategories(SearchQuery.forMobileCategories().setRows(1000)).enqueue(new ListResponseHandler<ShopCategory>(new ListCallback<ShopCategory>() {
            @Override
            public void onList(List<ShopCategory> items, int totalCount) {
                indexCategories(items);
                callback.onCategories(rootCategories, offersCategory, false);
            }

            @Override
            public boolean onError(APIError error) {
                return callback.onError(error);
            }
        }));
    }

    /**
     * A cached hit is delivered synchronously as a one-item list with totalCount -1. Otherwise one
     * category is fetched by CategoryId and CategoryLoadHandler indexes it before the callback;
     * since indexing replaces the whole index, the index then holds only what that response
     * returned.
     */
    public void loadCategory(String categoryId, ListCallback<ShopCategory> callback) {
        if (categoriesById != null && categoriesById.containsKey(categoryId)) {
            List<ShopCategory> list = new ArrayList<>(1);
            list.add(categoriesById.get(categoryId));
            callback.onList(list, -1);
            return;
        }
        fetchCategories(SearchQuery.forMobileCategories().setRows(1).addTerm("CategoryId", categoryId)).enqueue(new CategoryLoadHandler(this, callback));
    }

    /**
     * Takes the first matching destination, and an empty list maps to onItemNotFound.
     */
    public void findDestinationByIata(final String destinationCode, final ItemCallback<ShopDestination> callback) {
        SearchQuery search = SearchQuery.all().addTerm("Iata", destinationCode);
        api().getDestinations(search.toParams(), search.filterQueries())
                .enqueue(new ListResponseHandler<>(new ListCallback<ShopDestination>() {
                    @Override
                    public void onList(List<ShopDestination> items, int totalCount) {
                        if (items.size() > 0) {
                            callback.onSuccess(items.get(0));
                        } else {
                            callback.onItemNotFound();
                        }
                    }

                    @Override
                    public boolean onError(APIError error) {
                        return callback.onError(error);
                    }
                }));
    }

    /**
     * Free-text destination search grouped by CountryCode, with up to limit destinations per
     * country; a limit of zero or below sends no group.limit. The handler reads the CountryCode
     * groups from the response.
     */
    public void loadDestinationsByCountry(String search, int limit, final GroupedCallback<ShopDestination> callback) {
        SearchQuery query = SearchQuery.all()
                .setQueryText(search)
                .setGrouping(SearchQuery.GroupSpec.of("CountryCode").setLimit(limit));
        api().getGroupedDestinations(query.toParams(), query.filterQueries()).enqueue(new GroupedResponseHandler<>(callback, "CountryCode"));
    }

    /**
     * Builds a variant-level facet query. The existing filters are added in their tagged form,
     * unlike the untagged form loadCategoryProducts uses.
     */
    public void loadFacets(ShopCategory category, ShopFilter existingFilters, ShopCart.DestinationInfo destinationInfo, FacetsCallback<ShopFilter> callback) {
        SearchQuery search = SearchQuery.forVariants();
        addDestinationRestriction(search, destinationInfo);
        addCategoryFilter(search, category);
        addFilters(search, existingFilters, true);
        fetchFacets(search).enqueue(new FacetsResponseHandler<>(callback));
    }

    /**
     * A cached list, even an empty one, is returned synchronously. Otherwise every freight product
     * is requested, and FreightProductsHandler stores the list before the callback runs.
     */
    public void loadFreightProducts(final ListCallback<ShopFreightProduct> callback) {
        if (freightProducts != null) {
            callback.onList(freightProducts, freightProducts.size());
            return;
        }
        SearchQuery search = SearchQuery.all();
        api().getFreightProducts(search.toParams(), search.filterQueries())
                .enqueue(new FreightProductsHandler(this, callback));
    }

    /**
     * Answers synchronously on a cache hit. On a miss one product is fetched by ProductId; the
     * first result is cached and returned, and an empty list maps to onItemNotFound.
     */
    public void loadProduct(String productId, final ItemCallback<ShopProduct> callback) {
        ShopProduct product = productsById.get(productId);
        if (product != null) {
            callback.onSuccess(product);
            return;
        }
        fetchProducts(SearchQuery.forProducts()
                .setRows(1)
                .addTerm("ProductId", productId))
                .enqueue(new ListResponseHandler<>(new ListCallback<ShopProduct>() {
                    @Override
                    public void onList(List<ShopProduct> items, int totalCount) {
                        if (items.size() > 0) {
                            ShopProduct product = items.get(0);
                            cacheProduct(product);
                            callback.onSuccess(product);
                        } else {
                            callback.onItemNotFound();
                        }
                    }

                    @Override
                    public boolean onError(APIError error) {
                        return callback.onError(error);
                    }
                }));
    }

    /**
     * category must not be null, since its title and id are read directly. Unlike
     * addCategoryFilter, only the category's own id is filtered, not its subcategories. Filters
     * are added in untagged form, and CategoryProductsHandler caches the returned products and
     * logs the time since startTime.
     */
    public void loadCategoryProducts(final ShopCategory category, ShopSort sort, ShopFilter filter, ShopCart.DestinationInfo destinationInfo,
                                     int rows, int start, ListCallback<ShopProduct> callback) {
        final long startTime = System.currentTimeMillis();
        Logger2.debug("Getting products rows: %d, start: %d, category: %s", rows, start, category.getTitle());
        SearchQuery search = SearchQuery.forProducts()
                .setRows(rows)
                .setStart(start)
                .addTerm("Categories", category.getId());
        addSort(search, sort);
        addFilters(search, filter, false);
        addDestinationRestriction(search, destinationInfo);
        fetchProducts(search).enqueue(new CategoryProductsHandler(this, callback, category, startTime));
    }
}
