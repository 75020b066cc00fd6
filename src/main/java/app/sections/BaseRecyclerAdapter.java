/*
 * RecyclerView adapter base that runs its own step for holder and RecyclerView lifecycle events,
 * then passes the same event to each registered AdapterHook in the order they were added.
 * Subclasses only build holders through createItemViewHolder. Binding goes to the holder's bind
 * and bindPayloads, and attach and detach open and close the holder's disposable scope. applyDiff
 * reconciles a caller-owned backing list with a new list in place, matching items by hash. It
 * emits remove, move, insert and change notifications, and an UpdateCallback may take over any of
 * them. The adapter also owns a CompositeDisposable that dispose tears down.
 */
package app.sections;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;

import adapter.AdapterHook;

import dk.elvotec.cphairport.app.base.widget.LifecycleDelegate;
import dk.elvotec.cphairport.util.DebugUtils;
import dk.elvotec.cphairport.util.Refreshable;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import melderel.Melderel;
import melderel.ViewUtils;

import logging.Logger2;

import navigation.NavigatorProvider;

/**
 * Base adapter that does its own handling for each view holder lifecycle event and then forwards
 * it to the registered AdapterHooks. It also offers a hash-based diff that updates a backing
 * list with fine-grained notifications.
 */
public abstract class BaseRecyclerAdapter<TViewHolder extends BaseViewHolder, TListener extends BaseRecyclerAdapter.Listener>
        extends RecyclerView.Adapter<TViewHolder>
        implements Disposable {

    /**
     * Supplies the identity key used by applyDiff: items with equal keys count as the same item,
     * and when no provider is passed the item's own hashCode is used.
     */
    public interface HashCodeProvider<T> {

        int getHash(T item);
    }


    /**
     * Lets a caller take over the notification for each diff step. Returning true means the
     * callback handled it and the adapter skips its own notify call, while false makes the adapter
     * notify as usual. Every position passed in already includes positionOffset.
     */
    public interface UpdateCallback {
        boolean onInsertItem(int position);

        boolean onInsertRange(int positionStart, int itemCount);

        boolean onRemoveItem(int position);

        boolean onRemoveRange(int positionStart, int itemCount);

        /**
         * Gets both the outgoing and the incoming item for the position, so the callback can
         * compare them before deciding how to notify.
         */
        boolean onChangeItem(int position, Object oldItem, Object newItem);

        boolean onMoveItem(int fromPosition, int toPosition);
    }


    /**
     * Answers false for every step it implements, so the adapter notifies by itself. As an inner
     * class it needs an enclosing adapter instance, and subclasses still have to implement
     * onChangeItem.
     */
    public abstract class NoOpUpdateCallback implements UpdateCallback {
        protected NoOpUpdateCallback() {}

        @Override
        public boolean onInsertItem(int position) {
            return false;
        }

        @Override
        public boolean onInsertRange(int positionStart, int itemCount) {
            return false;
        }

        @Override
        public boolean onRemoveItem(int position) {
            return false;
        }

        @Override
        public boolean onRemoveRange(int positionStart, int itemCount) {
            return false;
        }

        @Override
        public boolean onMoveItem(int fromPosition, int toPosition) {
            return false;
        }
    }


    public interface Listener {

        void onEnabledChanged(boolean isEnabled);
    }


    public interface ExtendedListener extends Listener {

        NavigatorProvider getPresenter();


        LifecycleDelegate.LifecycleDelegateListener getHeaderBinder();
    }


    /**
     * Set while attached to a RecyclerView and cleared on detach, so it is null before attachment
     * and after detachment.
     */
    protected RecyclerView recyclerView;
    /**
     * Disposed as a whole by dispose; a disposed RxJava CompositeDisposable disposes anything
     * added to it afterwards straight away.
     */
    protected CompositeDisposable disposables = new CompositeDisposable();
    protected Context context;
    protected TListener listener;
    /**
     * On by default, so every applyDiff and forceUpdate writes debug logs unless a subclass turns
     * it off.
     */
    protected boolean debugLogging = true;
    /**
     * Hooks run in insertion order for every lifecycle event.
     */
    private final List<AdapterHook> callbacks = new ArrayList<>();
    /**
     * Items whose next diff is handled as a remove plus an insert rather than a change. An entry
     * is cleared once applyDiff removes that item, and entries for items absent from the current
     * list stay.
     */
    private final Set<Object> forcedUpdates = new HashSet<>();

    public BaseRecyclerAdapter(Context context) {
        this(context, null);
    }

    public BaseRecyclerAdapter(Context context, TListener listener) {
        this.context = context;
        this.listener = listener;
    }


    /**
     * Final so that every holder passes through the hook loop. A null from createItemViewHolder
     * fails here, with the view type in the message, instead of failing later inside RecyclerView.
     */
    @Override
    public final TViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TViewHolder viewHolder = createItemViewHolder(parent, viewType);
        if (viewHolder == null) {
            throw new NullPointerException(String.format("View holder was null for view type: %d", viewType));
        }
        for (AdapterHook callback : callbacks) {
            callback.onCreateViewHolder(this, viewHolder, parent.getContext(), parent, viewType);
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(TViewHolder holder, int position) {
        // The holder binds itself first, so hooks run against views that are already bound.
        holder.bind(position);
        for (AdapterHook callback : callbacks) {
            callback.onBindViewHolder(this, holder, holder.itemView.getContext(), position);
        }
    }


    @Override
    public void onBindViewHolder(TViewHolder holder, int position, List<Object> payloads) {
        // With no payloads this defers to RecyclerView.Adapter's default, which calls the
        // two-argument onBindViewHolder. The hooks then receive both onBindViewHolder and
        // onBindViewHolderWithPayloads for the same bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // RecyclerView can coalesce several partial updates into one list, which is flattened
            // before it reaches the holder.
            holder.bindPayloads(position, mergePayloads(payloads));
        }
        for (AdapterHook callback : callbacks) {
            callback.onBindViewHolderWithPayloads(this, holder, holder.itemView.getContext(), position, payloads);
        }
    }


    /**
     * Flattens one level: payloads [a, [b, c]] become [a, b, c], and collections nested deeper
     * stay as single elements.
     */
    protected List<Object> mergePayloads(List<Object> payloads) {
        List<Object> result = new ArrayList<>();
        for (Object payload : payloads) {
            if (payload instanceof Collection) {
                result.addAll((Collection<?>) payload);
            } else {
                result.add(payload);
            }
        }
        return result;
    }


    /**
     * No step of its own; recycling only reaches the hooks.
     */
    @Override
    public void onViewRecycled(TViewHolder holder) {
        for (AdapterHook callback : callbacks) {
            callback.onViewRecycled(this, holder, holder.itemView.getContext());
        }
    }


    @Override
    public void onViewAttachedToWindow(TViewHolder holder) {
        // Opens the holder's disposable container before the hooks see the attach.
        holder.onAttach2();
        for (AdapterHook callback : callbacks) {
            callback.onViewAttachedToWindow(this, holder, holder.itemView.getContext());
        }
    }


    @Override
    public void onViewDetachedFromWindow(TViewHolder holder) {
        // The holder disposes its subscriptions before the hooks see the detach.
        holder.onDetach2();
        for (AdapterHook callback : callbacks) {
            callback.onViewDetachedFromWindow(this, holder, holder.itemView.getContext());
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Stored after super so that the hooks and showWithAnimation can reach the RecyclerView.
        this.recyclerView = recyclerView;
        for (AdapterHook callback : callbacks) {
            callback.onAttachedToRecyclerView(this, recyclerView);
        }
    }


    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Cleared before the hooks and super run, so code that reads the field during detach
        // already sees null. The hooks still receive the view as an argument.
        this.recyclerView = null;
        for (AdapterHook callback : callbacks) {
            callback.onDetachedFromRecyclerView(this, recyclerView);
        }
        super.onDetachedFromRecyclerView(recyclerView);
    }


    /**
     * A hook only sees events that happen after it is added, and adding one twice makes it run
     * twice.
     */
    public void addCallback(AdapterHook callback) {
        callbacks.add(callback);
    }

    /**
     * Does nothing unless attached; the visibility change and the scale-in happen later, when the
     * refreshable fires.
     */
    public void showWithAnimation() {
        if (recyclerView != null) {
            ViewUtils.addRefreshable(recyclerView, new Refreshable() {
                @Override
                public void refresh() {
                    // Checked again because the adapter can be detached between scheduling and the
                    // refresh.
                    if (recyclerView != null) {
                        recyclerView.setVisibility(View.VISIBLE);
                        Melderel.scaleIn()
                                .setStepDelay(60)
                                .setInterpolator(new DecelerateInterpolator())
                                .startWithGroups(recyclerView);
                    }
                }
            });
        }
    }


    /**
     * Marks an item so that the next applyDiff removes and reinserts it instead of reporting a
     * change. Matching goes through the HashSet, that is the item's equals and hashCode, not the
     * diff's hash provider.
     */
    protected void forceUpdate(Object item) {
        if (debugLogging) {
            Logger2.debug("Force update %s", item);
        }
        forcedUpdates.add(item);
    }


    /**
     * Default diff: reorder to the new list's order, notify the adapter directly and key items by
     * hashCode.
     */
    protected <T> int updateList(List<T> currentItems, List<T> newItems, int positionOffset) {
        return applyDiff(currentItems, newItems, positionOffset, false, null, null);
    }


    /**
     * Mutates currentItems until it holds newItems in the same order, and returns inserts minus
     * removals. First it removes items that are missing from the new list or forced, scanning
     * backward. It then sorts the survivors into new-list order and reports moves. Last it walks
     * the new list, inserting unknown items and replacing known ones with a change. Example: old
     * [A, B, C] and new [C, A, D] remove B at 1, move 1 to 0, change 0 and 1, insert D at 2, and
     * return 0.
     */
    protected <TItem> int applyDiff(final List<TItem> currentItems,
                                    List<TItem> newItems,
                                    int positionOffset,
                                    final boolean keepOldOrder,
                                    UpdateCallback callback,
                                    HashCodeProvider<TItem> hashCodeProvider) {

        if (debugLogging) {
            Logger2.debug("Performing update...");
        }

        final int oldItemCount = currentItems.size();
        final int newItemCount = newItems.size();
        int delta = 0; // the difference in the number of items

        final long startTime = System.currentTimeMillis();

        // both empty
        if (oldItemCount == 0 && newItemCount == 0) {
            // Nothing to notify and no size change.
            if (debugLogging) {
                Logger2.debug("Both lists empty");
            }
            return 0;
        }

        // old list empty, insert all new items
        if (oldItemCount == 0) {
            if (debugLogging) {
                Logger2.debug("Current list empty, inserting all");
            }
            // One range insert replaces per-item notifications; the return value is the full new
            // size.
            if (callback == null || !callback.onInsertRange(positionOffset, newItemCount)) {
                notifyItemRangeInserted(positionOffset, newItemCount);
            }
            currentItems.addAll(newItems);
            return newItems.size();
        }

        // new list empty, remove all old items
        if (newItemCount == 0) {
            if (debugLogging) {
                Logger2.debug("New list empty, removing all");
            }
            // One range removal clears everything, and the negative old size is returned.
            if (callback == null || !callback.onRemoveRange(positionOffset, oldItemCount)) {
                notifyItemRangeRemoved(positionOffset, oldItemCount);
            }
            currentItems.clear();
            return -oldItemCount;
        }

        // build a mapping of item hash -> position for the new items.
        SparseIntArray newPositions = new SparseIntArray(newItemCount);
        // Maps hash to index in newItems. If two new items share a hash, the later index
        // overwrites the earlier one, so the diff treats them as one item.
        for (int i = 0; i < newItemCount; i++) {
            final TItem newItem = newItems.get(i);
            final int newHash = hashCodeProvider != null
                    ? hashCodeProvider.getHash(newItem)
                    : newItem.hashCode();
            newPositions.put(newHash, i);
        }


        TItem currentItem;
        int oldItemPosition;

        // First mark items for removal as we iterate backwards. That's a simple case where we don't have
        // to deal with item move or index changes.

        for (int i = oldItemCount - 1; i >= 0; i--) {
            currentItem = currentItems.get(i);
            final int currentHash = hashCodeProvider != null
                    ? hashCodeProvider.getHash(currentItem)
                    : currentItem.hashCode();
            // -1 when the old item's hash has no counterpart in the new list.
            oldItemPosition = newPositions.get(currentHash, -1);
            final boolean needsUpdate = forcedUpdates.contains(currentItem);

            // if doesn't exist in the new list, or if it was forcefully updated, remove it.
            if (oldItemPosition < 0 || needsUpdate) {
                // i plus offset still matches the displayed row because only higher indices have
                // been removed so far; with offset 1, removing index 2 notifies 3.
                if (callback == null || !callback.onRemoveItem(i + positionOffset)) {
                    notifyItemRemoved(i + positionOffset);
                }
                currentItems.remove(i);
                if (needsUpdate) {
                    // Forcing is one-shot. The item is no longer in oldPositions, so the last loop
                    // brings it back as an insert.
                    forcedUpdates.remove(currentItem);
                }
                delta--;
            }
        }

        final int stillAvailableCount = currentItems.size(); // this number won't change because we are dealing with items that have not been moved, removed or inserted.

        // save original positions so we can move items instead of just replacing them.
        final SparseIntArray oldPositions = new SparseIntArray(newItemCount);
        // Maps hash to index among the survivors before sorting. The move step reads these indices
        // to know where each row stood, and the insert step only tests membership.
        for (int i = 0; i < stillAvailableCount; i++) {
            TItem item = currentItems.get(i);
            final int hash = hashCodeProvider != null
                    ? hashCodeProvider.getHash(item)
                    : item.hashCode();
            oldPositions.put(hash, i);
        }

        // With keepOldOrder the survivors keep their relative order and no moves are reported.
        if (!keepOldOrder) {

            // Every survivor has a hash in newPositions, so the comparator orders them by their
            // index in the new list.
            Collections.sort(currentItems, new Comparator<TItem>() {
                @Override
                public int compare(TItem a, TItem b) {
                    final int positionA = newPositions.get(hashCodeProvider != null
                            ? hashCodeProvider.getHash(a)
                            : a.hashCode());
                    final int positionB = newPositions.get(hashCodeProvider != null
                            ? hashCodeProvider.getHash(b)
                            : b.hashCode());
                    return positionA < positionB ? -1 : positionA > positionB ? 1 : 0;
                }
            });

            // The rows still stand in the old order, and each reported move shifts the rows between
            // its two positions, so shownPositions keeps the old position of the row at each place.
            final List<Integer> shownPositions = new ArrayList<>(stillAvailableCount);
            for (int i = 0; i < stillAvailableCount; i++) {
                shownPositions.add(i);
            }
            for (int i = 0; i < stillAvailableCount; i++) {
                final TItem item = currentItems.get(i);

                final int oldPosition = oldPositions.get(hashCodeProvider != null
                        ? hashCodeProvider.getHash(item)
                        : item.hashCode());
                // indexOf finds where the item's original row sits now, after earlier moves. For
                // old [A, B, C] and new [C, A, B], C moves from 2 to 0, shownPositions becomes [2,
                // 0, 1], and A and B already match.
                final int shownPosition = shownPositions.indexOf(oldPosition);

                if (shownPosition != i) {
                    if (callback == null || !callback.onMoveItem(shownPosition + positionOffset, i + positionOffset)) {
                        notifyItemMoved(shownPosition + positionOffset, i + positionOffset);
                    }
                    // Mirrors the reported move so that later indexOf lookups see the shifted
                    // rows.
                    shownPositions.add(i, shownPositions.remove(shownPosition));
                }
            }
        }

        // now we must introduce the new items into the list so the current items list and new items list match 100%
        for (int i = 0; i < newItemCount; i++) {
            final TItem newItem = newItems.get(i);
            final int newHash = hashCodeProvider != null
                    ? hashCodeProvider.getHash(newItem)
                    : newItem.hashCode();
            // insert new items when there is no corresponding item
            oldItemPosition = oldPositions.get(newHash, -1);
            if (oldItemPosition < 0) {
                // New items are inserted in ascending new-list order, so every lower index already
                // matches and i is the right insertion point.
                if (callback == null || !callback.onInsertItem(i + positionOffset)) {
                    notifyItemInserted(i + positionOffset);
                }
                currentItems.add(i, newItem);
                delta++;
            }
            // otherwise replace the current item with the new data object.
            else {
                // Known items are reported as changed even when equal, so every surviving row is
                // rebound with the new object.
                if (callback == null || !callback.onChangeItem(i + positionOffset, currentItems.get(i), newItem)) {
                    notifyItemChanged(i + positionOffset);
                }
                currentItems.set(i, newItem);
            }
        }

        if (debugLogging) {
            Logger2.debug("Update complete. Time spent: %d ms. Result: %s", System.currentTimeMillis() - startTime, DebugUtils.collectionToString(currentItems));
        }

        // When no hashes repeat this equals new size minus old size; for example 3 old and 5 new
        // items give 2.
        return delta;
    }


    /**
     * Must return non-null, otherwise onCreateViewHolder throws.
     */
    protected abstract TViewHolder createItemViewHolder(ViewGroup parent, int viewType);


    public void setListener2(TListener listener) {
        this.listener = listener;
    }


    @Override
    public void dispose() {
        // Only the adapter's own container; holders manage theirs on attach and detach.
        disposables.dispose();
    }


    @Override
    public boolean isDisposed() {
        return disposables.isDisposed();
    }
}
