/*
 * Part of the stand-in server (not the real content API): the travel-planner itinerary of a flight
 * that the JSON-RPC method getItinerary answers (ContentApi dispatches to it). Built from the data
 * folder's flights/itinerary.json steps for the flight's direction, in the request's language:
 * a step is "inactive" (an earlier step) once its end, counted in minutes from the flight's
 * estimated time, has passed, and the first step not yet over is the selected one (backgroundColor);
 * passport control is listed only for flights outside Schengen; the
 * gate and its walking time, the check-in opening (minutes before departure) and the waiting
 * times come from the flight and the data. A step carries its details as the data holds them (texts,
 * buttons, content blocks: single image, carousel, USP list; odd-size baggage info), every text in
 * the request's language.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;

final class FlightItinerary {

    private FlightItinerary() {
    }

    /** The itinerary, or null when the flight is unknown or the direction is not its own. */
    static JsonObject itinerary(StubServer server, String flightId, String direction, String language) {
        FlightData flights = FlightData.of(server);
        JsonObject flight = flights.flight(flightId);
        if (flight == null || !flight.get("Direction").getAsString().equals(direction)) {
            return null;
        }
        JsonObject data = server.data("flights/itinerary.json").getAsJsonObject();
        Instant time = flights.time(flight, "EstimatedPublicTime");
        if (time == null) {
            time = flights.time(flight, "ScheduledTime");
        }
        boolean schengen = false;
        for (JsonElement e : data.getAsJsonArray("schengenAirports")) {
            schengen |= e.getAsString().equals(flight.get("IataDestination").getAsString());
        }
        JsonObject tabs = data.getAsJsonObject(direction);
        JsonObject result = new JsonObject();
        result.add("tabOneContentItems", steps(tabs.getAsJsonArray("tabOne"), time, schengen, language));
        result.add("tabTwoContentItems", steps(tabs.getAsJsonArray("tabTwo"), time, schengen, language));
        JsonObject checkIn = flight.getAsJsonObject("checkIn");
        result.addProperty("checkInOpens", checkIn != null ? checkIn.get("opensMinutesBefore").getAsInt() : 0);
        result.add("pageContent", StubServer.localizedFields(data.getAsJsonObject("pageContent"), language));
        result.add("securityWaitingTimes", data.get("securityWaitingTimes"));
        result.add("passportWaitingTimes", schengen ? null : data.get("passportWaitingTimes"));
        String gateId = flight.has("Gate") && !flight.get("Gate").isJsonNull() ? flight.get("Gate").getAsString() : "";
        if (gateId.isEmpty()) {
            result.add("gate", null);
        } else {
            JsonObject gate = new JsonObject();
            gate.addProperty("gateId", gateId);
            JsonObject walkTimes = data.getAsJsonObject("walkTimes");
            String pier = gateId.substring(0, 1);
            gate.add("walktime", walkTimes.has(pier) ? walkTimes.get(pier) : null);
            result.add("gate", gate);
        }
        return result;
    }

    /** The value with every {"en": .., "da": ..} text in it, however deep, in the language. */
    private static JsonElement localized(JsonElement value, String language) {
        if (value.isJsonArray()) {
            JsonArray list = new JsonArray();
            value.getAsJsonArray().forEach(e -> list.add(localized(e, language)));
            return list;
        }
        if (!value.isJsonObject()) {
            return value;
        }
        JsonObject object = StubServer.localizedFields(value.getAsJsonObject(), language);
        for (String key : object.keySet()) {
            object.add(key, localized(object.get(key), language));
        }
        return object;
    }

    private static JsonArray steps(JsonArray source, Instant flightTime, boolean schengen, String language) {
        JsonArray steps = new JsonArray();
        Instant now = Instant.now();
        boolean current = false;
        for (JsonElement e : source) {
            JsonObject step = e.getAsJsonObject();
            if (schengen && step.has("outsideSchengenOnly") && step.get("outsideSchengenOnly").getAsBoolean()) {
                continue;
            }
            JsonObject out = localized(step, language).getAsJsonObject();
            out.remove("endsMinutes");
            out.remove("outsideSchengenOnly");
            Instant ends = flightTime.plus(step.get("endsMinutes").getAsLong(), ChronoUnit.MINUTES);
            boolean inactive = now.isAfter(ends);
            out.addProperty("inactive", inactive);
            // The step the traveller is at now (the first one not yet over) is the selected one.
            JsonObject background = new JsonObject();
            background.addProperty("selected", !inactive && !current);
            current |= !inactive;
            JsonArray backgrounds = new JsonArray();
            backgrounds.add(background);
            out.add("backgroundColor", backgrounds);
            steps.add(out);
        }
        return steps;
    }
}
