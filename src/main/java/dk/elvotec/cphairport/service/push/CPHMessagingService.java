/*
 * Receives Firebase push messages about flights and turns each one into a system notification or
 * an in-app broadcast. It also keeps the device's push token registered with
 * MarketingCloudManager. onMessageReceived parses the flightInfo JSON, looks the flight up in
 * FlightRepository and passes it to handleFlightPush. In the background that shows a notification
 * directly; in the foreground it sends an ordered broadcast whose result decides whether
 * showNotification still runs. Notification channels and the sound Uri are set up on the first
 * notification and cached. Subscriptions are held in one CompositeDisposable that onDestroy
 * disposes.
 */
package dk.elvotec.cphairport.service.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.flights.FlightRepository;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.AppForegroundTracker;
import dk.elvotec.cphairport.app.main.activity.MainActivity;
import dk.elvotec.cphairport.model.flights.Flight;

import app.push.MarketingCloudManager;

import java.util.Map;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import io.reactivex.disposables.CompositeDisposable;

import logging.Logger2;

import stats.NotificationStats;

public class CPHMessagingService extends FirebaseMessagingService {

    /**
     * Android vibration pattern in milliseconds: start at once, vibrate 100, pause 50, vibrate
     * 100, pause 50, vibrate 200. The notification builder and the channel both use it.
     */
    private static final long[] VIBRATION_PATTERN = new long[]{0, 100, 50, 100, 50, 200};

    /**
     * Holds flight lookups and token uploads so that onDestroy can cancel any that are still
     * running.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Set after createNotificationChannels runs, also below Android O, so channel setup happens
     * once per service instance.
     */
    private boolean channelsReady;
    private Uri notificationSound;
    private Gson gson;

    /**
     * Wraps Firebase's asynchronous token task in a Single; each subscription starts a fresh
     * fetch.
     */
    public static Single<String> getToken() {
        return Single.create(emitter -> fetchToken(emitter));
    }

    public static long[] getVibrationPattern() {
        return VIBRATION_PATTERN;
    }

    @Override
    public void onDestroy() {
        // Disposing before super keeps pending lookup or registration callbacks from running
        // against a destroyed service.
        disposables.dispose();

        super.onDestroy();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Logger2.debug("Message received from: %s. Payload: %s", message.getFrom(), message.getData());

        Map<String, String> params = message.getData();
        String title = params.get("title");
        String alert = params.get("alert");
        String flightInfo = params.get("flightInfo");

        if (gson == null) {
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }

        // A missing flightInfo entry makes fromJson return null and leads to the warning branch.
        // Malformed JSON is caught below. In both cases no notification is shown.
        try {
            FlightInfo2 f = gson.fromJson(flightInfo, FlightInfo2.class);
            if (f != null) {
                // The notification is built only after the flight is found, because the flight's
                // direction picks the status bar icon. A failed lookup is only logged.
                disposables.add(
                        FlightRepository.getInstance().getFlightById(f.flightId).subscribe(
                                flight -> handleFlightPush(alert, title, f, flight),
                                error -> logFlightLookupError(f, error)
                        )
                );
            } else {
                Logger2.warn("No flight info in push message");
            }
        } catch (JsonSyntaxException jse) {
            Logger2.error(jse, "Could not parse flight info");
        }
    }

    private void handleFlightPush(String alert, String title, FlightInfo2 f, Flight flight) {
        // In the background no screen can claim the push, so the system notification is shown at
        // once. In the foreground the app first gets a chance to handle it.
        if (AppForegroundTracker.getInstance().isInBackground()) {
            showNotification("type_flight", alert, title, f.flightId, flight);
        } else {
            sendOrderedNotification("type_flight", alert, title, f.flightId, flight);
        }

        // Posted for every flight that was found, whichever path displayed it.
        CPHAnalytics.getInstance().post(AnalyticsEvents.pushReceiveEvent());
    }

    private static void logFlightLookupError(FlightInfo2 flightInfo2, Throwable throwable) {
        Logger2.error(throwable, "Error finding flight with id: %s", flightInfo2.flightId);
    }

    @Override
    public void onNewToken(String token) {
        Logger2.debug("Refreshed token: %s", token);

        disposables.add(sendTokenToServer(this, token).subscribe(() -> logTokenRegistered()));
    }

    private static void logTokenRegistered() {
        Logger2.debug("Token registered");
    }

    /**
     * Maps only FlightId from the flightInfo JSON; for example {"FlightId":"X"} gives flightId X.
     */
    private static class FlightInfo2 {
        @Expose
        @SerializedName("FlightId")
        String flightId;
    }

