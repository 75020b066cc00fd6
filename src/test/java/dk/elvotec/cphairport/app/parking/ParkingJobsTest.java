/*
 * Runs the parking booking flow under Robolectric against the stub server: choosing dates and a
 * campaign code in the parking section, the product list and map, the reservation form, services,
 * and payment. startBooking taps two calendar days, continues, and builds ParkingBookingActivity
 * from the intent the main activity started, keeping that intent in a field so the payment test
 * can hand the final result back. fillBooking builds on it by reserving a product and filling the
 * personal and vehicle fields. Tapping by text climbs to a clickable ancestor, and the views and
 * texts helpers walk view trees depth first to collect views and the text on screen. Polling
 * payment status needs waitFor, which advances the main looper and real time together.
 */
package dk.elvotec.cphairport.app.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.DateTime;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import dk.elvotec.cphairport.AppTestBase;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.checkout.activity.CheckoutActivity;
import dk.elvotec.cphairport.app.common.widget.TermsWidget;
import dk.elvotec.cphairport.app.common.fragment.map.MapFragment;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarView;
import dk.elvotec.cphairport.app.common.widget.map.CPHMapView;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.app.parking.activity.ParkingBookingActivity;
import dk.elvotec.cphairport.app.parking.widget.ParkingMapPinView;
import dk.elvotec.cphairport.app.parking.widget.ParkingServiceCard;

/** The parking jobs (P1-P9, Mp2) from the drawer's Parking section on, against the stub server. */
public class ParkingJobsTest extends AppTestBase {

    /**
     * Set by startBooking and read by the payment test when it passes the booking activity's
     * result back to the main activity; it is null until startBooking has run.
     */
    private Intent bookingIntent;

    // --- helpers -------------------------------------------------------------------------------

