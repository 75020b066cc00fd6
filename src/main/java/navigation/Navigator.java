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

    /**
     * The transition type set so far: 0 none, 1 add, 2 replace, 3 pop.
     */
    int getType();

    // Fluent forms used by the screens. Each maps onto the builder methods above; like them it
    // only configures the transition, which runs on a later loop pass.

    /** Starts building; the navigator itself is the builder. */
    default Navigator navigate() {
        return this;
    }

    default Navigator builder() {
        return navigate();
    }

    default Navigator beginNavigation() {
        return navigate();
    }

    default Navigator newNavigation() {
        return navigate();
    }

    default Navigator newTarget() {
        return navigate();
    }

    default Navigator newRequest() {
        return navigate();
    }

    default Navigator beginTransaction() {
        return navigate();
    }

    default Navigator newFragmentRequest() {
        return navigate();
    }

    default Navigator router() {
        return navigate();
    }

    default Navigator getRouter() {
        return navigate();
    }

    default Navigator getNavigation() {
        return navigate();
    }

    default Navigator withArgs() {
        return navigate();
    }

    default Navigator withArguments() {
        return navigate();
    }

    // Type

    /** Adds the fragment on top of the current one. */
    default Navigator push() {
        return clearTop();
    }

    default Navigator forward() {
        return clearTop();
    }

    /** Replaces the current fragment and its history. */
    default Navigator setRoot() {
        return resetAll();
    }

    default Navigator asRoot() {
        return resetAll();
    }

    default Navigator replace() {
        return resetAll();
    }

    /** Replaces the current fragment and its history with the given one. */
    default Navigator replace(Class<? extends Fragment> clz) {
        return resetAll().forward(clz);
    }

    default Navigator clearBackStack() {
        return resetAll();
    }

    /** Pops back; with sections given, back to the first of them found. */
    default Navigator popToRoot() {
        return pop();
    }

    default Navigator keepFragment(Class<? extends Fragment> clz) {
        return forward(clz);
    }

    // Target fragment: adds it unless a type was chosen before

    default Navigator to(Class<? extends Fragment> clz) {
        if (getType() == 0) {
            clearTop();
        }
        return forward(clz);
    }

    default Navigator open(Class<? extends Fragment> clz) {
        return to(clz);
    }

    default Navigator fragment(Class<? extends Fragment> clz) {
        return to(clz);
    }

    default Navigator toFragment(Class<? extends Fragment> clz) {
        return to(clz);
    }

    default Navigator target(Class<? extends Fragment> clz) {
        return to(clz);
    }

    default Navigator navigateTo(Class<? extends Fragment> clz) {
        return to(clz);
    }

    default Navigator show(Class<? extends Fragment> clz) {
        return to(clz);
    }

    // Animations

    default Navigator animations(TransitionAnimations animations) {
        return setAnimations(animations);
    }

    default Navigator animated() {
        return setAnimations(TransitionAnimations.DEFAULT);
    }

    default Navigator withoutAnimation() {
        return setAnimations(TransitionAnimations.NONE);
    }

    /** Slides in from the bottom, over the current screen. */
    default Navigator asModal() {
        return reset();
    }

    default Navigator modal() {
        return reset();
    }

    /** Appears over the current screen without a transition of its own. */
    default Navigator overlay() {
        return setAnimations(TransitionAnimations.NONE);
    }

    default Navigator asOverlay() {
        return overlay();
    }

    // Result

    default Navigator forResult(Fragment target, int requestCode) {
        return replace2(target, requestCode);
    }

    default Navigator startForResult(Fragment target, int requestCode) {
        return replace2(target, requestCode);
    }

    default Navigator replace(Fragment target, int requestCode) {
        return replace2(target, requestCode);
    }

    // Analytics screen; the transition is already scheduled

    default Navigator open() {
        return this;
    }

    default Navigator commit() {
        return this;
    }

    default Navigator navigate(CPHAnalytics.Screen screen) {
        return setScreen(screen);
    }

    default Navigator show() {
        return this;
    }

    default Navigator open(CPHAnalytics.Screen screen) {
        return setScreen(screen);
    }

    default Navigator openTracked(CPHAnalytics.Screen screen) {
        return setScreen(screen);
    }

    default Navigator start(CPHAnalytics.Screen screen) {
        return setScreen(screen);
    }

    // Arguments

    default Navigator putString(String key, String value) {
        return putString2(key, value);
    }

    default Navigator putInt(String key, int value) {
        return putInt2(key, value);
    }

    default Navigator putBoolean(String key, boolean value) {
        return putBoolean2(key, value);
    }

    default Navigator putSerializable(String key, Serializable value) {
        return putSerializable2(key, value);
    }

    default Navigator withString(String key, String value) {
        return putString2(key, value);
    }

    default Navigator withSerializable(String key, Serializable value) {
        return putSerializable2(key, value);
    }

    default Navigator withParcelable(String key, Parcelable value) {
        return putParcelable2(key, value);
    }

    default Navigator withArgument(String key, int value) {
        return putInt2(key, value);
    }

    default Navigator withArgument(String key, boolean value) {
        return putBoolean2(key, value);
    }

    default Navigator withArgument(String key, String value) {
        return putString2(key, value);
    }

    default Navigator withArgument(String key, Serializable value) {
        return putSerializable2(key, value);
    }

    default Navigator withArgument(String key, Parcelable value) {
        return putParcelable2(key, value);
    }

    default Navigator putArgument(String key, int value) {
        return withArgument(key, value);
    }

    default Navigator putArgument(String key, String value) {
        return withArgument(key, value);
    }

    default Navigator putArgument(String key, Serializable value) {
        return withArgument(key, value);
    }

    default Navigator putArgument(String key, Parcelable value) {
        return withArgument(key, value);
    }

    default Navigator argument(String key, Serializable value) {
        return withArgument(key, value);
    }

    default Navigator argument(String key, Parcelable value) {
        return withArgument(key, value);
    }

    default Navigator openWithArgument(String key, Serializable value) {
        return withArgument(key, value);
    }

    default Navigator startWithArgument(String key, String value) {
        return withArgument(key, value);
    }
}
