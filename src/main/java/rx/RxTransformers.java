package rx;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.reactivestreams.Publisher;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

/**
 * Retry handlers for {@code retryWhen}: a network failure (IOException) is retried a few times
 * with a growing delay while the condition holds; any other error, or a failure after the last
 * attempt, is passed on.
 */
public final class RxTransformers {

    private static final int MAX_RETRIES = 3;
    private static final long BASE_DELAY_MS = 1000;

    private RxTransformers() {
    }

    /**
     * Retries network failures while the device has a network connection.
     */
    public static Function<Flowable<Throwable>, Publisher<?>> withContext(Context context) {
        final Context appContext = context != null ? context.getApplicationContext() : null;
        return retryWhile(() -> appContext != null && isConnected(appContext));
    }

    /**
     * Retries network failures while the activity is alive.
     */
    public static Function<Flowable<Throwable>, Publisher<?>> bindLifecycle(Activity activity) {
        return retryWhile(() -> !activity.isFinishing() && !activity.isDestroyed());
    }

    private interface Condition {
        boolean holds();
    }

    private static Function<Flowable<Throwable>, Publisher<?>> retryWhile(Condition condition) {
        return errors -> errors
                .zipWith(Flowable.range(1, MAX_RETRIES + 1), (error, attempt) -> {
                    if (attempt > MAX_RETRIES || !(error instanceof IOException) || !condition.holds()) {
                        throw error instanceof Exception ? (Exception) error : new Exception(error);
                    }
                    return attempt;
                })
                .flatMap(attempt -> Flowable.timer(BASE_DELAY_MS * attempt, TimeUnit.MILLISECONDS));
    }

    private static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
