/*
 * Part of the stand-in server: the JSON-RPC 2.0 content API (the app's CphApiClient), behind HTTP
 * Digest authentication and the "service" query parameter. Answers are computed from the request
 * (device id, language, followed flights, active parking bookings, shop orders, member number,
 * app version) and from the data folder's content/ files; subscriptions and reported missing
 * translations are kept while the server runs.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each request must pass Digest authentication, be a POST naming the configured service, and carry
 * a JSON-RPC object; the method name then picks the handler. The three public fields hold what
 * subscription and translation calls leave behind, in concurrent collections, since the handler
 * may run for several requests at once.
 */
public class ContentApi extends StubServer.Handler {

    /**
     * Captures what follows each "(" up to the first comma, so
     * "(abc,100,PAID,[x]),(def,200,NEW,[])" yields abc and def; a first field holding a comma,
     * bracket or parenthesis is not matched.
     */
    private static final Pattern ENTRY_ID = Pattern.compile("\\(([^,()\\[\\]]+),");
    /**
     * Bus departures in the data are local clock times, so now is taken in this zone rather than
     * the server's default one.
     */
    private static final ZoneId AIRPORT_ZONE = ZoneId.of("Europe/Copenhagen");

    private final StubServer server;
    private final DigestAuth auth;
    private final String service;
    /**
     * Future-flight subscriptions per device id: card key "f_{airport}_{date}_{direction}" ->
     * [airport IATA code, flight date (epoch seconds), direction "A"/"D"].
     */
    public final Map<String, Map<String, JsonArray>> futureFlights = new ConcurrentHashMap<>();
    /** Transfer subscriptions, as their seven params joined. */
    public final List<String> transfers = new CopyOnWriteArrayList<>();
    /** Missing translations the app reported: [tag, screen, platform, value]. */
    public final List<JsonArray> missingTranslations = new CopyOnWriteArrayList<>();

