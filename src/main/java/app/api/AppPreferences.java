/*
 * Holds one SharedPreferences handle per named store, opened once from a Context in init and then
 * reached through getInstance. The constructor fills a name-keyed map, and each getter returns one
 * entry from it, so every caller shares the same handles. init must run before getInstance, which
 * returns null until then; calling init again replaces the holder with a freshly filled map.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public class AppPreferences {
    private static AppPreferences instance;

    /**
     * Derived from the package name: for a package "com.example" it becomes
     * "com.example.preferences", and that string serves as both the map key and the preferences
     * file name.
     */
    private final String appPrefsName;
    private final Map<String, SharedPreferences> prefsMap = new HashMap<>();

    private AppPreferences(Context context) {
        appPrefsName = String.format("%s.preferences", context.getPackageName());
        // Stored under the key "default" rather than a file name, because this store is opened
        // through PreferenceManager instead of getSharedPreferences.
        prefsMap.put("default", PreferenceManager.getDefaultSharedPreferences(context));
        prefsMap.put(appPrefsName, context.getSharedPreferences(appPrefsName, Context.MODE_PRIVATE));
        prefsMap.put("prefs_uuid_space", context.getSharedPreferences("prefs_uuid_space", Context.MODE_PRIVATE));
        prefsMap.put("SECURITY_TIMES", context.getSharedPreferences("SECURITY_TIMES", Context.MODE_PRIVATE));
        prefsMap.put("HOME_CARDS", context.getSharedPreferences("HOME_CARDS", Context.MODE_PRIVATE));
        prefsMap.put("ADVANTAGE_CAMPAIGN", context.getSharedPreferences("ADVANTAGE_CAMPAIGN", Context.MODE_PRIVATE));
        prefsMap.put("CPHUserData", context.getSharedPreferences("CPHUserData", Context.MODE_PRIVATE));
        prefsMap.put("disabled_tabs", context.getSharedPreferences("disabled_tabs", Context.MODE_PRIVATE));
        prefsMap.put("CPHParkingPersonalInformationCache", context.getSharedPreferences("CPHParkingPersonalInformationCache", Context.MODE_PRIVATE));
        prefsMap.put("privacy", context.getSharedPreferences("privacy", Context.MODE_PRIVATE));
    }

    public static AppPreferences getInstance() {
        return instance;
    }

    public static void init(Context context) {
        AppPreferences.instance = new AppPreferences(context);
    }

    public SharedPreferences getAppPreferences() {
        // Looked up by the package-derived field rather than a literal, since the key differs per
        // package.
        return prefsMap.get(appPrefsName);
    }

    /**
     * Each getter's key must match one put in the constructor exactly; a mismatch makes
     * HashMap.get return null rather than open a store.
     */
    public SharedPreferences getDisabledTabsPreferences() {
        return prefsMap.get("disabled_tabs");
    }

    public SharedPreferences getDefaultPreferences() {
        return prefsMap.get("default");
    }

    public SharedPreferences getPrivacyPreferences() {
        return prefsMap.get("privacy");
    }


    public SharedPreferences getHomeCardsPreferences() {
        return prefsMap.get("HOME_CARDS");
    }

    public SharedPreferences getParkingInfoPreferences() {
        return prefsMap.get("CPHParkingPersonalInformationCache");
    }

    public SharedPreferences getSecurityTimesPreferences() {
        return prefsMap.get("SECURITY_TIMES");
    }

    public SharedPreferences getUserDataPreferences() {
        return prefsMap.get("CPHUserData");
    }

    public SharedPreferences getUuidSpacePreferences() {
        return prefsMap.get("prefs_uuid_space");
    }
}