    /**
     * Target of the notification's delete intent, so swiping a flight notification away records a
     * dismiss event.
     */
    public static class NotificationDismissReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            CPHAnalytics.getInstance().post(AnalyticsEvents.pushDismissEvent());
        }
    }

    @SuppressLint("DefaultLocale")
    private void showNotification(String type, String alert, String title, String flightId, Flight flight) {
        // On Android O and later the channel must exist before posting, or a notification tied to
        // channel_flight_updates would not appear.
        if (!channelsReady) {
            createNotificationChannels();
        }

        if (notificationSound == null) {
            notificationSound = Uri.parse(String.format("android.resource://%s/raw/%d", getBaseContext().getPackageName(), R.raw.notification));
        }

        // The extras carry the push so that MainActivity can react when the user taps the
        // notification.
        Intent intent = new Intent(this, MainActivity.class);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("notification_type", type);
        intent.putExtra("notification_message", alert);
        intent.putExtra("notification_title", title);
        intent.putExtra("notification_flight_id", flightId);

        Intent dismiss = new Intent(this, NotificationDismissReceiver.class);

        dismiss.setAction(Intent.ACTION_DELETE);

        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, so a tap delivers the latest push for that flight.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        int flagsDismiss = 0;

        // FLAG_IMMUTABLE exists only from API 23, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
            flagsDismiss |= PendingIntent.FLAG_IMMUTABLE;
        }

        // flightId must be non-null because its hash is the request code here and the notification
        // id below, giving one notification slot per flight.
        PendingIntent pi = PendingIntent.getActivity(this, flightId.hashCode(), intent, flags);
        PendingIntent pd = PendingIntent.getBroadcast(this, flightId.hashCode(), dismiss, flagsDismiss);

        // Arrival flights get the arrivals icon; departures and a null flight get the departures
        // icon.
        int iconId = flight != null && flight.getDirection() == Flight.Direction.ARRIVAL
                ? R.drawable.statusbaricon_arrivals : R.drawable.statusbaricon_departures;

        // The sound, vibration, lights and priority set here take effect below Android O. From O
        // on, the channel's settings apply instead.
        Notification notification = new NotificationCompat.Builder(this, "channel_flight_updates")
                .setSmallIcon(iconId)
                .setContentTitle(title)
                .setContentText(alert)
                .setColor(ContextCompat.getColor(this, R.color.cph_blue))
                .setAutoCancel(true)
                .setPriority(2)
                .setLights(ContextCompat.getColor(this, R.color.cph_blue), 2000, 1000)
                .setVibrate(CPHMessagingService.getVibrationPattern())
                .setSound(notificationSound)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert))
                .setColor(ContextCompat.getColor(this, R.color.cph_blue))
                .setContentIntent(pi)
                .setDeleteIntent(pd)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The fixed tag plus the flight's hash means a new push for the same flight replaces
            // its earlier notification instead of adding another.
            notificationManager.notify("type_flight", flightId.hashCode(), notification);
        }
    }

    private void sendOrderedNotification(String type, String alert, String title, String flightId, Flight flight) {
        NotificationStats.getInstance().record(2);

        // setPackage limits the ordered broadcast to receivers inside this app.
        Intent intent = new Intent("dk.elvotec.OrderedBroadcast");
        intent.setPackage(getPackageName());

        intent.putExtra("notification_type", type);
        intent.putExtra("notification_message", alert);
        intent.putExtra("notification_title", title);
        intent.putExtra("notification_flight_id", flightId);

        // Falls back to a system notification unless a receiver in the app set result code 1
        sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent myIntent) {
                // This final receiver runs after every in-app receiver. It sees the initial code 0
                // unless one of them changed it.
                int resultCode = getResultCode();

                if (resultCode != 1) {
                    Logger2.debug("Foreground push fallback (%d)", resultCode);

                    showNotification(type, alert, title, flightId, flight);
                }
            }
        }, null, 0, null, null);
    }

    private void createNotificationChannels() {
        // Channels exist only from Android O; below it, this method only marks setup as done.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Logger2.debug("Initializing notification channels...");

            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                Uri notificationSoundUri = Uri.parse(String.format("android.resource://%s/raw/%d", getPackageName(), R.raw.notification));
                // IMPORTANCE_HIGH lets flight updates make sound and appear as heads-up
                // notifications.
                NotificationChannel flightUpdates = new NotificationChannel("channel_flight_updates", "Airport flight updates", NotificationManager.IMPORTANCE_HIGH);

                flightUpdates.setDescription("Channel for receiving flight updates.");
                flightUpdates.setLightColor(ContextCompat.getColor(this, R.color.cph_blue));
                flightUpdates.setVibrationPattern(getVibrationPattern());
                flightUpdates.setSound(notificationSoundUri, new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());

                // Creating a channel whose id already exists keeps the user's changes to its sound
                // and importance, so repeating this on a new service instance changes nothing the
                // user set.
                notificationManager.createNotificationChannel(flightUpdates);
            }
        }
        channelsReady = true;
    }

    private static CompletableSource registerToken(Context context, String token) {
        return sendTokenToServer(context, token);
    }

    /**
     * Both onNewToken and registerDeviceToken upload the token through here, so both paths use the
     * same call.
     */
    private static Completable sendTokenToServer(Context context, String token) {
        Logger2.debug("Token: %s", token);

        return MarketingCloudManager.getInstance().setPushToken2(token);
    }

    /**
     * Fetches the current token and then uploads it. A fetch failure ends the Completable with
     * that error and skips the upload.
     */
    public static Completable registerDeviceToken(Context context) {
        return getToken().flatMapCompletable(token -> registerToken(context, token));
    }

    /**
     * Firebase calls one of the two listeners once the token task completes.
     */
    private static void fetchToken(SingleEmitter<String> emitter) {
        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(token -> emitTokenSuccess(emitter, token))
                .addOnFailureListener(exception -> emitTokenError(emitter, exception));
    }

    private static void emitTokenError(SingleEmitter<String> emitter, Exception exception) {
        Logger2.error(exception);

        // The emitter is checked because the subscriber may have disposed before Firebase
        // answered.
        if (!emitter.isDisposed()) {
            emitter.onError(exception);
        }
    }

    private static void emitTokenSuccess(SingleEmitter<String> emitter, String token) {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(token);
        }
    }
}
