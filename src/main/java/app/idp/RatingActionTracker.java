package app.idp;


import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.AppPreferences;
import timber.log.Timber;

/**
 * Counts rating-worthy actions in preferences and gates the review prompt. The prompt gap is
 * 1000*60*60*24*7*26 = 15,724,800,000 ms, or 182 days. The product up to *7 is 604,800,000, which
 * fits an int, and only the trailing L keeps the last step from overflowing.
 */
public class RatingActionTracker {
  /** Minimum time between next prompts */
  private static final Long
          nextPromptDelayMillis = 1000 * 60 * 60 * 24 * 7 * 26L;// Half a year

  /** Used to track how long the user has spent in the app for rating purposes */
  private static Handler trackingHandler = null;

  /**
   * Adds rating action flag to the currently stored flag count
   *
   * @param flags New flags to add
   */
  public static void addFlags(long flags) {
    // A missing counter starts at 0. canShowReview compares the total against 10.
    SharedPreferences sharedPreferences = AppPreferences.getInstance().getAppPreferences();
    long previous = sharedPreferences.getLong("SP_RATING_ACTION_FLAG", 0);
    previous += flags;
    Timber.e("In app action review tracker: Added %d flags for a total of %d",flags, previous);
    sharedPreferences.edit().putLong("SP_RATING_ACTION_FLAG", previous).apply();
  }

  /** Mark next time to ask is now + delay. */
  public static void scheduleNextPrompt() {
    @SuppressLint("ApplySharedPref")
    SharedPreferences.Editor e = AppPreferences.getInstance().getAppPreferences().edit();
    e.putLong(
            "SP_RATING_ACTION_NEXT_TIME_TO_SHOW",
            System.currentTimeMillis() + nextPromptDelayMillis)
            .apply();

    // The timestamp is recomputed here, so the logged value can be a few milliseconds later than
    // the stored one.
    Timber.e("In app action review tracker: SAVED %d", System.currentTimeMillis() + nextPromptDelayMillis);
  }

  private static void onReviewFlowComplete(Task task) {
    Timber.e("In app action review tracker: In app review triggered");
    // The task is not inspected, so the next prompt is pushed back whatever the flow's outcome.
    scheduleNextPrompt();
  }

  private static void launchReviewFlow(ReviewManager manager, Activity activity, Task task) {
    // We can get the ReviewInfo object
    if (task.isSuccessful()) {
      ReviewInfo reviewInfo = (ReviewInfo) task.getResult();
      Task flow =
              manager.launchReviewFlow(activity, reviewInfo);
      flow.addOnCompleteListener(RatingActionTracker::onReviewFlowComplete);
    }
    // There was some problem, log or handle the error code.
    else {
      ((ReviewException) task.getException()).getErrorCode();
      Timber.e("In app action review tracker: Error in task: %s", task.getException().getMessage());
    }
  }

  private static void onTimeSpentInApp() {
    Timber.e("In app action review tracker: SPENT 2 minutes in app!");
    // The guard set below makes startTimeTracking skip. canShowReview clears it when it resets the
    // counters.
    addFlags(2); // Add 2 flags when user has spent 2 minutes in app
    // Mark been in app at least 2 minutes
    AppPreferences.getInstance().getAppPreferences().edit().putBoolean("SP_RATING_ACTION_APP_TIME_SPENT_IN_APP_ADDED", true).apply();
  }

  private static final Runnable trackTimeRunnable = RatingActionTracker::onTimeSpentInApp;

  /**
   * Adds flag when the user has visited a store in the past.
   * It only adds a flag the first time a certain store is visited.
   * @param storeName Name to track
   */
  public static void trackStoreVisit(String storeName) {
    final SharedPreferences sharedPreferences = AppPreferences.getInstance().getAppPreferences();
    // An empty stored string splits to [""], so the saved list begins with a comma: "" plus A
    // gives ",A,", then adding B gives ",A,B,". A name containing a comma is split on reload and
    // never matches. An empty name always matches.
    List<String> storesList = new ArrayList<>(Arrays.asList(sharedPreferences
            .getString("SP_RATING_ACTION_VISITED_STORES", "").split(",")));
    if(!storesList.contains(storeName)) { // Add flags only if not already visited this store
      storesList.add(storeName);

      StringBuilder stringBuilder = new StringBuilder();
      for (String store : storesList) {
        stringBuilder.append(store).append(",");
      }

      sharedPreferences.edit()
              .putString("SP_RATING_ACTION_VISITED_STORES",
              stringBuilder.toString())
              .apply();
      addFlags(2);

      Timber.e("In app action review tracker: VISITED STORE, ADDED FLAGS");
      // Add 2 flags if user has visited a store
    } else {
      Timber.e("In app action review tracker: Didn't add flags, already visited store");
    }
  }

