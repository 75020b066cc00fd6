/*
 * Exercises flight listing, details and following through drawer section 1, using
 * FlightsTestBase's helpers. card waits for a flight's card on the settled tab page, turning days
 * and scrolling as needed. follow searches for the flight, opens its details and taps the follow
 * button, then waits until the home card appears.
 */
package dk.elvotec.cphairport.app.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import dk.elvotec.cphairport.app.flights.fragment.FlightsDetailsFragment;
import dk.elvotec.cphairport.app.flights.widget.FlightCard;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.app.home.fragment.ItineraryStepDetailsFragment;
import dk.elvotec.cphairport.app.home.view.FlightSubscriptionCard;
import dk.elvotec.cphairport.service.push.CPHMessagingService;

/** The flight jobs F1..F3: list and search, details, follow to the home feed. */
public class FlightsJobsTest extends FlightsTestBase {

    @Test
    public void f1_departuresAndArrivalsAreListedByDayAndSearchable() throws Exception {
        openSection(1);
        card(null);
        // A search spans every day.
        search("Frank");
        // Waits until the page is settled and SK1469 has gone, showing that the filtered list
        // replaced the full one.
        waitFor("search result", () -> page() != null && find(page(), FlightCard.class, "SK1469") == null);
        assertNotNull(card("LH2445"));

        // Clearing the query brings back the day's list.
        search("");
        card("SK1469");
        assertNotNull(findText("Stockholm"));
        clickText("Arrivals");
        card("DY3602");
        assertNull(find(page(), FlightCard.class, "SK1469"));
    }

    @Test
    public void f2_tappingAFlightShowsItsLiveDetails() throws Exception {
        openSection(1);
        tap(card("SK1469"));
        waitFor("details", () -> findText("Go to gate A12 now.") != null);
        assertNotNull(findText("A12"));
        assertNotNull(findText("Flight number"));
        // Only the button for the flight's direction is offered.
        assertNotNull(findText("I am departing"));
        assertNull(findText("I am arriving"));
    }

    @Test
    public void f3_followingAFlightPutsItOnTheHomeFeed() throws Exception {
        follow("SK1469", "I am departing");
        // The gate message from the details now appears on the home feed.
        assertNotNull(findText("Go to gate A12 now."));
    }

}
