package navigation;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import dk.elvotec.cphairport.analytics.CPHAnalytics;

import java.io.Serializable;

/**
 * Commands are chained: each returns the navigator, and run carries out what was collected, unless
 * commitNow is used to commit the transaction at once. Since it extends Runnable, a navigator can
 * be passed anywhere a Runnable is expected. Since it extends FragmentTransitionListener, it also
 * gets fragment show and hide events.
 */
public interface Navigator extends FragmentTransitionListener, Runnable {

    /**
     * Remove all fragments from the backstack.
     *
     * @return The navigator used to issue commands.
     */
    Navigator clearHistory();

    /**
     * Turn on de-duplication for this transaction.
     *
     * @return The navigator used to issue commands.
     */
    Navigator unique();

    /**
     * Forward the user to a fragment of the specified class.
     *
     * @return The navigator used to issue commands.
     */
    Navigator forward(Class<? extends Fragment> clz);

    /**
     * Replace the current fragment with the given fragment
     * in the given container.
     *
     * @return The navigator used to issue commands.
     */
    Navigator replace2(Fragment fragment, int containerId);

    /**
     * Add the current transaction to the back stack.
     *
     * @return The navigator used to issue commands.
     */
    Navigator addToBackStack();

    /**
     * Remove a fragment from the history.
     *
     * @return The navigator used to issue commands.
     */
    Navigator pop();

    /**
     * Clean the top of the backstack.
     *
     * @return The navigator used to issue commands.
     */
    Navigator clearTop();

    /**
     * Reset the backstack.
     *
     * @return The navigator used to issue commands.
     */
    Navigator reset();

    /**
     * Reset the whole backstack.
     *
     * @return The navigator used to issue commands.
     */
    Navigator resetAll();

    /**
     * Enables passing of a parcelable to the next fragment.
     *
     * @return The navigator used to issue commands.
     */
    Navigator putParcelable2(String key, Parcelable value);

    /**
     * Set the analytics screen this event is called from.
     *
     * @return The navigator used to issue commands.
     */
    Navigator setScreen(CPHAnalytics.Screen screen);

    /**
     * Set the animations used for the transition.
     *
     * @return The navigator used to issue commands.
     */
    Navigator setAnimations(TransitionAnimations animations);

    /**
     * Enables passing of a String to the next fragment.
     *
     * @return The navigator used to issue commands.
     */
    Navigator putString2(String key, String value);

    /**
     * Enables passing of an int to the next fragment.
     *
     * @return The navigator used to issue commands.
     */
    Navigator putInt2(String key, int value);

    /**
     * Enables passing of an serializable to the next fragment.
     *
     * @return The navigator used to issue commands.
     */
    Navigator putSerializable2(String key, Serializable value);

    /**
     * Enables passing of a Boolean to the next fragment.
     *
     * @return The navigator used to issue commands.
     */
    Navigator putBoolean2(String key, boolean value);

    /**
     * Run the collected actions.
     */
    void run();

    /**
     * Commit the transaction immediately.
     *
     * @return The navigator used to issue commands.
     */
    Navigator commitNow();
}
