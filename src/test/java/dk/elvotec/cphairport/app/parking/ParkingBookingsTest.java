/*
 * Tests the parking section's bookings tab under Robolectric against the stub server, using the
 * device application from the membership tests. A booking gets into the list in two ways: either
 * the find form looks it up by reference and the booking email, or a logged-in member's bookings
 * are loaded from the server in pages. The helpers reach the form from the list's last row, fill
 * it and search, then read and close any result dialog. The repository keeps one static instance
 * per process, and an @After hook clears it so that each test starts with no bookings. One test
 * edits the stub server's bookings file and restarts the server to seed a booking of its own.
 */
package dk.elvotec.cphairport.app.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import app.parking2.ParkingBookingRepository;
import sections.SectionedAdapter;
import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import dk.elvotec.cphairport.AppTestBase;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.advantage.MembershipJobsTest;
import dk.elvotec.cphairport.app.common.fragment.QRFragment;
import dk.elvotec.cphairport.app.common.fragment.map.MapFragment;
import dk.elvotec.cphairport.app.common.widget.map.CPHMapView;
import dk.elvotec.cphairport.app.parking.fragment.ParkingFindBookingFragment;
import dk.elvotec.cphairport.app.parking.fragment.ParkingRootFragment;
import dk.elvotec.cphairport.app.parking.widget.ParkingBookingCard;
import stubserver.StubServer;

/** P7 my bookings, P8 find/resend, X2 the booking's QR, Mp1 its map, from the parking section's second tab. */
@Config(application = MembershipJobsTest.DeviceApp.class)
public class ParkingBookingsTest extends AppTestBase {

    /**
     * Used both as the booking email of the seeded bookings and as the login of the member whose
     * bookings the server returns.
     */
    private static final String EMAIL = "anna.jensen@example.com";

    /** The repository is kept once per process: the next test starts with none, as a new process. */
    @After
    public void endParkingProcess() throws Exception {
        // The field is static, which is why set takes null as its target; clearing it after each
        // test keeps bookings found in one test out of the next.
        Field repository = ParkingBookingRepository.class.getDeclaredField("instance");
        repository.setAccessible(true);
        repository.set(null, null);
    }

