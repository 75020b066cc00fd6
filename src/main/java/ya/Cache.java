package ya;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Keeps, per content id, whether the synchronized content is still valid. invalidate() marks a
 * content as stale and tells the observers of invalidations(), which load it again.
 */
public final class Cache {

    /** Home screen cards, notifications and the other content of the routes call. */
    public static final int ROUTES = 2;

    private static Cache instance;

    private final PublishSubject<Integer> invalidations = PublishSubject.create();

    public static synchronized Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }
        return instance;
    }

    /**
     * Marks the content with this id as stale.
     */
    public void invalidate(int id) {
        invalidations.onNext(id);
    }

    /**
     * Ids of contents marked stale, from the moment of subscription.
     */
    public Observable<Integer> invalidations() {
        return invalidations.hide();
    }
}
