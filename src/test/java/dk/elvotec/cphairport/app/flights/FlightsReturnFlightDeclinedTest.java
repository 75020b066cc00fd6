/*
 * Checks that declining the return-flight offer on a followed flight's home card is kept after the
 * home feed is rebuilt.
 */
package dk.elvotec.cphairport.app.flights;

import static org.junit.Assert.assertNull;

import org.junit.Test;

import dk.elvotec.cphairport.R;

/** F6: "no" to the return flight stores the answer (FlightInfo.dismissedReturnFlight). */
public class FlightsReturnFlightDeclinedTest extends FlightsTestBase {

    @Test
    public void f6_noRemovesThePromptForGood() throws Exception {
        follow("LH2445", "I am departing");
        homeCard("LH2445").findViewById(R.id.return_flight_button_no).performClick();
        idle(2000);
        assertNull(homeCard("LH2445").findViewById(R.id.return_flight_button_no));
        // Leaving for the flights section and returning rebuilds the home feed, so the button's
        // absence comes from the stored answer.
        openSection(1);
        openSection(0);
        waitFor("card", () -> homeCard("LH2445") != null);
        assertNull(homeCard("LH2445").findViewById(R.id.return_flight_button_no));
    }
}
