/*
 * Part of the stand-in server: the PostNord service point API under /postnord/ that the app's
 * postnord.PostNordApi calls (nearest service points to an address, service points by ids). Not the
 * real PostNord server: the points come from the data folder's postnord/servicepoints.json, the
 * API keys and limits from postnord/settings.json. "Nearest" is by postal-code distance (the data
 * has no road network). Errors use PostNord's fault shape, which the app's PostNordAPIError reads.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PostNordServicePointApi extends StubServer.Handler {

    private final StubServer server;

    PostNordServicePointApi(StubServer server) {
        this.server = server;
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
        JsonObject settings = server.data("postnord/settings.json").getAsJsonObject();
        boolean nearest = path.endsWith("/servicepoints/nearest/byaddress");
        if (!"GET".equals(exchange.getRequestMethod()) || !(nearest || path.endsWith("/servicepoints/ids"))) {
            fault(exchange, 404, "API_NOT_FOUND", "Unknown resource: " + path);
            return;
        }
        if (!contains(settings.getAsJsonArray("apiKeys"), query.get("apikey"))) {
            fault(exchange, 403, "API_KEY_INVALID", "The API key is missing or not valid.");
            return;
        }
        String countryCode = query.get("countryCode");
        if (!contains(settings.getAsJsonArray("countryCodes"), countryCode)) {
            fault(exchange, 400, "API_INVALID_PARAMETERS", "Invalid countryCode: " + countryCode);
            return;
        }
        List<JsonObject> points = new ArrayList<>();
        for (JsonElement e : server.data("postnord/servicepoints.json").getAsJsonArray()) {
            JsonObject point = e.getAsJsonObject();
            if (countryCode.equalsIgnoreCase(text(point.getAsJsonObject("visitingAddress"), "countryCode"))) {
                points.add(point);
            }
        }
        List<JsonObject> answer = nearest ? nearest(exchange, query, settings, points) : byIds(exchange, query, points);
        if (answer == null) {
            return;
        }
        JsonArray servicePoints = new JsonArray();
        answer.forEach(servicePoints::add);
        JsonObject body = new JsonObject();
        body.add("servicePoints", servicePoints);
        JsonObject response = new JsonObject();
        response.add("servicePointInformationResponse", body);
        StubServer.sendJson(exchange, 200, response);
    }

    /**
     * The points sorted by distance of their postal code to the request's (same street first among
     * equals), or, with only a city, the points of that city; at most numberOfServicePoints.
     * Null after an error answer.
     */
    private static List<JsonObject> nearest(HttpExchange exchange, Map<String, String> query, JsonObject settings,
                                            List<JsonObject> points) throws IOException {
        int limit = settings.get("defaultNumberOfServicePoints").getAsInt();
        if (query.containsKey("numberOfServicePoints")) {
            try {
                limit = Integer.parseInt(query.get("numberOfServicePoints"));
            } catch (NumberFormatException e) {
                limit = 0;
            }
            if (limit < 1 || limit > settings.get("maxNumberOfServicePoints").getAsInt()) {
                fault(exchange, 400, "API_INVALID_PARAMETERS", "Invalid numberOfServicePoints: " + query.get("numberOfServicePoints"));
                return null;
            }
        }
        String postalCode = trimmed(query.get("postalCode"));
        String city = trimmed(query.get("city"));
        String street = trimmed(query.get("streetName"));
        List<JsonObject> result = new ArrayList<>(points);
        if (postalCode != null) {
            int code;
            try {
                code = Integer.parseInt(postalCode.replace(" ", ""));
            } catch (NumberFormatException e) {
                fault(exchange, 400, "API_INVALID_PARAMETERS", "Invalid postalCode: " + postalCode);
                return null;
            }
            // The ranking uses only the numeric gap between postal codes, so a point at 2300 and
            // one at 2400 are 100 apart whatever the map says. No streetNumber is read; the real
            // PostNord API accepts a street number and ranks by distance from the geocoded
            // address.
            Comparator<JsonObject> byDistance = Comparator.comparingInt(p -> Math.abs(postalCode(p) - code));
            result.sort(byDistance
                    .thenComparing(p -> street == null || !street.equalsIgnoreCase(text(p.getAsJsonObject("visitingAddress"), "streetName")))
                    .thenComparing(p -> p.get("servicePointId").getAsString()));
        } else if (city != null) {
            // With only a city, the stub keeps only points whose visiting-address city matches
            // exactly (ignoring case) and orders them by id, not by distance as the real PostNord
            // API does. A city spelled differently from the data therefore gives an empty list
            // rather than nearby points.
            result.removeIf(p -> !city.equalsIgnoreCase(text(p.getAsJsonObject("visitingAddress"), "city")));
            result.sort(Comparator.comparing(p -> p.get("servicePointId").getAsString()));
        } else {
            fault(exchange, 400, "API_INVALID_PARAMETERS", "A postalCode or a city is required.");
            return null;
        }
        return result.subList(0, Math.min(limit, result.size()));
    }

    /** The points whose id is in the comma-separated ids, in the order asked for. Null after an error answer. */
    private static List<JsonObject> byIds(HttpExchange exchange, Map<String, String> query, List<JsonObject> points) throws IOException {
        String ids = trimmed(query.get("ids"));
        if (ids == null) {
            fault(exchange, 400, "API_INVALID_PARAMETERS", "The ids parameter is required.");
            return null;
        }
        List<JsonObject> result = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (String id : Arrays.asList(ids.split(","))) {
            for (JsonObject point : points) {
                if (point.get("servicePointId").getAsString().equals(id.trim()) && seen.add(id.trim())) {
                    result.add(point);
                }
            }
        }
        return result;
    }

    private static int postalCode(JsonObject point) {
        return Integer.parseInt(text(point.getAsJsonObject("visitingAddress"), "postalCode").replace(" ", ""));
    }

    private static void fault(HttpExchange exchange, int status, String faultCode, String explanation) throws IOException {
        JsonObject fault = new JsonObject();
        fault.addProperty("faultCode", faultCode);
        fault.addProperty("explanationText", explanation);
        JsonArray faults = new JsonArray();
        faults.add(fault);
        JsonObject composite = new JsonObject();
        composite.add("faults", faults);
        JsonObject body = new JsonObject();
        body.add("compositeFault", composite);
        JsonObject response = new JsonObject();
        response.add("servicePointInformationResponse", body);
        StubServer.sendJson(exchange, status, response);
    }

    private static String text(JsonObject object, String field) {
        return object != null && object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : null;
    }

    private static String trimmed(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement e : array) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
