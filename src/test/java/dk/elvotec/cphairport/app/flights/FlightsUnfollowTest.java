/*
 * Follows a departing flight, presses the unsubscribe button on its home card and confirms the
 * dialog that opens. It then checks that the home feed ends up with no flight subscription card.
 * The idle pauses give the dialog time to show and the unfollow time to finish before the feed is
 * looked at again.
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

/** F5: unfollowing removes the card from the home feed. */
public class FlightsUnfollowTest extends FlightsTestBase {

    @Test
    public void f5_unfollowingRemovesTheCard() throws Exception {
        follow("SK1469", "I am departing");
        // The card is searched for by the flight number that was just followed, so this is the
        // card whose unsubscribe button is pressed.
        FlightSubscriptionCard card = find(screen(), FlightSubscriptionCard.class, "SK1469");
        card.findViewById(R.id.flight_card_unsubscribe).performClick();
        idle(1000);
        // The positive button confirms the unfollow; the one-second idle before it gives the
        // dialog time to be showing.
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        idle(3000);
        // Switching to another section and back to home makes the feed be shown anew, so the check
        // below does not see a list built before the unfollow.
        openSection(1);
        openSection(0);
        // The wait ends only when the search, given no flight number here, finds no subscription
        // card and the home fragment is in front.
        waitFor("card gone", () -> find(screen(), FlightSubscriptionCard.class, null) == null
                && currentFragment() instanceof HomeFragment);
    }
}
