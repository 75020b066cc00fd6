/*
 * A map card with no padding, holding a CPHMapView, an expand button and a loading layout that its
 * view binding fills in. A config given to setMapConfig is handed to the map view. When the card's
 * depress click fires, the map's current config, if any, is pushed to configHandler.
 */
package dk.elvotec.cphairport.app.common.widget.map;

import android.widget.ImageButton;

import butterknife.BindView;

import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;

import navigation.NavigatorProvider;

import io.reactivex.subjects.PublishSubject;

import mapquery.MarkerGroup;

public class MapCard extends CardLayout {

    private NavigatorProvider sectionTransitionProvider;

    /**
     * A PublishSubject only delivers to observers subscribed at the moment of onNext, so configs
     * emitted before a subscription are not replayed.
     */
    private PublishSubject<MarkerGroup> configHandler = PublishSubject.create();

    @BindView(dk.elvotec.cphairport.R.id.map_view)
    CPHMapView mMapView;

    @BindView(dk.elvotec.cphairport.R.id.map_button_expand)
    ImageButton mBtnExpand;

    @BindView(dk.elvotec.cphairport.R.id.map_loading_layout)
    LoadingLayout mLoadingLayout;

    protected MapCard() {
        super(null);
    }

    @Override
    protected boolean shouldAddPadding() {
        return false;
    }

    /**
     * Returns null until the map view is bound, or after unbinding clears it.
     */
    public CPHMapLifecycleHandler getMapLifecycleHandler() {
        return mMapView != null ? mMapView.getLifecycleHandler() : null;
    }

    public CPHMapView getMapView() {
        return mMapView;
    }

    @Override
    protected void onDepressClick() {
        MarkerGroup config = mMapView.getConfig();
        if (config != null) {
            configHandler.onNext(config);
        }
    }



    /**
     * Ignored while mMapView is null, so a config set before binding is dropped, not queued.
     */
    public void setMapConfig(MarkerGroup config) {
        if (mMapView != null)
        {
            mMapView.setConfig(config);
        }
    }

    public void setSectionTransitionProvider(NavigatorProvider sectionTransitionProvider) {
        this.sectionTransitionProvider = sectionTransitionProvider;
    }
}
