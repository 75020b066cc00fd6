package sections;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import adapter.AdapterHook;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * RecyclerView adapter that groups items into sections. Each section shows its header rows, its
 * items and, when showFooter allows it, its footer rows. An empty list shows one empty row when
 * getEmptyViewType gives a type, followed by the footer rows when showFooter(null) allows them. Sections and items keep the order in which they arrive unless
 * sorting is enabled. New item lists are diffed against the shown rows.
 *
 * @param <TItem>    the item type
 * @param <TSection> the section key, taken from each item by getSection
 */
public abstract class SectionedAdapter<TItem, TSection> extends RecyclerView.Adapter<SectionedAdapter.ViewHolder> {

    private static final int ROW_HEADER = 0;
    private static final int ROW_ITEM = 1;
    private static final int ROW_FOOTER = 2;
    private static final int ROW_EMPTY = 3;

    /** One visible row: its kind, section, index among the section's headers or footers, and item. */
    private final class Row {
        final int kind;
        final TSection section;
        final int index;
        final TItem item;

        Row(int kind, TSection section, int index, TItem item) {
            this.kind = kind;
            this.section = section;
            this.index = index;
            this.item = item;
        }
    }

    private final List<AdapterHook> extensions = new ArrayList<>();
    private final List<TItem> items = new ArrayList<>();
    private List<Row> rows = new ArrayList<>();
    /** Items whose row was changed by updateItem since the last clearState. */
    private final Set<TItem> updatedItems = new HashSet<>();

    private int headersPerSection = 1;
    private int footersPerSection = 0;

    //region hooks for subclasses

    protected abstract TSection getSection(TItem item);

    /** View type of the header row with the given index in the section. */
    protected abstract int getHeaderViewType(TSection section, int index);

    /** View type of the item rows of the section. */
    protected abstract int getSectionItemViewType(TSection section);

    /** View type of the footer rows of the section. */
    protected int getFooterViewType(TSection section) {
        throw new IllegalStateException("Footers are shown but no footer view type is given");
    }

    /** View type of the row shown for an empty list; -1 shows nothing. */
    protected int getEmptyViewType() {
        return -1;
    }

    protected boolean showFooter(TSection section) {
        return false;
    }

    protected boolean isSectionSortingEnabled() {
        return false;
    }

    protected int compareSections(TSection s1, TSection s2) {
        return 0;
    }

    protected boolean isItemSortingEnabled() {
        return false;
    }

    protected int compareItems(TSection section, TItem i1, TItem i2) {
        return 0;
    }

    public boolean isSameItem(TItem oldItem, TItem newItem, TSection oldSection, TSection newSection) {
        return Objects.equals(oldItem, newItem);
    }

    public boolean areContentsSame(TItem oldItem, TItem newItem, TSection oldSection, TSection newSection) {
        return Objects.equals(oldItem, newItem);
    }

    /** Payload of a changed item row; null rebinds the row fully. */
    public Object getChangePayload(TItem oldItem, TItem newItem, TSection oldSection, TSection newSection) {
        return null;
    }

    /** Called after a new item list is shown. */
    public void onDataLoaded() {
    }

    public abstract ViewHolder createHolder(Context context, ViewGroup parent, int viewType);

    //endregion

    /**
     * Sets how many header rows and footer rows each section has.
     */
    protected void configureTypes(int headersPerSection, int footersPerSection) {
        this.headersPerSection = headersPerSection;
        this.footersPerSection = footersPerSection;
        rows = buildRows(items);
        notifyDataSetChanged();
    }

    public void addExtension(AdapterHook extension) {
        extensions.add(extension);
    }

    public List<TItem> getItems() {
        return Collections.unmodifiableList(items);
    }

