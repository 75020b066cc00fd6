package dk.elvotec.cphairport.app.flights;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.flights.FlightRepository;
import dk.elvotec.cphairport.AppTestBase;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.flights.fragment.FlightsDetailsFragment;
import dk.elvotec.cphairport.app.flights.fragment.FlightsRootFragment;
import dk.elvotec.cphairport.app.flights.widget.FlightCard;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.app.home.fragment.ItineraryStepDetailsFragment;
import dk.elvotec.cphairport.app.home.view.FlightSubscriptionCard;
import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.model.flights.FlightsFilter;
import dk.elvotec.cphairport.service.push.CPHMessagingService;
import dk.elvotec.cphairport.util.CopenhagenTime;
import dk.elvotec.cphairport.util.FormatUtils;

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
     * The flight's card on the tab's page (null: any card), once the page has slid into place, as
     * a user waits for the tapped tab's page before scrolling. Without a search the page lists one
     * day, which the header's arrows turn to: the day the flight is listed under. The stub's times
     * follow the clock, so the day's earlier flights may fill the screen: a finger scrolls the
     * list up until the card shows.
     */
    protected FlightCard card(String flightNumber) throws InterruptedException {
        waitFor("the flights", () -> onPage(null) != null);
        if (flightNumber != null) {
            turnTo(listedDay(flightNumber));
        }
        View screen = screen();
        for (int i = 0; i < 15 && onPage(flightNumber) == null; i++) {
            swipe(screen, screen.getWidth() / 2f, screen.getHeight() * 0.75f, screen.getWidth() / 2f, screen.getHeight() * 0.6f);
        }
        waitFor(flightNumber, () -> onPage(flightNumber) != null);
        return onPage(flightNumber);
    }

    /**
     * The flights tab's page that shows, or null while a tab's page still slides in or its list
     * loads for a new filter (the pull-to-refresh spinner shows).
     */
    protected View page() {
        androidx.viewpager2.widget.ViewPager2 pager = activity.findViewById(R.id.flights_pager);
        if (pager == null || pager.getScrollState() != androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_IDLE
                || ((androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0)).computeHorizontalScrollOffset()
                        != pager.getCurrentItem() * pager.getWidth()) {
            return null;
        }
        androidx.fragment.app.Fragment page = currentFragment().getChildFragmentManager().findFragmentByTag("f" + pager.getCurrentItem());
        View view = page == null ? null : page.getView();
        return view == null || ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout) view
                .findViewById(R.id.flights_list_swipe_refresh)).isRefreshing() ? null : view;
    }

    private FlightCard onPage(String flightNumber) {
        View page = page();
        return page == null ? null : find(page, FlightCard.class, flightNumber);
    }

    /**
     * The day whose list holds the flight: the date of its scheduled time in Copenhagen, as
     * FlightsQueryBuilder.filterByDate bounds a day (late in the evening, a flight soon after
     * midnight is on the next day's list).
     */
    protected static LocalDate listedDay(String flightNumber) {
        FlightsFilter search = new FlightsFilter(flightNumber, null);
        List<Flight> flights = new ArrayList<>(FlightRepository.getInstance().getDepartures(search).blockingGet());
        flights.addAll(FlightRepository.getInstance().getArrivals(search).blockingGet());
        for (Flight flight : flights) {
            if (flightNumber.equals(flight.getFlight())) {
                return flight.getScheduledTime().withZone(CopenhagenTime.zone).toLocalDate();
            }
        }
        throw new AssertionError("no flight " + flightNumber);
    }

    /**
     * Turns the page's list with its header's arrows to the day. The day shown is the date filter's,
     * or today without one (one filter serves both tabs); a search without a date spans all days.
     */
    private void turnTo(LocalDate day) throws InterruptedException {
        for (int taps = 0; taps < 3; taps++) {
            FlightsFilter filter = ((FlightsRootFragment) currentFragment()).getFilter();
            LocalDate shown = filter.date != null ? filter.date : LocalDate.now();
            if ((filter.date == null && !TextUtils.isEmpty(filter.query)) || shown.equals(day)) {
                return;
            }
            View arrow = arrowTo(day, shown.isBefore(day));
            assertNotNull("no arrow from " + shown + " to " + day + ": " + texts(), arrow);
            tap(arrow);
            waitFor(day + "'s list", () -> onPage(null) != null);
        }
        throw new AssertionError("the list did not turn to " + day);
    }

    /**
     * The arrow on the page that turns its list to the day. A header's arrows turn from the date
     * it shows, and the list's sections follow the device's dates, not Copenhagen's: the header that
     * shows the day before (next) or after (previous) turns to the day; else the first one shown.
     */
    private View arrowTo(LocalDate day, boolean next) {
        String from = FormatUtils.formatShortDate(next ? day.minusDays(1) : day.plusDays(1));
        List<View> arrows = allOnScreen(page(), next ? R.id.flight_list_header_next : R.id.flight_list_header_previous);
        for (View arrow : arrows) {
            View date = ((View) arrow.getParent()).findViewById(R.id.flight_list_header_date);
            if (((TextView) date).getText().toString().equals(from)) return arrow;
        }
        return arrows.isEmpty() ? null : arrows.get(0);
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
