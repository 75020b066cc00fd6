/*
 * Forwards each lifecycle event of an observed owner to the matching MapView callback, so a
 * CPHMapView follows the lifecycle of whatever registers this observer. It also records the
 * current value from fragment selection changes.
 */
package dk.elvotec.cphairport.app.common.widget.map;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import dk.elvotec.cphairport.app.base.fragment.SelectionChange;

import fragment.FragmentListener;

public class CPHMapLifecycleHandler implements LifecycleObserver, FragmentListener {
    private final CPHMapView mapView;
    /**
     * Holds the latest SelectionChange.current value and starts at 0.
     */
    private int lastState = 0;

    public CPHMapLifecycleHandler(CPHMapView mapView) {
        this.mapView = mapView;
    }

    @Override
    public void onFragmentChanged(SelectionChange change) {
        lastState = change.current;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onMapCreate() {
        // No saved instance state is passed, so the map view starts fresh on each create.
        mapView.onCreate(null);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMapStart() {
        mapView.onStart();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onMapResume() {
        mapView.onResume();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onMapPause() {
        mapView.onPause();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMapStop() {
        mapView.onStop();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onMapDestroy() {
        mapView.onDestroy();
    }
}
