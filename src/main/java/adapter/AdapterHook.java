package adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Extension of a RecyclerView adapter: the adapter calls every registered hook from its own
 * callbacks. Each hook does nothing by default; subclasses override the steps they need and call
 * super. A full bind with a position leads to
 * {@link #onBindViewHolder(RecyclerView.Adapter, RecyclerView.ViewHolder, Context)}; a partial
 * bind with payloads only reaches {@link #onBindViewHolderWithPayloads}.
 */
public abstract class AdapterHook {

    public void onCreateViewHolder(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, Context context, ViewGroup parent, int viewType) {
    }

    public void onBindViewHolder(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, Context context) {
    }

    public void onBindViewHolder(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, Context context, int position) {
        onBindViewHolder(adapter, holder, context);
    }

    public void onBindViewHolderWithPayloads(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, Context context, int position, List<Object> payloads) {
    }

    public void onViewRecycled(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, Context context) {
    }

    public void onViewAttachedToWindow(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, Context context) {
    }

    public void onViewDetachedFromWindow(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, Context context) {
    }

    public void onAttachedToRecyclerView(RecyclerView.Adapter<?> adapter, RecyclerView recyclerView) {
    }

    public void onDetachedFromRecyclerView(RecyclerView.Adapter<?> adapter, RecyclerView recyclerView) {
    }
}
