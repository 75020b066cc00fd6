package maps;

import dk.elvotec.cphairport.app.common.widget.map.CPHMapLifecycleHandler;

/**
 * Implemented by a fragment that shows a map. BaseFragment binds the returned handler to the
 * fragment's lifecycle and state changes when the view is created.
 */
public interface MapLifecycleProvider {

    /**
     * @return the map's lifecycle handler, or null while the map view is not bound
     */
    CPHMapLifecycleHandler getLifecycleHandler();
}
