package app.startup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import dk.elvotec.cphairport.R;

/**
 * App-wide settings: backend URLs, keys, language, version and environment. The values come from
 * res/values/config.xml; init2() reads them once at start-up, toggleTestServer() switches between the
 * production and the test environment and reads them again.
 */
public class AppConfig {

    /** The installed version is the one that ran last time. */
    public static final int VERSION_UNCHANGED = 0;
    /** First start after a fresh install. */
    public static final int VERSION_NEW_INSTALL = 1;
    /** First start after an update from a version that stored its version code. */
    public static final int VERSION_UPDATED = 2;
    /** First start after an update from a version that kept data but no version code: data must be migrated. */
    public static final int VERSION_MIGRATE = 3;

    static final String PREFS_NAME = "app_config";
    static final String PREF_TEST_SERVER = "test_server";
    static final String PREF_VERSION_CODE = "version_code";

    private static AppConfig instance;
    private static boolean debuggable;
    private static boolean debug;

    // Server and environment
    public boolean testServer;
    public String environment;
    public String platform;
    public String apiHost;

    // Content (JSON-RPC) API
    public String jsonRpcUrl;
    public String apiUser;
    public String apiSecret;
    public String dataDatabase;

    // Flights, web, parking, shop, search
    public String flightInfoUrl;
    public String webBaseUrl;
    public String webApiUrl;
    public String parkingUrl;
    public String productsUrl;
    public String searchUrl;
    public String productsApiKey;
    public String recommendationHost;
    public String postNordUrl;
    public String postNordApiKey;

    // Consent items of the privacy screens
    public String consentItemsUrl;

    // Sign-in
    public String idpBaseUrl;
    public String idpOrigin;
    public String idpHost;
    public String pkceName;
    public String serviceName;
    public String serviceSecret;
    public String authRedirectUri;

    // Payment return URLs, with one %s for the booking guid
    public String paymentAcceptUrl;
    public String paymentCancelUrl;
    public String paymentCallbackUrl;

    // Marketing and analytics
    public String marketingAppId;
    public String marketingAccessKey;
    public String marketingCloudUrl;
    public String marketingAccountId;
    public String analyticsId;

    // Language, refresh and version
    public String language;
    public long timeoutSeconds;
    public String versionName;
    public int versionCode;
    public int versionStatus;

    public static AppConfig getInstance() {
        if (instance == null) {
            throw new IllegalStateException("AppConfig.init2 has not been called");
        }
        return instance;
    }

    /**
     * Reads the settings for the selected environment and works out the version status.
     */
    public static void init2(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ApplicationInfo info = app.getApplicationInfo();
        debuggable = info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        debug = app.getResources().getBoolean(R.bool.config_debug);

        SharedPreferences prefs = preferences(app);
        AppConfig config = new AppConfig();
        config.testServer = prefs.getBoolean(PREF_TEST_SERVER, false);
        config.load(app);
        config.versionStatus = versionStatus(app, prefs, config.versionCode);
        if (config.versionStatus != VERSION_MIGRATE) {
            prefs.edit().putInt(PREF_VERSION_CODE, config.versionCode).apply();
        }
        instance = config;
    }

    /**
     * Switches between the production and the test environment: deletes the app's local data (every
     * preferences file and database), stores the choice and reads the settings of the new
     * environment.
     */
    public static void toggleTestServer(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        boolean testServer = !getInstance().testServer;
        String[] preferenceFiles = new File(app.getApplicationInfo().dataDir, "shared_prefs").list();
        for (String file : preferenceFiles != null ? preferenceFiles : new String[0]) {
            if (file.endsWith(".xml")) {
                app.getSharedPreferences(file.substring(0, file.length() - 4), Context.MODE_PRIVATE).edit().clear().commit();
            }
        }
        for (String database : app.databaseList()) {
            app.deleteDatabase(database);
        }
        preferences(app).edit().putBoolean(PREF_TEST_SERVER, testServer).commit();

        AppConfig config = new AppConfig();
        config.testServer = testServer;
        config.load(app);
        config.versionStatus = instance.versionStatus;
        instance = config;
    }

