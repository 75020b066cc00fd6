/*
 * Hosts one of two child screens and switches between them by login state: initView picks the root
 * screen when the identity backend reports a logged-in user and the first-run screen otherwise,
 * then subscribes to backend login events so later changes replace the child. Each switch goes
 * through showChildFragment, which builds the child by reflection and swaps it into the container.
 * A back request is forwarded to the listener as a close.
 */
package advantage;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.advantage.fragment.AdvantageFirstRunFragment;
import dk.elvotec.cphairport.app.advantage.fragment.AdvantageRootFragment;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;

import app.fragment.AboutView;
import app.fragment.FragmentCallback;

import app.idp.IdpBackend;

import timber.log.Timber;

public class AdvantageMainFragment extends BaseFragment<FragmentCallback> implements AboutView {

    /**
     * Event type 1 leads to the root screen and type 2 to the first-run screen; any other type
     * leaves the current child in place.
     */
    private void onStateChanged(IdpBackend.LoginEvent state) {
        switch (state.type) {
            case 1:
                showRootFragment();
                break;

            case 2:
                showFirstRunFragment();
                break;
        }
    }

    /**
     * The child class needs an accessible no-argument constructor for newInstance. Failures while
     * creating or placing it are handed to Timber.e and do not propagate.
     */
    private void showChildFragment(Class<? extends Fragment> fragmentClass) {
        try {
            Fragment fragment = fragmentClass.newInstance();
            // replace removes whatever child is already in the container, so repeated login events
            // never stack screens on top of each other.
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.child_container, fragment)
                    .commit();
        } catch (java.lang.InstantiationException | IllegalAccessException | IllegalStateException e) {
            Timber.e(e);
        }
    }

    private void showRootFragment() {
        showChildFragment(AdvantageRootFragment.class);
    }

    private void showFirstRunFragment() {
        showChildFragment(AdvantageFirstRunFragment.class);
    }

    @Override
    protected void onBackRequested() {
        if (this.listener != null) {
            this.listener.onClose();
        }
    }

    @Override
    protected void initView(View rootView, Context context, Bundle savedInstanceState, Bundle arguments) {
        if (IdpBackend.getInstance().isLoggedIn()) {
            showRootFragment();
        } else {
            showFirstRunFragment();
        }
        disposables.add(IdpBackend.getInstance().getEvents().subscribe(this::onStateChanged));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_advantage_main;
    }
}
