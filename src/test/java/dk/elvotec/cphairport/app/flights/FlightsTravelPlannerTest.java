/*
 * Follows a departing flight and checks the travel planner on its home card. The later step
 * Boarding shows while the earlier Check-in and bag drop stays hidden until the user asks for
 * earlier steps. Tapping a step then opens its details screen.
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
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.flights.fragment.FlightsDetailsFragment;
import dk.elvotec.cphairport.app.flights.widget.FlightCard;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.app.home.fragment.ItineraryStepDetailsFragment;
import dk.elvotec.cphairport.app.home.view.FlightSubscriptionCard;
import dk.elvotec.cphairport.service.push.CPHMessagingService;

/** F4: the followed flight's card shows the travel planner. */
public class FlightsTravelPlannerTest extends FlightsTestBase {

    @Test
    public void f4_theFollowedFlightCardShowsTheTravelPlanner() throws Exception {
        follow("SK1469", "I am departing");
        // Waits until the Boarding step is on screen and the settled check on the activity passes,
        // so the assertions below do not read a card that is still loading.
        waitFor("itinerary", () -> findText("Boarding") != null && settled(activity));
        assertNull(findText("Check-in and bag drop"));
        // Once loaded, no grey cover hides the card's content.
        assertFalse(homeCard("SK1469").findViewById(R.id.flight_card_loading_layout).isShown());
        // This click is what makes Check-in and bag drop appear; the line above asserted that it
        // was absent before.
        clickText("Show earlier steps");
        assertNotNull(findText("Check-in and bag drop"));
        clickText("Boarding");
        // The step details fragment is waited for rather than asserted at once, because the
        // fragment change need not happen within the tap itself.
        waitFor("step details", () -> currentFragment() instanceof ItineraryStepDetailsFragment);
    }

}