  /**
   * Checks if prompt for rating should be shown, based on flags added from certain scenarios
   * and the time interval since last prompt.
   *
   * @return True if should be shown, false otherwise
   */
  public static boolean canShowReview() {
    SharedPreferences sp = AppPreferences.getInstance().getAppPreferences();
    long flags = sp.getLong("SP_RATING_ACTION_FLAG", 0);
    long nextShowTime = sp.getLong("SP_RATING_ACTION_NEXT_TIME_TO_SHOW", 0);
    if (nextShowTime == 0) { // Small delay for displaying first prompt.
      nextShowTime = System.currentTimeMillis() + 10000;
      sp.edit().putLong("SP_RATING_ACTION_NEXT_TIME_TO_SHOW",
              nextShowTime).apply();
    }
    Timber.d("In app action review tracker: %d flags, next: %d",flags, nextShowTime);
    // Resetting also clears the visited stores and the time guard, so store and time flags can be
    // earned again. The return below uses the values read above, so this call still returns true.
    if (nextShowTime != 0 && nextShowTime < System.currentTimeMillis() && flags >= 10) {
      Timber.d("In app action review tracker: Reset flags to 0");
      // Set to now plus small delay before allowing the prompt to appear
      sp.edit().putLong("SP_RATING_ACTION_NEXT_TIME_TO_SHOW",
              System.currentTimeMillis() + 10000).apply();
      sp.edit().putLong("SP_RATING_ACTION_FLAG", 0).apply(); // Reset flags
      sp.edit().putString("SP_RATING_ACTION_VISITED_STORES", "").apply();
      sp.edit().putBoolean("SP_RATING_ACTION_APP_TIME_SPENT_IN_APP_ADDED", false).apply();
    }

    // 10 flags means the user has performed actions in the app, must be more than one flag change
    return flags >= 10 && nextShowTime < System.currentTimeMillis();
  }

  public static void requestReview(Activity activity) {
    Timber.e("In app action review tracker: In app review should be shown now");
    ReviewManager manager = com.google.android.play.core.review.ReviewManagerFactory.create(activity);
    Task request = manager.requestReviewFlow();
    request.addOnCompleteListener(task -> launchReviewFlow(manager, activity, task));
  }

  /**
   * Start time tracking, unless the time flags have already been added.
   */
  public static void startTimeTracking() {
    SharedPreferences sharedPreferences = AppPreferences.getInstance().getAppPreferences();
    if(!sharedPreferences.getBoolean("SP_RATING_ACTION_APP_TIME_SPENT_IN_APP_ADDED", false)) {
      if(trackingHandler == null) {
        Timber.e("In app action review tracker: STARTED TRACKING TIME");
        // The no-argument Handler binds to the calling thread's Looper. The callback fires after
        // 120,000 ms. trackingHandler is not cleared when it fires, so further starts are ignored
        // until stopTimeTracking.
        trackingHandler = new Handler();
        trackingHandler.postDelayed(trackTimeRunnable, (2 * 60) * 1000); // 2 minutes in app
      }
    } else {
      Timber.e("In app action review tracker: Didn't start time, already added time flags");
    }
  }


  /**
   * Stops time tracking.
   */
  public static void stopTimeTracking() {
    Timber.e("In app action review tracker: STOPPED TRACKING TIME");
    if(trackingHandler != null) {
      // Removing the callback discards elapsed time, so the next start waits the full two minutes
      // again.
      trackingHandler.removeCallbacks(trackTimeRunnable);
      trackingHandler = null;
    }
  }
}
