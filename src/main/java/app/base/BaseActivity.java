/*
 * Provides shared behaviour for the app's activities: dialogs, keyboard handling, screen-view
 * analytics, showing foreground pushes, and a runtime-permission flow. requestPermission answers
 * at once when the permission is already granted. Otherwise it stores the callback under a fresh
 * request code; onRequestPermissionsResult turns the system answer into a PendingPermission, which
 * onPostResume runs. That run may detour through app settings and re-arm itself. The push receiver
 * is registered only between onResume and onPause, and onResume also posts a screen view unless
 * shouldTrackScreen returns false. The error, empty, alert and confirm helpers all end in
 * showDialog, which does nothing once the activity is finishing.
 */
package app.base;

import io.reactivex.disposables.CompositeDisposable;

import timber.log.Timber;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;

import melderel.DialogHelper;

import app.push.MarketingCloudManager;
import app.startup.AppConfig;
import app.translations.Translations;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.service.common.error.CPHError;
import dk.elvotec.cphairport.util.Refreshable;

import java.util.concurrent.atomic.AtomicInteger;

import com.google.android.gms.common.GoogleApiAvailability;

public abstract class BaseActivity extends androidx.appcompat.app.AppCompatActivity {

  /**
   * Subclasses add their Rx subscriptions here; all of them are disposed in onDestroy, before
   * super.onDestroy.
   */
  protected final CompositeDisposable disposables;
  /**
   * Source of permission request codes: incrementAndGet makes the first code 1, then 2, and so on,
   * so each pending request has its own key.
   */
  private final AtomicInteger requestCounter;
  private final SparseArray<PermissionCallback> permissionCallbacks;
  /**
   * The permission result waiting to be run in onPostResume, or null when nothing is waiting.
   */
  private BaseActivity.PendingPermission pendingPermission;
  private final BroadcastReceiver foregroundPushReceiver;

  /**
   * Slide-up enter and exit animations for opening an activity; finish plays the matching
   * slide-down pair.
   */
  public static Bundle createOpenAnimationBundle(Context context) {
    return ActivityOptions.makeCustomAnimation(context, R.anim.activity_in_up, R.anim.activity_out_up).toBundle();
  }

