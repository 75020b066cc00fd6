package dk.elvotec.cphairport.app.flights;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dk.elvotec.cphairport.app.flights.fragment.FlightsRootFragment;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;

/** F4: a travel-planner step opens its details: texts, button, image, carousel, USP list; back closes them. */
public class FlightsStepDetailsTest extends FlightsTestBase {

    @Test
    public void f4_theBaggageStepShowsItsDetails() throws Exception {
        follow("DY3602", "I am arriving");
        waitFor("itinerary", () -> findText("Baggage") != null && settled(activity));
        clickText("Baggage");
        waitFor("step details", () -> findText("Odd-size baggage") != null);
        for (String text : new String[] {"Prams, bikes and golf bags", "Report lost baggage",
                "Baggage trolleys are free", "Grab a coffee on your way out", "See all cafés", "Runway Coffee",
                "Trains to the city", "Book parking for your next trip"}) {
            assertNotNull(text, findText(text));
        }
        // Once the details have settled, back closes them; then the drawer opens another section.
        waitFor("details settled", () -> settled(activity));
        activity.onBackPressed();
        waitFor("home", () -> currentFragment() instanceof HomeFragment && settled(activity));
        openSection(1);
        assertTrue(currentFragment() instanceof FlightsRootFragment);
    }
}
