package dk.elvotec.cphairport.app.shop.fragment;

import android.content.Context;

import app.picker.FragmentCallbacks;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment;

/**
 * Base of the shop screens shown over a blurred background (cart, filter, declaration, destination
 * prompt). Besides its listener, the host is reached through the shop callbacks, which open the
 * other shop screens. A screen that defers its entrance (shouldDeferExit) reports with
 * notifyContentReady or onContentReady once its content is built.
 */
public abstract class BaseShopFragment<TListener extends BaseBlurFragment.BlurSource> extends BaseBlurFragment<TListener> {

    /**
     * The host as shop callbacks; null while detached or when the host does not offer them.
     */
    protected FragmentCallbacks callbacks;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callbacks = context instanceof FragmentCallbacks ? (FragmentCallbacks) context : null;
    }

    @Override
    public void onDetach() {
        callbacks = null;
        super.onDetach();
    }

    /**
     * Shows or hides the loading layer.
     */
    protected void setLoading(boolean loading) {
        setLoading3(loading);
    }

    /**
     * Shows the loading layer, or hides it once loading is enabled (see isLoadingEnabled).
     */
    protected void setLoadingShown(boolean shown) {
        if (shown) {
            setLoading3(true);
        } else {
            hideLoadingIfNeeded();
        }
    }

    /**
     * Called by the screen when its content is built.
     */
    protected void notifyContentReady() {
        onContentReady();
    }

    /**
     * The content is ready: a deferred entrance may start now.
     */
    protected void onContentReady() {
        requestExit();
    }
}
