/*
 * Tests WeakListenerList with plain JUnit, since it needs no Android classes. The tests cover
 * insertion order, duplicate refusal, a listener removing itself during iteration, and dropping
 * listeners once the garbage collector clears them.
 */
package dk.elvotec.cphairport.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The listener lists that pass on translation updates (H5) and log-in redirects (M1). */
public class WeakListenerListTest {

    @Test
    public void listenersKeepTheirPlaceAndAreNotAddedTwice() {
        WeakListenerList<String> list = new WeakListenerList<>();
        // String literals stay strongly reachable, so these listeners cannot be collected during
        // the test.
        String a = "a", b = "b", c = "c";

        list.add(a);
        list.add(b);
        list.addAt(c, 0);
        // This string is equal to a but is a distinct object. The expected list holds one "a", so
        // it must not become a second entry.
        list.add(new String("a"));

        assertEquals(Arrays.asList("c", "a", "b"), list.getListeners());
        list.remove(a);
        assertEquals(Arrays.asList("c", "b"), list.getListeners());
    }

    @Test
    public void aListenerMayRemoveItselfWhileTheListIsIterated() {
        WeakListenerList<Runnable> list = new WeakListenerList<>();
        List<String> calls = new ArrayList<>();
        // The one-element array lets the lambda refer to itself, which a lambda cannot do in its
        // own initializer.
        Runnable[] first = new Runnable[1];
        first[0] = () -> {
            calls.add("first");
            list.remove(first[0]);
        };
        Runnable second = () -> calls.add("second");
        list.add(first[0]);
        list.add(second);

        // Removing first during this loop must not break the iteration: second still runs, and one
        // listener remains.
        for (Runnable listener : list) listener.run();

        assertEquals(Arrays.asList("first", "second"), calls);
        assertEquals(1, list.size());
    }

    @Test
    public void collectedListenersAreDropped() throws InterruptedException {
        WeakListenerList<Object> list = new WeakListenerList<>();
        // Nothing else references this object, so only the list's weak reference holds it.
        list.add(new Object());

        // System.gc is only a request, so the loop retries up to 20 times, sleeping 10 ms each
        // time, and stops as soon as the list is empty.
        for (int i = 0; i < 20 && !list.isEmpty(); i++) {
            System.gc();
            Thread.sleep(10);
        }

        assertTrue(list.isEmpty());
        assertEquals(0, list.getListeners().size());
    }
}
