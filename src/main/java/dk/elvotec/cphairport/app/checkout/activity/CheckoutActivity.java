/*
 * Runs a checkout as a result-returning screen. A caller starts it with a serialized
 * CheckoutState, and the activity keeps that state across recreation. On first setup it shows the
 * summary fragment. Fragments reach the state through the CheckoutFragmentHost methods, and
 * calling reload ends the flow by returning the state's additional info with RESULT_OK. The
 * summary fragment mutates this same state object, for example when terms are accepted, and that
 * is why onSaveInstanceState writes it back under the same key that onCreate reads.
 */
package dk.elvotec.cphairport.app.checkout.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.base.BaseActivity;

import butterknife.BindView;

import app.checkout.CheckoutFragmentHost;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.activity.BaseFragmentActivity;
import dk.elvotec.cphairport.app.checkout.fragment.CheckoutSummaryFragment;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;
import dk.elvotec.cphairport.model.checkout.CheckoutState;

import java.io.Serializable;

public class CheckoutActivity extends BaseFragmentActivity implements CheckoutFragmentHost {

    @BindView(R.id.activity_loading_layout)
    LoadingLayout mLoadingLayout;

    /**
     * Loaded in onCreate, from the saved bundle if there is one and otherwise from the launch
     * intent, so it is set before any hosted fragment calls getCheckoutState.
     */
    private CheckoutState<?, ?> state;

    private static Intent createIntent(Context context, CheckoutState<?, ?> checkoutState) {
        Intent intent = new Intent(context, CheckoutActivity.class);
        intent.putExtra("arg_state", checkoutState);
        return intent;
    }

    /**
     * Does nothing when the fragment has no context, so a detached fragment cannot launch checkout
     * and the caller's requestCode never receives a result.
     */
    public static void start(Fragment from, int requestCode, CheckoutState<?, ?> checkoutState) {
        Context context = from.getContext();
        if (context != null) {
            from.startActivityForResult(createIntent(context, checkoutState), requestCode, BaseActivity.createOpenAnimationBundle(from.getContext()));
        }
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onSetupComplete() {
        // The summary is pushed only when the back stack depth is zero, which keeps a stack that
        // already holds fragments from gaining a second summary.
        if (getBackStackDepth() == 0) {
            getNavigator()
                    .beginTransaction()
                    .replace(CheckoutSummaryFragment.class)
                    .commit();
        }
    }

    /**
     * Both checkout fragments call this when checkout is finished, so it is the single exit that
     * reports success to the caller.
     */
    @Override
    public void reload() {
        Intent data = new Intent();
        // getAdditionalInfo must return a Serializable value or null; any other type makes this
        // cast throw ClassCastException before a result is set.
        data.putExtra("result_data", (Serializable) state.getAdditionalInfo());

        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public CheckoutState<?, ?> getCheckoutState() {
        return state;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default_fragment_container);
        initActivity(R.id.content_view);

        mLoadingLayout.hide(false);

        // The saved bundle takes priority over the intent, so changes made to the state during
        // this session survive recreation instead of being replaced by the original launch copy.
        if (savedInstanceState != null) {
            this.state = (CheckoutState<?, ?>) savedInstanceState.getSerializable("arg_state");
        } else {
            this.state = (CheckoutState<?, ?>) getIntent().getSerializableExtra("arg_state");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("arg_state", state);

        super.onSaveInstanceState(outState);
    }

    /**
     * When there is nothing left to pop, the activity closes without calling setResult, so the
     * caller gets the default cancelled result.
     */
    @Override
    protected void onPopFailed() {
        finish();
    }
}
