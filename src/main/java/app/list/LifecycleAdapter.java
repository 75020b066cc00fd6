/*
 * Extends the disposable hook so that item views implementing LifecycleDelegate hold the shared
 * listener while bound. On bind, after the parent's bind, the view gets the listener and the
 * listener is told about the view's observer. On recycle, before the parent clears the holder's
 * subscriptions, the view's listener is set to null and the shared listener is told the observer
 * was detached.
 */
package app.list;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleObserver;
import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.app.base.widget.LifecycleDelegate;
import dk.elvotec.cphairport.app.base.widget.LifecycleDelegate.LifecycleDelegateListener;

public class LifecycleAdapter extends DisposableAdapter {
    /**
     * Both attach and detach call this without a null check, so it must be non-null once a bound
     * view has an observer.
     */
    private final LifecycleDelegateListener lifecycleListener;

    public LifecycleAdapter(LifecycleDelegateListener lifecycleListener) {
        this.lifecycleListener = lifecycleListener;
    }

    // A null listener detaches the view's observer, a non-null one attaches it.
    private void updateLifecycle(RecyclerView.ViewHolder holder, LifecycleDelegateListener lifecycleListener) {
        View view = holder.itemView;
        if (view instanceof LifecycleDelegate) {
            LifecycleDelegate delegate = (LifecycleDelegate) view;
            delegate.setLifecycleDelegateListener(lifecycleListener);
            LifecycleObserver observer = delegate.getLifecycleObserver();
            if (observer != null) {
                if (lifecycleListener != null) {
                    // Notifications go to the field, not the parameter, because on detach the
                    // parameter is null.
                    this.lifecycleListener.onObserverAttached(observer);
                } else {
                    this.lifecycleListener.onObserverDetached(observer);
                }
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, Context context) {
        updateLifecycle(holder, null);
        super.onViewRecycled(adapter, holder, context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, Context context) {
        super.onBindViewHolder(adapter, holder, context);
        updateLifecycle(holder, lifecycleListener);
    }
}
