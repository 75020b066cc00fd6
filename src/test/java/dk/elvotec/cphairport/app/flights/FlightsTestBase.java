package dk.elvotec.cphairport.app.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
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

/**
 * The flight jobs as a user reaches them from the drawer and the home feed. Each class that follows a
 * flight runs in its own VM with its own server, as a follow is a new process's first.
 */
public abstract class FlightsTestBase extends AppTestBase {

    /** The flight repository lives once per process: the next test starts with a new one. */
    @org.junit.After
    public void endFlightRepository() throws Exception {
        java.lang.reflect.Field instance = app.flights.FlightRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Lets time pass until the condition holds (at most 30 s of the clock on the wall). */
    protected interface Condition {
        boolean holds() throws InterruptedException;
    }

    protected void waitFor(String what, Condition condition) throws InterruptedException {
        for (int i = 0; i < 120 && !condition.holds(); i++) {
            idle(500);
            Thread.sleep(250);
        }
        assertTrue(what + " not shown: " + texts(), condition.holds());
    }

    protected static <T extends View> T find(View root, Class<T> type, String text) {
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

    /** The view of the id that a user sees on screen (not one on a page beside it), or null. */
    private static View onScreen(View root, int id) {
        if (root.getId() == id && root.isShown() && root.getGlobalVisibleRect(new android.graphics.Rect())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = onScreen(((ViewGroup) root).getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }

    protected static String texts(View root) {
        StringBuilder b = new StringBuilder();
        if (root instanceof android.widget.TextView) b.append(((android.widget.TextView) root).getText()).append('|');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) b.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return b.toString();
    }

    protected View screen() {
        return activity.getWindow().getDecorView();
    }

    /**
     * Whether the activity's screen change has ended: a navigation asked for while one runs is
     * dropped (BaseFragmentActivity), so a tap waits for the screen it is on to settle, as a user
     * sees it open before tapping.
     */
    protected static boolean settled(android.app.Activity screen) {
        try {
            java.lang.reflect.Field current = dk.elvotec.cphairport.app.base.activity.BaseFragmentActivity.class
                    .getDeclaredField("currentTransition");
            current.setAccessible(true);
            return current.get(screen) == null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Types the text into the flights section's search field. */
    protected void search(String text) throws InterruptedException {
        ((android.widget.EditText) find(activity.findViewById(R.id.toolbar_search), android.widget.EditText.class, null)).setText(text);
        idle(1000);
    }

    /** Taps the first visible view under the root that shows the text (or its clickable parent). */
    protected void click(View root, String text) throws InterruptedException {
        View target = find(root, android.widget.TextView.class, text);
        assertNotNull("no '" + text + "' in " + texts(root), target);
        while (!target.isClickable() && target.getParent() instanceof View) target = (View) target.getParent();
        target.performClick();
        idle(2000);
    }

    /**
     * The flight's card in the list shown (null: any card). The stub's times follow the clock, so
     * the day's earlier flights may fill the screen: a finger scrolls the list up until the card
     * shows. Today's list ends at midnight in Copenhagen, so a flight soon after it is listed under
     * the next day, which the header's arrow turns to.
     */
    protected FlightCard card(String flightNumber) throws InterruptedException {
        waitFor("the flights", () -> find(screen(), FlightCard.class, null) != null);
        View screen = screen();
        for (int day = 0; day < 2 && find(screen, FlightCard.class, flightNumber) == null; day++) {
            if (day == 1) {
                View next = onScreen(screen, R.id.flight_list_header_next);
                if (next == null) break;
                tap(next);
            }
            for (int i = 0; i < 15 && find(screen, FlightCard.class, flightNumber) == null; i++) {
                swipe(screen, screen.getWidth() / 2f, screen.getHeight() * 0.75f, screen.getWidth() / 2f, screen.getHeight() * 0.6f);
            }
        }
        waitFor(flightNumber, () -> find(screen(), FlightCard.class, flightNumber) != null);
        return find(screen(), FlightCard.class, flightNumber);
    }

    /**
     * The push token FCM hands the app (the host's part), then F1-F3: follow the flight, found by its
     * number in the search of its direction's tab (a search spans every day: the flight is found at
     * any time of day, also when it leaves after midnight).
     */
    protected void follow(String flightNumber, String button) throws Exception {
        Robolectric.buildService(CPHMessagingService.class).create().get().onNewToken("push-token-" + flightNumber);
        openSection(1);
        if (button.contains("arriving")) clickText("Arrivals");
        search(flightNumber);
        tap(card(flightNumber));
        waitFor("details", () -> currentFragment() instanceof FlightsDetailsFragment && settled(activity));
        clickText(button);
        waitFor("home card", () -> currentFragment() instanceof HomeFragment && settled(activity)
                && find(screen(), FlightSubscriptionCard.class, flightNumber) != null);
    }

    /** The followed flight's card, scrolling the home feed to it. */
    protected FlightSubscriptionCard homeCard(String flightNumber) throws InterruptedException {
        return homeView(FlightSubscriptionCard.class, flightNumber);
    }

    /**
     * A view of the home feed showing the text (any text: null), scrolling the feed to it. A card
     * loads its content once on screen and drops the load when scrolled off, so the feed moves on
     * slowly, as a reader's eye does.
     */
    protected <T extends View> T homeView(Class<T> type, String text) throws InterruptedException {
        T view = find(screen(), type, text);
        View home = currentFragment() instanceof HomeFragment ? currentFragment().getView() : null;
        androidx.recyclerview.widget.RecyclerView feed = home == null ? null : home.findViewById(R.id.recycler_view);
        for (int i = 0; view == null && feed != null && i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            for (int t = 0; view == null && t < 8; t++) {
                // Frames (and so layout) run only as the clock moves on; answers come in real time.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(50);
                view = find(screen(), type, text);
            }
        }
        return view;
    }

    protected static void answerDialog(int which) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(which).performClick();
    }

}
