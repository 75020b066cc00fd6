package state;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.subjects.PublishSubject;

/**
 * App-wide state shared between unrelated screens: refresh signals that tell views to reload
 * their content (for example 2: billboards). Signals are delivered on the main thread.
 */
public final class ApplicationState {

    private static final ApplicationState INSTANCE = new ApplicationState();

    private final PublishSubject<Integer> refreshEvents = PublishSubject.create();

    private ApplicationState() {
    }

    public static ApplicationState getInstance() {
        return INSTANCE;
    }

    public Observable<Integer> getRefreshEvents() {
        return refreshEvents.observeOn(AndroidSchedulers.mainThread());
    }

    public void postRefresh(int signal) {
        refreshEvents.onNext(signal);
    }
}