    /** Lets real time pass too (the payment status is polled on a timer). */
    private void waitFor(BooleanSupplier done, long millis) throws InterruptedException {
        // Each step advances the main looper by 100 ms and also sleeps 100 ms of real time,
        // checking done before each step; for example waitFor(() -> false, 3000) always makes 30
        // steps, while 8000 allows up to 80.
        for (long t = 0; t < millis && !done.getAsBoolean(); t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** Taps a day of the month at the calendar's page (0 = the month of the earliest date). */
    private void tapDay(int page, int day) throws InterruptedException {
        tapDay(page, day, 1000);
    }

    private void tapDay(int page, int day, long millis) throws InterruptedException {
        RecyclerView pages = activity.findViewById(R.id.calendar_widget_calendar_recycler_view);
        RecyclerView months = activity.findViewById(R.id.calendar_widget_month_selector);
        // Clicking the month in the selector brings that page into view; 1.5 seconds of idle lets
        // the pager settle before the day's page is read.
        months.findViewHolderForAdapterPosition(page).itemView.performClick();
        idle(1500);
        CalendarView month = (CalendarView) pages.findViewHolderForAdapterPosition(page).itemView;
        // Finds the first of the target month by adding page months to the time an hour from now;
        // Joda's getDayOfWeek runs from Monday = 1 to Sunday = 7, so the grid's columns start on
        // Monday.
        DateTime first = DateTime.now().plusMinutes(60).plusMonths(page).withDayOfMonth(1);
        // This is the day's cell in a row-major grid of seven columns; for example, if the 1st is
        // a Wednesday (3) and the day is the 10th, the index is 2 + 9 = 11, which is column 4 and
        // row 1.
        int index = first.getDayOfWeek() - 1 + day - 1;
        float x = (index % 7 + 0.5f) * month.getColumnWidth();
        // Touches the cell's centre; with the index 11 above, x = 4.5 column widths and y = 1.5
        // row heights, both measured from the month view's own origin.
        float y = (index / 7 + 0.5f) * month.getRowHeight();
        // The month's six rows of days lie under the weekday names, each row as tall as a name.
        View weekday = ((ViewGroup) activity.findViewById(R.id.calendar_widget_weekdays_container)).getChildAt(index % 7);
        assertTrue(weekday.getWidth() > 0 && month.getRowHeight() >= weekday.getHeight());
        long t = SystemClock.uptimeMillis();
        // Sends a down and an up at the same point 50 ms apart, so the month view takes it as a
        // tap instead of a drag.
        month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        month.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(millis);
    }

    /** P1: the parking section, the 10th to the 14th of next month, the code; the started booking. */
    private ParkingBookingActivity startBooking(String campaignCode) throws InterruptedException {
        openSection(2);
        // Page 1 is the month after the earliest date, so the booking runs from the 10th to the
        // 14th of that month.
        tapDay(1, 10);
        tapDay(1, 14);
        ((TextView) activity.findViewById(R.id.parking_book_campaign_code)).setText(campaignCode);
        activity.findViewById(R.id.parking_book_button_continue).performClick();
        idle(500);
        // The continue button does not open the booking screen itself: it only records an intent,
        // and this method builds the activity from it.
        bookingIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ParkingBookingActivity booking = Robolectric.buildActivity(ParkingBookingActivity.class, bookingIntent).setup().get();
        idle(4000);
        return booking;
    }

    /** P2-P5: reserves the first product at the normal price and fills the form. */
    private ParkingBookingActivity fillBooking() throws InterruptedException {
        ParkingBookingActivity b = startBooking("");
        // After Reserve, a logged-out user must choose the normal price before the personal form
        // appears.
        click(b, "Reserve");
        click(b, "Reserve at normal price");
        String[][] fields = {{"first_name", "Anna"}, {"last_name", "Berg"}, {"email", "anna@example.com"},
                {"phone", "12345678"}, {"postal_code", "2770"}, {"city", "Kastrup"}};
        // Each view id is looked up by name from the prefix plus the key, so every key here must
        // match the end of an id in the layout.
        for (String[] f : fields) {
            ((TextView) b.findViewById(b.getResources().getIdentifier("parking_personal_information_" + f[0], "id",
                    b.getPackageName()))).setText(f[1]);
        }
        ((TextView) b.findViewById(R.id.parking_vehicle_information_registration_number)).setText("AB 12345");
        idle(2000);
        // The country is chosen from a list opened by the field, not typed, so the field is
        // clicked and the option tapped by its text.
        b.findViewById(R.id.parking_personal_information_country).performClick();
        idle(2000);
        click(b, "Denmark");
        return b;
    }

    void click(Activity a, String text) throws InterruptedException {
        tap(a.getWindow().getDecorView(), text);
    }

    /** Taps the first visible view under root showing the text (or its clickable parent). */
    void tap(View root, String text) throws InterruptedException {
        // findText returns the first match, and the error says how many TextViews the tree holds
        // so a missing text is easier to diagnose.
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("No '" + text + "' in " + views(root, TextView.class, new ArrayList<>()).size() + " texts");
        }
        // Stops at the first clickable view, or at the topmost View if none is clickable, and
        // clicks that one.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle(3000);
    }


    /**
     * Collects depth first in pre-order, the root included, appending to out; the results keep
     * tree order, which is why get(0) further down is the first such view in the layout.
     */
    static <T extends View> List<T> views(View view, Class<T> type, List<T> out) {
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views(((ViewGroup) view).getChildAt(i), type, out);
        }
        return out;
    }

    static String texts(Activity a) {
        List<String> out = new ArrayList<>();
        for (TextView v : views(a.getWindow().getDecorView(), TextView.class, new ArrayList<>())) {
            // Skips views that are not shown and empty texts; the result is List.toString, so the
            // tests search one bracketed, comma-separated string with contains and indexOf.
            if (v.isShown() && v.getText().length() > 0) {
                out.add(v.getText().toString());
            }
        }
        return out.toString();
    }

    /** The browser's part: the payment window's WebView follows a link of the payment page. */
    static void followLink(WebView web, String url) {
        // Builds a main-frame GET request that is marked as a redirect, with no user gesture and
        // no headers, as a page redirect would be delivered to the WebView's client.
        WebResourceRequest request = new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return true; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
        // Calls the app's own WebViewClient directly, so the app decides what the link means; the
        // returned flag is ignored.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request);
    }

    // --- jobs ------------------------------------------------------------------------------------

    /** P1: a picked day fades the "Choose your dates" prompt out instead of dropping it at once. */
    @Test
    public void p1_pickingADayFadesTheDatePromptOut() throws Exception {
        openSection(2);
        TextView prompt = activity.findViewById(R.id.parking_book_select_date);
        // Idles only 100 ms after the tap so the prompt is still fading; the further 1.5 s lets
        // the fade finish, and the prompt is then gone.
        tapDay(1, 10, 100);
        assertTrue(prompt.isShown());
        idle(1500);
        assertFalse(prompt.isShown());
    }

