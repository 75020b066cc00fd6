/*
 * Drives the messaging service and the main activity from AppTestBase through the push jobs. A new
 * token goes to Marketing Cloud. A flight push shows a dialog while the activity is resumed and
 * posts a notification that opens MainActivity once it is stopped. Pushes without a resolvable
 * flight show nothing. Granting the notification permission, directly or through the settings
 * screen, enables push. deliver starts a fresh service for each message, notifications reads what
 * the shadow NotificationManager holds, and endActivity tears the activity down after each test.
 */
package dk.elvotec.cphairport.service.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.Lifecycle;

import com.google.firebase.messaging.RemoteMessage;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import app.base.BaseActivity;
import app.push.MarketingCloudManager;
import dk.elvotec.cphairport.AppTestBase;
import dk.elvotec.cphairport.app.main.activity.MainActivity;

/** Push jobs N1-N3: token registration, flight pushes in fore- and background, push permission. */
public class PushJobsTest extends AppTestBase {

    /** The host's part: FCM starts the service and hands it the message. */
    CPHMessagingService deliver(String flightInfo) throws InterruptedException {
        // Each delivery creates its own service instance, so no service state carries over from
        // one message to the next.
        CPHMessagingService service = Robolectric.buildService(CPHMessagingService.class).create().get();
        RemoteMessage.Builder message = new RemoteMessage.Builder("cph@fcm.googleapis.com")
                .addData("title", "Flight update").addData("alert", "SK1415 to Oslo now boards at gate A9");
        // Passing null leaves out the flightInfo key, which is one of the cases in which nothing
        // may be shown.
        if (flightInfo != null) {
            message.addData("flightInfo", flightInfo);
        }
        service.onMessageReceived(message.build());
        // Gives the message handling 3000 ms of idling before the caller checks for dialogs or
        // notifications.
        idle(3000);
        return service;
    }

    /** The process ends with the test: its activity goes too (no receiver of it outlives the test). */
    @After
    public void endActivity() {
        // Some tests have already paused and stopped the activity, so pause and stop are only
        // called from RESUMED; destroy always follows.
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            controller.pause().stop();
        }
        controller.destroy();
    }

    List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void newTokenIsHandedToMarketingCloud() throws Exception {
        // The token reaches the service through onNewToken, as FCM would hand it over, and idle
        // then lets the hand-off to Marketing Cloud run.
        Robolectric.buildService(CPHMessagingService.class).create().get().onNewToken("fcm-token-1");
        idle(500);
        // blockingGet waits for the stored token, so the assertion sees the value after the
        // hand-off.
        assertEquals("fcm-token-1", MarketingCloudManager.getInstance().getPushToken().blockingGet());
    }

    @Test
    public void flightPushInForegroundShowsADialog() throws Exception {
        // F1001 is a flight id the service resolves, since a dialog follows, unlike NO-SUCH-FLIGHT
        // below.
        deliver("{\"FlightId\":\"F1001\"}");
        waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("SK1415 to Oslo now boards at gate A9",
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // In the foreground the push goes only to the dialog; no notification is posted as well.
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void flightPushInBackgroundPostsANotificationThatOpensTheApp() throws Exception {
        // Stopping the activity before delivery is what selects the notification path over the
        // dialog.
        controller.pause().stop();
        idle(3000);
        deliver("{\"FlightId\":\"F1001\"}");
        waitFor("the notification", () -> !notifications().isEmpty());
        List<Notification> posted = notifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("channel_flight_updates", notification.getChannelId());
        assertEquals("Flight update", notification.extras.getString(Notification.EXTRA_TITLE));
        // The content intent saved in the PendingIntent targets MainActivity and carries the
        // flight id as notification_flight_id.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("F1001", open.getStringExtra("notification_flight_id"));
    }

    @Test
    public void pushWithoutAKnownFlightShowsNothing() throws Exception {
        controller.pause().stop();
        idle(3000);
        // The three cases are a missing flightInfo, an unknown flight id and malformed JSON. None
        // of them may post a notification or open a dialog, and an exception escaping
        // onMessageReceived would fail the test.
        deliver(null);
        deliver("{\"FlightId\":\"NO-SUCH-FLIGHT\"}");
        deliver("{not json");
        assertTrue(notifications().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void grantingNotificationsWhenFollowingEnablesMarketingPush() throws Exception {
        // Notifications are disabled first, so onRetry has to ask for POST_NOTIFICATIONS.
        shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        // What following a flight does (FlightsListFragment.subscribeFlight): the host's onRetry.
        activity.onRetry();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Grant result 0 is PackageManager.PERMISSION_GRANTED, and the permission is granted in
        // the shadow application first so that the app sees it as held.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{0});
        // Pausing and resuming, then idling, lets the activity act on the grant before Marketing
        // Cloud is asked.
        controller.pause().resume();
        idle(500);
        AtomicBoolean enabled = new AtomicBoolean();
        // The assertion reads the flag right after this call, so it relies on the SDK callbacks
        // having run by then.
        SFMCSdk.requestSdk(sdk -> sdk.mp(push -> enabled.set(push.getPushMessageManager().isPushEnabled())));
        assertTrue(enabled.get());
    }

    /** A permission refused for good, with a reason: the dialog's settings button, then back, gives the asker the grant made there. */
    @Test
    public void aPermissionGrantedInTheSettingsReachesTheAskerOnReturn() throws Exception {
        // A one-element array lets the anonymous callback store its outcome for the test to read.
        String[] result = {null};
        activity.requestPermission(Manifest.permission.POST_NOTIFICATIONS, new BaseActivity.PermissionCallback() {
            @Override public void onPermissionGranted(String permission) { result[0] = "granted"; }
            @Override public void onPermissionDenied(String permission) { result[0] = "denied"; }
            @Override public String getRationale(String permission) { return "Flight updates come as notifications"; }
        });
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{-1});
        controller.pause().resume();
        idle(500);
        // The dialog's positive button leads to the app details settings screen, as the next
        // assertion checks.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // The host's part: the app's settings screen, where the user grants it, then back to the app.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Returning to the app after the grant in settings is what delivers onPermissionGranted to
        // the original callback.
        controller.pause().resume();
        idle(500);
        assertEquals("granted", result[0]);
    }
}
