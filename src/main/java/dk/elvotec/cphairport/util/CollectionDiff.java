package dk.elvotec.cphairport.util;

import android.annotation.SuppressLint;

import logging.Logger2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports added, removed and retained items between two collections. Items are matched only by
 * hash code, never by equals().
 */
public abstract class CollectionDiff {

    /**
     * A listener for calculating the difference between two collections
     */
    public interface DiffListener<T> {

        /**
         * Called when an object is removed from one Collection to the next
         *
         * @param removedObject    The object that was removed
         * @param previousPosition The positin where item currently exists in the previous collection
         */
        public void onRemoved(T removedObject, int previousPosition);

        /**
         * Called when an object is added to the new Collection
         *
         * @param obj         The object that was added
         * @param newPosition The position where the object was added in the new collection
         */
        public void onAdded(T obj, int newPosition);

        /**
         * Called when an object is still present in both collections
         *
         * @param oldObj      The object from the old Collection
         * @param oldPosition The position of the object prior to change
         * @param newObj      The object from the new Collection
         * @param newPosition The position of the object after change
         */
        public void onRetained(T oldObj, int oldPosition, T newObj, int newPosition);
    }

    /**
     * The HashProvider is used to provide information about the uniqueness of the items being compared
     */
    public interface HashProvider<T> {
        /**
         * A stable hashcode for the object
         *
         * @param obj The object to provide a hashcode for
         * @return  A stable hashcode
         */
        public int getHash(T obj);
    }

    /**
     * Uses each item's own hashCode().
     */
    public static <T> void diff(Collection<? extends T> oldCollection, Collection<? extends T> newCollection, DiffListener<T> listener) {
        diffWithHash(oldCollection, newCollection, listener, null);
    }

    /**
     * Diff the two collection and emit information to a listener about type of changes and positions.
     *
     * @param oldCollection The orginal collection to compare
     * @param newCollection The updated collection to compare
     * @param listener      The listener interested in diffs between the orignal collection and the updated collection
     * @param hashProvider  a provider to obtain stable hashcodes for the collection entries, or Null if the default java hashcode can be used for the collection
     */
    @SuppressLint("UseSparseArrays")
    public static <T> void diffWithHash(Collection<? extends T> oldCollection, Collection<? extends T> newCollection, DiffListener<T> listener, HashProvider<T> hashProvider) {
        // Convert to lists
        List<? extends T> oldList = (oldCollection != null) ? new ArrayList<T>(oldCollection) : null;
        // Copying makes positions follow each collection's iteration order. A null collection
        // counts as empty.
        List<? extends T> newList = (newCollection != null) ? new ArrayList<T>(newCollection) : null;

        int oldSize, newSize, i;
        oldSize = oldList != null ? oldList.size() : 0;
        newSize = newList != null ? newList.size() : 0;
        int added = 0;
        int removed = 0;
        int retained = 0;

        // If the old list is empty, every new item is added
        if (oldSize == 0 && newSize > 0) {
            for (i = 0; i < newSize; i++) {
                listener.onAdded(newList.get(i), i);
                added++;
            }
        }
        // If the new list is empty, every old item is removed
        else if (newSize == 0 && oldSize > 0) {
            // Removals are reported from the highest position down, so a listener that removes
            // each item in turn keeps the lower positions valid.
            for (i = oldSize - 1; i >= 0; i--) {
                listener.onRemoved(oldList.get(i), i);
                removed++;
            }
        }
        // Empty collections cannot be compared
        else if (oldSize > 0 && newSize > 0) {

            // Implementation idea:
            // Instead of comparing every item against every other item, compare their hash'es and insert the items in a map with
            // the hashcode as the key, thus providing ~n complexity.
            // For comparing the new list with the old, compute the hashcodes of the new list, and compare them against
            // all keys in the old list.

            // Store the location of all new items in a map used for fast lookups later
            int hash;
            Object o;
            Map<Integer, Integer> mapA = new HashMap<Integer, Integer>(newSize);
            for (i = 0; i < newSize; i++) {
                o = newList.get(i);
                // Null items hash to 0 and so match any item whose hash is 0. Items with equal
                // hashes count as the same item. Only the last position of a duplicate is kept
                // here, and this map is used only for presence.
                hash = o != null ? (hashProvider != null ? hashProvider.getHash((T) o) : o.hashCode()) : 0;
                mapA.put(hash, i);
            }

            // Comparing the old list with the new and emitting a remove for all old items not found in the new list
            Map<Integer, Integer> mapB = new HashMap<Integer, Integer>(oldSize);
            // Walking backwards leaves the first position of each duplicate hash in mapB, and
            // onRetained reports that as the old position.
            for (i = oldSize - 1; i >= 0; i--) {
                o = oldList.get(i);
                hash = o != null ? (hashProvider != null ? hashProvider.getHash((T) o) : o.hashCode()) : 0;
                mapB.put(hash, i);

                // The the item wasn't found in the new list, remove it
                if (!mapA.containsKey(hash)) {
                    // All removals come before any add or retain, in descending old positions.
                    listener.onRemoved((T) o, i);
                    removed++;
                }
            }

            // Now compare the lists in the other direction and emit added or retained events
            for (i = 0; i < newSize; i++) {
                o = newList.get(i);

                // If the item can't be found in the old lists map, it must be a new item
                hash = o != null ? (hashProvider != null ? hashProvider.getHash((T) o) : o.hashCode()) : 0;
                if (!mapB.containsKey(hash)) {
                    // Adds and retains come in ascending new positions.
                    listener.onAdded((T) o, i);
                    added++;
                }
                // Else emit a retained event with position information about the previous and the new location of the item
                else {
                    // Get the old position of the item
                    int oldPosition = mapB.get(hash);
                    // Several new items with the same hash are each retained against the same old
                    // item.
                    listener.onRetained((T) oldList.get(oldPosition), oldPosition, (T) o, i);
                    retained++;
                }
            }

        }

        // When both collections are empty, no callback runs and only the counts are logged.
        Logger2.d("Collections comparison complete. Added: %d, removed: %d, retained: %d", added, removed, retained);
    }

}
