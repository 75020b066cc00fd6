/*
 * Holds listeners through weak references, so registering a listener does not keep it alive, and
 * drops entries whose referents have been collected. One lock guards every change to the list.
 * Iteration and getListeners work on a strong snapshot, so callbacks may add or remove listeners
 * without disturbing a loop in progress. A listener equal to one already registered is refused
 * with a warning.
 */
package dk.elvotec.cphairport.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class WeakListenerList<TListener> implements Iterable<TListener> {
    private final Object lock = new Object();
    private final List<WeakReference<TListener>> listeners = new ArrayList<>();

    private void purgeDeadListeners() {
        synchronized (lock) {
            // Dead entries are collected first and removed afterwards, because removing from an
            // ArrayList while iterating it would throw ConcurrentModificationException.
            List<WeakReference<TListener>> toRemove = new ArrayList<>();
            for (WeakReference<TListener> listener : listeners)
                if (listener.get() == null)
                    toRemove.add(listener);
            if (!toRemove.isEmpty())
                Timber.d("Purging %d listeners", toRemove.size());
            listeners.removeAll(toRemove);
        }
    }

    /**
     * Counts live listeners only, because dead ones are purged first.
     */
    public int size() {
        purgeDeadListeners();
        return listeners.size();
    }

    /**
     * Returns a copy of the listeners in this object
     */
    public List<TListener> getListeners() {
        synchronized (lock) {
            purgeDeadListeners();
            List<TListener> strongListeners = new ArrayList<>();
            for (WeakReference<TListener> listener : listeners) {
                TListener strong = listener.get();
                // A referent can still be collected between the purge and this get, so null is
                // checked again.
                if (strong != null)
                    strongListeners.add(strong);
            }
            return strongListeners;
        }
    }

    public void add(TListener listener) {
        // An index of -1 means append at the end.
        addAt(listener, -1);
    }

    public void addAt(TListener listener, int index) {
        synchronized (lock) {
            //check if this listener is already added
            for (WeakReference<TListener> existing : listeners) {
                // A cleared reference returns null, and equals(null) is false, so dead entries
                // never block a new registration. A null listener throws NullPointerException
                // here.
                if (listener.equals(existing.get())) {
                    Timber.w("Warning, tried to register a listener (%s) that was already in the list, are you forgetting to unregister somewhere?", listener.getClass().toString());
                    return;
                }
            }
            // Any negative index appends. An index larger than the current size makes
            // ArrayList.add throw IndexOutOfBoundsException.
            if (index < 0) {
                index = listeners.size();
            }
            listeners.add(index, new WeakReference<>(listener));
        }
    }

    public boolean isEmpty() {
        purgeDeadListeners();
        return listeners.isEmpty();
    }

    @Override public Iterator<TListener> iterator() {
        return getListeners().iterator();
    }

    public void remove(TListener listener) {
        synchronized (lock) {
            WeakReference<TListener> found = null;
            for (WeakReference<TListener> reference : listeners) {
                if (listener.equals(reference.get())) {
                    found = reference;
                    break;
                }
            }
            if (found != null) {
                // The reference is cleared before removal so that no snapshot taken earlier can
                // resolve it any more.
                found.clear();
                listeners.remove(found);
            }
        }
    }
}
