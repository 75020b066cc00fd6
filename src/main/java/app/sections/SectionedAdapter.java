/*
 * Lays a flat list of items out as adapter rows grouped into sections, each with an optional
 * header row, its items and an optional footer row, between adapter-wide header rows and footer
 * rows. performUpdate groups incoming items by getItemSectionKey, orders and positions the groups
 * through layoutSections, then reconciles them with the live sections by removing, diffing and
 * inserting, so that each change is reported as a row notification. changeSectionWithCallback
 * replaces a single section and shifts the index and offset of each later section by hand. The
 * sections list, the sectionsByKey map and totalCount form the shared state that every position
 * lookup reads, so each path must leave them in agreement.
 */
package app.sections;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.SparseIntArray;

import dk.elvotec.cphairport.util.DebugUtils;
import logging.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Subclasses supply the grouping key, the header text, the view types and the sort rules through
 * the abstract and overridable hooks near the end; every position lookup goes through the Section
 * offsets kept here.
 */
public abstract class SectionedAdapter<TViewHolder extends BaseViewHolder, TListener extends BaseRecyclerAdapter.Listener, TItem, TSectionKey> extends BaseRecyclerAdapter<TViewHolder, TListener> {
    /**
     * index is the section's place in the sections list and offset is the adapter position of its
     * first row, which is the header when there is one. For example, with one adapter header,
     * section A with a header and 3 items sits at offset 1 and covers rows 1 to 4, so the next
     * section starts at offset 5.
     */
    private class Section {
        int index;
        int offset;
        TSectionKey key;
        List<TItem> items;
        String header;
        boolean hasHeader;
        boolean hasFooter;

        Section(TSectionKey key, String header, boolean hasHeader, boolean hasFooter) {
            this.key = key;
            this.header = header;
            this.items = new ArrayList<>();
            this.hasHeader = hasHeader;
            this.hasFooter = hasFooter;
        }

        int getItemCount() {
            return items.size();
        }

        /**
         * Expects a position inside this section. The header is the first row and the footer the
         * last; any other row maps back to an item by subtracting the items start position.
         */
        int getViewType(int position) {
            if (hasHeader && position == offset) {
                return getSectionHeaderViewType(key, position);
            }
            // With offset 5, a header, 2 items and a footer, the total is 4 rows, so the footer is
            // row 5 + 4 - 1 = 8.
            if (hasFooter && position == offset + getTotalCount() - 1) {
                return getSectionFooterViewType(key, position);
            }
            // Reached for item rows. When the section has a constant view type the item is not
            // looked at at all.
            if (position < offset + getTotalCount()) {
                return sectionHasConstantViewType(key)
                        ? getSectionViewType(key)
                        : getViewTypeForItemInSection(items.get(position - getItemsStartPosition()), key);
            }
            Logger2.f("Invalid adapter position (%d) for section %s", position, this);
            return -1;
        }

        boolean isEmpty() {
            return items.isEmpty();
        }

        int getItemsStartPosition() {
            return offset + (hasHeader ? 1 : 0);
        }

        int getTotalCount() {
            return getItemCount() + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            return String.format("(Header: %s, count: %d, key: %s, start: %d)", header, getItemCount(), key, offset);
        }
    }

    /**
     * Wraps compareSectionItems for a single key so that Collections.sort can order one section's
     * items.
     */
    private class SectionItemComparator implements Comparator<TItem> {
        private TSectionKey sectionKey;

        SectionItemComparator(TSectionKey sectionKey) {
            this.sectionKey = sectionKey;
        }

        @Override
        public int compare(TItem i1, TItem i2) {
            return compareSectionItems(sectionKey, i1, i2);
        }
    }

    /**
     * Kept in adapter order, so that index matches list position and offsets rise from one section
     * to the next; findSectionForPosition and getItemViewType rely on this order.
     */
    protected List<Section> sections;
    protected Map<TSectionKey, Section> sectionsByKey;
    /**
     * Row count of the whole adapter, including adapter headers and footers; getItemCount returns
     * it.
     */
    private int totalCount;
    /**
     * Source of the prefilled sections used by createStaticSectionMap.
     */
    private TSectionKey[] sectionKeys;
    private final Comparator<Section> sectionOrder = new Comparator<Section>() {
        @Override
        public int compare(Section s1, Section s2) {
            return compareSectionsKeys(s1.key, s2.key);
        }
    };

