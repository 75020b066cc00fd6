/*
 * Checks the JSON that Gson makes from FlightsQueryBuilder.build(): the fixed limit, sort and
 * default filters, the optional field list, and how a date, a search text and a direction turn
 * into query and filter strings. The constructor flag decides whether a fields list is sent: true
 * gives 13 fields, false none. The filter list keeps the flight-type filter at index 0, and each
 * added filter is read at index 1, ahead of the language entry.
 */
package app.flights;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.startup.AppConfig;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import dk.elvotec.cphairport.model.flights.FlightType;
import dk.elvotec.cphairport.model.flights.FlightsFilter;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The flight list queries of F1 (browse and search departures / arrivals). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlightsQueryBuilderTest {

    /**
     * Runs before every test, because Robolectric gives each test a fresh Application that
     * AppConfig must be set up with.
     */
    @Before
    public void setUp() {
        AppConfig.init2(RuntimeEnvironment.getApplication());
    }

    /**
     * Goes through Gson's reflection, so the keys checked below are the serialised field names of
     * the build() result.
     */
    private static JsonObject json(FlightsQueryBuilder builder) {
        return new Gson().toJsonTree(builder.build()).getAsJsonObject();
    }

    @Test
    public void everyQueryIsLimitedSortedAndRestrictedToPassengerFlights() {
        JsonObject lean = json(new FlightsQueryBuilder(true));
        JsonObject full = json(new FlightsQueryBuilder(false));

        assertEquals(1000, lean.get("limit").getAsInt());
        // Compared exactly, trailing comma included.
        assertEquals("ScheduledTime asc, Flight asc,", lean.get("sort").getAsString());
        // The default filters, in order: passenger flight types, then language.
        assertEquals("[\"FlightType:(J C G)\",\"Language:en\"]", full.get("filter").toString());
        assertEquals(13, lean.getAsJsonArray("fields").size());
        assertEquals(false, full.has("fields"));
    }

    @Test
    public void aDayIsBoundedInCopenhagenTimeAndPrintedInUtc() {
        // Two days, one under summer time and one under winter time, so both offsets are
        // exercised.
        JsonObject summer = json(new FlightsQueryBuilder(false).filterByDate(new LocalDate(2026, 7, 2)));
        JsonObject winter = json(new FlightsQueryBuilder(false).filterByDate(new LocalDate(2026, 1, 2)));

        // Summer time is UTC+2, so the local day runs from 22:00 UTC on the day before to 22:00
        // UTC on the day itself.
        assertEquals("ScheduledTime:[2026-07-01T22:00:00Z TO 2026-07-02T22:00:00Z]",
                summer.getAsJsonArray("filter").get(1).getAsString());
        // Winter time is UTC+1, so both bounds move an hour later, to 23:00 UTC.
        assertEquals("ScheduledTime:[2026-01-01T23:00:00Z TO 2026-01-02T23:00:00Z]",
                winter.getAsJsonArray("filter").get(1).getAsString());
    }

    @Test
    public void aSearchWithoutDateIsNotLimitedToTodayButAnEmptyFilterIs() {
        // A search with a text but no date.
        JsonObject search = json(new FlightsQueryBuilder(false).applyFilter(new FlightsFilter("SK12", null)));
        JsonObject today = json(new FlightsQueryBuilder(false).applyFilter(FlightsFilter.EMPTY));
        JsonObject both = json(new FlightsQueryBuilder(false).applyFilter(new FlightsFilter("SK", new LocalDate(2026, 1, 2))));

        // The text gets a trailing * for prefix matching.
        assertEquals("SK12*", search.get("query").getAsString());
        // Still the two defaults only, so no date filter was added.
        assertEquals(2, search.getAsJsonArray("filter").size());
        // With no text, the query matches everything and the search is limited to today instead.
        assertEquals("*:*", today.get("query").getAsString());
        // Only the prefix is checked, since today's bounds depend on the clock.
        assertEquals(true, today.getAsJsonArray("filter").get(1).getAsString().startsWith("ScheduledTime:["));
        // With both a text and a date, both are applied, and the date uses the same winter bounds
        // as above.
        assertEquals("SK*", both.get("query").getAsString());
        assertEquals("ScheduledTime:[2026-01-01T23:00:00Z TO 2026-01-02T23:00:00Z]",
                both.getAsJsonArray("filter").get(1).getAsString());
    }

    @Test
    public void onlyArrivalsSelectDirectionA() {
        assertEquals("Direction:A", json(new FlightsQueryBuilder(false).filterByDirection(FlightType.ARRIVALS))
                .getAsJsonArray("filter").get(1).getAsString());
        // Every other FlightType maps to D, so a newly added type counts as departures unless the
        // builder changes.
        for (FlightType type : FlightType.values()) {
            if (type != FlightType.ARRIVALS) {
                assertEquals("Direction:D", json(new FlightsQueryBuilder(false).filterByDirection(type))
                        .getAsJsonArray("filter").get(1).getAsString());
            }
        }
    }
}
