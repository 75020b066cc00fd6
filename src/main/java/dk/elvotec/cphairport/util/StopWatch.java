package dk.elvotec.cphairport.util;

import timber.log.Timber;

/**
 * Utility class to conveniently measure time
 */
public class StopWatch {
    /**
     * Zero means start was never called, which checkStarted relies on.
     */
    private long startTime;
    private long lapTime;

    /**
     * Uses wall-clock time, so a change to the device clock shifts the results.
     */
    private long now() {
        return System.currentTimeMillis();
    }

    /**
     * Only logs, so lap and elapsed still return a value when not started.
     */
    private void checkStarted() {
        if (startTime == 0)
            Timber.e("Stop watch was not started!");
    }

    /**
     * Measure the amount of time since starting, or since the last lap
     * @return Time in milliseconds
     */
    public synchronized long lap() {
        checkStarted();
        long now = now();
        long elapsed = now - lapTime;
        lapTime = now;
        return elapsed;
    }

    /**
     * Start the stop watch
     */
    public synchronized void start() {
        startTime = now();
        lapTime = startTime;
    }

    /**
     * Total elapsed time since starting
     * @return Time in milliseconds
     */
    public synchronized long elapsed() {
        checkStarted();
        return now() - startTime;
    }
}