    @Test
    public void p1p2_periodAndCampaignCodeSearchProductsWithCampaignPrices() throws Exception {
        ParkingBookingActivity b = startBooking("SUMMER25");
        String texts = texts(b);
        assertTrue(texts, texts.contains("P4 Direct"));
        // Five started days at 260 + 4 x 190 = 1020, less the campaign's 25 %.
        assertTrue(texts, texts.contains("765"));
    }

    /** Draws frames while time passes, as the screen does: the pages slide on drawing. */
    private void drawFrames(View root) throws InterruptedException {
        // The bitmap matches the root's size, so the root must already be laid out;
        // Bitmap.createBitmap rejects a width or height of zero.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty frames with 20 ms of idle each make 800 ms of looper time, during which each draw
        // advances the sliding pages.
        for (int frame = 0; frame < 40; frame++) {
            idle(20);
            root.draw(canvas);
        }
    }

    @Test
    public void p2_theProductListSortsByThePickedOrder() throws Exception {
        ParkingBookingActivity b = startBooking("");
        View root = b.getWindow().getDecorView();
        tap(findText(root, "List"));
        // The list view's pages only move while they are drawn, so the frames are drawn before the
        // sort button is tapped.
        drawFrames(root);
        tap(findText(root, "Sort by Relevance"));
        // Picked while the picker still blurs the list in.
        tap(findText(root, "Price"));
        waitFor(() -> false, 3000);
        String texts = texts(b);
        assertTrue(texts, texts.contains("Sort by Price"));
        // The cheapest product comes first.
        assertTrue(texts, texts.indexOf("P17 Budget") < texts.indexOf("P10 Standard Plus"));
    }

    @Test
    public void p2_anInvalidCampaignCodeEndsTheSearchAfterTheDialog() throws Exception {
        ParkingBookingActivity b = startBooking("NOSUCHCODE");
        // The invalid code brings up a dialog; its positive button, button1, is what ends the
        // booking activity.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(android.R.id.button1).performClick();
        idle(500);
        assertTrue(b.isFinishing());
    }

    @Test
    public void p3_loggedOutMemberDiscountShowsMemberPriceThenReservesAtNormalPrice() throws Exception {
        ParkingBookingActivity b = startBooking("");
        click(b, "Reserve");
        String texts = texts(b);
        assertTrue(texts, texts.contains("Member price: P4") && texts.contains("918.00") && texts.contains("1,020.00"));
        click(b, "Reserve at normal price");
        // The terms switch belongs to the form, so finding its label shows the form opened after
        // the normal-price choice.
        assertNotNull(findText(b.getWindow().getDecorView(), "I accept the terms and conditions"));
    }

    @Test
    public void p4p5_reserveShowsServicesAndThePlateFillsTheVehicle() throws Exception {
        ParkingBookingActivity b = fillBooking();
        String texts = texts(b);
        assertTrue(texts, texts.contains("Car wash") && texts.contains("Charging"));
        assertTrue(texts, texts.contains("Volkswagen") && texts.contains("Golf") && texts.contains("Grey"));
        assertEquals("Denmark", ((TextView) b.findViewById(R.id.parking_personal_information_country)).getText().toString());
        // The floating Continue button leaves the toolbar's back button free: back to the products.
        View screen = (View) b.findViewById(R.id.parking_personal_information_continue_button).getParent();
        tap(screen.findViewById(R.id.toolbar_back_button));
        // After going back, the form's terms text is gone and the product list's Reserve button
        // shows.
        assertNull(findText(b.getWindow().getDecorView(), "I accept the terms and conditions"));
        assertNotNull(findText(b.getWindow().getDecorView(), "Reserve"));
    }

