/*
 * Part of the stand-in server (not the real flight backend): the flights of the data folder's
 * flights/flights.json as the flight API, the flight search and the itinerary see them. Flight
 * times are stored as minutes relative to the moment the server started (rounded down to five
 * minutes), so the data is always "today" and flights move from upcoming to past while it runs.
 * The search index holds one document per flight and language (texts in that language).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

final class FlightData {

    static final ZoneId AIRPORT_ZONE = ZoneId.of("Europe/Copenhagen");
    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final Map<StubServer, FlightData> INSTANCES = new WeakHashMap<>();

    private final StubServer server;
    /** The moment the relative times count from. */
    final Instant anchor;

    private FlightData(StubServer server) {
        this.server = server;
        Instant now = Instant.now().truncatedTo(ChronoUnit.MINUTES);
        anchor = now.minus(now.atZone(AIRPORT_ZONE).getMinute() % 5, ChronoUnit.MINUTES);
    }

    /** The flight data of one server (one anchor per server instance). */
    static synchronized FlightData of(StubServer server) {
        return INSTANCES.computeIfAbsent(server, FlightData::new);
    }

    JsonObject file() {
        return server.data("flights/flights.json").getAsJsonObject();
    }

    /** The raw data record of a flight, or null. */
    JsonObject flight(String flightId) {
        for (JsonElement e : file().getAsJsonArray("flights")) {
            if (e.getAsJsonObject().get("FlightId").getAsString().equals(flightId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A time of the flight ("times" holds minutes from the anchor), or null when it has none. */
    Instant time(JsonObject flight, String name) {
        JsonObject times = flight.getAsJsonObject("times");
        return times != null && times.has(name) && !times.get(name).isJsonNull()
                ? anchor.plus(times.get(name).getAsLong(), ChronoUnit.MINUTES) : null;
    }

    /** The flight's scheduled time plus minutes, in airport local time (the API's LocalDateTime form). */
    String local(Instant time) {
        return time == null ? null : LOCAL.format(LocalDateTime.ofInstant(time, AIRPORT_ZONE));
    }

    /** The search documents: each flight once per language, times as UTC instants. */
    List<JsonObject> documents() {
        JsonObject file = file();
        List<JsonObject> docs = new ArrayList<>();
        // The index was last refreshed a minute ago.
        String indexed = Instant.now().minus(1, ChronoUnit.MINUTES).truncatedTo(ChronoUnit.SECONDS).toString();
        for (JsonElement languageElement : file.getAsJsonArray("languages")) {
            String language = languageElement.getAsString();
            for (JsonElement e : file.getAsJsonArray("flights")) {
                JsonObject flight = e.getAsJsonObject();
                JsonObject doc = StubServer.localizedFields(flight, language);
                doc.remove("times");
                doc.remove("checkIn");
                doc.remove("notification");
                for (String name : flight.getAsJsonObject("times").keySet()) {
                    Instant t = time(flight, name);
                    doc.addProperty(name, t == null ? null : t.truncatedTo(ChronoUnit.SECONDS).toString());
                }
                doc.addProperty("Language", language);
                doc.addProperty("last_solr_update", indexed);
                docs.add(doc);
            }
        }
        return docs;
    }
}
