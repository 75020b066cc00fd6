package logging;

import timber.log.Timber;

/**
 * Static logging facade over Timber. Messages are printf-style format strings with arguments.
 * Nothing is logged until a tree has been planted (see {@link #plant(Timber.Tree)}).
 */
public final class Logger2 {

    private Logger2() {
    }

    /**
     * Tree that logs to logcat with the calling class as tag.
     */
    public static class DebugTree extends Timber.DebugTree {
    }

    public static void plant(Timber.Tree tree) {
        Timber.plant(tree);
    }

    // Debug

    public static void d(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void logDebug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    // Info

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    // Warnings

    public static void w(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void logWarning(String message, Object... args) {
        Timber.w(message, args);
    }

    // Errors

    public static void e(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void error(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }

    public static void error(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void logError(String message, Object... args) {
        Timber.e(message, args);
    }

    public static void logError(Throwable t) {
        Timber.e(t);
    }

    public static void logError(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    public static void log(Throwable t) {
        Timber.e(t);
    }

    public static void logException(Throwable t) {
        Timber.e(t);
    }

    public static void exception(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    /**
     * Reports an error that was caught and handled, so it is seen without crashing the app.
     */
    public static void report(Throwable t) {
        Timber.e(t);
    }

    public static void reportWithMessage(Throwable t, String message, Object... args) {
        Timber.e(t, message, args);
    }

    /**
     * A condition that should never happen ("what a terrible failure").
     */
    public static void f(String message, Object... args) {
        Timber.wtf(message, args);
    }

    public static void f(Throwable t, String message, Object... args) {
        Timber.wtf(t, message, args);
    }
}