    public void setItems(List<TItem> newItems) {
        List<Row> newRows = buildRows(newItems);
        final List<Row> oldRows = rows;
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public int getOldListSize() {
                return oldRows.size();
            }

            @Override
            public int getNewListSize() {
                return newRows.size();
            }

            @Override
            public boolean areItemsTheSame(int oldPosition, int newPosition) {
                Row o = oldRows.get(oldPosition);
                Row n = newRows.get(newPosition);
                if (o.kind != n.kind) return false;
                if (o.kind == ROW_ITEM) return isSameItem(o.item, n.item, o.section, n.section);
                return o.index == n.index && Objects.equals(o.section, n.section);
            }

            @Override
            public boolean areContentsTheSame(int oldPosition, int newPosition) {
                Row o = oldRows.get(oldPosition);
                Row n = newRows.get(newPosition);
                if (o.kind != ROW_ITEM) return true;
                return !updatedItems.contains(o.item) && areContentsSame(o.item, n.item, o.section, n.section);
            }

            @Override
            public Object getChangePayload(int oldPosition, int newPosition) {
                Row o = oldRows.get(oldPosition);
                Row n = newRows.get(newPosition);
                if (o.kind != ROW_ITEM) return null;
                return SectionedAdapter.this.getChangePayload(o.item, n.item, o.section, n.section);
            }
        });
        items.clear();
        items.addAll(newItems);
        rows = newRows;
        diff.dispatchUpdatesTo(this);
        onDataLoaded();
    }

    public void submitItems(List<TItem> newItems) {
        setItems(newItems);
    }

    public void addItems(List<TItem> moreItems) {
        List<TItem> all = new ArrayList<>(items);
        all.addAll(moreItems);
        setItems(all);
    }

    /** Removes all items at once, without diffing. */
    public void reset() {
        items.clear();
        updatedItems.clear();
        rows = buildRows(items);
        notifyDataSetChanged();
    }

    /** Forgets which items were changed by updateItem, so the next list is diffed by content only. */
    public void clearState() {
        updatedItems.clear();
    }

    /**
     * Replaces the shown item that is the same as the given one and rebinds its row with the
     * payload. Nothing happens when the item is not shown.
     */
    public void updateItem(TItem item, Object payload) {
        TSection section = getSection(item);
        for (int position = 0; position < rows.size(); position++) {
            Row row = rows.get(position);
            if (row.kind == ROW_ITEM && isSameItem(row.item, item, row.section, section)) {
                int index = items.indexOf(row.item);
                if (index >= 0) items.set(index, item);
                rows.set(position, new Row(ROW_ITEM, section, 0, item));
                updatedItems.add(item);
                notifyItemChanged(position, payload);
                return;
            }
        }
    }

    /** Rebinds every row, e.g. when the network is back and rows may show newer data. */
    public void onNetworkAvailable() {
        notifyItemRangeChanged(0, getItemCount());
    }

    /** Section of the row at the adapter position, or null for the empty row or a bad position. */
    public TSection getSectionAt(int position) {
        if (position < 0 || position >= rows.size()) return null;
        return rows.get(position).section;
    }

    /** Adapter position of the first row of the section, or -1. */
    public int getSectionPosition(TSection section) {
        for (int position = 0; position < rows.size(); position++) {
            Row row = rows.get(position);
            if (row.kind != ROW_EMPTY && Objects.equals(row.section, section)) return position;
        }
        return -1;
    }

    public TItem getItem(int position) {
        return rows.get(position).item;
    }

    private List<Row> buildRows(List<TItem> source) {
        Map<TSection, List<TItem>> sections = new LinkedHashMap<>();
        for (TItem item : source) {
            TSection section = getSection(item);
            List<TItem> sectionItems = sections.get(section);
            if (sectionItems == null) {
                sectionItems = new ArrayList<>();
                sections.put(section, sectionItems);
            }
            sectionItems.add(item);
        }
        List<TSection> keys = new ArrayList<>(sections.keySet());
        if (isSectionSortingEnabled()) {
            Collections.sort(keys, this::compareSections);
        }
        List<Row> result = new ArrayList<>();
        for (TSection section : keys) {
            List<TItem> sectionItems = sections.get(section);
            if (isItemSortingEnabled()) {
                Collections.sort(sectionItems, (i1, i2) -> compareItems(section, i1, i2));
            }
            for (int i = 0; i < headersPerSection; i++) {
                result.add(new Row(ROW_HEADER, section, i, null));
            }
            for (TItem item : sectionItems) {
                result.add(new Row(ROW_ITEM, section, 0, item));
            }
            if (showFooter(section)) {
                for (int i = 0; i < footersPerSection; i++) {
                    result.add(new Row(ROW_FOOTER, section, i, null));
                }
            }
        }
        if (result.isEmpty() && getEmptyViewType() != -1) {
            result.add(new Row(ROW_EMPTY, null, 0, null));
            // The empty list still ends with the footers (of no section) where they are shown.
            for (int i = 0; showFooter(null) && i < footersPerSection; i++) {
                result.add(new Row(ROW_FOOTER, null, i, null));
            }
        }
        return result;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    @Override
    public int getItemViewType(int position) {
        Row row = rows.get(position);
        switch (row.kind) {
            case ROW_HEADER:
                return getHeaderViewType(row.section, row.index);
            case ROW_ITEM:
                return getSectionItemViewType(row.section);
            case ROW_FOOTER:
                return getFooterViewType(row.section);
            default:
                return getEmptyViewType();
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        ViewHolder holder = createHolder(context, parent, viewType);
        for (AdapterHook extension : extensions) {
            extension.onCreateViewHolder(this, holder, context, parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        bindRow(holder, position, Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        bindRow(holder, position, payloads);
    }

    @SuppressWarnings("unchecked")
    private void bindRow(ViewHolder holder, int position, List<Object> payloads) {
        Row row = rows.get(position);
        if (row.kind == ROW_ITEM && holder instanceof SectionedAdapter.ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            if (payloads.isEmpty()) {
                itemHolder.bindItem(position, row.section, row.item);
            } else {
                itemHolder.bindItemWithPayload(position, row.section, row.item, payloads);
            }
        } else if (row.kind == ROW_HEADER && holder instanceof SectionedAdapter.SectionViewHolder) {
            ((SectionViewHolder) holder).bindSection(position, row.section);
        } else {
            holder.bind();
        }
        Context context = holder.itemView.getContext();
        for (AdapterHook extension : extensions) {
            extension.onBindViewHolder(this, holder, context);
        }
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        super.onViewRecycled(holder);
        Context context = holder.itemView.getContext();
        for (AdapterHook extension : extensions) {
            extension.onViewRecycled(this, holder, context);
        }
    }

    @Override
    public void onViewAttachedToWindow(@NonNull ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof SectionedAdapter.ItemViewHolder) {
            ((ItemViewHolder) holder).onAttach();
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull ViewHolder holder) {
        if (holder instanceof SectionedAdapter.ItemViewHolder) {
            ((ItemViewHolder) holder).onDetach();
        }
        super.onViewDetachedFromWindow(holder);
    }

    /** Row holder; rows that are neither headers nor items are bound through bind(). */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }

        public void bind() {
        }
    }

    /** Holder of a section header row. */
    public abstract class SectionViewHolder extends ViewHolder {
        public SectionViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindSection(int position, TSection section);
    }

    /** Holder of an item row; onAttach/onDetach follow the row's window attachment. */
    public abstract class ItemViewHolder extends ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bindItem(int position, TSection section, TItem item);

        public void bindItemWithPayload(int position, TSection section, TItem item, List<Object> payloads) {
            bindItem(position, section, item);
        }

        public void onAttach() {
        }

        public void onDetach() {
        }
    }
}
