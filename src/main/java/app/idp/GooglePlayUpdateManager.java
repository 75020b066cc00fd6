package app.idp;


import timber.log.Timber;
import com.google.android.gms.tasks.Task;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.SharedPreferences;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;

import org.joda.time.DateTime;
import org.joda.time.Hours;

import app.api.AppPreferences;

public class GooglePlayUpdateManager {
  private static GooglePlayUpdateManager instance;

  private AppUpdateManager appUpdateManager;

  /**
   * The Context of the first call creates the cached manager. Contexts passed in later calls are
   * ignored.
   */
  private AppUpdateManager getAppUpdateManager(Context context) {
    if (appUpdateManager == null) {
      appUpdateManager = AppUpdateManagerFactory.create(context);
    }

    return appUpdateManager;
  }

  private GooglePlayUpdateManager() {
  }

  public static GooglePlayUpdateManager getInstance() {
    synchronized (GooglePlayUpdateManager.class) {
      if (instance == null) {
        instance = new GooglePlayUpdateManager();
      }
    }
    return instance;
  }

  private static void onUpdateInfo(MaybeEmitter emitter, AppUpdateInfo appUpdateInfo) {
    int updateAvailability = appUpdateInfo.updateAvailability();
    int versionCode = appUpdateInfo.availableVersionCode();
    Integer stalenessDaysRaw = appUpdateInfo.clientVersionStalenessDays();
    Timber.d(
            "Google Play update found (availability: %d, version code: %d, staleness: %d)",
            updateAvailability,
            versionCode,
            stalenessDaysRaw);

    // After disposal nothing is emitted, though the info was still logged above.
    if (emitter.isDisposed()) {
      return;
    }

    // Only availability 2 with c(1) true produces an UpdateInfo. Every other path ends through
    // emitter.a().
    switch (updateAvailability) {
      case 2:
        if (appUpdateInfo.isUpdateTypeAllowed(1)) {
          // A null staleness becomes 0 days.
          int stalenessDays = stalenessDaysRaw != null ? stalenessDaysRaw : 0;
          emitter.onSuccess(new UpdateInfo(appUpdateInfo, versionCode, stalenessDays));
        } else {
          emitter.onComplete();
        }
        break;

      default:
        // No update available.
        emitter.onComplete();
    }
  }

  private static void onUpdateError(MaybeEmitter emitter, Exception error) {
    Timber.e(error, "Error retrieving Google Play update info");

    if (!emitter.isDisposed()) {
      emitter.onError(error);
    }
  }

  private void requestUpdateInfo(Context context, MaybeEmitter emitter) {
    AppUpdateManager manager = getAppUpdateManager(context);

    Task task = manager.getAppUpdateInfo();

    Timber.d("Checking for Google Play update...");

    task.addOnSuccessListener((com.google.android.gms.tasks.OnSuccessListener<AppUpdateInfo>) info -> onUpdateInfo(emitter, info));

    task.addOnFailureListener(e -> onUpdateError(emitter, e));
  }

  private SharedPreferences getPreferences() {
    return AppPreferences.getInstance().getAppPreferences();
  }

  /**
   * Mark the current update as dismissed
   */
  public void dismissUpdate() {
    getPreferences()
            .edit()
            .putLong("update_dismissed_time", DateTime.now().getMillis())
            .apply();
  }

  /**
   * Checks if an update is available on Google Play. If none is found, the observable completes,
   * without a result. Otherwise an UpdateInfo object is emitted (which can be used to check the
   * current version and show update-ui).
   *
   * @param context the context in which to perform the check
   * @return an observable that will emit an UpdateInfo object for any available updates
   */
  public Maybe<UpdateInfo> checkForUpdate(Context context) {
    return Maybe.create(emitter -> requestUpdateInfo(context, emitter));
  }

  /**
   * @return true if an update was dismissed in the last 12 hours
   */
  public boolean wasRecentlyDismissed() {
    // If no dismissal was stored, this reads 0, the epoch, which gives hundreds of thousands of
    // hours and returns false. hoursBetween truncates, so 11 h 59 min counts as 11 and is still
    // recent. A dismissal time after now gives a negative count and returns true.
    long dismissedAtRaw = getPreferences().getLong("update_dismissed_time", 0);
    DateTime dismissed = new DateTime(dismissedAtRaw);

    int hoursSinceDismiss = Hours.hoursBetween(dismissed, DateTime.now()).getHours();

    Timber.d("Update dismissed at %s hours since dismiss: %d", dismissed, hoursSinceDismiss);

    return hoursSinceDismiss < 12;
  }

  /**
   * Start an in app update.
   *
   * @param activity the activity from which the update was initiated
   * @param info     the in app update
   * @return true if the update was started
   */
  public boolean startUpdate(Activity activity, UpdateInfo info) {
    // true only means this call did not throw SendIntentException. It says nothing about the
    // update's outcome.
    try {
      // Request the update.
      appUpdateManager.startUpdateFlowForResult(
              info.appUpdateInfo,
              1,
              activity,
              0);
    } catch (IntentSender.SendIntentException e) {
      Timber.e(e);
      return false;
    }

    return true;
  }

  /**
   * A wrapper around the app update info that provides only the desired properties.
   * This class is immutable.
   */
  public static class UpdateInfo {

    private final AppUpdateInfo appUpdateInfo;

    /**
     * The versionCode for this update
     */
    public final int versionCode;

    /**
     * The number of days since this update became available
     */
    public final int stalenessDays;

    /**
     * Private, so only onUpdateInfo creates instances. appUpdateInfo is kept for startUpdate.
     */
    private UpdateInfo(AppUpdateInfo update, int updateVersionCode, int stalenessDays) {
      this.appUpdateInfo = update;
      this.versionCode = updateVersionCode;
      this.stalenessDays = stalenessDays;
    }
  }
}
