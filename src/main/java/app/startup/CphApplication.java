package app.startup;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import com.belbebex.mobileconsents.Consentable;
import com.belbebex.mobileconsents.networking.response.ItemResponse;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.JsonReader;
import com.squareup.moshi.JsonWriter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

/**
 * Base application: holds the user's privacy consents. The consents live in the "privacy"
 * preferences, one boolean per consent key (for example PREFS_NAME_CONSENT_STATISTICS, which
 * analytics reads). getRegistrar() asks for consents once, until they are given;
 * getPrivacyHandler() opens the consent screen again from the settings. As the consent screens'
 * host it loads the consent items from the consent backend and keeps each choice under the key of
 * the item's type.
 */
public abstract class CphApplication extends Application implements Consentable {

    static final String PREFS_PRIVACY = "privacy";
    static final String PREF_CONSENTS_GIVEN = "consents_given";
    /** With the item type in capitals: PREFS_NAME_CONSENT_STATISTICS for the "statistics" item. */
    static final String PREF_CONSENT_PREFIX = "PREFS_NAME_CONSENT_";

    private final Registrar registrar = new Registrar();
    private final PrivacyHandler privacyHandler = new PrivacyHandler();
    private final ConsentRepositories consentRepositories = new ConsentRepositories();

    @Override
    public AppComponent appComponent() {
        return () -> consentRepositories;
    }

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

    /**
     * The consent items come from the consent backend (AppConfig.consentItemsUrl); the choices go to
     * the privacy preferences. The work runs on one background thread.
     */
    private class ConsentRepositories implements Repositories {

        private final Executor io = Executors.newSingleThreadExecutor();
        private final Map<UUID, String> itemTypes = new ConcurrentHashMap<>();
        private final JsonAdapter<List<ItemResponse>> itemsAdapter = new Moshi.Builder()
                .add(UUID.class, new JsonAdapter<UUID>() {
                    @Override
                    public UUID fromJson(JsonReader reader) throws IOException {
                        return UUID.fromString(reader.nextString());
                    }

                    @Override
                    public void toJson(JsonWriter writer, UUID value) throws IOException {
                        writer.value(value.toString());
                    }
                })
                .build()
                .adapter(Types.newParameterizedType(List.class, ItemResponse.class));

        @Override
        public Dispatchers dispatchers() {
            return () -> io;
        }

        @Override
        public List<ItemResponse> consentItems() throws IOException {
            Request request = new Request.Builder().url(AppConfig.getInstance().consentItemsUrl).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("Consent items: HTTP " + response.code());
                }
                List<ItemResponse> items = itemsAdapter.fromJson(response.body().source());
                for (ItemResponse item : items) {
                    itemTypes.put(item.getConsentItemId(), item.getType());
                }
                return items;
            }
        }

        @Override
        public void saveConsents(Map<UUID, Boolean> consents) {
            SharedPreferences.Editor editor = privacyPreferences().edit();
            for (Map.Entry<UUID, Boolean> consent : consents.entrySet()) {
                String type = itemTypes.get(consent.getKey());
                if (type != null) {
                    editor.putBoolean(PREF_CONSENT_PREFIX + type.toUpperCase(Locale.ROOT), Boolean.TRUE.equals(consent.getValue()));
                }
            }
            editor.apply();
        }
    }
}
