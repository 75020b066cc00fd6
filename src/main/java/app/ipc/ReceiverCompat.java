package app.ipc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.errorprone.annotations.ResultIgnorabilityUnspecified;

public final class ReceiverCompat extends androidx.core.content.a_2 {

    @ResultIgnorabilityUnspecified
    @Deprecated
    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (i4.g_2.a()) {
            // Passes RECEIVER_EXPORTED when the repeated i4.g_2.a() check holds, otherwise 0.
            return context.registerReceiver(receiver, filter, true != i4.g_2.a() ? 0 : Context.RECEIVER_EXPORTED);
        } else {
            // This path registers without any export flag.
            return context.registerReceiver(receiver, filter);
        }
    }

}
