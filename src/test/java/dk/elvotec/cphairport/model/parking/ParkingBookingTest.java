/*
 * Checks ParkingBooking from two directions. Bookings built through the constructor relative to
 * the current time test the expiry and cancellation states. Bookings parsed through the class's
 * own Deserializer test prices in cents, defaults for missing parts, date fields read as
 * Copenhagen clock time, and alternative key names.
 */
package dk.elvotec.cphairport.model.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import dk.elvotec.cphairport.util.CopenhagenTime;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The booking states and prices of "my parking bookings" (P7) and the parking booking home card (P9). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParkingBookingTest {

    /**
     * Only the JSON tests go through this Gson with the custom Deserializer; departingAt calls the
     * constructor directly.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(ParkingBooking.class, new ParkingBooking.Deserializer())
            .create();

    /**
     * Arrival is set three days before departure. A non-null cancellationReason is what makes the
     * booking cancelled.
     */
    private static ParkingBooking departingAt(DateTime departure, String cancellationReason) {
        return new ParkingBooking(1, "R1", 100, "qr", cancellationReason, departure.minusDays(3), departure,
                null, "AB12345", null);
    }

    @Test
    public void aBookingExpires72HoursAfterDepartureAndIsInactiveWhenExpiredOrCancelled() {
        // 71 and 73 hours lie on either side of the 72-hour expiry limit. Both are measured from
        // now, so the check holds as long as less than an hour passes before the assertions run.
        ParkingBooking recent = departingAt(DateTime.now().minusHours(71), null);
        ParkingBooking expired = departingAt(DateTime.now().minusHours(73), null);
        // This booking departs in two days, so it is inactive only because of its cancellation
        // reason.
        ParkingBooking cancelled = departingAt(DateTime.now().plusDays(2), "changed plans");

        assertFalse(recent.isExpired());
        assertTrue(recent.isActive());
        assertTrue(expired.isExpired());
        assertFalse(expired.isActive());
        assertTrue(cancelled.isCancelled());
        assertFalse(cancelled.isActive());
    }

    @Test
    public void amountsComeFromTheFirstParkingInCentsAndAreMinusOneWhenMissing() {
        // Two parkings are given, but only the first one's standardPrice feeds the amounts; the
        // 900 of the second never appears.
        ParkingBooking booking = gson.fromJson("{\"price\":450,\"arrivalDateTime\":\"2026-07-01T10:00:00+02:00\","
                + "\"departureDateTime\":\"2026-07-05T10:00:00+02:00\",\"items\":{\"parkings\":["
                + "{\"standardPrice\":{\"originalPrice\":500,\"promotionDiscount\":50,\"totalPrice\":450}},"
                + "{\"standardPrice\":{\"originalPrice\":900,\"promotionDiscount\":0,\"totalPrice\":900}}]}}",
                ParkingBooking.class);
        ParkingBooking bare = gson.fromJson("{\"arrivalDateTime\":\"2026-07-01T10:00:00+02:00\","
                + "\"departureDateTime\":\"2026-07-05T10:00:00+02:00\",\"items\":{\"parkings\":[{}]}}", ParkingBooking.class);

        // Whole prices are multiplied by 100: price 450 gives 45000, originalPrice 500 gives
        // 50000, and promotionDiscount 50 gives 5000.
        assertEquals(45000, booking.getTotalAmount());
        assertEquals(45000, booking.getProductAmount());
        assertEquals(50000, booking.getProductOriginalAmount());
        assertEquals(5000, booking.getPromotionDiscount());
        // A parking without standardPrice gives -1 for both product amounts but 0 for the
        // discount, and a missing email gives an empty string rather than null.
        assertEquals(-1, bare.getProductAmount());
        assertEquals(-1, bare.getProductOriginalAmount());
        assertEquals(0, bare.getPromotionDiscount());
        assertEquals("", bare.getEmail());
    }

    @Test
    public void separateDateAndTimeFieldsAreReadAsCopenhagenClockTimeAndAliasesAreAccepted() {
        // Uses separate date and time keys in place of the DateTime ones, plus the keys
        // bookingGuid and bookingReference.
        ParkingBooking booking = gson.fromJson("{\"bookingGuid\":\"g-1\",\"bookingReference\":\"REF\","
                + "\"arrivalDate\":\"2026-07-01\",\"arrivalTime\":\"06:30\","
                + "\"departureDate\":\"2026-07-08\",\"departureTime\":\"23:15\"}", ParkingBooking.class);

        assertEquals("g-1", booking.getGuid());
        assertEquals("REF", booking.getReference());
        // "06:30" on 1 July is read in the Copenhagen zone (+02:00 in summer), not as UTC or
        // device time.
        assertEquals(new DateTime(2026, 7, 1, 6, 30, CopenhagenTime.zone), booking.getArrivalDate());
        assertEquals(new DateTime(2026, 7, 8, 23, 15, CopenhagenTime.zone), booking.getDepartureDate());
    }
}
