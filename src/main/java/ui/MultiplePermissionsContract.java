/*
 * Bridges the activity-result API and the privacy screen. createIntent targets PrivacyActivity and
 * copies the caller's Bundle into the intent's extras. parseResult reads the nested Bundle stored
 * under EXTRA_CONSENTS and turns it into a map.
 */
package ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belbebex.mobileconsents.ui.PrivacyActivity;

import app.consent.ui.ConsentScreens;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens the privacy (consent) screen with the given arguments and returns the consents the user
 * gave there (the screen's EXTRA_CONSENTS): consent item id to granted. A cancelled screen returns
 * no consents.
 */
public class MultiplePermissionsContract extends ActivityResultContract<Bundle, Map<String, Boolean>> {

    private final Application application;

    public MultiplePermissionsContract(Application application) {
        this.application = application;
    }

    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, Bundle input) {
        // The intent is built from the stored application, not from the context passed in.
        Intent intent = new Intent(application, PrivacyActivity.class);
        if (input != null) {
            // A null input opens the screen with no extras.
            intent.putExtras(input);
        }
        return intent;
    }

    @Override
    public Map<String, Boolean> parseResult(int resultCode, @Nullable Intent intent) {
        Map<String, Boolean> consents = new HashMap<>();
        // A result other than RESULT_OK, a missing intent or an intent without extras all give an
        // empty map, never null.
        if (resultCode != Activity.RESULT_OK || intent == null || intent.getExtras() == null) {
            return consents;
        }
        Bundle extras = intent.getBundleExtra(ConsentScreens.EXTRA_CONSENTS);
        if (extras == null) {
            return consents;
        }
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            // Values of other types are skipped, so {"ads": true, "n": 3} gives {"ads": true}.
            if (value instanceof Boolean) {
                consents.put(key, (Boolean) value);
            }
        }
        return consents;
    }
}
