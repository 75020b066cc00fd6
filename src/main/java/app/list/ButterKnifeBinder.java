/*
 * Adapter hook that binds the ButterKnife-annotated fields of each newly created view holder to
 * views inside its item view.
 */
package app.list;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import adapter.AdapterHook;

import butterknife.ButterKnife;

public class ButterKnifeBinder extends AdapterHook {
    @Override
    public void onCreateViewHolder(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder holder, Context context, ViewGroup parent, int viewType) {
        ButterKnife.bind(holder, holder.itemView);
    }
}
