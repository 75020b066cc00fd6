package network;

import app.connectivity.ConnectivityReceiver;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Connection changes as a stream, fed by the app's ConnectivityReceiver: STATE_DISCONNECTED when the
 * connection is lost and STATE_CONNECTED when it comes back.
 */
public final class NetworkMonitor implements ConnectivityReceiver.ConnectivityListener {
    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_CONNECTED = 2;

    private static NetworkMonitor instance;

    private final PublishSubject<Integer> states = PublishSubject.create();

    private NetworkMonitor() {
    }

    /**
     * The monitor registers itself with ConnectivityReceiver on first use, so ConnectivityReceiver
     * must be initialised by then.
     */
    public static synchronized NetworkMonitor getInstance() {
        if (instance == null) {
            instance = new NetworkMonitor();
            ConnectivityReceiver.getInstance().addListener(instance);
        }
        return instance;
    }

    public Observable<Integer> stateChanges() {
        return states.hide();
    }

    @Override
    public void onConnectionLost() {
        states.onNext(STATE_DISCONNECTED);
    }

    @Override
    public void onConnectionRestored() {
        states.onNext(STATE_CONNECTED);
    }
}
