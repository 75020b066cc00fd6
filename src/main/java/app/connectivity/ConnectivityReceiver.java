/*
 * Tracks the device's active network as a small integer code and tells registered listeners when a
 * broadcast arrives. init builds the single shared receiver, which reads the current status first
 * and then registers itself for connectivity broadcasts; getInstance throws until init has run. On
 * each broadcast other than boot-completed, it re-reads the active network and calls every
 * listener: onConnectionRestored for mobile or wifi, onConnectionLost otherwise. Listeners live in
 * a set, so adding the same listener twice keeps one copy.
 */
package app.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashSet;
import java.util.Set;

import timber.log.Timber;

public class ConnectivityReceiver extends BroadcastReceiver
{
    public interface ConnectivityListener
    {
        void onConnectionLost();
        void onConnectionRestored();
    }

    private static ConnectivityReceiver instance;

    private final Set<ConnectivityListener> listeners      = new HashSet<>();
    // 0 = no connection, 1 = mobile, 2 = wifi
    private int                             connectionType = -1;

    private ConnectivityReceiver(Context context)
    {
        // Status is read before registering, so getConnectionType and isConnected already hold a
        // real value before the first broadcast arrives.
        updateConnectivityStatus(context);
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static ConnectivityReceiver getInstance()
    {
        synchronized(ConnectivityReceiver.class)
        {
            if(instance == null)
            {
                // Callers must call init with a Context before any access; there is no lazy
                // creation.
                throw new RuntimeException("Please call init() before accessing getInstance()!");
            }

            return instance;
        }
    }

    /**
     * Each call builds a fresh receiver with an empty listener set and replaces the shared
     * instance, so listeners added to an earlier instance are not carried over.
     */
    public static void init(Context context)
    {
        synchronized(ConnectivityReceiver.class)
        {
            instance = new ConnectivityReceiver(context);
        }
    }

    private void notifyConnectionLost()
    {
        Timber.d("Connection lost");

        // Iterates the set directly, so a listener that adds or removes listeners from inside its
        // callback changes the set while it is being iterated.
        for(ConnectivityListener listener: listeners)
        {
            listener.onConnectionLost();
        }
    }

    private void notifyConnectionRestored()
    {
        Timber.d("Connection restored");

        for(ConnectivityListener listener: listeners)
        {
            listener.onConnectionRestored();
        }
    }

    /**
     * Maps the active network to the code: no active network gives 0, mobile gives 1, wifi gives
     * 2, and any other network type also gives 0. For example, an ethernet connection makes
     * isConnected return false.
     */
    private void updateConnectivityStatus(Context context)
    {
        ConnectivityManager cm         = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo         activeNet  = cm.getActiveNetworkInfo();

        if(activeNet == null)
        {
            this.connectionType = 0;
        }
        else
        {
            switch(activeNet.getType())
            {
                case ConnectivityManager.TYPE_MOBILE:
                {
                    this.connectionType = 1;
                    break;
                }
                case ConnectivityManager.TYPE_WIFI:
                {
                    this.connectionType = 2;
                    break;
                }
                default:
                {
                    this.connectionType = 0;
                }
            }
        }

        Timber.d("Connectivity status updated: %d", this.connectionType);
    }

    public int getConnectionType()
    {
        return this.connectionType;
    }

    public boolean isConnected()
    {
        // True for mobile and wifi; -1 would also count as connected, but that value never
        // survives construction.
        return this.connectionType != 0;
    }

    public void addListener(ConnectivityListener listener)
    {
        this.listeners.add(listener);
    }

    /**
     * Same effect as addListener; both put the listener into the same set.
     */
    public void registerListener(ConnectivityListener listener)
    {
        this.listeners.add(listener);
    }

    public void removeListener(ConnectivityListener listener)
    {
        this.listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Boot-completed intents are ignored without re-reading the network or notifying anyone.
        if(Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()))
        {
            return;
        }

        updateConnectivityStatus(context);

        // Listeners are called on every broadcast, not only on a change, so switching from wifi to
        // mobile fires onConnectionRestored again.
        switch(this.connectionType)
        {
            case 1:
            case 2:
            {
                notifyConnectionRestored();
                break;
            }

            case 0:
            {
                notifyConnectionLost();
            }
        }
    }
}
