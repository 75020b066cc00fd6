package sync;

import android.content.SharedPreferences;

import java.util.Date;

import app.api.AppPreferences;
import app.sync.RoutesSyncTask;

import dk.elvotec.cphairport.control.shop.ShopOrderManager;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;
import dk.elvotec.cphairport.service.cphapi.response.GetRoutesResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import timber.log.Timber;

import ya.Cache;

/**
 * Synchronizes the content of the CPH API (routes: home cards, translations, flags, airports,
 * parking, billboards) into the local stores. start() loads the routes changed since the last
 * successful sync and loads them again whenever the routes content is invalidated;
 * initialize() forgets the last sync, so the next load is a full one.
 */
public final class SyncCoordinator {

    private static final String PREF_LAST_ROUTES_SYNC = "sync_last_routes";

    private static SyncCoordinator instance;

    private Disposable invalidationSubscription;

    public static synchronized SyncCoordinator getInstance() {
        if (instance == null) {
            instance = new SyncCoordinator();
        }
        return instance;
    }

    /**
     * Forgets the time of the last sync, so the next routes load asks for all content.
     */
    public void initialize() {
        Timber.d("Sync: full synchronization requested");
        preferences().edit().remove(PREF_LAST_ROUTES_SYNC).apply();
    }

    /**
     * Loads the routes now, and again every time the routes content is invalidated.
     */
    public void start() {
        if (invalidationSubscription == null) {
            invalidationSubscription = Cache.getInstance().invalidations()
                    .filter(id -> id == Cache.ROUTES)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(id -> loadRoutes(), error -> Timber.e(error, "Sync: invalidation stream failed"));
        }
        loadRoutes();
    }

    private void loadRoutes() {
        // The routes carry the shop orders signature: orders that may have changed are refreshed first.
        if (ShopOrderManager.getInstance().hasChanged()) {
            ShopOrderManager.getInstance().refreshActiveOrders(success -> fetchRoutes());
        } else {
            fetchRoutes();
        }
    }

    private void fetchRoutes() {
        final Date started = new Date();
        final long last = preferences().getLong(PREF_LAST_ROUTES_SYNC, 0);
        Timber.d("Sync: loading routes (last sync %d)", last);
        CPHApiManager.getInstance().loadRoutes(last > 0 ? new Date(last) : null, new CPHApiManager.ApiCallback<GetRoutesResponse>() {
            @Override
            public void onSuccess(GetRoutesResponse response) {
                new RoutesSyncTask(result -> onRoutesPersisted(result, started)).execute(response);
            }

            @Override
            public boolean onError(APIError error) {
                Timber.w("Sync: routes failed: %s", error);
                return false;
            }
        });
    }

    private void onRoutesPersisted(boolean result, Date started) {
        if (result) {
            preferences().edit().putLong(PREF_LAST_ROUTES_SYNC, started.getTime()).apply();
            Timber.d("Sync: routes stored");
        } else {
            Timber.w("Sync: routes could not be stored");
        }
    }

    private static SharedPreferences preferences() {
        return AppPreferences.getInstance().getAppPreferences();
    }
}