    /**
     * One comparator per section key, created when first needed in positionSection and reused
     * afterwards.
     */
    private final Map<TSectionKey, SectionItemComparator> itemComparators = new HashMap<>();
    private boolean staticSections = false;
    /**
     * Passed to applyDiff so that item identity during diffing follows the overridable
     * getItemHash.
     */
    private final HashCodeProvider<TItem> itemHasher = new HashCodeProvider<TItem>() {
        @Override
        public int getHash(TItem object) {
            return getItemHash(object);
        }
    };

    public SectionedAdapter(Context context, TListener listener) {
        super(context, listener);
    }

    /**
     * Only changes list indices; the callers use it after a list insert or remove so that each
     * later section's index again matches its list position.
     */
    private void shiftIndices(int amount, int indexStart) {
        if (sections != null) {
            for (int i = indexStart; i < sections.size(); i++) {
                sections.get(i).index += amount;
            }
        }
    }

    /**
     * Also adjusts totalCount, because moving every later section by amount rows grows or shrinks
     * the adapter by the same amount.
     */
    private void shiftOffsets(int amount, int indexStart) {
        if (sections != null) {
            for (int i = indexStart; i < sections.size(); i++) {
                sections.get(i).offset += amount;
            }
        }
        totalCount += amount;
    }

    private void notifyEmptyChanged() {
        if (listener != null) {
            // Reports true when at least one section exists, even if every section is empty.
            listener.onEnabledChanged(sections != null && !sections.isEmpty());
        }
    }

    /**
     * Relies on section.index being the section's current place in the list. The notification is
     * sent before the section is taken out, using its old offset and row count, and the callback
     * can take over that notification by returning true. The negative row count it returns is what
     * callers feed to shiftOffsets.
     */
    private int removeSection(Section section, UpdateCallback callback) {
        if (debugLogging) {
            Logger2.d("[%s] Removing section %s (%d - %d)", getLogTag(),
                    section.header, section.offset, section.offset + section.getTotalCount());
        }
        int position = section.offset;
        int count = section.getTotalCount();
        if (callback == null || !callback.onRemoveRange(position, count)) {
            notifyItemRangeRemoved(position, count);
        }
        sections.remove(section.index);
        sectionsByKey.remove(section.key);
        return -section.getTotalCount();
    }

    /**
     * Brings prevSection in line with nextSection in place and returns the change in row count.
     * prevSection keeps its identity in the list and the map and takes over nextSection's index,
     * offset and footer flag.
     */
    private int updateSection(Section prevSection, Section nextSection, UpdateCallback callback) {
        if (debugLogging) {
            Logger2.d("[%s] Updating section %s current: (%d - %d) new: (%d - %d)",
                    getLogTag(), prevSection.header, prevSection.offset, prevSection.offset + prevSection.getTotalCount(),
                    nextSection.offset, nextSection.offset + nextSection.getTotalCount());
        }
        // With static sections a section that empties keeps its header and footer rows; only its
        // item rows are reported as removed, so the shift is minus the item count.
        if (staticSections && nextSection.isEmpty() && !prevSection.isEmpty()) {
            if (debugLogging) {
                Logger2.d("[%s] Removing items in static section %s (%d - %d)", getLogTag(),
                        prevSection.header, prevSection.offset, prevSection.offset + prevSection.getTotalCount());
            }
            int position = prevSection.getItemsStartPosition();
            int count = prevSection.getItemCount();
            if (callback == null || !callback.onRemoveRange(position, count)) {
                notifyItemRangeRemoved(position, count);
            }
            int shiftAmount = -prevSection.getItemCount();
            prevSection.items.clear();
            return shiftAmount;
        }
        if (debugLogging) {
            Logger2.d("[%s] Updating section: %s", getLogTag(), prevSection.key);
            Logger2.d("[%s] Crt: %s %s", getLogTag(), prevSection, DebugUtils.collectionToString(prevSection.items));
            Logger2.d("[%s] Tgt: %s %s", getLogTag(), nextSection, DebugUtils.collectionToString(nextSection.items));
        }

        // force an update of items whose view type changed between the old and the new data
        if (!sectionHasConstantViewType(prevSection.key)) {
            // Maps each new item's hash to its new index; when hashes collide the later index
            // wins. Old items found there whose view type differs are passed to forceUpdate.
            SparseIntArray map = new SparseIntArray(nextSection.getTotalCount());
            int oldCount = prevSection.getItemCount();
            int newCount = nextSection.getItemCount();
            for (int i = 0; i < newCount; i++) {
                map.put(getItemHash(nextSection.items.get(i)), i);
            }
            for (int i = 0; i < oldCount; i++) {
                TItem oldItem = prevSection.items.get(i);
                int index = map.get(getItemHash(oldItem), -1);
                if (index >= 0) {
                    TItem newItem = nextSection.items.get(index);
                    int oldType = getViewTypeForItemInSection(oldItem, prevSection.key);
                    int newType = getViewTypeForItemInSection(newItem, prevSection.key);
                    if (oldType != newType) {
                        forceUpdate(oldItem);
                    }
                }
            }
        }

        int diff = 0;
        // The footer is removed before the item diff, using the old item count, so that its
        // position is still the section's last row.
        if (prevSection.hasFooter && !nextSection.hasFooter) {
            // removing footer
            notifyItemRemoved(prevSection.offset + prevSection.getTotalCount() - 1);
            diff--;
        }

        // The items start position is taken while the old header and footer state still holds, and
        // the result adds to diff.
        int dataDifference = applyDiff(prevSection.items, nextSection.items,
                prevSection.getItemsStartPosition(),
                sortItemsInSection(nextSection.key), callback, itemHasher);
        diff += dataDifference;

        // Added after the diff, so its position uses the new item count: with the items starting
        // at row 3 and 4 new items, the footer goes to row 7.
        if (!prevSection.hasFooter && nextSection.hasFooter) {
            // adding footer
            notifyItemInserted(prevSection.getItemsStartPosition() + nextSection.getItemCount());
            diff++;
        }

        // assign in new data to the old data
        prevSection.index = nextSection.index;
        prevSection.offset = nextSection.offset;
        prevSection.hasFooter = nextSection.hasFooter;
        return diff;
    }

