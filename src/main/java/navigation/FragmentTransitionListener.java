package navigation;

import androidx.fragment.app.Fragment;

/**
 * Navigator extends this, so every navigator gets these events.
 */
public interface FragmentTransitionListener {

    /**
     * Called when the fragment is shown.
     */
    void onFragmentShown(Fragment fragment, boolean pop, boolean del);

    /**
     * Called when the fragment is hidden.
     */
    void onFragmentHidden(Fragment fragment, boolean pop, boolean del);

}
