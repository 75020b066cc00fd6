/*
 * Makes Joda's default zone follow the device zone. configure applies it once and registers a
 * receiver that applies it again on each time zone change broadcast.
 */
package bootstrap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.joda.time.DateTimeZone;

import java.util.TimeZone;

import timber.log.Timber;

/**
 * Start-up configuration of the date and time library: Joda's default time zone follows the
 * device's time zone, now and whenever the user changes it.
 */
public final class StartupHelper {

    private static boolean configured;

    private StartupHelper() {
    }

    public static synchronized void configure(Context context) {
        // The flag turns repeated calls into no-ops, so only one receiver gets registered;
        // synchronized stops two threads from both passing this check.
        if (configured) {
            return;
        }
        configured = true;
        applyDeviceTimeZone();
        // Registered on the application context, so the receiver is tied to the application rather
        // than to the calling component.
        context.getApplicationContext().registerReceiver(new TimeZoneChangedReceiver(),
                new IntentFilter(Intent.ACTION_TIMEZONE_CHANGED));
    }

    private static void applyDeviceTimeZone() {
        String id = TimeZone.getDefault().getID();
        try {
            DateTimeZone.setDefault(DateTimeZone.forID(id));
        } catch (IllegalArgumentException e) {
            Timber.w("Unknown time zone %s, keeping %s", id, DateTimeZone.getDefault().getID());
        }
    }

    static final class TimeZoneChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            applyDeviceTimeZone();
        }
    }
}