    /**
     * Sorts the section's items when sortItemsInSection allows it, then records where the section
     * sits. It does not move later sections.
     */
    private void positionSection(Section section, int index, int offset) {
        // sort the items in the section
        if (sortItemsInSection(section.key)) {
            SectionItemComparator comparator = itemComparators.get(section.key);
            if (comparator == null) {
                comparator = new SectionItemComparator(section.key);
                itemComparators.put(section.key, comparator);
            }
            Collections.sort(section.items, comparator);
        }

        section.index = index;
        section.offset = offset;
    }

    /**
     * Gives sections back-to-back offsets after the adapter headers and sets totalCount. For
     * example, 1 header, A with 4 rows and B with 3 rows gives offsets 1 and 5 and a total of 8
     * plus the footer count.
     */
    private void layoutSections(List<Section> sections) {
        // sort the sections
        if (sortSections()) {
            Collections.sort(sections, sectionOrder);
        }
        int offset = getHeaderCount();
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            positionSection(section, i, offset);
            offset += section.getTotalCount();
        }
        totalCount = offset + getFooterCount();
    }

    /**
     * Builds a section for each key in sectionKeys, so that those keys already exist in the map
     * before any item is grouped.
     */
    private Map<TSectionKey, Section> createStaticSectionMap() {
        Map<TSectionKey, Section> sectionMap = new HashMap<>(sectionKeys.length);
        for (TSectionKey key : sectionKeys) {
            sectionMap.put(key, new Section(key, getSectionHeader(key), sectionHasHeader(key), sectionHasFooter(key)));
        }
        return sectionMap;
    }

    private Section getSection(TSectionKey key) {
        return sectionsByKey != null ? sectionsByKey.get(key) : null;
    }

    /**
     * Returns null for adapter header rows and for rows past the last section, such as adapter
     * footers. Because the list is ordered by offset, the first section whose end lies beyond the
     * position is the one that holds it.
     */
    private Section findSectionForPosition(int position) {
        if (position < getHeaderCount()) {
            return null;
        }
        for (Section section : sections) {
            if (position < section.offset + section.getTotalCount()) {
                return section;
            }
        }
        return null;
    }

    /**
     * Adds the section at its precomputed index and offset. The callback can take over the insert
     * notification by returning true. Returns the row count it added.
     */
    private int insertSection(Section section, UpdateCallback callback) {
        if (debugLogging) {
            Logger2.d("[%s] Adding section %s (%d - %d)", getLogTag(),
                    section.header, section.offset, section.offset + section.getTotalCount());
        }
        int position = section.offset;
        int count = section.getTotalCount();
        if (callback == null || !callback.onInsertRange(position, count)) {
            notifyItemRangeInserted(position, count);
        }
        sections.add(section.index, section);
        sectionsByKey.put(section.key, section);
        return count;
    }

    protected boolean sectionHasConstantViewType(TSectionKey key) {
        return true;
    }

    protected int compareSectionItems(TSectionKey sectionKey, TItem i1, TItem i2) {
        throw new UnsupportedOperationException("Please override compareSectionItems() if sortItemsInSection() returns true.");
    }

    protected int compareSectionsKeys(TSectionKey s1, TSectionKey s2) {
        throw new UnsupportedOperationException("Please override compareSectionsKeys() if sortSections() returns true.");
    }

    protected void update(List<TItem> items) {
        performUpdate(items, null);
    }

    /**
     * Items are grouped in the order their keys first appear, unless sortSections reorders them.
     * Note that layoutSections already sets totalCount to the new total before any removal or
     * insert is reported.
     */
    protected void performUpdate(List<TItem> items, UpdateCallback callback) {
        if (debugLogging) {
            Logger2.d("[%s] Performing update (item count: %d, current section count: %d, current item count: %d)...",
                    getClass().getSimpleName(), items.size(), getSectionCount(), getItemCount());
        }
        long startTimeMs = System.currentTimeMillis();
        if (staticSections && sections == null) {
            throw new IllegalStateException("Tried to perform update with static sections, but static sections were not set. " +
                    "Please call setStaticSections() before calling update()");
        }
        // These local sections and sectionsByKey shadow the fields and describe the target state.
        Map<TSectionKey, Section> sectionsByKey = staticSections ? createStaticSectionMap() : new HashMap<>();
        List<Section> sections = new ArrayList<>();
        for (TItem item : items) {
            TSectionKey key = getItemSectionKey(item);
            if (!sectionsByKey.containsKey(key)) {
                Section section = new Section(key,
                        getSectionHeader(key),
                        sectionHasHeader(key),
                        sectionHasFooter(key));
                sectionsByKey.put(key, section);
                sections.add(section);
            }
            sectionsByKey.get(key).items.add(item);
        }

        layoutSections(sections);

        if (debugLogging) {
            Logger2.d("[%s] Crt: %s", getLogTag(), this.sections != null ? DebugUtils.collectionToString(this.sections) : "none");
            Logger2.d("[%s] Tgt: %s", getLogTag(), DebugUtils.collectionToString(sections));
        }

        // On the first update the new sections become the live ones and everything is reported as
        // one insert. The loops below then compare each section with itself and find no new keys
        // to insert.
        if (this.sections == null) {
            this.sections = sections;
            this.sectionsByKey = sectionsByKey;
            notifyItemRangeInserted(0, totalCount);
            if (debugLogging) {
                Logger2.d("[%s] First update complete. Section count: %d, item count: %d Spent %d ms", getLogTag(), getSectionCount(), getItemCount(), System.currentTimeMillis() - startTimeMs);
            }
            notifyEmptyChanged();
        }

        // Walks backwards so that removing or diffing a section never moves the list indices or
        // the row positions of the sections still to be visited, which sit before it.
        for (int i = this.sections.size() - 1; i >= 0; i--) {
            Section currentSection = this.sections.get(i);
            Section newSection = sectionsByKey.get(currentSection.key);

            if (newSection == null) {
                // current section does not exist anymore, remove it
                removeSection(currentSection, callback);
            } else {
                updateSection(currentSection, newSection, callback);
            }
        }

        // Walks in target order and inserts each key that is missing from the live map. By now
        // earlier sections hold their new offsets, so each insert lands at its final position.
        for (int i = 0; i < sections.size(); i++) {
            Section nextSection = sections.get(i);
            if (!this.sectionsByKey.containsKey(nextSection.key)) {
                insertSection(nextSection, callback);
            }
        }


        if (debugLogging) {
            Logger2.d("[%s] Update complete. Section count: %d, item count: %d Spent %d ms", getLogTag(), getSectionCount(), getItemCount(), System.currentTimeMillis() - startTimeMs);
            Logger2.d("[%s] Result: %s", getLogTag(), DebugUtils.collectionToString(this.sections));
        }
        notifyEmptyChanged();
    }

    protected void changeSection(TSectionKey sectionKey, List<TItem> newItems) {
        changeSectionWithCallback(sectionKey, newItems, null);
    }

    /**
     * Rebuilds a single section from newItems, keeping only the items whose key equals sectionKey.
     * A null or empty list means the section goes away, but a non-empty list with no matching
     * items still yields an empty section. It then removes, diffs or inserts the section and
     * shifts the sections after it.
     */
    protected void changeSectionWithCallback(TSectionKey sectionKey, List<TItem> newItems, UpdateCallback callback) {
        Section nextSection = null;
        if (newItems != null && !newItems.isEmpty()) {
            nextSection = new Section(sectionKey,
                    getSectionHeader(sectionKey),
                    sectionHasHeader(sectionKey),
                    sectionHasFooter(sectionKey));
            for (TItem item : newItems) {
                if (getItemSectionKey(item).equals(sectionKey)) {
                    nextSection.items.add(item);
                }
            }
        }
        // Partial changes need live sections; otherwise the work is handed to performUpdate as a
        // first update.
        if (sectionsByKey != null && !sectionsByKey.isEmpty()) {
            int shiftAmount;
            int shiftIndex;
            Section currentSection = sectionsByKey.get(sectionKey);
            if (nextSection == null) {
                if (currentSection == null) {
                    notifyEmptyChanged();
                    return;
                }
                shiftAmount = removeSection(currentSection, callback);
                // After the removal the following sections have slid down to this index, so their
                // indices drop by one and their offsets start shifting from the same index.
                shiftIndex = currentSection.index;
                shiftIndices(-1, shiftIndex);
            } else {
                // look for current section index & offset
                int index = -1;
                int offset = -1;
                if (currentSection != null) {
                    index = currentSection.index;
                    offset = currentSection.offset;
                } else {
                    // A new section takes the index and offset of the first live section that
                    // sorts after it, which pushes that section and the ones after it back.
                    if (sortSections()) {
                        for (int i = 0; i < sections.size(); i++) {
                            Section section = sections.get(i);
                            if (sectionOrder.compare(nextSection, section) < 0) {
                                index = section.index;
                                offset = section.offset;
                                break;
                            }
                        }
                    }

                    // Without a sorted place the section is appended; for a last section at offset
                    // 5 with 3 rows, the new one starts at offset 8.
                    if (index < 0) {
                        Section last = sections.get(getSectionCount() - 1);
                        index = last.index + 1;
                        offset = last.offset + last.getTotalCount();
                    }
                }
                positionSection(nextSection, index, offset);
                if (currentSection != null) {
                    shiftAmount = updateSection(currentSection, nextSection, callback);
                } else {
                    shiftAmount = insertSection(nextSection, callback);
                    // Only the sections after the inserted one get new indices; for example,
                    // inserting at index 1 moves the old index 1 to 2.
                    shiftIndices(1, index + 1);
                }
                // Offsets shift from the following section on, so the changed section keeps the
                // offset positionSection gave it.
                shiftIndex = index + 1;
            }

            if (shiftAmount != 0) {
                shiftOffsets(shiftAmount, shiftIndex);
            }
            notifyEmptyChanged();
        } else {
            // this is our first data update
            if (nextSection != null) {
                performUpdate(nextSection.items, callback);
            } else {
                notifyEmptyChanged();
            }
        }
    }

    /**
     * Looks the item up by equals in its section and adds the section's items start position: the
     * third item of a section at offset 4 with a header is row 4 + 1 + 2 = 7. Returns -1 when
     * either the section or the item is missing.
     */
    public final int getPositionForItem(TItem item) {
        Section section = getSection(getItemSectionKey(item));
        if (section == null) {
            Logger2.f("Section not found for item: %s", item);
            return -1;
        }
        int index = section.items.indexOf(item);
        if (index < 0) {
            Logger2.f("Item %s not found in adapter", item);
            return -1;
        }
        return index + section.getItemsStartPosition();
    }

    /**
     * Returns the section's first row, which is its header when it has one.
     */
    protected int getSectionPosition(TSectionKey sectionKey) {
        Section section = sectionsByKey.get(sectionKey);
        if (section != null) {
            return section.offset;
        }
        Logger2.f("No section found for key: %s", sectionKey);
        return -1;
    }

    protected int getFooterCount() {
        return 0;
    }

    protected int getFooterViewType(int position, int index) {
        // override this method to add custom footers
        throw new UnsupportedOperationException("Please override getFooterViewType(int) when using footer views.");
    }

    /**
     * Works for any row inside a section, not just header rows, and returns null for adapter
     * header and footer rows.
     */
    protected String getHeaderTitle(int adapterPosition) {
        Section section = findSectionForPosition(adapterPosition);
        if (section != null) {
            return section.header;
        }
        Logger2.f("Header not found for position %d", adapterPosition);
        return null;
    }

    @Override
    public int getItemCount() {
        return totalCount;
    }

    protected int getHeaderCount() {
        return 0;
    }

    /**
     * Returns the same value for every key and index unless it is overridden.
     */
    protected int getSectionFooterViewType(TSectionKey sectionKey, int index) {
        // no section footers by default
        return 998;
    }

    /**
     * Returns the same value for every key and index unless it is overridden.
     */
    protected int getSectionHeaderViewType(TSectionKey sectionKey, int index) {
        // override this method to add custom headers
        return 997;
    }

    public int getSectionCount() {
        return sections != null ? sections.size() : 0;
    }

    protected final TSectionKey getSectionKey(int adapterPosition) {
        Section section = findSectionForPosition(adapterPosition);
        if (section != null) {
            return section.key;
        }
        Logger2.f("Section not found for position %d", adapterPosition);
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getHeaderCount()) {
            return getHeaderViewType(position);
        } else if (position >= totalCount - getFooterCount()) {
            // Passes the index within the adapter footers: with a total of 10 and 2 footers, row 9
            // is footer index 1.
            return getFooterViewType(position, position - totalCount + getFooterCount());
        } else {
            // Rows between the adapter headers and footers are resolved by the section whose range
            // holds them.
            for (Section section : sections) {
                if (position >= section.offset && position < section.offset + section.getTotalCount()) {
                    return section.getViewType(position);
                }
            }
        }
        Logger2.f("Invalid position %d! (%s)", position, getClass().getSimpleName());
        return -1;
    }

    protected int getHeaderViewType(int index) {
        // override this method to add custom headers
        throw new UnsupportedOperationException("Please override getHeaderViewType(int) when using header views.");
    }

    // will return null if you're querying for a section head or footer
    public final TItem getItem(int adapterPosition) {
        // Subtracting the offset and the header row gives the item index. It falls outside 0 to
        // count - 1 for header and footer rows, which log and return null.
        Section section = findSectionForPosition(adapterPosition);
        if (section != null) {
            int index = adapterPosition - section.offset - (section.hasHeader ? 1 : 0);
            if (index >= 0 && index < section.getItemCount()) {
                return section.items.get(index);
            }
        }
        Logger2.f("Item not found for position %d", adapterPosition);
        return null;
    }

    /**
     * Identifies items for view type change detection in updateSection and, through itemHasher,
     * for applyDiff.
     */
    protected int getItemHash(TItem object) {
        return object.hashCode();
    }

    protected String getLogTag() {
        return getClass().getSimpleName();
    }

    /**
     * Used only when view types vary per item. By default it either throws or returns the
     * section's single view type.
     */
    protected int getViewTypeForItemInSection(TItem item, TSectionKey sectionKey) {
        if (!sectionHasConstantViewType(sectionKey)) {
            throw new UnsupportedOperationException("Please override getViewTypeForItemInSection(TItem, TSectionKey)" +
                    " when sectionHasConstantViewType(TSectionKey) returns false.");
        }
        return getSectionViewType(sectionKey);
    }

    protected abstract boolean sortItemsInSection(TSectionKey sectionKey);

    protected abstract boolean sortSections();

    protected abstract String getSectionHeader(TSectionKey sectionKey);

    protected abstract int getSectionViewType(TSectionKey sectionKey);

    protected abstract TSectionKey getItemSectionKey(TItem item);

    /**
     * Each section gets a header row by default, so an item's row is one past its section offset.
     */
    protected boolean sectionHasHeader(TSectionKey sectionKey) {
        return true;
    }

    protected boolean sectionHasFooter(TSectionKey sectionKey) {
        return false;
    }
}
