package fragment;

import dk.elvotec.cphairport.app.base.fragment.SelectionChange;

/**
 * Listener for fragment changes
 */
public interface FragmentListener {

    /**
     * Receives the selection change describing how the shown fragment changed.
     */
    void onFragmentChanged(SelectionChange change);

}
