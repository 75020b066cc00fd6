/*
 * Builds the shop's facet filter from a search response and tracks which facet values are
 * selected. The Gson Deserializer turns facet_fields into facets of title/count buckets and
 * facet_queries into one Price facet of intervals. It then sorts the facets and links each bucket
 * and interval back to its facet, and each facet to the filter. Selecting a bucket or setting a
 * lower or upper interval updates the facet and registers it in the filter's activeFacets map,
 * which isActive and reset work from. applyState copies such selections from a previous filter
 * onto a newly deserialized one.
 */
package dk.elvotec.cphairport.model.shop;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import dk.elvotec.cphairport.R;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.translations.Translations;

import logging.Logger2;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ShopFilter implements Serializable {
    public static final String KEY_BRAND = "Brand";
    public static final String KEY_PRICE = "Price";
    public static final String KEY_PRODUCT_KIND = "ProductKind";

    /**
     * Order that sortFacets gives the facets: product kind, then brand, then price; any other key
     * sorts after all three.
     */
    private static final String[] SORT_ORDER = {KEY_PRODUCT_KIND, KEY_BRAND, KEY_PRICE};

    /**
     * Orders intervals by ascending min only, ignoring max; Collections.sort is stable, so
     * intervals with equal min keep their JSON order, and an interval whose min failed to parse
     * (-1) sorts first.
     */
    private static final Comparator<Facet.Interval> INTERVAL_COMPARATOR = new Comparator<Facet.Interval>() {
        @Override
        public int compare(Facet.Interval left, Facet.Interval right) {
            return left.min < right.min ? -1 : (left.min > right.min ? 1 : 0);
        }
    };

    /**
     * Facets with at least one active bucket or a lower or upper interval set, keyed by facet key;
     * facets add and remove themselves here through their filter reference.
     */
    private final Map<String, Facet> activeFacets = new HashMap<>();
    /**
     * Created by the first added facet, or empty after deserialization when the response has
     * neither facet_fields nor facet_queries.
     */
    private List<Facet> facets;

    /**
     * Facets are appended in creation order; sortFacets orders them afterwards.
     */
    private Facet addFacet(String key) {
        if (facets == null) {
            facets = new ArrayList<>();
        }

        Facet facet = new Facet(key);
        facets.add(facet);

        return facet;
    }

    /**
     * Carries selections over from an older filter by matching facet keys; old facets with no
     * counterpart here are dropped. Relies on facets being non-null, which the Deserializer
     * guarantees through sortFacets.
     */
    public void applyState(ShopFilter previousFilter) {
        for (Facet facet : facets) {
            if (previousFilter.activeFacets.containsKey(facet.key)) {
                facet.applyState(previousFilter.activeFacets.get(facet.key));
            }
        }
    }

    public Map<String, Facet> getActiveFacets() {
        return activeFacets;
    }

    public List<Facet> getFacets() {
        return facets;
    }

    public boolean isActive() {
        return !activeFacets.isEmpty();
    }

    public void reset() {
        // Iterates over a copy because resetting a facet removes it from activeFacets, which would
        // otherwise change the map during iteration and throw ConcurrentModificationException.
        for (Facet facet : new ArrayList<>(activeFacets.values())) {
            facet.reset();
        }
    }

    /**
     * Restores the transient back-references, from each facet to this filter and from buckets and
     * intervals to their facet. They must be set before setActive, setLowerInterval,
     * setUpperInterval or Facet.isActive is called, also after Java deserialization, since those
     * dereference them.
     */
    public void setupReferences() {
        if (facets == null) {
            return;
        }

        for (Facet facet : facets) {
            facet.filter = this;
            if (facet.buckets != null) {
                for (Facet.Bucket bucket : facet.buckets) {
                    bucket.facet = facet;
                }
            }
            if (facet.intervals != null) {
                for (Facet.Interval interval : facet.intervals) {
                    interval.facet = facet;
                }
            }
        }
    }

    /**
     * Ensures a non-null, possibly empty list even when the response had no facets, then orders it
     * by sortIndex.
     */
    private void sortFacets() {
        if (facets == null) {
            facets = new ArrayList<>();
        }
        Collections.sort(facets);
    }

    public static class Facet implements Serializable, Comparable<Facet> {
        /**
         * Transient, so it is null after Java deserialization until setupReferences runs again.
         */
        private transient ShopFilter filter;
        private List<Bucket> buckets;
        private List<Interval> intervals;
        private Map<String, Bucket> activeBuckets;
        private Interval lower;
        private String key;
        private Interval upper;
        /**
         * Contiguous part of intervals from the first to the last interval with items, built by
         * setupIntervals.
         */
        private List<Interval> trimmedIntervals;

        private Bucket addBucket(String title, int quantity) {
            if (buckets == null) {
                buckets = new ArrayList<>();
            }

            Bucket bucket = new Bucket(title, quantity);
            buckets.add(bucket);

            return bucket;
        }

        private Interval addInterval(int min, int max, int quantity) {
            if (intervals == null) {
                intervals = new ArrayList<>();
            }

            Interval interval = new Interval(min, max, quantity);
            intervals.add(interval);

            return interval;
        }

        /**
         * Buckets are matched by title. Interval bounds are matched by their position in the
         * sorted intervals list, so both responses must list the same intervals in the same order.
         * A bound is restored only if that interval survived trimming here, that is trimmedIndex
         * >= 0.
         */
        private void applyState(Facet facet) {
            if (buckets != null && facet.activeBuckets != null) {
                for (Bucket bucket : buckets) {
                    if (facet.activeBuckets.containsKey(bucket.title)) {
                        bucket.setActive(true);
                    }
                }
            }

            if (intervals != null) {
                if (facet.lower != null) {
                    Interval interval = intervals.get(facet.lower.index);
                    if (interval.trimmedIndex >= 0) {
                        setLowerInterval(interval);
                    }
                }
                if (facet.upper != null) {
                    Interval interval = intervals.get(facet.upper.index);
                    if (interval.trimmedIndex >= 0) {
                        setUpperInterval(interval);
                    }
                }
            }
        }

        private void reset() {
            if (activeBuckets != null) {
                // Copies the values because setActive(false) removes each bucket from
                // activeBuckets during the loop.
                for (Bucket bucket : new ArrayList<>(activeBuckets.values())) {
                    bucket.setActive(false);
                }
            }
            // Clearing both bounds lets updateActiveState drop the facet from the filter's
            // activeFacets.
            setLowerInterval(null);
            setUpperInterval(null);
        }

        /**
         * Keeps activeBuckets and the filter's activeFacets in step: the facet is registered on
         * any activation and unregistered only once its last active bucket is removed.
         */
        private void setBucketActive(Bucket bucket, boolean active) {
            if (activeBuckets == null) {
                activeBuckets = new HashMap<>();
            }

            if (active) {
                activeBuckets.put(bucket.title, bucket);
                filter.activeFacets.put(key, this);
            } else {
                activeBuckets.remove(bucket.title);
                if (activeBuckets.isEmpty()) {
                    filter.activeFacets.remove(key);
                }
            }
        }

        /**
         * Passing null clears the bound; the facet stays active while either bound is set.
         */
        public void setLowerInterval(Interval interval) {
            lower = interval;
            updateActiveState();
        }

        public void setUpperInterval(Interval interval) {
            upper = interval;
            updateActiveState();
        }

        /**
         * Sorts intervals by min, numbers them with index, then derives trimmedIntervals and each
         * trimmedIndex.
         */
        private void setupIntervals() {
            if (intervals == null) {
                return;
            }

            Collections.sort(intervals, INTERVAL_COMPARATOR);

            // Every interval starts at trimmedIndex -1, so those outside the trimmed range stay
            // marked as such.
            for (int i = 0; i < intervals.size(); i++) {
                Interval interval = intervals.get(i);
                interval.index = i;
                interval.trimmedIndex = -1;
            }

            // Trim leading and trailing intervals without any items
            int start = -1;
            // start ends as the first and end as one past the last interval with quantity > 0.
            // Example: quantities 0,3,0,5,0 give start 1 and end 4, so positions 1 to 3, including
            // the empty middle one, get trimmedIndex 0 to 2.
            int end = intervals.size();
            for (int i = 0, size = intervals.size(); i < size; i++) {
                Interval interval = intervals.get(i);
                if (interval.quantity > 0) {
                    if (start < 0) {
                        start = i;
                    }
                    end = i + 1;
                }
            }

            // No interval has items, so the trimmed list is empty and every trimmedIndex stays -1.
            if (start < 0) {
                trimmedIntervals = new ArrayList<>(0);
            } else {
                // Copied into its own list instead of keeping the subList view onto intervals.
                trimmedIntervals = new ArrayList<>(intervals.subList(start, end));
                for (int i = 0; i < trimmedIntervals.size(); i++) {
                    Interval interval = trimmedIntervals.get(i);
                    interval.trimmedIndex = i;
                }
            }
        }

        /**
         * Position of the key in SORT_ORDER, or Integer.MAX_VALUE for any other key so it sorts
         * last.
         */
        private int sortIndex() {
            for (int i = 0, length = SORT_ORDER.length; i < length; i++) {
                if (SORT_ORDER[i].equals(key)) {
                    return i;
                }
            }
            return Integer.MAX_VALUE;
        }

        private void updateActiveState() {
            // Active state here depends on the interval bounds alone.
            boolean active = (lower != null) || (upper != null);
            if (active) {
                filter.activeFacets.put(key, this);
            } else {
                filter.activeFacets.remove(key);
            }
        }

        public Map<String, Bucket> getActiveBuckets() {
            return activeBuckets;
        }

        public List<Bucket> getBuckets() {
            return buckets;
        }

        public List<Interval> getIntervals() {
            return intervals;
        }

        public String getKey() {
            return key;
        }

        public Interval getLowerInterval() {
            return lower;
        }

        /**
         * Returns the lower interval's min, or 0 when no lower bound is set.
         */
        public int getLowerValue() {
            if (lower != null) {
                return lower.min;
            }
            return 0;
        }

        /**
         * Localised titles exist only for the three known keys; any other key, which facet_fields
         * can supply, throws IllegalArgumentException.
         */
        public String getTitle() {
            switch (key) {
                case KEY_BRAND:
                    return Translations.getInstance().translateResource(R.string.shop_filter_facet_title_brand_key, R.string.shop_filter_facet_title_brand);

                case KEY_PRICE:
                    return Translations.getInstance().translateResource(R.string.shop_filter_facet_title_price_interval_key, R.string.shop_filter_facet_title_price_interval);

                case KEY_PRODUCT_KIND:
                    return Translations.getInstance().translateResource(R.string.shop_filter_facet_title_product_kind_key, R.string.shop_filter_facet_title_product_kind);

                default:
                    throw new IllegalArgumentException(String.format("Unknown key: %s", this.key));
            }
        }

        public List<Interval> getTrimmedIntervals() {
            return trimmedIntervals;
        }

        public Interval getUpperInterval() {
            return upper;
        }

        /**
         * Returns the upper interval's min, not its max, or -1 when no upper bound is set.
         */
        public int getUpperValue() {
            if (upper != null) {
                return upper.min;
            }
            return -1;
        }

        /**
         * Reads the filter's map, so it needs the filter reference from setupReferences.
         */
        public boolean isActive() {
            return filter.activeFacets.containsKey(key);
        }

        @Override
        @SuppressLint("DefaultLocale")
        public String toString() {
            return String.format("Facet key: %s, buckets: %d, intervals: %d", key, (buckets != null ? buckets.size() : 0), (intervals != null ? intervals.size() : 0));
        }

        private Facet(String key) {
            this.key = key;
        }

        /**
         * Integer.compare avoids the overflow a subtraction would hit when a side is
         * Integer.MAX_VALUE.
         */
        @Override
        public int compareTo(Facet another) {
            // Sort according to predefined sort order
            return Integer.compare(sortIndex(), another.sortIndex());
        }

        public static class Bucket implements Serializable {
            private transient Facet facet;
            private int quantity;
            private boolean isActive;
            private String title;

            public Facet getFacet() {
                return facet;
            }

            public int getQuantity() {
                return quantity;
            }

            public String getTitle() {
                return title;
            }

            public boolean isActive() {
                return isActive;
            }

            /**
             * Sets the flag, then updates the facet's and the filter's maps; needs the facet
             * reference from setupReferences.
             */
            public void setActive(boolean active) {
                isActive = active;
                facet.setBucketActive(this, active);
            }


            @Override
            @SuppressLint("DefaultLocale")
            public String toString() {
                return String.format("Bucket title: %s, quantity: %d active: %b", title, quantity, isActive);
            }

            private Bucket(String title, int quantity) {
                this.title = title;
                this.quantity = quantity;
            }
        }

        public static class Interval implements Serializable {
            private transient Facet facet;
            /**
             * Position in the facet's intervals after sorting by min, set by setupIntervals and
             * used by applyState to find the matching interval.
             */
            private int index;
            /**
             * True when max < 0, meaning no upper limit was parsed, as for a key ending in "to".
             */
            private boolean isMaxInterval;
            private int max;
            private int min;
            private int quantity;
            /**
             * Position in the facet's trimmedIntervals, or -1 when the interval was trimmed away.
             */
            private int trimmedIndex;

            public int getIndex() {
                return index;
            }

            public int getMax() {
                return max;
            }

            public int getMin() {
                return min;
            }

            public int getQuantity() {
                return quantity;
            }

            public int getTrimmedIndex() {
                return trimmedIndex;
            }

            public boolean isMaxInterval() {
                return isMaxInterval;
            }

            @Override
            @SuppressLint("DefaultLocale")
            public String toString() {
                return String.format("Interval: %d - %d, quantity: %d", min, max, quantity);
            }

            private Interval(int min, int max, int quantity) {
                this.min = min;
                this.max = max;
                this.quantity = quantity;
                isMaxInterval = max < 0;
            }
        }
    }

    /**
     * Deserializer for filters
     */
    public static class Deserializer implements JsonDeserializer<ShopFilter> {
        /**
         * Greedy groups split at the last "to": price100to200 yields "100" and "200".
         */
        private static final Pattern PRICE_INTERVAL_PATTERN = Pattern.compile("price(.*)to(.*)");

        @Override
        public ShopFilter deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            ShopFilter filter = new ShopFilter();
            JsonObject facetJson = json.getAsJsonObject();
            if (facetJson != null) {
                // facets
                if (facetJson.has("facet_fields")) {
                    for (java.util.Map.Entry<String, JsonElement> entry : facetJson.getAsJsonObject("facet_fields").entrySet()) {
                        Facet facet = filter.addFacet(entry.getKey());
                        JsonArray buckets = entry.getValue().getAsJsonArray();
                        // The array alternates title and count, so entries are read in pairs; an
                        // odd-length array fails on the last title's missing count.
                        for (int i = 0; i < buckets.size(); i += 2) {
                            facet.addBucket(buckets.get(i).getAsString(), buckets.get(i + 1).getAsInt());
                        }
                    }
                }

                // intervals
                if (facetJson.has("facet_queries")) {
                    // All facet_queries entries go into one Price facet.
                    Facet facet = filter.addFacet(KEY_PRICE);
                    for (java.util.Map.Entry<String, JsonElement> entry : facetJson.getAsJsonObject("facet_queries").entrySet()) {
                        String interval = entry.getKey();
                        int quantity = entry.getValue().getAsInt();
                        Matcher matcher = PRICE_INTERVAL_PATTERN.matcher(interval);
                        // -1 marks an unparsed bound; a key that does not match the pattern keeps
                        // both at -1.
                        int min = -1;
                        int max = -1;
                        if (matcher.find()) {
                            String minStr = matcher.group(1);
                            String maxStr = matcher.group(2);
                            try {
                                // Whole units are scaled by 100: price100to200 gives min 10000 and
                                // max 20000. An empty max, as in price500to, leaves max at -1,
                                // which makes the interval open-ended. A parse failure is logged
                                // and leaves that bound at -1; if min parsed and max failed, min
                                // is kept.
                                min = Integer.parseInt(minStr) * 100;
                                if (!TextUtils.isEmpty(maxStr)) {
                                    max = Integer.parseInt(maxStr) * 100;
                                }
                            } catch (NumberFormatException exception) {
                                Logger2.logException(exception);
                            }
                        }
                        facet.addInterval(min, max, quantity);
                    }
                    // Runs once all intervals are added, because sorting, indexing and trimming
                    // need the complete list.
                    facet.setupIntervals();
                }
            }

            // sortFacets also guarantees a non-null list, so setupReferences and later applyState
            // can iterate it.
            filter.sortFacets();
            filter.setupReferences();

            return filter;
        }
    }
}
