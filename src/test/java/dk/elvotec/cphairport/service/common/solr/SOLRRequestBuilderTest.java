/*
 * Serializes SOLRRequestBuilder output to JSON and checks the query, limit, filter, sort and
 * interval text it produces. That covers the match-all default, how filter values are combined,
 * prefix queries, replacing versus appending sort keys, and UTC date ranges.
 */
package dk.elvotec.cphairport.service.common.solr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import app.startup.AppConfig;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The SOLR queries behind flight search (F1) and the shop product lists (S1, S2). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SOLRRequestBuilderTest {

    @Before
    public void setUp() {
        // Runs before each test because the built request takes its language filter from the
        // AppConfig instance.
        AppConfig.init2(RuntimeEnvironment.getApplication());
    }

    /**
     * Turns the built request into a JSON tree so that the tests check the field names and values
     * as serialized.
     */
    private static JsonObject json(SOLRRequestBuilder builder) {
        return new Gson().toJsonTree(builder.build()).getAsJsonObject();
    }

    @Test
    public void anEmptyBuilderMatchesEverythingInTheAppLanguage() {
        JsonObject request = json(new SOLRRequestBuilder());

        // The defaults are a match-all query, a limit of 100 and a filter list that holds only the
        // language; sort and fields are left out of the JSON entirely.
        assertEquals("*:*", request.get("query").getAsString());
        assertEquals(100, request.get("limit").getAsInt());
        assertEquals("[\"Language:" + AppConfig.getInstance().language + "\"]", request.get("filter").toString());
        assertEquals(false, request.has("sort") || request.has("fields"));
    }

    @Test
    public void filtersCombineSeveralValuesInParenthesesAndKeepOneBare() {
        JsonObject request = json(new SOLRRequestBuilder()
                .filterAny("FlightId", Arrays.asList("SK1", "DY2"))
                .filterAll("Tag", new Object[]{"a", "b"})
                .filterAny("Brand", Collections.singletonList("Lego"))
                .filterEither("A", 1, "B", 2));

        // Filters keep the order they were added in, with the language filter last. Several values
        // go in parentheses joined by OR or AND, a single value stays bare as Brand:Lego, and
        // filterEither joins two field pairs with OR and no parentheses.
        assertEquals("[\"FlightId:(SK1 OR DY2)\",\"Tag:(a AND b)\",\"Brand:Lego\",\"A:1 OR B:2\",\"Language:en\"]",
                request.get("filter").toString());
        assertThrows(IllegalArgumentException.class,
                () -> new SOLRRequestBuilder().filterAny("FlightId", Collections.emptyList()));
    }

    @Test
    public void queryStartIsAPrefixMatchAndAnEmptyQueryMatchesEverything() {
        // queryStart appends * to make a prefix match.
        assertEquals("cop*", json(new SOLRRequestBuilder().queryStart("cop")).get("query").getAsString());
        // An empty queryStart replaces the earlier query "x" with the match-all query.
        assertEquals("*:*", json(new SOLRRequestBuilder().query("x").queryStart("")).get("query").getAsString());
        assertEquals("*:*", json(new SOLRRequestBuilder().query(null)).get("query").getAsString());
    }

    @Test
    public void sortReplacesWhileAddSortAppends() {
        SOLRRequestBuilder builder = new SOLRRequestBuilder()
                .sort("Old", SOLRRequestBuilder.SortOrder.DESC)
                .sort("Name", SOLRRequestBuilder.SortOrder.ASC)
                .addSort("Price", SOLRRequestBuilder.SortOrder.DESC);

        // The second sort call drops "Old" entirely, and addSort appends Price after Name in
        // lower-case direction form.
        assertEquals("Name asc, Price desc,", json(builder).get("sort").getAsString());
    }

    @Test
    public void intervalsPrintDatesInUtcWithALiteralZ() {
        DateTime from = new DateTime(2026, 7, 1, 8, 5, 9, DateTimeZone.forID("Europe/Copenhagen"));

        // 08:05:09 in Copenhagen on 1 July is +02:00 and becomes 06:05:09Z. ANY prints as * and
        // NOW as NOW.
        assertEquals("[2026-07-01T06:05:09Z TO *]", new SOLRRequestBuilder.Interval(from, SOLRRequestBuilder.Interval.ANY).toString());
        assertEquals("[* TO NOW]", new SOLRRequestBuilder.Interval(SOLRRequestBuilder.Interval.ANY, SOLRRequestBuilder.Interval.NOW).toString());
    }
}
