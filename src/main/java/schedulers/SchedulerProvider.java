package schedulers;

import java.util.concurrent.Executors;

import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers the app's data layer runs on.
 */
public final class SchedulerProvider {

    /**
     * One thread, so database writes never overlap.
     */
    private static final Scheduler DATABASE = Schedulers.from(Executors.newSingleThreadExecutor(
            runnable -> {
                Thread thread = new Thread(runnable, "database");
                thread.setDaemon(true);
                return thread;
            }));

    private SchedulerProvider() {
    }

    /** Network and other blocking I/O. */
    public static Scheduler io() {
        return Schedulers.io();
    }

    /** The main (UI) thread. */
    public static Scheduler main() {
        return AndroidSchedulers.mainThread();
    }

    /** Where results are delivered to the UI: the main thread. */
    public static Scheduler scheduler() {
        return main();
    }

    /** Database writes, one at a time. */
    public static Scheduler db() {
        return DATABASE;
    }

    /** Database reads, which may run in parallel. */
    public static Scheduler dbRead() {
        return Schedulers.io();
    }
}