    /**
     * Realm, user, secret and service name are read once here; a missing key makes getAsString
     * fail on null, so the handler is never built.
     */
    ContentApi(StubServer server) {
        this.server = server;
        JsonObject settings = server.data("content/settings.json").getAsJsonObject();
        auth = new DigestAuth(settings.get("realm").getAsString(), settings.get("user").getAsString(),
                settings.get("secret").getAsString());
        service = settings.get("service").getAsString();
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        // Authentication comes before the service check, so even a wrong path gets a 401; every
        // 401 issues a fresh nonce that DigestAuth keeps.
        if (!auth.accepts(exchange)) {
            exchange.getResponseHeaders().set("WWW-Authenticate", auth.challenge());
            StubServer.send(exchange, 401, "text/plain", "");
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        // A substring test on the raw, undecoded query, so the service parameter may stand
        // anywhere among the others.
        if (!"POST".equals(exchange.getRequestMethod()) || query == null || !query.contains("service=" + service)) {
            StubServer.send(exchange, 404, "text/plain", "unknown service");
            return;
        }
        JsonObject request = JsonParser.parseString(StubServer.body(exchange)).getAsJsonObject();
        // Missing or non-array params count as empty, so every positional read below falls back to
        // its default.
        JsonArray params = request.has("params") && request.get("params").isJsonArray()
                ? request.getAsJsonArray("params") : new JsonArray();
        JsonObject answer = new JsonObject();
        answer.addProperty("jsonrpc", "2.0");
        // The request id is echoed unchanged; Gson stores an absent id as JSON null.
        answer.add("id", request.get("id"));
        String method = request.get("method").getAsString();
        switch (method) {
            case "getRoutes": answer.add("result", routes(params)); break;
            case "getNextBus": answer.add("result", nextBus()); break;
            case "getBenefitsAndHighlights": answer.add("result", benefits(text(params, 0, "en"))); break;
            case "addMissingAppTranslation": missingTranslations.add(params); answer.add("result", ok()); break;
            case "subscribeFutureFlightToFCM": answer.add("result", subscribe(params)); break;
            case "unsubscribeFutureFlightToFCM": answer.add("result", unsubscribe(params)); break;
            // A transfer is keyed by its params serialized as JSON, so unsubscribing needs the
            // same values in the same order; subscribing twice stores two entries and each
            // unsubscribe removes one.
            case "subscribeTransferToFCM": transfers.add(params.toString()); answer.add("result", ok()); break;
            case "unsubscribeTransferToFCM": answer.add("result", transfers.remove(params.toString()) ? ok() : failure("not subscribed")); break;
            case "getItinerary": itinerary(answer, params); break;
            case "getDeleteAccountInfo": answer.add("result", StubServer.localizedFields(server.data("content/deleteAccount.json").getAsJsonObject(), text(params, 0, "en"))); break;
            // An unknown method gets a JSON-RPC error object, while the HTTP status is still 200.
            default:
                JsonObject error = new JsonObject();
                error.addProperty("code", -32601);
                error.addProperty("message", "Method not found: " + method);
                answer.add("error", error);
        }
        StubServer.sendJson(exchange, 200, answer);
    }

    /**
     * getRoutes params, positional as the app sends them: 0 last update (ms, 0 = everything),
     * 1 device id, 2 language, 3 platform, 4 active parking bookings "(guid,end,lastAction),...",
     * 5 member number, 10 shop orders signature "(id,created,status,[...]),...", 11 version code,
     * 13 followed flight ids "a,b".
     */
    private JsonObject routes(JsonArray params) {
        // A missing or null timestamp counts as 0, which later forces the full translations out.
        long lastUpdate = params.size() > 0 && !params.get(0).isJsonNull() ? params.get(0).getAsLong() : 0;
        String device = text(params, 1, "");
        String language = text(params, 2, "en");
        String bookings = text(params, 4, "");
        String member = text(params, 5, "");
        String orders = text(params, 10, "");
        // A missing version code counts as 0, so such a request gets the update card whenever the
        // data names any positive version.
        int versionCode = params.size() > 11 ? params.get(11).getAsInt() : 0;
        String flights = text(params, 13, "");
        JsonObject content = server.data("content/content.json").getAsJsonObject();

        JsonArray cards = new JsonArray();
        // Shared across flight, later-flight, parking and shop cards, so their subPriority numbers
        // them in the order added; fixed cards use 0.
        int order = 0;
        // Splitting "" gives one empty string, which the isEmpty check skips; "a,,b" gives cards
        // for a and b.
        for (String flightId : flights.split(",")) {
            if (!flightId.isEmpty()) {
                cards.add(card("FlightSubscription", "flight-" + flightId, flightId, null, 10, order++, null));
            }
        }
        if (flights.isEmpty()) {
            cards.add(card("FollowFlight", "follow-flight", null, localized(content.get("followFlight"), language), 20, 0, null));
        }
        // Cards come from subscriptions kept by subscribeFutureFlight; content_id is the airport
        // code, and map iteration order decides their subPriority.
        Map<String, JsonArray> future = futureFlights.getOrDefault(device, Map.of());
        for (Map.Entry<String, JsonArray> e : future.entrySet()) {
            cards.add(card("LaterFlightSubscription", e.getKey(), e.getValue().get(0).getAsString(), null, 15, order++, null));
        }
        for (String guid : ids(bookings)) {
            cards.add(card("ParkingBooking", "parking-" + guid, guid, null, 30, order++, null));
        }
        for (String orderId : ids(orders)) {
            cards.add(card("ShopOrder", "shop-order-" + orderId, orderId, null, 40, order++, null));
        }
        if (member.isEmpty()) {
            cards.add(card("JoinAdvantage", "join-advantage", null, localized(content.get("joinAdvantage"), language), 60, 0, null));
        }
        JsonObject update = content.getAsJsonObject("appUpdate");
        // With data versionCode 120, an app sending 118 gets card "app-update-120" at priority 5;
        // one sending 120 or more gets none.
        if (versionCode < update.get("versionCode").getAsInt()) {
            JsonObject json = new JsonObject();
            json.add("version_name", update.get("versionName"));
            json.add("title", localized(update.get("title"), language));
            json.add("text", localized(update.get("text"), language));
            json.add("actionButtonTitle", localized(update.get("actionButtonTitle"), language));
            json.add("url", update.get("url"));
            cards.add(card("AppUpdateAvailable", "app-update-" + update.get("versionCode").getAsInt(), null, null, 5, 0, json));
        }
        for (JsonElement e : content.getAsJsonArray("cards")) {
            JsonObject c = e.getAsJsonObject();
            cards.add(card(c.get("type").getAsString(), c.get("key").getAsString(),
                    c.has("content_id") ? c.get("content_id").getAsString() : null,
                    localized(c.get("content"), language), c.get("priority").getAsInt(), 0,
                    c.has("content_json") ? c.getAsJsonObject("content_json") : null));
        }
        JsonArray billboards = new JsonArray();
        for (JsonElement e : content.getAsJsonArray("billboards")) {
            // Copied so that replacing value leaves the object server.data returned untouched.
            JsonObject b = e.getAsJsonObject().deepCopy();
            b.add("value", localized(b.get("value"), language));
            billboards.add(b);
        }
        // The Billboards card appears only when the data has at least one billboard.
        if (billboards.size() > 0) {
            cards.add(card("Billboards", "billboards", null, null, 50, 0, null));
        }

        JsonObject result = new JsonObject();
        result.add("home_screen_cards", cards);
        result.add("billboards", billboards);
        result.addProperty("request-time", System.currentTimeMillis() / 1000);
        result.add("security-time", content.get("securityTime"));
        result.add("specialwarning", content.has("specialWarning") ? StubServer.localizedFields(content.getAsJsonObject("specialWarning"), language) : JsonNull.INSTANCE);
        result.add("disabled_tabs", content.get("disabledTabs"));
        result.add("airports", content.get("airports"));
        JsonObject translations = server.data("content/translations.json").getAsJsonObject();
        // Translations go out when the app has none yet or its copy is older than the data's.
        if (lastUpdate == 0 || lastUpdate / 1000 < translations.get("updated").getAsLong()) {
            // A language without its own table gets the English one.
            result.add("app_translations", translations.getAsJsonObject(translations.has(language) ? language : "en"));
        }
        return result;
    }

    /**
     * A null contentId becomes an explicit JSON null, while a null contentJson leaves content_json
     * out of the card.
     */
    private static JsonObject card(String type, String key, String contentId, JsonElement content, int priority,
                                   long subPriority, JsonObject contentJson) {
        JsonObject card = new JsonObject();
        card.addProperty("type", type);
        card.addProperty("key", key);
        card.addProperty("content_id", contentId);
        card.add("content", content == null ? JsonNull.INSTANCE : content);
        card.addProperty("priority", priority);
        card.addProperty("subPriority", subPriority);
        if (contentJson != null) {
            card.add("content_json", contentJson);
        }
        return card;
    }

    /** Seconds until the next bus of the data's timetable (the airport's local time), the first one tomorrow after the last. */
    private JsonObject nextBus() {
        // Example with departures 06:00, 12:00, 22:00: at 10:00 (36000 s) next is 43200, giving
        // 7200; at 23:00 (82800 s) nothing is later, so 86400 − 82800 + 21600 = 25200. A departure
        // exactly now is not counted, since only strictly later times qualify.
        int now = LocalTime.now(AIRPORT_ZONE).toSecondOfDay();
        int next = -1;
        int first = Integer.MAX_VALUE;
        for (JsonElement e : server.data("content/content.json").getAsJsonObject().getAsJsonArray("busDepartures")) {
            int t = LocalTime.parse(e.getAsString()).toSecondOfDay();
            first = Math.min(first, t);
            if (t > now && (next < 0 || t < next)) {
                next = t;
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("seconds", next >= 0 ? next - now : 24 * 3600 - now + first);
        return result;
    }

    private JsonObject benefits(String language) {
        JsonObject content = server.data("content/content.json").getAsJsonObject();
        JsonObject result = new JsonObject();
        // Both lists go through localizedFields, so each entry comes back in the request's
        // language.
        for (String kind : new String[] {"benefits", "highlights"}) {
            JsonArray list = new JsonArray();
            for (JsonElement e : content.getAsJsonArray(kind)) {
                list.add(StubServer.localizedFields(e.getAsJsonObject(), language));
            }
            result.add(kind, list);
        }
        return result;
    }

    /** params: 0 device id, 1 airport IATA code, 2 flight date (epoch seconds), 3 direction "A"/"D". */
    private JsonObject subscribe(JsonArray params) {
        // Device, airport and direction have defaults, but the flight date at index 2 is read
        // directly and must be present.
        subscribeFutureFlight(text(params, 0, ""), text(params, 1, ""), params.get(2).getAsLong(), text(params, 3, "D"));
        return ok();
    }

    /** Keeps a future-flight subscription of the device, as subscribeFutureFlightToFCM does. */
    public void subscribeFutureFlight(String device, String airport, long flightDate, String direction) {
        JsonArray value = new JsonArray();
        value.add(airport);
        value.add(flightDate);
        value.add(direction);
        // Airport "XYZ", date 1000, direction "A" gives key "f_XYZ_1000_A"; subscribing to the
        // same flight again replaces the entry instead of adding one.
        futureFlights.computeIfAbsent(device, k -> new ConcurrentHashMap<>())
                .put("f_" + airport + "_" + flightDate + "_" + direction, value);
    }

    /** params: 0 device id, 1 airport IATA code, 2 flight date (epoch seconds). */
    private JsonObject unsubscribe(JsonArray params) {
        Map<String, JsonArray> subscriptions = futureFlights.getOrDefault(text(params, 0, ""), Map.of());
        // Matches airport and date only, so both directions of that flight are removed; an unknown
        // device yields the empty map and thus "not subscribed". A device whose subscriptions are
        // all removed keeps its empty map.
        boolean removed = subscriptions.values().removeIf(v -> v.get(0).equals(params.get(1))
                && v.get(1).getAsLong() == params.get(2).getAsLong());
        return removed ? ok() : failure("not subscribed");
    }

    /** getItinerary params: 0 flight id, 1 direction "D"/"A", 2 language; an unknown flight is an error. */
    private void itinerary(JsonObject answer, JsonArray params) {
        JsonObject itinerary = FlightItinerary.itinerary(server, text(params, 0, ""), text(params, 1, "D"), text(params, 2, "en"));
        // A null itinerary becomes an invalid-params error (-32602) instead of a result.
        if (itinerary != null) {
            answer.add("result", itinerary);
        } else {
            JsonObject error = new JsonObject();
            error.addProperty("code", -32602);
            error.addProperty("message", "No itinerary for flight " + text(params, 0, "") + " (" + text(params, 1, "") + ")");
            answer.add("error", error);
        }
    }

    /**
     * An application-level status placed inside "result", unlike the JSON-RPC error object used
     * for unknown methods and flights.
     */
    private static JsonObject ok() {
        JsonObject result = new JsonObject();
        result.addProperty("errorcode", 0);
        result.addProperty("status", "ok");
        return result;
    }

    /**
     * Failures such as unsubscribing what was never subscribed still travel as a result, with
     * errorcode 1 and status "error".
     */
    private static JsonObject failure(String message) {
        JsonObject result = new JsonObject();
        result.addProperty("errorcode", 1);
        result.addProperty("errormsg", message);
        result.addProperty("status", "error");
        return result;
    }

    /**
     * An empty or unmatched signature gives an empty list, so no parking or shop cards are added.
     */
    private static List<String> ids(String signature) {
        List<String> ids = new ArrayList<>();
        Matcher m = ENTRY_ID.matcher(signature);
        while (m.find()) {
            ids.add(m.group(1));
        }
        return ids;
    }

    private static String text(JsonArray params, int index, String fallback) {
        // Indexes past the end and JSON nulls give the fallback; numbers come back as their text,
        // so a numeric device id still works.
        return params.size() > index && !params.get(index).isJsonNull() ? params.get(index).getAsString() : fallback;
    }

    /** A {"da": …, "en": …} value in the request's language (English when it has none); other values as they are. */
    private static JsonElement localized(JsonElement value, String language) {
        // Only an object with an "en" key is taken as a translation map: {"da":"Hej","en":"Hi"}
        // asked for "de" gives "Hi", while an object without "en" passes through whole.
        if (value != null && value.isJsonObject() && value.getAsJsonObject().has("en")) {
            JsonObject texts = value.getAsJsonObject();
            return texts.has(language) ? texts.get(language) : texts.get("en");
        }
        // A missing value becomes JSON null so callers can add it without a null check.
        return value == null ? JsonNull.INSTANCE : value;
    }

}
