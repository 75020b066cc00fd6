/*
 * Sets up the app's process-wide services once in onCreate, then reacts to the foreground and
 * background events that AppForegroundTracker reports. onCreate runs in a fixed order. Preferences
 * and config come first, because the debug-logging check and languageChanged read them. The
 * database, connectivity, API, identity, merchant, translation and analytics services follow, and
 * then the Rx-based marketing and push-token setup, whose outcomes are only logged. The data store
 * is created once and initialized again on each foreground event. Sync starts either after an
 * AppMigrator run or directly, and does a full initialize when the stored language has changed.
 */
package dk.elvotec.cphairport.app;

import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import melderel.BlurManager;

import app.api.AppPreferences;
import app.connectivity.ConnectivityReceiver;
import app.idp.IdpBackend;
import app.idp.RatingActionTracker;
import app.merchants.MerchantRepository;
import app.push.MarketingCloudManager;
import app.startup.AppConfig;
import app.startup.AppMigrator;
import app.startup.CphApplication;
import app.translations.Translations;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.data.DatabaseHolder;
import dk.elvotec.cphairport.data.room.CPHDatabase;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;
import dk.elvotec.cphairport.service.push.CPHMessagingService;

import io.reactivex.plugins.RxJavaPlugins;

import logging.Logger2;

import bootstrap.StartupHelper;

import kotlin.Unit;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.IOException;

import sync.SyncCoordinator;

public class CPHAirportApplication extends CphApplication implements AppForegroundTracker.ForegroundListener {

    /**
     * Collects the marketing, push and migration subscriptions started in onCreate.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Assigned only in onCreate and null before that, which is why onForeground checks it.
     */
    private DatabaseHolder dataStore;

    /**
     * Static, so the flag applies to the whole process; once markSkipInit sets it, isInitRequired
     * returns false for the rest of the process, since nothing here resets it.
     */
    private static boolean skipInit = false;

    /**
     * @return true unless initialization has been marked as skipped
     */
    static public boolean isInitRequired() {
        return !skipInit;
    }

    /**
     * Marks initialization as not required
     */
    public static void markSkipInit(){
        skipInit = true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Installed first so that any error an Rx stream cannot deliver to a subscriber, including
        // one from the subscriptions below, is logged instead of going to RxJava's default
        // handling, which passes it to the thread's uncaught-exception handler.
        RxJavaPlugins.setErrorHandler(CPHAirportApplication::logUnhandledError);

        // These two must stay ahead of the rest: AppConfig.isDebuggable and languageChanged both
        // read state set up here.
        AppPreferences.init(this);

        AppConfig.init2(this);

        // Plant a debug tree in debuggable builds
        if (AppConfig.isDebuggable()) {
            Logger2.plant(new Logger2.DebugTree());
        }

        CPHDatabase.initialize(this);

        // Computed once, before sync setup, because the call also saves the new language, so a
        // second call would report no change.
        boolean languageChanged = languageChanged();

        ConnectivityReceiver.init(this);

        // The tracker singleton is registered with this Application so it sees every activity
        // pause and resume, and this object is added as its listener to receive onForeground and
        // onBackground.
        registerActivityLifecycleCallbacks(AppForegroundTracker.getInstance());
        AppForegroundTracker.getInstance().addListener(this);

        CPHApiManager.init(this);

        IdpBackend.init(this);

        MerchantRepository.init(this);

        Translations.init(this);
        CPHAnalytics.initialize(this);

        String deviceId = CPHApiManager.getInstance().getUuid();
        Logger2.debug("Device id: %s", deviceId);

        // Initialize Marketing
        disposables.add(MarketingCloudManager.getInstance()
                .initialize(this, AppConfig.getInstance())
                .doOnSubscribe(CPHAirportApplication::onMarketingInitStart)
                .subscribe(CPHAirportApplication::onMarketingInitSuccess, CPHAirportApplication::onMarketingInitError));

        //---------------------
        // Push Registration
        //---------------------

        disposables.add(CPHMessagingService.registerDeviceToken(this)
                .doOnSubscribe(CPHAirportApplication::onPushRegisterStart)
                .subscribe(CPHAirportApplication::onPushRegisterSuccess, CPHAirportApplication::logPushTokenError));

        ShopCart.init(this);

        // Initialize the data store
        if (dataStore == null) {
            // Runs only while dataStore is still null, so the holder is fetched and initialized
            // once here and then reused by onForeground.
            dataStore = DatabaseHolder.getInstance();
            dataStore.initialize(this);
        }

        AppConfig appConfig = AppConfig.getInstance();
        // With versionStatus 3 the migration runs first, and sync starts only when it completes,
        // always with a full initialize through initSyncCoordinatorOnStart; a migration error is
        // recorded and logged, and sync is then not started.
        if (appConfig.versionStatus == 3) {
            disposables.add(new AppMigrator(this).migrate().subscribe(this::initSyncCoordinatorOnStart, CPHAirportApplication::reportPersistenceError));
        } else {
            // Force a full sync if the language has changed
            initSyncCoordinator(languageChanged || appConfig.versionStatus == 3);
        }

        BlurManager.init(this);

        StartupHelper.configure(this);

        // Report whether notifications are enabled
        NotificationManagerCompat manager = NotificationManagerCompat.from(this);
        // Read on every process start and posted as an analytics event, so each launch reports the
        // current system setting.
        boolean pushEnabled = manager.areNotificationsEnabled();
        CPHAnalytics.getInstance().post(AnalyticsEvents.pushStatusEvent(pushEnabled));

        // Registers noopResult as the startup request's result callback; both the first-init flag
        // and any IOException it reports are discarded.
        getStartupRequest().setResultCallback(CPHAirportApplication::noopResult);
    }