  public BaseActivity() {
    this.disposables = new CompositeDisposable();
    this.requestCounter = new AtomicInteger(0);
    this.permissionCallbacks = new SparseArray<>();
    this.foregroundPushReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        if(extras != null) {
          String type = extras.getString("notification_type");
          String title = extras.getString("notification_title");
          String message = extras.getString("notification_message");
          extras.getString("notification_flight_id");
          Timber.d("Received foreground push (%s): %s", new Object[]{type, message});
          // Only while the activity is alive is the push shown here and the ordered broadcast
          // aborted, so lower-priority receivers do not get it; a finishing activity lets the
          // broadcast pass on.
          if(!BaseActivity.this.isFinishing()) {
            BaseActivity.this.showDialog(title, message, false, (Refreshable)null, (Refreshable)null);
            this.setResult(1, (String)null, (Bundle)null);
            this.abortBroadcast();
          }

        }
      }
    };
  }

  private void openGooglePlayServicesUpdate() {
    GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
    googleApiAvailability.makeGooglePlayServicesAvailable(this);
  }

  /**
   * Request code -1 makes startActivityForResult act like a plain start, so no result comes back
   * for this settings visit.
   */
  private void onGotoSettingsClicked(DialogInterface dialog, int which) {
    this.openAppSettings(this, -1);
  }

  /**
   * Each text is looked up by translation key, with a string resource as fallback; the positive
   * button opens this app's system settings page and the negative one just closes the dialog.
   */
  private void showNotificationsDisabledDialog() {
    String title = Translations.getInstance().translateResource(R.string.flight_notifications_disabled_title_key, R.string.flight_notifications_disabled_title);
    String message = Translations.getInstance().translateResource(R.string.flight_notifications_disabled_text_key, R.string.flight_notifications_disabled_text);
    String confirmText = Translations.getInstance().translateResource(R.string.dialog_ok_key, R.string.dialog_ok);
    String settingsText = Translations.getInstance().translateResource(R.string.flight_notifications_disabled_settings_key, R.string.flight_notifications_disabled_settings);
    (new AlertDialog.Builder(this)).setTitle(title).setMessage(message).setPositiveButton(settingsText, (dialogInterface, which) -> BaseActivity.this.onGotoSettingsClicked(dialogInterface, which)).setNegativeButton(confirmText, (DialogInterface.OnClickListener)null).setCancelable(true).create().show();
  }

  /**
   * Errors already marked consumed are dropped silently. Debuggable builds show the error's
   * toString plus its cause; other builds show only the localized message. A null error leads to a
   * dialog with a null message.
   */
  public void onError2(Throwable error) {
    if(error instanceof CPHError && ((CPHError)error).isConsumed()) {
      return;
    }

    String message;
    if(AppConfig.isDebuggable() && error != null) {
      message = String.format("%s\n\n%s", new Object[]{error, error.getCause()});
    } else {
      message = error != null?error.getLocalizedMessage():null;
    }

    this.showMessage(message);
  }

  /**
   * The finishing check covers every helper that routes here, including the push receiver and
   * onEmpty.
   */
  public void showDialog(String title, String message, boolean cancelable, Refreshable okCallback, Refreshable cancelCallback) {
    if(!this.isFinishing()) {
      DialogHelper.showDialog(this, title, message, cancelable, okCallback, cancelCallback);
    }

  }

  public void setupEditText(EditText editText) {
    if(editText != null) {
      editText.requestFocus();
      // Puts the cursor after the last character before asking for the soft keyboard.
      editText.setSelection(editText.getText().length());
      InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
      if(imm != null) {
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
      }

    }
  }

  protected CPHAnalytics.Screen getAnalyticsScreen() {
    Intent intent = this.getIntent();
    // Reads the screen from the launching intent's extras; a missing extra gives null, and
    // trackScreenView then posts nothing.
    return intent != null?(CPHAnalytics.Screen)intent.getSerializableExtra("analytics_screen"):null;
  }

  protected Object[] getAnalyticsScreenArgs() {
    Intent intent = this.getIntent();
    // With an intent, this always returns a one-element array whose element may be null when the
    // extra is absent.
    return intent != null?new Object[]{intent.getSerializableExtra("analytics_screen_name_arg")}:null;
  }

  /**
   * onResume calls this, so each resume posts one screen-view event when a screen is set.
   */
  public void trackScreenView() {
    CPHAnalytics.Screen screen = this.getAnalyticsScreen();
    if(screen != null) {
      CPHAnalytics.getInstance().post(AnalyticsEvents.screenViewArgs(screen, this.getClass(), this.getAnalyticsScreenArgs()));
    }

  }

  public void onEmpty() {
    if(!this.isFinishing()) {
      this.showMessage(Translations.getInstance().getCommunicationFailureText());
    }

  }

  public void openAppSettings(Activity activity, int returnRequestCode) {
    Intent intent = new Intent();
    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
    // Builds a "package:<this package>" URI, which the application-details settings action uses to
    // open this app's page.
    Uri uri = Uri.fromParts("package", activity.getPackageName(), (String)null);
    intent.setData(uri);
    activity.startActivityForResult(intent, returnRequestCode);
  }

  /**
   * The permission is compared with PackageManager.PERMISSION_GRANTED (0). When it is granted, the
   * callback runs synchronously. Otherwise the result arrives later through
   * onRequestPermissionsResult and then onPostResume.
   */
  public void requestPermission(String permission, BaseActivity.PermissionCallback callback) {
    if(androidx.core.content.ContextCompat.checkSelfPermission(this, permission) == 0) {
      callback.onPermissionGranted(permission);
    } else {
      int requestCode = this.requestCounter.incrementAndGet();
      this.permissionCallbacks.put(requestCode, callback);
      androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }

  }

  /**
   * Subclasses return false to stop onResume from posting a screen view.
   */
  protected boolean shouldTrackScreen() {
    return true;
  }

  @Override
  public void finish() {
    super.finish();
    // Called after super.finish so that the slide-down pair replaces the default close transition.
    this.overridePendingTransition(R.anim.activity_in_down, R.anim.activity_out_down);
  }

  public void showMessage(String message) {
    this.showDialog((String)null, message, false, (Refreshable)null, (Refreshable)null);
  }

  /**
   * Does nothing when notifications are already enabled. On API 33 and above, the
   * POST_NOTIFICATIONS runtime permission is requested. A grant enables push, and that
   * subscription is tied to disposables. A denial shows the disabled dialog. Below 33 there is no
   * such runtime permission, so the dialog is shown directly.
   */
  public void onRetry() {
    if(!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
      if(Build.VERSION.SDK_INT >= 33) {
        this.requestPermission("android.permission.POST_NOTIFICATIONS", new BaseActivity.PermissionCallback() {
          @Override
          public void onPermissionGranted(String permission) {
            BaseActivity.this.disposables.add(MarketingCloudManager.getInstance().enablePushPublic().subscribe());
          }

          @Override
          public void onPermissionDenied(String permission) {
            BaseActivity.this.showNotificationsDisabledDialog();
          }

          @Override
          public String getRationale(String permission) {
            // A null rationale makes PendingPermission report a denial straight away instead of
            // offering the settings dialog.
            return null;
          }
        });
      } else {
        this.showNotificationsDisabledDialog();
      }

    }
  }

  public void showConfirm(String message, boolean cancelable, Refreshable okCallback, Refreshable cancelCallback) {
    this.showDialog((String)null, message, cancelable, okCallback, cancelCallback);
  }

  /**
   * Clears focus and hides the soft keyboard for the focused view; it does nothing when no view
   * has focus.
   */
  public void onBack() {
    View focusedView = this.getCurrentFocus();
    if(focusedView != null) {
      focusedView.clearFocus();
      InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
      if(inputManager != null) {
        inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
      }

    }
  }

  @Override
  public void onBackPressed() {
    this.onBack();
    super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
    this.disposables.dispose();
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    // Pairs with the registration in onResume, so foreground pushes are only intercepted while the
    // activity is in the foreground.
    this.unregisterReceiver(this.foregroundPushReceiver);
    super.onPause();
  }

  @Override
  protected void onPostResume() {
    super.onPostResume();
    // Permission results are acted on here, after the activity has fully resumed, so callbacks and
    // dialogs run against a resumed activity.
    if(this.pendingPermission != null) {
      this.pendingPermission.run();
      // run has already returned here. A settings-button click happens later and sets the field
      // again after this reset.
      this.pendingPermission = null;
    }

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    BaseActivity.PermissionCallback callback = this.permissionCallbacks.get(requestCode);
    if(callback != null) {
      // Only the first permission is considered, since requestPermission always asks for exactly
      // one. Empty arrays lead to an immediate denial with a null permission.
      if(permissions.length != 0 && grantResults.length != 0) {
        String permission = permissions[0];
        // 0 is PackageManager.PERMISSION_GRANTED; any other value counts as denied.
        boolean granted = grantResults[0] == 0;
        this.pendingPermission = new BaseActivity.PendingPermission(permission, granted, requestCode, callback);
        this.permissionCallbacks.remove(requestCode);
      } else {
        callback.onPermissionDenied((String)null);
      }

    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Registered on every resume and removed on every pause, so the two lifecycle calls must stay
    // paired.
    androidx.core.content.ContextCompat.registerReceiver(this, this.foregroundPushReceiver, new IntentFilter("dk.elvotec.OrderedBroadcast"), 4);
    if(this.shouldTrackScreen()) {
      this.trackScreenView();
    }

  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  public void showAlert(String message, boolean cancelable, Refreshable okCallback) {
    this.showDialog((String)null, message, cancelable, okCallback, (Refreshable)null);
  }

  /**
   * Despite its name, this checks whether Google Play services reports success (0). If not, it
   * shows a cancelable alert whose OK action asks Play services to make itself available, and
   * returns false.
   */
  public boolean hasConnection() {
    GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
    boolean resultSuccess = googleApiAvailability.isGooglePlayServicesAvailable(this) == 0;
    if(!resultSuccess) {
      this.showAlert(Translations.getInstance().translateResource(R.string.alert_google_services_not_available_key, R.string.alert_google_services_not_available), true, () -> BaseActivity.this.openGooglePlayServicesUpdate());
    }

    return resultSuccess;
  }

  /**
   * Holds one permission result until run decides between calling back directly and detouring
   * through the settings rationale dialog.
   */
  private class PendingPermission implements Runnable {
    private String permission;
    private boolean granted;
    private int requestCode;
    private PermissionCallback callback;
    /**
     * True once the user chose to open settings; the next run then re-reads the live permission
     * state instead of the stored result.
     */
    private boolean returnedFromSettings;

    PendingPermission(String permission, boolean granted, int requestcode, PermissionCallback callback) {
      this.permission = permission;
      this.granted = granted;
      this.requestCode = requestcode;
      this.callback = callback;
      this.returnedFromSettings = false;
    }

    private void clearPendingPermission() {
      BaseActivity.this.pendingPermission = null;
    }

    /**
     * Re-registers this object as pending before leaving, so that onPostResume runs it again when
     * the user comes back from settings.
     */
    void openSettings() {
      this.returnedFromSettings = true;
      BaseActivity.this.pendingPermission = this;
      BaseActivity.this.openAppSettings(BaseActivity.this, this.requestCode);
    }

    @Override
    public void run() {
      if(this.callback != null) {
        if(this.returnedFromSettings) {
          // The user may have changed the grant in settings, so the stored result is replaced by a
          // fresh check.
          this.granted = androidx.core.content.ContextCompat.checkSelfPermission(BaseActivity.this, this.permission) == 0;
          if(this.granted) {
            this.callback.onPermissionGranted(this.permission);
          } else {
            this.callback.onPermissionDenied(this.permission);
          }

          this.clearPendingPermission();
        } else {
          boolean actionTaken;
          if(this.granted) {
            this.callback.onPermissionGranted(this.permission);
            actionTaken = true;
          } else {
            // After a denial, shouldShowRequestPermissionRationale returning false is taken to
            // mean the system will no longer prompt.
            boolean neverAskAgain = !androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, this.permission);
            actionTaken = false;
            String rationale = this.callback.getRationale(this.permission);
            // Denial is reported directly unless prompts are blocked and a rationale exists. For
            // example, blocked with rationale "x" leads to the dialog; blocked with a null
            // rationale, or not blocked, leads to onPermissionDenied.
            if(!neverAskAgain || rationale == null || this.returnedFromSettings) {
              this.callback.onPermissionDenied(this.permission);
              actionTaken = true;
            }

            String title;
            if(!actionTaken) {
              // The second argument of each translateKey call is the fallback text used when no
              // translation is found.
              title = Translations.getInstance().translateKey("appPermissionMissingTitle", "Manglende tilladelse");
              String openSettings = Translations.getInstance().translateKey("appPermissionMissingGotoSettings", "Indstillinger");
              String cancel = Translations.getInstance().translateKey("appPermissionMissingCancel", "Annuller");
              (new AlertDialog.Builder(BaseActivity.this)).setTitle(title).setMessage(rationale).setPositiveButton(openSettings, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  PendingPermission.this.openSettings();
                }
              }).setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  PendingPermission.this.callback.onPermissionDenied(PendingPermission.this.permission);
                  PendingPermission.this.clearPendingPermission();
                }
              }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                  PendingPermission.this.callback.onPermissionDenied(PendingPermission.this.permission);
                  PendingPermission.this.clearPendingPermission();
                }
              }).setCancelable(true).create().show();
            }
          }

          // On the dialog path onPostResume clears the pending state; the settings button sets
          // it again, so the grant is checked once the activity resumes.
          if(actionTaken) {
            this.clearPendingPermission();
          }
        }
      }

    }
  }

  /**
   * Receives the outcome of requestPermission. getRationale supplies the text for the settings
   * dialog, and null skips that dialog.
   */
  public interface PermissionCallback {
    void onPermissionGranted(String permission);

    void onPermissionDenied(String permission);

    String getRationale(String permission);
  }
}
