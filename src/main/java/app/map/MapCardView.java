package app.map;

import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.widget.LifecycleDelegate;

import app.list.QrCodeSource;

import io.reactivex.Observable;

import mapquery.MarkerGroup;

/**
 * Implemented by card views; MapCardHolder subscribes to getMapExpandItems and opens the map with
 * getMapExpandScreen.
 */
public interface MapCardView extends LifecycleDelegate, QrCodeSource {

    /**
     * Emits the marker group to open in the expanded map.
     */
    Observable<MarkerGroup> getMapExpandItems();

    /**
     * Get Screen object when tracking the expanded Map
     */
    CPHAnalytics.Screen getMapExpandScreen();

}
