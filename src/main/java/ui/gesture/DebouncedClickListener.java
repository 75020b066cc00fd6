/*
 * Passes a click on to onDebouncedClick only when at least minIntervalMs of elapsed real time
 * (1000 by default) has passed since the last accepted click. A rejected click does not restart
 * the interval.
 */
package ui.gesture;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = -1;
    private long minIntervalMs;

    public DebouncedClickListener() {
        this(1000);
    }

    public DebouncedClickListener(long minIntervalMs) {
        this.minIntervalMs = minIntervalMs;
    }

    public abstract void onDebouncedClick(View v);

    @Override
    public final void onClick(View v) {
        long t = SystemClock.elapsedRealtime();
        if ((t - lastClickTime) >= minIntervalMs) {
            onDebouncedClick(v);
            lastClickTime = t;
        }
    }
}
