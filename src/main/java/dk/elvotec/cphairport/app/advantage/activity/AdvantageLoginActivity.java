/*
 * Hosts the first-run login screen in a fragment container and finishes with RESULT_OK once the
 * identity backend reports a login. Callers start it through LoginContract, which puts an
 * analytics screen into the intent and maps the activity result to a Boolean. onCreate subscribes
 * to login events, and onSetupComplete opens AdvantageFirstRunFragment with that screen.
 */
package dk.elvotec.cphairport.app.advantage.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContract;

import app.idp.IdpBackend;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.advantage.fragment.AdvantageFirstRunFragment;
import dk.elvotec.cphairport.app.base.activity.BaseFragmentActivity;

import java.io.Serializable;

public class AdvantageLoginActivity extends BaseFragmentActivity {

    /**
     * Launch it through registerForActivityResult; parseResult gives true only for RESULT_OK, so a
     * back press or any other way of finishing gives false.
     */
    public static class LoginContract extends ActivityResultContract<LoginContract.ContractArgs, Boolean> {

        /**
         * Serializable so that createIntent can store it as the contract_args extra.
         */
        public static class ContractArgs implements Serializable {
            final CPHAnalytics.Screen screen;

            public ContractArgs(CPHAnalytics.Screen screen) {
                this.screen = screen;
            }
        }

        @Override
        public Intent createIntent(Context context, ContractArgs contractArgs) {
            Intent intent = new Intent(context, AdvantageLoginActivity.class);
            intent.putExtra("contract_args", contractArgs);
            return intent;
        }

        @Override
        public Boolean parseResult(int resultCode, Intent intent) {
            return resultCode == Activity.RESULT_OK;
        }
    }

    @Override
    protected void onSetupComplete() {

        Intent intent = getIntent();
        // The extra is absent when the activity is started without the contract; screen then stays
        // null and null is passed to start.
        LoginContract.ContractArgs args = (LoginContract.ContractArgs) intent.getSerializableExtra("contract_args");
        CPHAnalytics.Screen screen = null;

        if (args != null) {
            screen = args.screen;
        }

        // Clearing the back stack leaves the first-run fragment as the only entry.
        getNavigator().open(AdvantageFirstRunFragment.class)
                .clearBackStack()
                .replace()
                .animated()
                .start(screen);
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);

        setContentView(R.layout.activity_default_fragment_container);

        initActivity(R.id.content_view);

        // Held in disposables; only the type checked in onLoginResult ends the activity, and every
        // other event type is ignored here.
        disposables.add(IdpBackend.getInstance().getEvents().subscribe(this::onLoginResult));
    }

    private void onLoginResult(IdpBackend.LoginEvent event) {
        // 1: logged in
        if (event.type == 1) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