    /**
     * True when the installed app is debuggable.
     */
    public static boolean isDebuggable() {
        return debuggable;
    }

    /**
     * True when the debug features of config.xml are switched on.
     */
    public static boolean isDebug() {
        return debug;
    }

    /**
     * Called by AppMigrator once the data of an older version has been migrated.
     */
    static void migrationDone(Context context) {
        AppConfig config = getInstance();
        preferences(context).edit().putInt(PREF_VERSION_CODE, config.versionCode).apply();
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private void load(Context context) {
        Resources res = context.getResources();

        String host = res.getString(R.string.config_server_host);
        int port = res.getInteger(testServer ? R.integer.config_test_server_port : R.integer.config_server_port);
        String server = "http://" + host + ":" + port;

        environment = res.getString(testServer ? R.string.config_test_environment : R.string.config_environment);
        platform = res.getString(R.string.config_platform);
        apiHost = host + ":" + port;

        jsonRpcUrl = server + res.getString(R.string.config_path_jsonrpc);
        apiUser = res.getString(R.string.config_api_user);
        apiSecret = res.getString(R.string.config_api_secret);
        dataDatabase = res.getString(R.string.config_api_service);

        flightInfoUrl = server + res.getString(R.string.config_path_flights);
        webBaseUrl = server + res.getString(R.string.config_path_web);
        webApiUrl = server + res.getString(R.string.config_path_web_api);
        parkingUrl = server + res.getString(R.string.config_path_parking);
        productsUrl = server + res.getString(R.string.config_path_shop);
        searchUrl = server + res.getString(R.string.config_path_search);
        productsApiKey = res.getString(R.string.config_products_api_key);
        recommendationHost = server + res.getString(R.string.config_path_recommendation);
        postNordUrl = server + res.getString(R.string.config_path_postnord);
        postNordApiKey = res.getString(R.string.config_postnord_api_key);
        consentItemsUrl = server + res.getString(R.string.config_path_consent_items);

        idpBaseUrl = server + res.getString(R.string.config_path_idp);
        idpOrigin = idpBaseUrl;
        idpHost = apiHost;
        pkceName = res.getString(R.string.config_idp_client_id);
        serviceName = pkceName;
        serviceSecret = res.getString(R.string.config_idp_client_secret);
        authRedirectUri = res.getString(R.string.config_auth_redirect_uri);

        paymentAcceptUrl = server + res.getString(R.string.config_path_payment_accept);
        paymentCancelUrl = server + res.getString(R.string.config_path_payment_cancel);
        paymentCallbackUrl = server + res.getString(R.string.config_path_payment_callback);

        marketingAppId = res.getString(R.string.config_marketing_app_id);
        marketingAccessKey = res.getString(R.string.config_marketing_access_key);
        marketingCloudUrl = server + res.getString(R.string.config_path_marketing);
        marketingAccountId = res.getString(R.string.config_marketing_account_id);
        analyticsId = res.getString(R.string.config_analytics_id);

        String deviceLanguage = Locale.getDefault().getLanguage();
        language = Arrays.asList(res.getStringArray(R.array.config_languages)).contains(deviceLanguage)
                ? deviceLanguage
                : res.getString(R.string.config_default_language);
        timeoutSeconds = res.getInteger(R.integer.config_refresh_seconds);

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = null;
            versionCode = 0;
        }
    }

    /**
     * Compares the stored version code with the installed one. An install without a stored version
     * code but with data of an earlier version (its language preference) needs a migration.
     */
    private static int versionStatus(Context context, SharedPreferences prefs, int versionCode) {
        if (!prefs.contains(PREF_VERSION_CODE)) {
            SharedPreferences appPrefs = context.getSharedPreferences(
                    context.getPackageName() + ".preferences", Context.MODE_PRIVATE);
            return appPrefs.contains("cph_language") ? VERSION_MIGRATE : VERSION_NEW_INSTALL;
        }
        int stored = prefs.getInt(PREF_VERSION_CODE, 0);
        return stored == versionCode ? VERSION_UNCHANGED : VERSION_UPDATED;
    }
}
