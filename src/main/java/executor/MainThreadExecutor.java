/*
 * Runs each task later on the main thread by posting it to a Handler bound to the main Looper, so
 * execute returns at once, even on the main thread.
 */
package executor;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Use the main thread to execute tasks.
 */
public enum MainThreadExecutor implements Executor {
    INSTANCE;

    @SuppressLint("ThreadPoolCreation")
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void execute(Runnable command) {
        mainHandler.post(command);
    }
}
