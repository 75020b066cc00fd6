/*
 * Binds map cards in a list so that expanding one opens a full map screen. When a bound item view
 * is a MapCardView, its expand stream is subscribed and the subscription is handed to
 * addDisposable together with the view holder. Each emitted marker group then becomes the
 * "arg_config" argument of a new MapFragment request.
 */
package app.map;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.app.base.widget.LifecycleDelegate;
import dk.elvotec.cphairport.app.common.fragment.map.MapFragment;

import app.list.LifecycleAdapter;

import navigation.NavigatorProvider;

import mapquery.MarkerGroup;

public class MapCardHolder extends LifecycleAdapter {

    private final NavigatorProvider navigator;

    public MapCardHolder(LifecycleDelegate.LifecycleDelegateListener lifecycleDelegateListener, NavigatorProvider navigator) {
        super(lifecycleDelegateListener);
        this.navigator = navigator;
    }

    @Override
    public void onBindViewHolder(RecyclerView.Adapter<?> adapter, RecyclerView.ViewHolder viewHolder, Context context) {
        // The base binding always runs; views that are not MapCardView get nothing more.
        super.onBindViewHolder(adapter, viewHolder, context);

        View view = viewHolder.itemView;
        if (view instanceof MapCardView) {
            MapCardView mapCardView = (MapCardView) view;
            addDisposable(
                    viewHolder,
                    mapCardView.getMapExpandItems().subscribe(items -> openMap(mapCardView, items))
            );
        }
    }

    private void openMap(MapCardView view, MarkerGroup items) {
        // Clustering is switched off on the emitted group object itself before it is passed as the
        // argument, so the card's own instance is changed too.
        items.setClustering(false);
        // With no navigator the emission opens nothing, although clustering has already been
        // disabled above.
        if (navigator != null) {
            navigator.getNavigator().getRouter()
                    .newRequest()
                    .target(MapFragment.class)
                    .putArgument("arg_config", items)
                    .open(view.getMapExpandScreen());
        }
    }
}
