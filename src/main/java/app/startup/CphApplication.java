package app.startup;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import java.io.IOException;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import timber.log.Timber;

/**
 * Base application: holds the user's privacy consents. The consents live in the "privacy"
 * preferences, one boolean per consent key (for example PREFS_NAME_CONSENT_STATISTICS, which
 * analytics reads). getRegistrar() asks for consents once, until they are given;
 * getPrivacyHandler() opens the consent screen again from the settings.
 */
public abstract class CphApplication extends Application {

    static final String PREFS_PRIVACY = "privacy";
    static final String PREF_CONSENTS_GIVEN = "consents_given";

    private final Registrar registrar = new Registrar();
    private final PrivacyHandler privacyHandler = new PrivacyHandler();

    public Registrar getRegistrar() {
        return registrar;
    }

    public PrivacyHandler getPrivacyHandler() {
        return privacyHandler;
    }

    /**
     * The start-up check of the stored consents.
     */
    public StartupRequest getStartupRequest() {
        return new StartupRequest();
    }

    /**
     * Stores the consents the user gave on the consent screen.
     */
    public void saveConsents(Map<String, Boolean> consents) {
        if (consents == null || consents.isEmpty()) {
            // The screen was left without an answer; it is shown again next time.
            return;
        }
        SharedPreferences.Editor editor = privacyPreferences().edit();
        for (Map.Entry<String, Boolean> consent : consents.entrySet()) {
            editor.putBoolean(consent.getKey(), Boolean.TRUE.equals(consent.getValue()));
        }
        editor.putBoolean(PREF_CONSENTS_GIVEN, true);
        editor.apply();
        Timber.d("Consents saved: %s", consents);
    }

    /**
     * Result of the consent screen opened from the privacy settings.
     */
    @SuppressWarnings("unchecked")
    public void onPrivacyResult(Map result) {
        saveConsents((Map<String, Boolean>) result);
    }

    boolean hasConsents() {
        return privacyPreferences().getBoolean(PREF_CONSENTS_GIVEN, false);
    }

    private SharedPreferences privacyPreferences() {
        return getSharedPreferences(PREFS_PRIVACY, MODE_PRIVATE);
    }

    /**
     * Shows the consent screen when the user has not answered it yet.
     */
    public class Registrar {
        public void register(ActivityResultLauncher<Bundle> launcher, Function1<? super Exception, Unit> onError) {
            if (hasConsents()) {
                return;
            }
            try {
                launcher.launch(new Bundle());
            } catch (RuntimeException e) {
                onError.invoke(e);
            }
        }
    }

    /**
     * Opens the consent screen with the current choices.
     */
    public class PrivacyHandler {
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void openPrivacySettings(ActivityResultLauncher launcher) {
            Bundle current = new Bundle();
            for (Map.Entry<String, ?> entry : privacyPreferences().getAll().entrySet()) {
                if (entry.getValue() instanceof Boolean && !PREF_CONSENTS_GIVEN.equals(entry.getKey())) {
                    current.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                }
            }
            launcher.launch(current);
        }
    }

    /**
     * Reports whether this is the first start without stored consents.
     */
    public class StartupRequest {
        public void setResultCallback(Function2<? super Boolean, ? super IOException, Unit> callback) {
            callback.invoke(!hasConsents(), null);
        }
    }
}
