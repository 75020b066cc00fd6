/*
 * Checks the order and positions in which CollectionDiff reports changes to a DiffListener. The
 * recorder turns each callback into a short string in the events list, and each test compares that
 * list with the expected sequence. The tests cover a mixed update, a null or empty side, and a
 * custom hash that decides identity.
 */
package dk.elvotec.cphairport.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The diff the shop cart and the cart screen apply server updates with (items, discount codes). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollectionDiffTest {

    /**
     * JUnit creates a new test instance for each test method, so every test starts with an empty
     * list.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The formats are "-item@old", "+item@new" and "=item@old>new". A retained item logs the new
     * object, so the hash test can tell which side was reported.
     */
    private final CollectionDiff.DiffListener<String> recorder = new CollectionDiff.DiffListener<String>() {
        @Override
        public void onRemoved(String removedObject, int previousPosition) {
            events.add("-" + removedObject + "@" + previousPosition);
        }

        @Override
        public void onAdded(String obj, int newPosition) {
            events.add("+" + obj + "@" + newPosition);
        }

        @Override
        public void onRetained(String oldObj, int oldPosition, String newObj, int newPosition) {
            events.add("=" + newObj + "@" + oldPosition + ">" + newPosition);
        }
    };

    @Test
    public void removalsComeFirstFromTheEndThenAddsAndMovesInNewOrder() {
        // a,b,c,d to c,e,a: d (old 3) and b (old 1) are removed from the end first. Then, in new
        // order, c moves from 2 to 0, e is added at 1, and a moves from 0 to 2.
        CollectionDiff.diff(Arrays.asList("a", "b", "c", "d"), Arrays.asList("c", "e", "a"), recorder);

        assertEquals(Arrays.asList("-d@3", "-b@1", "=c@2>0", "+e@1", "=a@0>2"), events);
    }

    @Test
    public void anEmptyOrMissingSideMakesEveryItemAddedOrRemoved() {
        // A null old list acts as empty, so x and y are added at 0 and 1. The next diff removes
        // them from the end backwards, y@1 then x@0.
        CollectionDiff.diff(null, Arrays.asList("x", "y"), recorder);
        CollectionDiff.diff(Arrays.asList("x", "y"), new ArrayList<String>(), recorder);

        assertEquals(Arrays.asList("+x@0", "+y@1", "-y@1", "-x@0"), events);
    }

    @Test
    public void theHashProviderDecidesWhatCountsAsTheSameItem() {
        // Both words hash to 'a', so they count as one retained item, and the new object "avocado"
        // is reported.
        CollectionDiff.diffWithHash(Arrays.asList("apple"), Arrays.asList("avocado"), recorder, s -> s.charAt(0));

        assertEquals(Arrays.asList("=avocado@0>0"), events);
    }
}
