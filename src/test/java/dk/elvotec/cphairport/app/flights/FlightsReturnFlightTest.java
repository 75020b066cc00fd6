package dk.elvotec.cphairport.app.flights;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.flights.activity.FlightsListActivity;
import dk.elvotec.cphairport.app.flights.widget.FlightCard;

/** F6: the return flight of a followed departure, offered on its home card. */
public class FlightsReturnFlightTest extends FlightsTestBase {
    @Test
    public void f6_yesOpensTheReturnFlightsAndThePickedOneIsFollowed() throws Exception {
        follow("SK1469", "I am departing");
        homeCard("SK1469").findViewById(R.id.return_flight_button_yes).performClick();
        idle(1000);
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        FlightsListActivity list = Robolectric.buildActivity(FlightsListActivity.class, intent).setup().get();
        idle(3000);
        View root = list.getWindow().getDecorView();
        // As opened, with no text: the arrivals from Stockholm after the departure, not the day's departures.
        waitFor("return flight", () -> find(root, FlightCard.class, "SK1470") != null);
        assertNull(find(root, FlightCard.class, "SK1469"));
        tap(find(root, FlightCard.class, "SK1470"));
        waitFor("details", () -> find(root, android.widget.TextView.class, "I am arriving") != null);
        click(root, "I am arriving");
        waitFor("picked", list::isFinishing);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        // The departure's prompt is answered (FlightInfo.dismissedReturnFlight); the return flight's card follows it.
        waitFor("prompt gone", () -> homeCard("SK1469") != null
                && homeCard("SK1469").findViewById(R.id.return_flight_button_yes) == null);
        waitFor("return flight card", () -> homeCard("SK1470") != null);
    }
}
