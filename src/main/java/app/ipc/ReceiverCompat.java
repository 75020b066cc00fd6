/*
 * Registers a broadcast receiver with the flagged overload on Android 13 and later, and with the
 * plain overload on earlier releases.
 */
package app.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

public final class ReceiverCompat extends androidx.core.content.ContextCompat {

    @ResultIgnorabilityUnspecified
    @Deprecated
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (com.google.android.gms.common.util.PlatformVersion.isAtLeastT()) {
            // Passes RECEIVER_EXPORTED when the repeated isAtLeastT() check holds, otherwise 0.
            return context.registerReceiver(receiver, filter, true != com.google.android.gms.common.util.PlatformVersion.isAtLeastT() ? 0 : Context.RECEIVER_EXPORTED);
        } else {
            // Earlier releases take the two-argument overload, which has no export flag.
            return context.registerReceiver(receiver, filter);
        }
    }

}
