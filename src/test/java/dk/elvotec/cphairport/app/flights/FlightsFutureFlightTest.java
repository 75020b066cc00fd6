package dk.elvotec.cphairport.app.flights;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.LocalDate;
import org.junit.Test;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarView;
import dk.elvotec.cphairport.app.home.view.FutureFlightCard;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;

/** F6 future-flight card on the home feed and its unsubscribe; F1's date filter of the search. */
public class FlightsFutureFlightTest extends FlightsTestBase {

    @Test
    public void f6_aFutureFlightShowsOnHomeAndSwipingUnsubscribesIt() throws Exception {
        // The backend holds a later flight this device subscribed to (subscribeFutureFlightToFCM).
        String device = CPHApiManager.getInstance().getUuid();
        long date = new LocalDate().plusDays(30).toDateTimeAtStartOfDay().plusHours(10).getMillis() / 1000;
        server.content.subscribeFutureFlight(device, "LHR", date, "D");
        // The next routes sync (as the debug build's long press on the logo starts it).
        CPHApiManager.getInstance().resetNotifications();
        waitFor("future flight card", () -> homeView(FutureFlightCard.class, "London Heathrow") != null);
        assertTrue(homeView(FutureFlightCard.class, null).findViewById(R.id.future_flight_text) != null);

        // A finger flings the card off to the right (starting clear of the drawer's edge).
        View card = find(homeView(FutureFlightCard.class, null), CardLayout.class, null);
        swipe(card, 40, card.getHeight() / 2f, 670, card.getHeight() / 2f);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        idle(3000);
        assertTrue(server.content.futureFlights.get(device).isEmpty());
        assertNull(homeView(FutureFlightCard.class, null));
    }

    @Test
    public void f1_theDateFilterListsTheChosenDaysFlights() throws Exception {
        // EK152 leaves the day after SK1469 (26 hours later).
        LocalDate day = listedDay("EK152");
        openSection(1);
        // Today's list has loaded (which flights it holds follows the clock).
        card(null);
        find(activity.findViewById(R.id.toolbar_search), android.widget.EditText.class, null).requestFocus();
        idle(1000);
        clickText("Choose date");
        assertNotNull(activity.findViewById(R.id.calendar_filter_calendar_widget));
        tapDay(day);
        card("EK152");
        assertNull(find(screen(), dk.elvotec.cphairport.app.flights.widget.FlightCard.class, "SK1469"));
        assertFalse(activity.findViewById(R.id.calendar_filter_calendar_widget) != null
                && activity.findViewById(R.id.calendar_filter_calendar_widget).isShown());
    }

    /** Taps the day in the calendar popup (its first page is the month of yesterday). */
    private void tapDay(LocalDate day) throws InterruptedException {
        LocalDate first = new LocalDate().minusDays(1).withDayOfMonth(1);
        int page = (day.getYear() - first.getYear()) * 12 + day.getMonthOfYear() - first.getMonthOfYear();
        RecyclerView pages = activity.findViewById(R.id.calendar_widget_calendar_recycler_view);
        ((RecyclerView) activity.findViewById(R.id.calendar_widget_month_selector))
                .findViewHolderForAdapterPosition(page).itemView.performClick();
        idle(1500);
        CalendarView month = (CalendarView) pages.findViewHolderForAdapterPosition(page).itemView;
        int index = day.withDayOfMonth(1).getDayOfWeek() - 1 + day.getDayOfMonth() - 1;
        float x = (index % 7 + 0.5f) * month.getColumnWidth();
        float y = (index / 7 + 0.5f) * month.getRowHeight();
        long t = SystemClock.uptimeMillis();
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(3000);
    }
}
