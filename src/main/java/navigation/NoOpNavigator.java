/*
 * Navigator that accepts every builder and listener call and does nothing. Each builder method
 * returns this same instance, so call chains never break, and run and the listener callbacks have
 * empty bodies. Nothing is stored, so calls may come in any order.
 */
package navigation;

import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import dk.elvotec.cphairport.analytics.CPHAnalytics;

import java.io.Serializable;

public final class NoOpNavigator implements Navigator {
    /**
     * No type is ever set.
     */
    @Override
    public int getType() {
        // Because this is 0, the inherited to() first calls clearTop() and then forward(); both
        // just return this, so to(X) yields this instance.
        return 0;
    }

    @Override
    public Navigator clearTop() {
        return this;
    }

    @Override
    public Navigator putInt2(String key, int value) {
        return this;
    }

    @Override
    public Navigator resetAll() {
        return this;
    }

    @Override
    public Navigator putParcelable2(String key, Parcelable value) {
        return this;
    }

    @Override
    public Navigator setScreen(CPHAnalytics.Screen screen) {
        return this;
    }

    @Override
    public Navigator setAnimations(TransitionAnimations animations) {
        return this;
    }

    @Override
    public Navigator commitNow() {
        return this;
    }

    @Override
    public Navigator unique() {
        return this;
    }

    @Override
    public Navigator reset() {
        return this;
    }

    @Override
    public Navigator forward(Class<? extends Fragment> clz) {
        // The class is ignored; no fragment is created or shown.
        return this;
    }

    @Override
    public Navigator replace2(Fragment f, int containerId) {
        return this;
    }

    @Override
    public Navigator addToBackStack() {
        return this;
    }

    @Override
    public Navigator putString2(String key, String value) {
        return this;
    }

    @Override
    public Navigator pop() {
        return this;
    }

    @Override
    public void onFragmentShown(Fragment fragment, boolean pop, boolean backEnabled) {
    }

    @Override
    public void onFragmentHidden(Fragment fragment, boolean pop, boolean backEnabled) {
    }

    @Override
    public Navigator clearHistory() {
        return this;
    }

    @Override
    public Navigator putSerializable2(String key, Serializable value) {
        return this;
    }

    @Override
    public Navigator putBoolean2(String key, boolean value) {
        return this;
    }

    /**
     * Runs nothing, so nothing built through this instance is ever carried out.
     */
    @Override
    public void run() {
    }
}
