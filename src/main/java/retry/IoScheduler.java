package retry;

import java.io.IOException;

import io.reactivex.functions.BiPredicate;

/**
 * Retry policy for network calls: an I/O failure is retried up to the given number of times; any
 * other error ends the call at once.
 */
public class IoScheduler implements BiPredicate<Integer, Throwable> {

    private final int maxRetries;

    public IoScheduler(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    @Override
    public boolean test(Integer attempt, Throwable error) {
        return attempt <= maxRetries && error instanceof IOException;
    }
}
