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

import dk.elvotec.cphairport.AppTestBase;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.flights.fragment.FlightsDetailsFragment;
import dk.elvotec.cphairport.app.flights.widget.FlightCard;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.app.home.fragment.ItineraryStepDetailsFragment;
import dk.elvotec.cphairport.app.home.view.FlightSubscriptionCard;
import dk.elvotec.cphairport.service.push.CPHMessagingService;

/** The flight jobs F1..F5 as a user reaches them from the drawer and the home feed. */
public class FlightsJobsTest extends AppTestBase {

    /** The flight repository lives once per process: the next test starts with a new one. */
    @org.junit.After
    public void endFlightRepository() throws Exception {
        java.lang.reflect.Field instance = app.flights.FlightRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets time pass until the condition holds (at most 30 s of the clock on the wall). */
    private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            idle(500);
            Thread.sleep(250);
        }
        assertTrue(what + " not shown: " + texts(), condition.getAsBoolean());
    }

    /** A finger tap (cards react to touches, not to clicks). */
    private void tap(View view) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(3000);
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (root.getVisibility() == View.VISIBLE && type.isInstance(root)
                && (text == null || texts(root).contains(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String texts(View root) {
        StringBuilder b = new StringBuilder();
        if (root instanceof android.widget.TextView) b.append(((android.widget.TextView) root).getText()).append('|');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) b.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return b.toString();
    }

    private View screen() {
        return activity.getWindow().getDecorView();
    }

    private FlightCard card(String flightNumber) throws InterruptedException {
        waitFor(flightNumber, () -> find(screen(), FlightCard.class, flightNumber) != null);
        return find(screen(), FlightCard.class, flightNumber);
    }

    /** The push token FCM hands the app (the host's part), then F1-F3: follow the flight from the list. */
    private void follow(String flightNumber, String button) throws Exception {
        Robolectric.buildService(CPHMessagingService.class).create().get().onNewToken("push-token-" + flightNumber);
        openSection(1);
        tap(card(flightNumber));
        waitFor("details", () -> currentFragment() instanceof FlightsDetailsFragment);
        clickText(button);
        waitFor("home card", () -> currentFragment() instanceof HomeFragment
                && find(screen(), FlightSubscriptionCard.class, flightNumber) != null);
    }

    /** The followed flight's card, scrolling the home feed to it. */
    private FlightSubscriptionCard homeCard(String flightNumber) {
        androidx.recyclerview.widget.RecyclerView feed = find(screen(), androidx.recyclerview.widget.RecyclerView.class, null);
        for (int i = 0; feed != null && i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            FlightSubscriptionCard card = find(screen(), FlightSubscriptionCard.class, flightNumber);
            if (card != null) return card;
        }
        return null;
    }

    private static void answerDialog(int which) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(which).performClick();
    }

    @Test
    public void f1_departuresAndArrivalsAreListedByDayAndSearchable() throws Exception {
        openSection(1);
        card("SK1469");
        assertNotNull(findText("Stockholm"));
        clickText("Arrivals");
        card("DY3602");
        assertNull(find(screen(), FlightCard.class, "SK1469"));

        clickText("Departures");
        View search = activity.findViewById(R.id.toolbar_search);
        ((android.widget.EditText) find(search, android.widget.EditText.class, null)).setText("Frank");
        waitFor("search result", () -> find(screen(), FlightCard.class, "SK1469") == null);
        assertNotNull(card("LH2445"));
    }

    @Test
    public void f2_tappingAFlightShowsItsLiveDetails() throws Exception {
        openSection(1);
        tap(card("SK1469"));
        waitFor("details", () -> findText("Go to gate A12 now.") != null);
        assertNotNull(findText("A12"));
        assertNotNull(findText("Flight details follow departure normal"));
        assertNull(findText("Flight details follow arrival normal"));
    }

    @Test
    public void f3_followingAFlightPutsItOnTheHomeFeed() throws Exception {
        follow("SK1469", "Flight details follow departure normal");
        assertNotNull(findText("Go to gate A12 now."));
    }

    @Test
    public void f4_theFollowedFlightCardShowsTheTravelPlanner() throws Exception {
        follow("SK1469", "Flight details follow departure normal");
        waitFor("itinerary", () -> findText("Boarding") != null);
        assertNull(findText("Check-in and bag drop"));
        clickText("Flight card itinerary show steps");
        assertNotNull(findText("Check-in and bag drop"));
        clickText("Boarding");
        waitFor("step details", () -> currentFragment() instanceof ItineraryStepDetailsFragment);
    }

    @Test
    public void f5_unfollowingRemovesTheCard() throws Exception {
        follow("SK1469", "Flight details follow departure normal");
        FlightSubscriptionCard card = find(screen(), FlightSubscriptionCard.class, "SK1469");
        card.findViewById(R.id.flight_card_unsubscribe).performClick();
        idle(1000);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        idle(3000);
        openSection(1);
        openSection(0);
        waitFor("card gone", () -> find(screen(), FlightSubscriptionCard.class, null) == null
                && currentFragment() instanceof HomeFragment);
    }
}