    @Override
    public void onForeground() {
        Logger2.debug("onBroughtToForeground");
        RatingActionTracker.startTimeTracking();

        // Re-initialize the data store
        if (dataStore != null) {
            dataStore.initialize(this);
        }
    }

    @Override
    public void onBackground() {
        RatingActionTracker.stopTimeTracking();
    }

    private void initSyncCoordinatorOnStart() {
        initSyncCoordinator(true);
    }

    /**
     * When fullExport is true, initialize runs before start; when false, the coordinator is only
     * started. For example, a language change with any versionStatus other than 3 passes true.
     */
    private void initSyncCoordinator(boolean fullExport) {
        Logger2.debug("Initializing Remote Synchronization Coordinator...");

        SyncCoordinator coordinator = SyncCoordinator.getInstance();
        if (fullExport) {
            coordinator.initialize();
        }

        coordinator.start();
    }

    private static void reportPersistenceError(Throwable error) {
        // Recorded in Crashlytics as well as logged, unlike the other error handlers here, which
        // only log.
        FirebaseCrashlytics.getInstance().recordException(error);
        Logger2.error(error, "Failed persistence upgrade");
    }

    private static void logUnhandledError(Throwable error) {
        Logger2.error(error, "Unhandled error");
    }

    private static void logPushTokenError(Throwable error) {
        Logger2.error(error, "Error registering push token");
    }

    private static void onMarketingInitStart(Disposable token) {
        Logger2.debug("Initializing Salesforce marketing cloud...");
    }

    private static void onPushRegisterStart(Disposable token) {
        Logger2.debug("Registering push token...");
    }

    private static void onPushRegisterSuccess() {
        Logger2.debug("Push token successfully registered");
    }

    private static void onMarketingInitSuccess() {
        Logger2.debug("Salesforce marketing cloud initialized successfully");
    }

    private static void onMarketingInitError(Throwable error) {
        Logger2.error(error, "Error initializing Salesforce marketing cloud");
    }

    private static Unit noopResult(Boolean isFirstInit, IOException error) {
        // The result is ignored
        return null;
    }

    /**
     * Compares the current AppConfig language with the one saved under cph_language and saves the
     * new value when they differ. TextUtils.equals treats two nulls as equal, so a first run with
     * nothing saved reports a change for any non-null language. For example, with "da" saved and
     * "en" current, the call returns true and stores "en", and the next call returns false.
     */
    private boolean languageChanged() {
        SharedPreferences prefs = AppPreferences.getInstance().getAppPreferences();

        String language = AppConfig.getInstance().language;
        boolean languageChanged = !TextUtils.equals(language, prefs.getString("cph_language", null));

        if (languageChanged) {
            Logger2.debug("Language changed: %s", language);
            prefs.edit().putString("cph_language", language).apply();
        }

        return languageChanged;
    }

}
