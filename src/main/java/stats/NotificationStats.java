package stats;

import state.ApplicationState;

/**
 * Records the notifications the app has handled, per kind, and tells the screens that content of
 * that kind may have changed (see {@link ApplicationState#getRefreshEvents()}).
 */
public final class NotificationStats {

    private static final NotificationStats INSTANCE = new NotificationStats();

    private NotificationStats() {
    }

    public static NotificationStats getInstance() {
        return INSTANCE;
    }

    public void record(int kind) {
        ApplicationState.getInstance().postRefresh(kind);
    }
}
