package app.translations;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.TextUtils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;
import dk.elvotec.cphairport.service.cphapi.response.CPHAPIPostResponse;
import dk.elvotec.cphairport.util.WeakListenerList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

/**
 * Provides dynamic localised text from a cache, and supports automatically uploading missing keys.
 */
public final class Translations {
    /**
     * Keys already sent as missing during this process. Created lazily, and a key is removed again
     * if its upload fails, so a later lookup retries it.
     */
    private Set<String> addedKeys;
	private final SharedPreferences preferences;
	private final Resources resources;

	// Holds the latest translations on RAM for fast performance when getting translated strings
	private final Map<String, String> cache = new HashMap<>();

	// Listeners
	private WeakListenerList<TranslationListener> listeners;

	// Singleton instance
	private static Translations instance;

	public interface TranslationListener {
		void onTranslationsUpdated();
	}

	private Translations(Context context) {
		preferences = context.getSharedPreferences("app_translations", Context.MODE_PRIVATE);
		resources = context.getResources();
	}

	/**
	 * Get singleton instance of Translations.
	 *
	 * @return {@link Translations}
	 */
	public static Translations getInstance() {
        Translations translations = instance;
        if (translations == null) {
            // init(Context) must run before any lookup.
            throw new IllegalStateException("Translations was not initialized! Call init(Context) first.");
        }
        return translations;
	}

	/**
	 * Initialize the singleton.
	 *
	 * @param context Context that is used for resources and preferences.
	 * @return Instance of translations.
	 */
	public static Translations init(Context context) {
		// Only the first context is kept; later calls return the existing instance unchanged.
		if (instance == null) {
			instance = new Translations(context);
		}
		Timber.d("Initialized.");
		return instance;
	}

	private void notifyListeners() {
		if (listeners != null) {
			for (TranslationListener listener : listeners) {
				listener.onTranslationsUpdated();
			}
		}
	}

    private void uploadTranslation(final String key, String defaultValue, String context) {
        if (addedKeys == null) addedKeys = new HashSet<>();
        if (addedKeys.contains(key)) {
            Timber.d("Translation for key: %s was already added. Restart app to update translations.", key);
            return;
        }
        // Marked before the request starts, so repeated lookups of the same key while it is in
        // flight do not upload it again.
        addedKeys.add(key);
        CPHApiManager.getInstance().addMissingAppTranslation(key, defaultValue, context, new CPHApiManager.ApiCallback<CPHAPIPostResponse>() {
            @Override
            public void onSuccess(CPHAPIPostResponse cphapiPostResponse) {}

            @Override
            public boolean onError(APIError apiError) {
                addedKeys.remove(key);
                return false;
            }
        });
    }

    /**
	 * Check to see if translations was loaded.
	 *
	 * @return flag telling if translations was loaded.
	 */
	public boolean didLoad() {
		return preferences.getBoolean("app_translations_did_load", false);
	}

    /**
     * Get the translated string for general_communication_failure.
     *
     * @return String
     */
    public String getCommunicationFailureText() {
        return translateResource(R.string.general_communication_failure_key, R.string.general_communication_failure);
    }

    /**
     * Get the translated string for general_error.
     *
     * @return String
     */
    public String getGeneralErrorText() {
        return translateResource(R.string.general_error_key, R.string.general_error);
    }

    /**
     * Get the translated string from a resource id with translation key, and default text as fallback.
     *
     * @param keyResId
     * @param defaultResId
     * @return String
     */
    public String translateResource(int keyResId, int defaultResId) {
        return translate(resources.getString(keyResId), resources.getString(defaultResId), "");
    }

    /**
     * Get the translated string from a key, if not found return the default provided text.
     *
     * @param key
     * @param defaultValue
     * @return String
     */
    public String translateKey(String key, String defaultValue) {
        return translate(key, defaultValue, "");
    }

    /**
     * Get the translated string from a key, if not found return the default provided text, context is used when uploading translations to the backend.
     *
     * @param key
     * @param defaultValue
     * @param context
     * @return String
     */
    public String translate(String key, String defaultValue, String context) {
		// A null or empty key returns defaultValue unchanged. It is not looked up and not
		// uploaded.
		if (TextUtils.isEmpty(key)) {
			Timber.e("Missing key! Returning original translation: %s", defaultValue);
			return defaultValue;
		}

		// Get translations from memory if possible
		String value = cache.get(key);

		if (value == null) {
			// Not in memory, fall back to the stored translations
			if (!didLoad()) {
				Timber.d("Tried to get translation before Translations was updated (key: %s)", key);
			} else {
				// Get the translation
				value = preferences.getString(key, null);
                // Missing keys are not cached, so every later lookup reads the preferences again
                // and reaches the addedKeys check.
                if (value == null) {
                    Timber.d("Adding missing translation (key: %s)", key);
                    uploadTranslation(key, defaultValue, context);
                } else {
                    cache.put(key, value);
                }
			}
		}

        if (value == null) {
            value = defaultValue;
        }

        // From here on the method never returns null, even when defaultValue is null.
        if (value == null) {
            value = "";
        }
		return value;
	}

	/**
	 * Update translations cache from API response.
	 *
	 * @param translations Map of translations from API
	 */
	public void updateTranslations(Map<String, String> translations) {
		SharedPreferences.Editor editor = preferences.edit();
		for (Map.Entry<String, String> pairs : translations.entrySet()) {
			String key = pairs.getKey();
			String value = pairs.getValue();
			editor.putString(key, value);
			// The memory cache is filled before listeners are told, so a listener that translates
			// again sees the new values.
			cache.put(key, value);
		}

		Timber.d("Updated %d translations.", translations.size());

		notifyListeners();

		editor.putBoolean("app_translations_did_load", true);

		editor.putString("app_translations_current_language", CPHApiManager.getInstance().getLanguage());

		// Writes, the loaded flag and the language are applied together in one edit.
		editor.apply();
	}

	/**
	 * Add listener for when translations is updated.
	 *
	 * @param listener Listener for when translations is updated
	 */
	public void addListener(TranslationListener listener) {
		if (listeners == null) {
			listeners = new WeakListenerList<>();
		}
		listeners.add(listener);
	}

    public boolean isLanguageChanged() {
        String language = CPHApiManager.getInstance().getLanguage();
        String cachedLanguage = preferences.getString("app_translations_current_language", null);
        // Also true when no language has been stored yet. The current language must not be null.
        return !language.equals(cachedLanguage);
    }

	/**
	 * Remove listener from the Translations class.
	 *
	 * @param listener Listener for when translations is updated
	 */
	public void removeListener(TranslationListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
			if (listeners.isEmpty()) {
				// Dropping the empty list lets notifyListeners skip iteration until a listener is
				// added again.
				listeners = null;
			}
		}
	}
}
