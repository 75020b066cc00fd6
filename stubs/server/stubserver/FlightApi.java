/*
 * Part of the stand-in server (not the real flight backend): the flight REST API of the app's
 * FlightService (AppConfig.flightInfoUrl). Flight details (check-in counters) and the per-channel
 * notification are computed from the flight's data (flights/flights.json) and its times; push
 * subscriptions are kept per device while the server runs.
 *
 *   GET    flight/{flightId}?language=                        FlightDetails
 *   GET    flight/{flightId}/channel/android/notification?language=&travelType=   FlightNotification
 *   GET    flight/{deviceId}                                   {"subscriptions": [...]} (same shape)
 *   POST   flight/{flightId}/android   SubscribeFlightRequest  subscribe
 *   DELETE flight/{flightId}/android/{mobileOsToken}           unsubscribe
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FlightApi extends StubServer.Handler {

    private static final DateTimeFormatter CLOCK = DateTimeFormatter.ofPattern("HH:mm").withZone(FlightData.AIRPORT_ZONE);

    private final FlightData flights;
    /** Subscriptions per device id, each as the FlightSubscription JSON plus "mobileOsToken". */
    public final Map<String, List<JsonObject>> subscriptions = new ConcurrentHashMap<>();

    FlightApi(StubServer server) {
        flights = FlightData.of(server);
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String[] parts = path.substring(path.indexOf("/flight/") + 1).split("/");
        Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
        String method = exchange.getRequestMethod();
        if (parts.length < 2 || !parts[0].equals("flight")) {
            StubServer.send(exchange, 404, "text/plain", "unknown flight call");
            return;
        }
        String id = URLDecoder.decode(parts[1], StandardCharsets.UTF_8);
        JsonObject flight = flights.flight(id);
        if (method.equals("GET") && parts.length == 2) {
            if (flight != null) {
                StubServer.sendJson(exchange, 200, details(flight));
            } else {
                // Not a flight: the value is a device id, whose subscriptions are listed.
                JsonArray list = new JsonArray();
                for (JsonObject s : subscriptions.getOrDefault(id, List.of())) {
                    JsonObject copy = s.deepCopy();
                    copy.remove("mobileOsToken");
                    list.add(copy);
                }
                JsonObject answer = new JsonObject();
                answer.add("subscriptions", list);
                StubServer.sendJson(exchange, 200, answer);
            }
        } else if (method.equals("GET") && parts.length == 5 && parts[2].equals("channel") && parts[4].equals("notification")) {
            if (flight == null) {
                StubServer.send(exchange, 404, "text/plain", "unknown flight " + id);
                return;
            }
            StubServer.sendJson(exchange, 200, notification(flight, query.getOrDefault("language", "en"),
                    query.getOrDefault("travelType", flight.get("Direction").getAsString().equals("A") ? "Arrival" : "Departure")));
        } else if (method.equals("POST") && parts.length == 3) {
            subscribe(exchange, id, flight, parts[2]);
        } else if (method.equals("DELETE") && parts.length == 4) {
            // The token arrives form-encoded (the client encodes it itself).
            String token = URLDecoder.decode(parts[3], StandardCharsets.UTF_8);
            boolean removed = false;
            for (List<JsonObject> list : subscriptions.values()) {
                removed |= list.removeIf(s -> s.get("flightId").getAsString().equals(id)
                        && s.get("channel").getAsString().equals(parts[2])
                        && token.equals(StubServer.GSON.fromJson(s.get("mobileOsToken"), String.class)));
            }
            StubServer.send(exchange, removed ? 204 : 404, "text/plain", removed ? "" : "no such subscription");
        } else {
            StubServer.send(exchange, 405, "text/plain", "unsupported " + method + " " + path);
        }
    }

    private void subscribe(HttpExchange exchange, String flightId, JsonObject flight, String channel) throws IOException {
        if (flight == null) {
            StubServer.send(exchange, 404, "text/plain", "unknown flight " + flightId);
            return;
        }
        JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        String device = request.has("deviceId") && !request.get("deviceId").isJsonNull() ? request.get("deviceId").getAsString() : "";
        if (device.isEmpty() || !request.has("TravelType") || request.get("TravelType").isJsonNull()) {
            StubServer.send(exchange, 400, "text/plain", "deviceId and TravelType are required");
            return;
        }
        List<JsonObject> list = subscriptions.computeIfAbsent(device, k -> new CopyOnWriteArrayList<>());
        // One subscription per flight and device: subscribing again replaces it.
        list.removeIf(s -> s.get("flightId").getAsString().equals(flightId));
        JsonObject s = new JsonObject();
        s.addProperty("channel", channel);
        String language = request.has("language") && !request.get("language").isJsonNull() ? request.get("language").getAsString() : "en";
        s.addProperty("channelString", channel + ":" + language);
        s.add("cphSsoId", null);
        s.addProperty("created", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        s.add("deactivated", null);
        s.addProperty("flightId", flightId);
        s.add("travelType", request.get("TravelType"));
        s.add("mobileOsToken", request.get("mobileOsToken"));
        list.add(s);
        StubServer.send(exchange, 201, "text/plain", "");
    }

    /** Check-in counters: open from checkIn.opensMinutesBefore to closesMinutesBefore the scheduled time. */
    private JsonObject details(JsonObject flight) {
        JsonObject answer = new JsonObject();
        answer.add("flightId", flight.get("FlightId"));
        JsonObject resume = new JsonObject();
        JsonObject checkIn = flight.getAsJsonObject("checkIn");
        Instant scheduled = flights.time(flight, "ScheduledTime");
        JsonArray assignments = new JsonArray();
        if (checkIn != null && scheduled != null) {
            Instant opens = scheduled.minus(checkIn.get("opensMinutesBefore").getAsLong(), ChronoUnit.MINUTES);
            Instant closes = scheduled.minus(checkIn.get("closesMinutesBefore").getAsLong(), ChronoUnit.MINUTES);
            resume.addProperty("firstCheckInTime", flights.local(opens));
            for (JsonElement e : checkIn.getAsJsonArray("counters")) {
                JsonObject counter = e.getAsJsonObject();
                JsonObject a = new JsonObject();
                a.add("checkInType", counter.get("type"));
                a.add("counterName", counter.get("name"));
                a.addProperty("startTime", flights.local(opens));
                a.addProperty("endTime", flights.local(closes));
                a.addProperty("std", flights.local(scheduled));
                assignments.add(a);
            }
            resume.add("flightCheckInCounterGroups", checkIn.get("groups"));
        } else {
            resume.add("firstCheckInTime", null);
            resume.add("flightCheckInCounterGroups", null);
        }
        resume.add("flightCheckInCounterAssignments", assignments);
        answer.add("flightCheckInCounterResume", resume);
        return answer;
    }

    /**
     * The notification of the flight's current remark for the travel type, from the data's
     * templates ({Flight}, {Destination}, {Gate}, {ScheduledTime}, {EstimatedPublicTime},
     * {BaggageCarousel} filled in). Without a template for the remark: no text.
     */
    private JsonObject notification(JsonObject flight, String language, String travelType) {
        JsonObject answer = new JsonObject();
        answer.add("flightId", flight.get("FlightId"));
        JsonObject templates = flights.file().getAsJsonObject("notifications");
        JsonObject forType = templates.has(travelType) ? templates.getAsJsonObject(travelType) : new JsonObject();
        String remark = flight.has("PublicRemark") ? flight.get("PublicRemark").getAsString() : "";
        JsonObject template = forType.has(remark) ? StubServer.localizedFields(forType.getAsJsonObject(remark), language) : null;
        if (template == null) {
            answer.add("title", null);
            answer.add("body", null);
            return answer;
        }
        JsonObject doc = StubServer.localizedFields(flight, language);
        answer.addProperty("title", fill(template.get("title").getAsString(), flight, doc));
        answer.addProperty("body", fill(template.get("body").getAsString(), flight, doc));
        return answer;
    }

    private String fill(String template, JsonObject flight, JsonObject doc) {
        String text = template;
        for (String field : new String[] {"Flight", "Destination", "Gate", "BaggageCarousel", "CarrierName"}) {
            text = text.replace("{" + field + "}", doc.has(field) && !doc.get(field).isJsonNull() ? doc.get(field).getAsString() : "");
        }
        for (String time : flight.getAsJsonObject("times").keySet()) {
            Instant t = flights.time(flight, time);
            text = text.replace("{" + time + "}", t == null ? "" : CLOCK.format(t));
        }
        return text;
    }
}
