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
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
            idle(500);
            Thread.sleep(250);
        }
        assertTrue(what + " not shown: " + texts(), condition.getAsBoolean());
    }

    /** A finger tap (cards react to touches, not to clicks). */
    protected void tap(View view) throws InterruptedException {
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(3000);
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

    protected FlightCard card(String flightNumber) throws InterruptedException {
        waitFor(flightNumber, () -> find(screen(), FlightCard.class, flightNumber) != null);
        return find(screen(), FlightCard.class, flightNumber);
    }

    /** The push token FCM hands the app (the host's part), then F1-F3: follow the flight from the list. */
    protected void follow(String flightNumber, String button) throws Exception {
        Robolectric.buildService(CPHMessagingService.class).create().get().onNewToken("push-token-" + flightNumber);
        openSection(1);
        tap(card(flightNumber));
        waitFor("details", () -> currentFragment() instanceof FlightsDetailsFragment);
        clickText(button);
        waitFor("home card", () -> currentFragment() instanceof HomeFragment
                && find(screen(), FlightSubscriptionCard.class, flightNumber) != null);
    }

    /** The followed flight's card, scrolling the home feed to it. */
    protected FlightSubscriptionCard homeCard(String flightNumber) {
        androidx.recyclerview.widget.RecyclerView feed = find(screen(), androidx.recyclerview.widget.RecyclerView.class, null);
        for (int i = 0; feed != null && i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            FlightSubscriptionCard card = find(screen(), FlightSubscriptionCard.class, flightNumber);
            if (card != null) return card;
        }
        return null;
    }

    protected static void answerDialog(int which) {
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        dialog.getButton(which).performClick();
    }

}
