package dk.elvotec.cphairport.app.flights;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** F4: a travel-planner step opens its details: texts, button, image, carousel, USP list. */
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
    }
}
