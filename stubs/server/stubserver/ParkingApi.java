/*
 * Part of the stand-in server: the parking booking API under /parking/ (the app's ParkingApiClient),
 * not the real server. Product search over a date range with prices computed from the period and
 * the data's rates, campaign codes, member prices for a signed-in customer and availability from
 * the car park's spaces and the bookings that hold them; reserve, add-on services, personal
 * information, payment through the payment stand-in (PaymentApi), bookings per signed-in
 * customer, find and confirmation e-mails. Bookings start from parking/bookings.json and are kept
 * in memory per server instance. Errors answer {"message": …} in the request's language.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.text.Collator;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class ParkingApi extends StubServer.Handler {

    static final String PREFIX = "/parking/";
    public static final String RESERVED = "Reserved";
    public static final String PAYMENT_PENDING = "PaymentPending";
    public static final String CONFIRMED = "Confirmed";
    public static final String CANCELLED = "Cancelled";

    /** An answer other than 2xx, with the message the app shows. */
    static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One service variant on a booking. */
    static final class Extra {
        final int serviceId;
        final int offerLineId;
        final int quantity;
        final double amount;

        Extra(int serviceId, int offerLineId, int quantity, double amount) {
            this.serviceId = serviceId;
            this.offerLineId = offerLineId;
            this.quantity = quantity;
            this.amount = amount;
        }
    }

    /** One booking, from its reservation on. */
    final class Booking {
        final String guid;
        final int id;
        final String reference;
        final JsonObject product;
        final ZonedDateTime arrival;
        final ZonedDateTime departure;
        final ParkingData.Quote quote;
        final boolean useMemberPrice;
        final boolean useCampaign;
        final String owner;
        final List<Extra> extras = new ArrayList<>();
        String status;
        String cancellationReason;
        String email;
        String vehicle;
        JsonObject personal;
        String qrCode;
        ZonedDateTime lastAction;

        Booking(String guid, int id, String reference, JsonObject product, ZonedDateTime arrival, ZonedDateTime departure,
                ParkingData.Quote quote, boolean useMemberPrice, boolean useCampaign, String owner) {
            this.guid = guid;
            this.id = id;
            this.reference = reference;
            this.product = product;
            this.arrival = arrival;
            this.departure = departure;
            this.quote = quote;
            this.useMemberPrice = useMemberPrice;
            this.useCampaign = useCampaign;
            this.owner = owner;
        }

        int parkingAmount() {
            return useCampaign ? quote.total() : useMemberPrice ? quote.member : quote.original;
        }

        double total() {
            double total = parkingAmount();
            for (Extra extra : extras) {
                total += extra.amount;
            }
            return total;
        }

        /** Holds a space: confirmed, or reserved and not yet expired. */
        boolean holdsSpace(ZonedDateTime now) {
            return CONFIRMED.equals(status) || (RESERVED.equals(status) || PAYMENT_PENDING.equals(status))
                    && lastAction.plusMinutes(data.settings.get("reservationMinutes").getAsInt()).isAfter(now);
        }
    }

    private final StubServer server;
    private final ParkingData data;
    private final Map<String, Booking> bookings = new LinkedHashMap<>();
    private final AtomicInteger nextId = new AtomicInteger(6001);
    /** Confirmation e-mails sent: "address booking-reference". */
    public final List<String> sentConfirmations = new CopyOnWriteArrayList<>();

    ParkingApi(StubServer server) {
        this.server = server;
        this.data = new ParkingData(server);
        ZonedDateTime today = data.now().toLocalDate().atStartOfDay(data.zone);
        for (JsonElement e : data.bookings) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject product = data.product(seed.get("productId").getAsInt());
            ZonedDateTime arrival = at(today, seed.getAsJsonObject("arrival"));
            ZonedDateTime departure = at(today, seed.getAsJsonObject("departure"));
            boolean member = seed.has("useMemberPrice") && seed.get("useMemberPrice").getAsBoolean();
            ParkingData.Quote quote = data.new Quote(product, arrival, departure, null);
            Booking booking = new Booking(seed.get("guid").getAsString(), seed.get("id").getAsInt(),
                    seed.get("reference").getAsString(), product, arrival, departure, quote, member && quote.member > 0, false,
                    seed.get("owner").isJsonNull() ? null : seed.get("owner").getAsString());
            booking.status = seed.get("status").getAsString();
            booking.cancellationReason = seed.has("cancellationReason") ? seed.get("cancellationReason").getAsString() : null;
            booking.email = seed.get("email").getAsString();
            booking.vehicle = seed.get("vehicleRegistrationNumber").getAsString();
            booking.qrCode = CONFIRMED.equals(booking.status) ? booking.reference : null;
            ZonedDateTime booked = arrival.minusDays(14);
            booking.lastAction = booked.isAfter(data.now()) ? data.now() : booked;
            bookings.put(booking.guid, booking);
        }
    }

    private static ZonedDateTime at(ZonedDateTime today, JsonObject offset) {
        String[] time = offset.get("time").getAsString().split(":");
        return today.plusDays(offset.get("days").getAsInt())
                .withHour(Integer.parseInt(time[0])).withMinute(Integer.parseInt(time[1]));
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
        // Calls on one booking send the language as a header (the client's Retrofit interface).
        String language = ParkingData.language(query.getOrDefault("language", exchange.getRequestHeaders().getFirst("Accept-Language")));
        String[] parts = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        String method = exchange.getRequestMethod();
        try {
            Object answer;
            synchronized (this) {
                answer = route(exchange, method, parts, query, language);
            }
            if (answer == null) {
                StubServer.send(exchange, 204, "text/plain", "");
            } else {
                StubServer.sendJson(exchange, 200, answer);
            }
        } catch (Failure failure) {
            JsonObject body = new JsonObject();
            body.addProperty("message", failure.getMessage());
            StubServer.sendJson(exchange, failure.status, body);
        }
    }

    /** The answer of a call (null: no content), or a Failure. */
    private Object route(HttpExchange exchange, String method, String[] parts, Map<String, String> query, String language)
            throws IOException, Failure {
        String first = parts[0];
        int n = parts.length;
        if (first.equals("licenseplates") && n == 2 && method.equals("GET")) {
            return licensePlate(parts[1], language);
        }
        if (first.equals("payment") && n == 3 && parts[2].equals("status") && method.equals("GET")) {
            return paymentStatus(parts[1], language);
        }
        if (!first.equals("licenseplates") && !first.equals("payment")) {
            checkChannel(query.get("channel"), language);
        }
        if (first.equals("countries") && n == 1 && method.equals("GET")) {
            return countries(language);
        }
        if (first.equals("products") && n == 1 && method.equals("GET")) {
            return searchProducts(query, language);
        }
        if (first.equals("bookings")) {
            if (n == 1 && method.equals("GET")) {
                return bookingsPage(exchange, query, language);
            }
            if (n == 1 && method.equals("POST")) {
                return reserve(exchange, json(exchange), query.get("channel"), language);
            }
            if (n == 2 && parts[1].equals("find") && method.equals("GET")) {
                return find(query.get("reference"), query.get("email"), language);
            }
            if (n == 2 && parts[1].equals("confirmation") && method.equals("POST")) {
                resendByEmail(query.get("email"), language);
                return null;
            }
            if (n >= 2) {
                Booking booking = booking(parts[1], language);
                if (n == 2 && method.equals("GET")) {
                    return details(booking, language);
                }
                if (n == 3 && parts[2].equals("confirmation") && method.equals("POST")) {
                    resend(booking, language);
                    return null;
                }
                if (n == 3 && parts[2].equals("services") && method.equals("GET")) {
                    return searchServices(booking, query, language);
                }
                if (n == 3 && parts[2].equals("services") && method.equals("POST")) {
                    return addService(booking, json(exchange), language);
                }
                if (n == 5 && parts[2].equals("services") && method.equals("DELETE")) {
                    return removeService(booking, number(parts[3]), number(parts[4]), language);
                }
                if (n == 4 && parts[2].equals("payment") && parts[3].equals("prepare") && method.equals("POST")) {
                    prepare(booking, json(exchange), language);
                    return null;
                }
                if (n == 4 && parts[2].equals("payment") && parts[3].equals("initiate") && method.equals("POST")) {
                    return initiate(exchange, booking, language);
                }
            }
        }
        throw new Failure(404, "unknown parking call");
    }

    // --- reference data ----------------------------------------------------------------------

    private JsonObject licensePlate(String plate, String language) throws Failure {
        String wanted = normalizePlate(plate);
        for (JsonElement e : data.plates) {
            if (normalizePlate(e.getAsJsonObject().get("licensePlate").getAsString()).equals(wanted)) {
                return e.getAsJsonObject();
            }
        }
        throw new Failure(404, data.message("plateUnknown", language));
    }

    private static String normalizePlate(String plate) {
        return plate.replaceAll("[\\s-]", "").toUpperCase(Locale.ROOT);
    }

    private JsonArray countries(String language) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.countries) {
            list.add(ParkingData.localized(e, language).getAsJsonObject());
        }
        Collator collator = Collator.getInstance(Locale.forLanguageTag(language));
        list.sort(Comparator.comparing(c -> c.get("name").getAsString(), collator));
        JsonArray answer = new JsonArray();
        list.forEach(answer::add);
        return answer;
    }

    // --- search and reserve ------------------------------------------------------------------

    private JsonObject searchProducts(Map<String, String> query, String language) throws Failure {
        ZonedDateTime arrival = data.parseMinutes(query.get("arrival"));
        ZonedDateTime departure = data.parseMinutes(query.get("departure"));
        checkPeriod(arrival, departure, language);
        String code = query.get("campaignCode");

        JsonObject campaign = data.campaign(code);
        JsonObject globals = new JsonObject();
        boolean anyValid = false;
        JsonArray categories = new JsonArray();
        for (JsonElement c : data.categories) {
            JsonObject category = c.getAsJsonObject();
            List<JsonObject> products = new ArrayList<>();
            for (JsonElement p : data.products) {
                JsonObject product = p.getAsJsonObject();
                if (!product.get("category").getAsString().equals(category.get("key").getAsString())) {
                    continue;
                }
                ParkingData.Quote quote = data.new Quote(product, arrival, departure, code);
                anyValid |= quote.campaignValid;
                boolean soldOut = soldOut(product, arrival, departure);
                if (soldOut && !product.get("displaySoldOut").getAsBoolean()) {
                    continue;
                }
                JsonObject structured = new JsonObject();
                structured.add("product", data.productJson(product, soldOut, language));
                structured.add("carPark", data.carParkJson(data.carParkOf(product), language));
                structured.add("result", quote.result(language));
                products.add(structured);
            }
            // Featured products first, then in the data's order.
            products.sort(Comparator.comparing(s -> !s.getAsJsonObject("product").get("isFeatured").getAsBoolean()));
            if (!products.isEmpty()) {
                JsonObject answerCategory = new JsonObject();
                answerCategory.add("categoryProduct", data.categoryJson(category, language));
                JsonArray list = new JsonArray();
                products.forEach(list::add);
                answerCategory.add("products", list);
                categories.add(answerCategory);
            }
        }
        boolean hasCode = code != null && !code.trim().isEmpty();
        globals.add("promotionName", anyValid ? ParkingData.localized(campaign.get("name"), language) : JsonNull.INSTANCE);
        globals.add("promotionDescription", anyValid ? ParkingData.localized(campaign.get("description"), language) : JsonNull.INSTANCE);
        globals.addProperty("promotionCode", hasCode ? code.trim() : null);
        globals.addProperty("validPromotionCode", anyValid);
        globals.addProperty("arrivalDate", arrival.toLocalDate().toString());
        globals.addProperty("arrivalTime", ParkingData.MINUTES.format(arrival).substring(11));
        globals.addProperty("departureDate", departure.toLocalDate().toString());
        globals.addProperty("departureTime", ParkingData.MINUTES.format(departure).substring(11));
        JsonObject answer = new JsonObject();
        answer.add("searchResultGlobals", globals);
        answer.add("productCategories", categories);
        return answer;
    }

    private void checkPeriod(ZonedDateTime arrival, ZonedDateTime departure, String language) throws Failure {
        if (arrival == null || departure == null) {
            throw new Failure(400, data.message("dateFormat", language));
        }
        if (!departure.isAfter(arrival)) {
            throw new Failure(400, data.message("dates", language));
        }
        // The app writes its own wall-clock time; the grace covers a device clock in another zone.
        if (arrival.isBefore(data.now().minusMinutes(data.settings.get("arrivalGraceMinutes").getAsInt()))) {
            throw new Failure(400, data.message("past", language));
        }
        int maxDays = data.settings.get("maxDays").getAsInt();
        if (ParkingData.days(arrival, departure) > maxDays) {
            throw new Failure(400, data.message("tooLong", language, maxDays));
        }
    }

    /** Every space of the product is held by a booking overlapping the period. */
    private boolean soldOut(JsonObject product, ZonedDateTime arrival, ZonedDateTime departure) {
        ZonedDateTime now = data.now();
        int held = 0;
        for (Booking booking : bookings.values()) {
            if (booking.product == product && booking.holdsSpace(now)
                    && booking.arrival.isBefore(departure) && arrival.isBefore(booking.departure)) {
                held++;
            }
        }
        return held >= product.get("spaces").getAsInt();
    }

    private JsonObject reserve(HttpExchange exchange, JsonObject request, String channel, String language) throws Failure {
        JsonObject product = request.has("productId") ? data.product(request.get("productId").getAsInt()) : null;
        if (product == null) {
            throw new Failure(404, data.message("productUnknown", language));
        }
        ZonedDateTime arrival = data.parseMinutes(text(request, "arrivalDate"));
        ZonedDateTime departure = data.parseMinutes(text(request, "departureDate"));
        checkPeriod(arrival, departure, language);
        if (soldOut(product, arrival, departure)) {
            throw new Failure(409, data.message("soldOut", language));
        }
        JsonObject user = server.idp.bearerUser(exchange);
        ParkingData.Quote quote = data.new Quote(product, arrival, departure, text(request, "promotionCode"));
        boolean useCampaign = quote.campaignApplied && request.has("usePromoCodePrice") && request.get("usePromoCodePrice").getAsBoolean();
        boolean useMember = !useCampaign && user != null && quote.member > 0;
        int id = nextId.getAndIncrement();
        Booking booking = new Booking(UUID.randomUUID().toString(), id, "PB" + id, product, arrival, departure, quote,
                useMember, useCampaign, user == null ? null : user.get("UserAccountId").getAsString());
        booking.status = RESERVED;
        booking.email = user == null ? null : user.get("EmailAddress").getAsString();
        booking.lastAction = data.now();
        bookings.put(booking.guid, booking);
        return details(booking, language);
    }

    // --- services ----------------------------------------------------------------------------

    private JsonObject searchServices(Booking booking, Map<String, String> query, String language) throws Failure {
        ZonedDateTime arrival = data.parseMinutes(query.get("arrival"));
        ZonedDateTime departure = data.parseMinutes(query.get("departure"));
        if (arrival == null || departure == null) {
            throw new Failure(400, data.message("dateFormat", language));
        }
        if (!departure.isAfter(arrival)) {
            throw new Failure(400, data.message("dates", language));
        }
        int productId = query.containsKey("productId") ? number(query.get("productId")) : booking.product.get("id").getAsInt();
        JsonArray extras = new JsonArray();
        for (JsonElement e : data.services) {
            JsonObject service = e.getAsJsonObject();
            if (appliesTo(service, productId)) {
                extras.add(data.serviceJson(service, ParkingData.days(arrival, departure), language));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("extras", extras);
        answer.add("configuration", data.configuration);
        return answer;
    }

    private static boolean appliesTo(JsonObject service, int productId) {
        for (JsonElement id : service.getAsJsonArray("productIds")) {
            if (id.getAsInt() == productId) {
                return true;
            }
        }
        return false;
    }

    private JsonObject addService(Booking booking, JsonObject request, String language) throws Failure {
        checkChangeable(booking, language);
        JsonObject service = request.has("extraId") ? data.service(request.get("extraId").getAsInt()) : null;
        JsonObject line = service == null || !request.has("offerLineId") ? null
                : ParkingData.offerLine(service, request.get("offerLineId").getAsInt());
        if (line == null || !appliesTo(service, booking.product.get("id").getAsInt())) {
            throw new Failure(404, data.message("serviceUnknown", language));
        }
        ZonedDateTime arrival = data.parseIso(text(request, "arrivalDate"));
        ZonedDateTime departure = data.parseIso(text(request, "departureDate"));
        if (arrival == null || departure == null || !arrival.toInstant().equals(booking.arrival.toInstant())
                || !departure.toInstant().equals(booking.departure.toInstant())) {
            throw new Failure(400, data.message("serviceDates", language));
        }
        int serviceId = service.get("id").getAsInt();
        int offerLineId = line.get("id").getAsInt();
        int quantity = Math.max(1, ParkingData.intOr(request, "quantity", 1));
        List<Extra> ofService = new ArrayList<>();
        for (Extra extra : booking.extras) {
            if (extra.serviceId == serviceId) {
                ofService.add(extra);
            }
        }
        int limit = data.variantLimit(serviceId);
        // One variant per offer line; a service limited to one variant swaps it, a larger limit is kept.
        booking.extras.removeIf(extra -> extra.serviceId == serviceId && (extra.offerLineId == offerLineId || limit == 1));
        if (limit > 1 && ofService.stream().noneMatch(extra -> extra.offerLineId == offerLineId) && ofService.size() >= limit) {
            throw new Failure(409, data.message("variantLimit", language));
        }
        double unit = ParkingData.unitPrice(line, ParkingData.days(booking.arrival, booking.departure));
        booking.extras.add(new Extra(serviceId, offerLineId, quantity, unit * quantity));
        booking.lastAction = data.now();
        return details(booking, language);
    }

    private JsonObject removeService(Booking booking, int serviceId, int itemId, String language) throws Failure {
        checkChangeable(booking, language);
        JsonObject service = data.service(serviceId);
        boolean removed = service != null && booking.extras.removeIf(extra -> {
            JsonObject line = ParkingData.offerLine(service, extra.offerLineId);
            return extra.serviceId == serviceId && line != null && line.get("itemId").getAsInt() == itemId;
        });
        if (!removed) {
            throw new Failure(404, data.message("variantUnknown", language));
        }
        booking.lastAction = data.now();
        return details(booking, language);
    }

    private void checkChangeable(Booking booking, String language) throws Failure {
        if (CONFIRMED.equals(booking.status)) {
            throw new Failure(409, data.message("paid", language));
        }
        if (!booking.holdsSpace(data.now())) {
            throw new Failure(410, data.message("expired", language));
        }
    }

    // --- payment -----------------------------------------------------------------------------

    private void prepare(Booking booking, JsonObject info, String language) throws Failure {
        checkChangeable(booking, language);
        List<String> missing = new ArrayList<>();
        for (String field : new String[]{"firstName", "lastName", "email", "vehicleRegistrationNumber"}) {
            String value = text(info, field);
            if (value == null || value.trim().isEmpty()) {
                missing.add(field);
            }
        }
        if (!missing.isEmpty()) {
            throw new Failure(400, data.message("personal", language, String.join(", ", missing)));
        }
        if (ParkingData.byId(data.countries, ParkingData.intOr(info, "countryId", 0)) == null) {
            throw new Failure(400, data.message("country", language));
        }
        booking.personal = info;
        booking.email = text(info, "email").trim();
        booking.vehicle = normalizePlate(text(info, "vehicleRegistrationNumber"));
        booking.lastAction = data.now();
    }

    private JsonObject initiate(HttpExchange exchange, Booking booking, String language) throws Failure {
        checkChangeable(booking, language);
        if (booking.personal == null) {
            throw new Failure(409, data.message("prepare", language));
        }
        String guid = booking.guid;
        String path = server.payment.open(guid, "parkering", booking.reference,
                Math.round(booking.total() * 100), "DKK", () -> confirm(guid));
        booking.status = PAYMENT_PENDING;
        booking.lastAction = data.now();
        JsonObject answer = new JsonObject();
        answer.addProperty("paymentGatewayUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + path);
        return answer;
    }

    /** Called by the payment stand-in once the booking's payment is marked paid. */
    private synchronized void confirm(String guid) {
        Booking booking = bookings.get(guid);
        if (booking != null && !CONFIRMED.equals(booking.status)) {
            booking.status = CONFIRMED;
            booking.qrCode = booking.reference;
            booking.lastAction = data.now();
            sentConfirmations.add(booking.email + " " + booking.reference);
        }
    }

    /** "Completed" once paid; until then the payment's own status. */
    private String paymentStatus(String guid, String language) throws Failure {
        Booking booking = booking(guid, language);
        String status = server.payment.status(booking.guid);
        if (status == null) {
            throw new Failure(404, data.message("noPayment", language));
        }
        return CONFIRMED.equals(booking.status) ? "Completed" : status;
    }

    // --- bookings ----------------------------------------------------------------------------

    private Booking booking(String guid, String language) throws Failure {
        Booking booking = bookings.get(guid);
        if (booking == null) {
            throw new Failure(404, data.message("bookingUnknown", language));
        }
        return booking;
    }

    /** The signed-in customer's confirmed and cancelled bookings, sorted and paged. */
    private JsonObject bookingsPage(HttpExchange exchange, Map<String, String> query, String language) throws Failure {
        JsonObject user = server.idp.bearerUser(exchange);
        if (user == null) {
            throw new Failure(401, data.message("signIn", language));
        }
        String userId = user.get("UserAccountId").getAsString();
        String email = user.get("EmailAddress").getAsString();
        int page = query.containsKey("page") ? number(query.get("page")) : 1;
        String sortBy = query.getOrDefault("sortBy", "arrivalDateTime");
        Comparator<Booking> order;
        switch (sortBy) {
            case "arrivalDateTime": order = Comparator.comparing(b -> b.arrival); break;
            case "departureDateTime": order = Comparator.comparing(b -> b.departure); break;
            case "lastActionDate": order = Comparator.comparing(b -> b.lastAction); break;
            default: order = null;
        }
        ZonedDateTime from = query.containsKey("from") ? data.parseIso(query.get("from")) : null;
        if (order == null || page < 1 || query.containsKey("from") && from == null) {
            throw new Failure(400, data.message("paging", language));
        }
        if (!Boolean.parseBoolean(query.getOrDefault("ascending", "true"))) {
            order = order.reversed();
        }
        List<Booking> mine = new ArrayList<>();
        for (Booking booking : bookings.values()) {
            boolean owned = userId.equals(booking.owner) || booking.email != null && booking.email.equalsIgnoreCase(email);
            boolean settled = CONFIRMED.equals(booking.status) || CANCELLED.equals(booking.status);
            if (owned && settled && (from == null || !booking.departure.isBefore(from))) {
                mine.add(booking);
            }
        }
        mine.sort(order);
        int pageSize = data.settings.get("pageSize").getAsInt();
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < Math.min(mine.size(), page * pageSize); i++) {
            list.add(details(mine.get(i), language));
        }
        JsonObject answer = new JsonObject();
        answer.add("bookings", list);
        answer.addProperty("page", page);
        answer.addProperty("pageSize", pageSize);
        answer.addProperty("totalResults", mine.size());
        answer.addProperty("firstPage", 1);
        answer.addProperty("lastPage", Math.max(1, (mine.size() + pageSize - 1) / pageSize));
        return answer;
    }

    private JsonObject find(String reference, String email, String language) throws Failure {
        if (reference == null || reference.trim().isEmpty() || email == null || email.trim().isEmpty()) {
            throw new Failure(400, data.message("findMissing", language));
        }
        for (Booking booking : bookings.values()) {
            if (booking.reference.equalsIgnoreCase(reference.trim()) && booking.email != null
                    && booking.email.equalsIgnoreCase(email.trim()) && !RESERVED.equals(booking.status)
                    && !PAYMENT_PENDING.equals(booking.status)) {
                return details(booking, language);
            }
        }
        throw new Failure(404, data.message("findUnknown", language));
    }

    private void resend(Booking booking, String language) throws Failure {
        if (!CONFIRMED.equals(booking.status)) {
            throw new Failure(409, data.message("notPaid", language));
        }
        sentConfirmations.add(booking.email + " " + booking.reference);
    }

    private void resendByEmail(String email, String language) throws Failure {
        List<Booking> found = new ArrayList<>();
        for (Booking booking : bookings.values()) {
            if (CONFIRMED.equals(booking.status) && email != null && email.trim().equalsIgnoreCase(booking.email)) {
                found.add(booking);
            }
        }
        if (found.isEmpty()) {
            throw new Failure(404, data.message("emailUnknown", language));
        }
        for (Booking booking : found) {
            sentConfirmations.add(booking.email + " " + booking.reference);
        }
    }

    /** A ParkingBookingDetails: booking, product, car park, parking prices and the booked services. */
    private JsonObject details(Booking booking, String language) {
        ParkingData.Quote quote = booking.quote;
        int discount = booking.useCampaign ? quote.campaignDiscount : 0;
        JsonObject b = new JsonObject();
        b.addProperty("guid", booking.guid);
        b.addProperty("id", booking.id);
        b.addProperty("reference", booking.reference);
        b.addProperty("price", booking.total());
        b.addProperty("qrCode", booking.qrCode);
        b.addProperty("cancellationReason", booking.cancellationReason);
        b.addProperty("arrivalDateTime", ParkingData.iso(booking.arrival));
        b.addProperty("departureDateTime", ParkingData.iso(booking.departure));
        b.addProperty("lastActionDate", ParkingData.iso(booking.lastAction));
        b.addProperty("vehicleRegistrationNumber", booking.vehicle);
        b.add("productId", booking.product.get("id"));
        b.addProperty("promotionSaving", discount);
        JsonObject price = new JsonObject();
        price.addProperty("basePrice", quote.original);
        price.addProperty("promotionDiscount", discount);
        price.addProperty("totalPrice", quote.original - discount);
        price.addProperty("originalPrice", quote.original);
        JsonObject parkingItem = new JsonObject();
        parkingItem.add("standardPrice", price);
        JsonArray parkings = new JsonArray();
        parkings.add(parkingItem);
        JsonObject items = new JsonObject();
        items.add("parkings", parkings);
        b.add("items", items);
        b.addProperty("status", booking.status);
        b.add("promotionName", booking.useCampaign ? ParkingData.localized(quote.campaign.get("name"), language) : JsonNull.INSTANCE);
        b.addProperty("promotionCode", booking.useCampaign ? quote.campaign.get("code").getAsString() : null);
        b.addProperty("validPromotionCode", booking.useCampaign);
        b.addProperty("useMemberPrice", booking.useMemberPrice);
        b.addProperty("email", booking.email);

        JsonObject parking = new JsonObject();
        parking.addProperty("amount", booking.parkingAmount());
        parking.addProperty("originalAmount", quote.original);
        JsonObject standardPrice = new JsonObject();
        standardPrice.addProperty("originalPrice", quote.original);
        standardPrice.addProperty("promotionDiscount", discount);
        standardPrice.addProperty("totalPrice", quote.original - discount);
        parking.add("standardPrice", standardPrice);
        parking.addProperty("isParkingUpgrade", false);

        int days = ParkingData.days(booking.arrival, booking.departure);
        Map<Integer, JsonObject> selected = new LinkedHashMap<>();
        for (Extra extra : booking.extras) {
            JsonObject service = data.service(extra.serviceId);
            JsonObject entry = selected.computeIfAbsent(extra.serviceId, id -> {
                JsonObject json = new JsonObject();
                json.add("product", data.serviceJson(service, days, language));
                json.add("variants", new JsonArray());
                return json;
            });
            JsonObject variant = new JsonObject();
            variant.add("productOffer", data.offerLineJson(ParkingData.offerLine(service, extra.offerLineId), days, language));
            JsonObject offer = new JsonObject();
            offer.addProperty("amount", extra.amount);
            offer.addProperty("originalAmount", extra.amount);
            variant.add("priceOffer", offer);
            entry.getAsJsonArray("variants").add(variant);
        }
        JsonArray services = new JsonArray();
        selected.values().forEach(services::add);

        JsonObject details = new JsonObject();
        details.add("booking", b);
        details.add("product", data.productJson(booking.product, false, language));
        details.add("carPark", data.carParkJson(data.carParkOf(booking.product), language));
        details.add("parking", parking);
        details.add("activeBookingExtraProducts", services);
        return details;
    }

    // --- request helpers ---------------------------------------------------------------------

    private void checkChannel(String channel, String language) throws Failure {
        for (JsonElement e : data.settings.getAsJsonArray("channels")) {
            if (e.getAsString().equals(channel)) {
                return;
            }
        }
        throw new Failure(400, data.message("channel", language));
    }

    private static JsonObject json(HttpExchange exchange) throws IOException, Failure {
        try {
            JsonElement body = JsonParser.parseString(StubServer.body(exchange));
            if (body.isJsonObject()) {
                return body.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new Failure(400, "The request body must be a JSON object.");
    }

    private static String text(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsString() : null;
    }

    private static int number(String text) throws Failure {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw new Failure(400, "Not a number: " + text);
        }
    }
}