    /** Anna logs in on the Advantage tab; the host plays AppAuth's activity, the browser and the redirect. */
    private void logInAnna() throws Exception {
        // Real-time idle follows because the login goes through the AppAuth activities and the
        // stub server, not only the main looper.
        logInAs(EMAIL);
        idleReal(3000);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.parking_bookings_recycler_view);
    }

    private void scrollTo(int position) throws InterruptedException {
        // A negative position means the last row, which is where the find-booking button lives;
        // with an empty adapter the count minus one is also -1.
        list().scrollToPosition(position < 0 ? list().getAdapter().getItemCount() - 1 : position);
        idle(500);
    }

    private View view(int id) {
        // Searches only the current fragment's view, so ids that also exist in fragments further
        // back in the stack do not match.
        return currentFragment().getView().findViewById(id);
    }

    /** The parking section's "My bookings" tab. */
    private void openBookings() throws InterruptedException {
        openSection(2);
        clickText("My bookings");
    }

    /** The list's last row, the find-booking button, and the find form. */
    private void openFind() throws InterruptedException {
        // The find-booking button is the list's last row, so the list is scrolled to the end first
        // or the text may not be laid out.
        scrollTo(-1);
        clickText("Find booking");
        assertEquals(ParkingFindBookingFragment.class, currentFragment().getClass());
    }

    private void find(String reference) throws InterruptedException {
        // Every search starts again from the list's end, so several calls in a row each add the
        // booking they find to the list.
        openFind();
        ((TextView) view(R.id.parking_find_booking_reference)).setText(reference);
        ((TextView) view(R.id.parking_find_booking_booking_email)).setText(EMAIL);
        // A found booking returns to the root fragment; an unknown reference leaves the form open
        // with a dialog, and the two seconds cover the request.
        clickText("Booking search");
        idle(2000);
    }

    /** The message of the dialog on screen; its OK button closes it. */
    private String dialogMessage() throws InterruptedException {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the message before clicking button1, the positive button, because the click
        // dismisses the dialog.
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        dialog.findViewById(android.R.id.button1).performClick();
        idle(1000);
        return message;
    }

    @Test
    public void p8_findByReferenceShowsTheBookingAndResendMailsTheConfirmations() throws Exception {
        openBookings();
        find("PB5001");
        // A successful search pops the form, and the found reference then shows in the bookings
        // list.
        assertEquals(ParkingRootFragment.class, currentFragment().getClass());
        assertNotNull(findText("PB5001"));
        openFind();
        ((TextView) view(R.id.parking_find_booking_email)).setText(EMAIL);
        clickText("Email send");
        assertEquals("A reminder has been sent to " + EMAIL, dialogMessage());
        assertEquals(ParkingRootFragment.class, currentFragment().getClass());
        // The stub server records each resend as the email and reference separated by a space, and
        // that entry is what the assertion looks for.
        assertTrue(server.parking.sentConfirmations.contains(EMAIL + " PB5001"));
    }

    @Test
    public void p8_anUnknownReferenceIsNotFound() throws Exception {
        openBookings();
        find("PB9999");
        assertEquals("No booking found with this reference", dialogMessage());
        // After the error dialog is closed the form is still the current fragment, so the user can
        // correct the reference.
        assertEquals(ParkingFindBookingFragment.class, currentFragment().getClass());
    }

    @Test
    public void p7_activeAndHistoricBookingsInTheirSections() throws Exception {
        openBookings();
        // Searching the expired PB5002 first and PB5001 second shows that placement follows
        // status, not search order.
        find("PB5002");
        find("PB5001");
        scrollTo(0);
        assertNotNull(findText("Active bookings"));
        // The earlier-bookings header and PB5002's Expired label are near the end of the list, so
        // only after scrolling to the end are they laid out.
        scrollTo(-1);
        assertNotNull(findText("Earlier bookings"));
        assertNotNull(findText("PB5002"));
        assertNotNull(findText("Expired"));
    }

    @Test
    public void p7_aMembersBookingsComeFromTheServerAndHerEmailFillsTheFindForm() throws Exception {
        logInAnna();
        openBookings();
        // Real-time idle gives the member's bookings request time to return before the first row
        // is checked.
        idleReal(2000);
        scrollTo(0);
        assertNotNull(findText("PB5001"));
        // Her past bookings come in pages of three (PB5004, PB5002 of page 1 past); the list's
        // end asks for the next page (the cancelled PB5003); the oldest arrival ends the list.
        assertEquals(3, ((SectionedAdapter<?, ?>) list().getAdapter()).getItems().size());
        scrollTo(-1);
        // Scrolling to the end triggers the next page's request, and the wait lets it arrive
        // before the count is checked again.
        idleReal(2000);
        assertEquals(4, ((SectionedAdapter<?, ?>) list().getAdapter()).getItems().size());
        scrollTo(-1);
        assertNotNull(findText("PB5004"));
        openFind();
        // The logged-in member's email is filled into both email fields of the find form.
        assertEquals(EMAIL, ((TextView) view(R.id.parking_find_booking_booking_email)).getText().toString());
        assertEquals(EMAIL, ((TextView) view(R.id.parking_find_booking_email)).getText().toString());
    }

    /** P9: a member's booking at a car park with a shuttle bus on the home feed (a booking of this test's own). */
    @Test
    public void p9_theHomeCardNamesTheBusStopsAndManageBookingOpensTheBookingsOwnPage() throws Exception {
        Path bookings = new File(dataDir, "parking/bookings.json").toPath();
        // replaceFirst takes a regex, so the bracket is escaped; the first bracket in the file is
        // assumed to open the bookings array, and the new object is inserted before the existing
        // ones.
        Files.write(bookings, new String(Files.readAllBytes(bookings), StandardCharsets.UTF_8).replaceFirst("\\[",
                "[{\"guid\": \"5b0c6d1e-2f3a-4b5c-8d9e-0a1b2c3d4e96\", \"id\": 5096, \"reference\": \"PB5096\", \"productId\": 103,"
                + " \"status\": \"Confirmed\", \"arrival\": {\"days\": -1, \"time\": \"07:00\"}, \"departure\": {\"days\": 2, \"time\": \"21:00\"},"
                + " \"email\": \"lars.nielsen@example.com\", \"owner\": \"c2a9e6d4-81f7-4c0b-b5d2-6e4f3a1b8c02\", \"vehicleRegistrationNumber\": \"EF24680\"},")
                .getBytes(StandardCharsets.UTF_8));
        server.stop();
        // The server is stopped and started again after the file is written and before the login
        // that asks for the bookings.
        server = StubServer.startDefault();
        // Lars logs in: his active bookings come home.
        logInAs("lars.nielsen@example.com");
        openSection(0);
        RecyclerView feed = currentFragment().getView().findViewById(R.id.recycler_view);
        View card = null;
        // The home feed recycles its rows, so the loop scrolls to each position in turn with real
        // time to bind, stopping at the first view that shows PB5096 or after the last item.
        for (int i = 0; card == null && i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            idleReal(300);
            card = findText("PB5096");
        }
        // On failure the message lists the texts on screen.
        assertNotNull("no PB5096 on home: " + texts(), card);
        // Climbs from the reference's TextView to its ParkingBookingCard, so the card's own views
        // can be looked up below it; without such an ancestor the cast eventually throws.
        while (!(card instanceof ParkingBookingCard)) {
            card = (View) card.getParent();
        }
        idleReal(2000);
        // Once loaded the card takes taps: its QR code opens full screen.
        tap(card.findViewById(R.id.parking_booking_qr_code));
        idleReal(2000);
        assertEquals(QRFragment.class, currentFragment().getClass());
        tap(view(R.id.qr_close));
        idleReal(2000);
        // Arrived a day ago: the bus goes from the terminals to P17.
        String busTitle = ((TextView) card.findViewById(R.id.parking_booking_bus_time_title)).getText().toString();
        // The title is checked against the string resource in upper case, the form the card shows,
        // together with the car park's name.
        assertTrue(busTitle, busTitle.contains("P17")
                && busTitle.contains(activity.getString(R.string.parking_reservation_card_next_bus_terminals).toUpperCase()));
        tap(card.findViewById(R.id.parking_booking_edit_reservation));
        // Managing the booking starts an activity whose data is the edit page's address with the
        // booking's reference and email as query parameters.
        assertEquals("https://example.com/parking-reservation-edit-booking-prod?reference=PB5096&email=lars.nielsen@example.com",
                shadowOf(activity).getNextStartedActivityForResult().intent.getDataString());
    }

    @Test
    public void x2mp1_theBookingsQrCodeAndMapOpenFullScreen() throws Exception {
        openBookings();
        find("PB5001");
        scrollTo(0);
        // PB5001 is in the first row after the search, so its QR code view is the first one the
        // activity's lookup finds.
        tap(activity.findViewById(R.id.parking_booking_qr_code));
        idleReal(2000);
        assertEquals(QRFragment.class, currentFragment().getClass());
        assertTrue(view(R.id.qr_image).isShown());
        tap(view(R.id.qr_close));
        idleReal(2000);
        // Closing the QR screen returns to the root fragment, which the map step below needs.
        assertEquals(ParkingRootFragment.class, currentFragment().getClass());
        tap(activity.findViewById(R.id.map_view_expand));
        assertEquals(MapFragment.class, currentFragment().getClass());
        // The full-screen map is set up with the booking's car park as the title of the first
        // marker in the first marker group.
        assertEquals("P4", ((CPHMapView) view(R.id.map_view)).getConfig().getMarkers().get(0).markers[0].title);
        tap(view(R.id.map_button_close));
        assertEquals(ParkingRootFragment.class, currentFragment().getClass());
    }
}
