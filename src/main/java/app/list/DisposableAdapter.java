/*
 * Subclasses call addDisposable from their bind hooks. The holder must have passed through
 * onCreateViewHolder first, so that its group exists. Recycling empties a holder's group but keeps
 * it for the next bind, while dispose ends every group and marks the hook disposed.
 */
package app.list;

import android.content.Context;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import adapter.AdapterHook;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

/**
 * Keeps one CompositeDisposable per holder, so a bind's subscriptions end when the holder is recycled
 * or the adapter is disposed.
 */
public class DisposableAdapter extends AdapterHook implements Disposable {
    /**
     * Entries are put on creation and never removed, so a group lasts as long as the adapter.
     */
    protected SparseArray<CompositeDisposable> disposables = new SparseArray<>();
    private boolean disposed = false;

    @Override
    public void onCreateViewHolder(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, Context context, ViewGroup parent, int viewType) {
        super.onCreateViewHolder(adapter, holder, context, parent, viewType);
        // One disposable group per holder, keyed by the holder's hash code.
        if (holder.itemView instanceof QrCodeSource) {
            // Only QrCodeSource views get a group, and addDisposable throws for any other view.
            disposables.put(holder.hashCode(), new CompositeDisposable());
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, Context context) {
        CompositeDisposable disposable = disposables.get(holder.hashCode());
        if (disposable != null) {
            // clear disposes the current subscriptions but leaves the group open to additions from
            // the holder's next bind.
            disposable.clear();
        }
        super.onViewRecycled(adapter, holder, context);
    }

    @Override
    public void dispose() {
        int size = disposables.size();
        for (int i = 0; i < size; i++) {
            CompositeDisposable disposable = disposables.valueAt(i);
            // A disposed CompositeDisposable disposes anything added later at once, so a bind
            // after this point leaves no subscription running.
            disposable.dispose();
        }
        disposed = true;
    }

    protected void addDisposable(RecyclerView.ViewHolder holder, Disposable disposable) {
        if (holder.itemView instanceof QrCodeSource) {
            CompositeDisposable compositeDisposable = disposables.get(holder.hashCode());
            // If this holder has no group, the disposable is not tracked at all.
            if (compositeDisposable != null) {
                compositeDisposable.add(disposable);
            }
        } else {
            throw new IllegalStateException(String.format("View %s must implement DisposableItemView", holder.itemView.getClass().getCanonicalName()));
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed;
    }
}