    @Test
    public void p6_payForParkingCompletesOnlyOnceThePaymentIsPaid() throws Exception {
        ParkingBookingActivity b = fillBooking();
        for (TermsWidget terms : views(b.getWindow().getDecorView(), TermsWidget.class, new ArrayList<>())) {
            // Only the parking terms are accepted here; on the checkout screen every terms switch
            // is turned on.
            if (terms.getId() == R.id.parking_terms) {
                terms.getSwitch().performClick();
            }
        }
        idle(500);
        b.findViewById(R.id.parking_personal_information_continue_button).performClick();
        idle(3000);
        // The checkout activity is started for a result from the booking activity, not from the
        // main activity.
        Intent checkoutIntent = shadowOf(b).getNextStartedActivityForResult().intent;
        CheckoutActivity checkout = Robolectric.buildActivity(CheckoutActivity.class, checkoutIntent).setup().get();
        idle(2000);
        for (TermsWidget terms : views(checkout.getWindow().getDecorView(), TermsWidget.class, new ArrayList<>())) {
            terms.getSwitch().performClick();
        }
        checkout.findViewById(R.id.checkout_summary_continue_button).performClick();
        idle(3000);
        WebView web = views(checkout.getWindow().getDecorView(), WebView.class, new ArrayList<>()).get(0);
        // The first unpaid payment on the stub server is this checkout's, and the WebView's last
        // loaded URL must end with its checkout path.
        String guid = server.payment.unpaid().get(0);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/payment/checkout/" + guid));
        // Following the receipt link alone must not complete the payment: five seconds later the
        // checkout is still open because the payment is unpaid.
        followLink(web, "http://127.0.0.1:8765/payment/parkering/receipt?id=" + guid);
        waitFor(() -> false, 5000);
        assertFalse(checkout.isFinishing());
        server.payment.markPaid(guid);
        // Once the payment is marked paid, the polling finds it within the eight seconds and the
        // checkout finishes.
        waitFor(checkout::isFinishing, 8000);
        assertTrue(checkout.isFinishing());
        // The checkout result goes to the booking activity, which finishes with the booking's
        // guid; that result then goes to the main activity through the intent kept by
        // startBooking.
        shadowOf(b).receiveResult(checkoutIntent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        idle(1000);
        assertTrue(b.isFinishing());
        Intent result = shadowOf(b).getResultIntent();
        assertEquals(guid, result.getStringExtra("result_booking_guid"));
        shadowOf(activity).receiveResult(bookingIntent, Activity.RESULT_OK, result);
        idle(3000);
        // After the booking result, the main activity shows the home feed, which includes the
        // booked product.
        assertEquals(HomeFragment.class, currentFragment().getClass());
        assertNotNull(findText("P4 Direct"));
    }

    @Test
    public void mp2_aMapPinListsItsProductsInTheSheetWhoseShowOnMapOpensTheMap() throws Exception {
        ParkingBookingActivity b = startBooking("");
        for (ParkingMapPinView pin : views(b.getWindow().getDecorView(), ParkingMapPinView.class, new ArrayList<>())) {
            // Clicks every pin whose key is P4, not only the first.
            if (pin.getKey().equals("P4")) {
                pin.performClick();
            }
        }
        idle(3000);
        View sheet = b.findViewById(R.id.parking_product_selection_map_list_fragment_container);
        assertTrue(findText(sheet, "P4 Direct").isShown());
        tap(sheet, "Show more");
        tap(sheet, "Show on map");
        MapFragment map = (MapFragment) b.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MapFragment).findFirst().get();
        assertEquals("P4", ((CPHMapView) map.getView().findViewById(R.id.map_view)).getConfig().getMarkers().get(0).markers[0].title);
    }

    @Test
    public void p4_serviceDetailsReserveAnOfferLineThatTheServiceCardShows() throws Exception {
        ParkingBookingActivity b = fillBooking();
        // Takes the first service card in tree order, the one whose details are opened below.
        View card = views(b.getWindow().getDecorView(), ParkingServiceCard.class, new ArrayList<>()).get(0);
        card.findViewById(R.id.parking_service_button_show_more).performClick();
        waitFor(() -> false, 3000);
        String texts = texts(b);
        assertTrue(texts, texts.contains("Basic wash") && texts.contains("Premium wash") && texts.contains("DKK 349.00"));
        b.findViewById(R.id.parking_service_offerline_reserve).performClick();
        // The reserved variant is checked on the same card view, so the card must keep its view
        // while the details close; its remove button shows only when a variant is reserved.
        waitFor(() -> false, 4000);
        assertEquals("Basic wash", ((TextView) card.findViewById(R.id.parking_variant_title)).getText().toString());
        assertTrue(card.findViewById(R.id.parking_variant_button_remove).isShown());
    }
}
