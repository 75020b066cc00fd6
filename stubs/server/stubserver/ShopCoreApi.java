/*
 * Part of the stand-in server: the shop core REST API (the app's app.shop.ShopService, base URL
 * AppConfig.productsUrl = /shop/). Not the real shop backend. Carts (items, discount codes,
 * destination, customer, ticket validation), checkouts (addresses, pickup, service point, freight,
 * home-delivery date, cancel, confirm) and orders are kept in memory while the server runs; prices,
 * restrictions and totals are computed from the catalogue data (see ShopCoreData). Errors answer
 * {"info": {"message", "code"}} as the client's CoreAPIError reads them.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ShopCoreApi extends StubServer.Handler {

    /** A failed call: the HTTP status and the error code the client shows. */
    static final class ShopError extends RuntimeException {
        final int status;
        final String code;

        ShopError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final class Line {
        final String variantId;
        String productId;
        String brand;
        int quantity;

        Line(String variantId) {
            this.variantId = variantId;
        }
    }

    static final class Cart {
        final String id = UUID.randomUUID().toString();
        String stage = "Open";
        String currency = "DKK";
        String language = "da-dk";
        JsonElement customer = JsonNull.INSTANCE;
        JsonElement destinationInfo = JsonNull.INSTANCE;
        final Set<String> discountCodes = new LinkedHashSet<>();
        final Map<String, Line> lines = new LinkedHashMap<>();
        /** Freight product ids per merchant number, set through the checkout. */
        final Map<Integer, List<String>> freight = new HashMap<>();
        String checkoutId;
        String ticketValidationId;
        Instant updated = Instant.now();
    }

    static final class Checkout {
        final String id = UUID.randomUUID().toString();
        final Cart cart;
        String status = "Open";
        JsonElement billingAddress = JsonNull.INSTANCE;
        JsonElement shippingAddress = JsonNull.INSTANCE;
        JsonElement servicePoint = JsonNull.INSTANCE;
        String pickupLocationId;
        Instant pickupAfter;
        Instant homeDeliveryDate;

        Checkout(Cart cart) {
            this.cart = cart;
        }
    }

    private final ShopCoreData data;
    private final ShopCoreOrders orders;
    private final Map<String, Cart> carts = new HashMap<>();
    private final Map<String, Checkout> checkouts = new HashMap<>();
    /** Ticket validations handed out: id -> valid. */
    private final Map<String, Boolean> ticketValidations = new HashMap<>();

    ShopCoreApi(StubServer server) {
        data = new ShopCoreData(server);
        orders = new ShopCoreOrders(data);
        keepEarlierPurchases(server);
    }

    /**
     * What members bought before the server started, as the backend holds it: their saved carts
     * (data/shopcore/carts.json) and the orders of their confirmed checkouts (orders.json; times in
     * hours from now, negative in the past), computed as a confirmed checkout computes them.
     */
    private void keepEarlierPurchases(StubServer server) {
        for (String file : new String[] {"carts", "orders"}) {
            for (JsonElement e : server.data("shopcore/" + file + ".json").getAsJsonArray()) {
                JsonObject earlier = e.getAsJsonObject();
                Cart cart = createCart(earlier);
                for (JsonElement item : earlier.getAsJsonArray("items")) addItem(cart, item.getAsJsonObject());
                if (file.equals("carts")) continue;
                Checkout checkout = new Checkout(cart);
                checkout.pickupLocationId = ShopCoreData.str(earlier, "pickupLocationId");
                checkout.pickupAfter = Instant.now().plusSeconds(3600L * ShopCoreData.integer(earlier, "pickupInHours", 0));
                checkout.status = "Completed";
                cart.stage = "Locked";
                cart.checkoutId = checkout.id;
                checkouts.put(checkout.id, checkout);
                orders.create(checkout, cartJson(cart), new ShopCoreTotals(data, cart), pickupJson(checkout),
                        earlier.has("ticketValidated") && earlier.get("ticketValidated").getAsBoolean(),
                        Instant.now().plusSeconds(3600L * ShopCoreData.integer(earlier, "createdInHours", 0)));
            }
        }
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String[] p = path.substring(path.indexOf("/shop/") + "/shop/".length()).split("/");
        Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
        String text = StubServer.body(exchange);
        JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        try {
            JsonElement answer;
            synchronized (this) {
                answer = route(method, p, query, body);
            }
            if (answer == null) {
                throw new ShopError(404, "NOT_FOUND", "Unknown shop call: " + method + " " + path);
            }
            StubServer.sendJson(exchange, 200, answer);
        } catch (ShopError e) {
            JsonObject info = new JsonObject();
            info.addProperty("message", e.getMessage());
            info.addProperty("code", e.code);
            JsonObject error = new JsonObject();
            error.add("info", info);
            StubServer.sendJson(exchange, e.status, error);
        }
    }

    private JsonElement route(String method, String[] p, Map<String, String> query, JsonObject body) {
        String call = method + " " + p[0] + (p.length > 2 ? "/" + p[2] : "");
        switch (p[0]) {
            case "cart":
                if (p.length == 1 && method.equals("POST")) return cartJson(createCart(body));
                if (p.length == 4 && p[1].equals("merge") && method.equals("GET")) return cartJson(merge(p[2], p[3]));
                if (p.length == 3 && p[1].equals("usercarts") && method.equals("GET")) {
                    return userCarts(p[2], Boolean.parseBoolean(query.get("includelocked")));
                }
                if (p.length == 2 && method.equals("GET")) return cartJson(cart(p[1]));
                if (p.length == 3) return cartJson(changeCart(method, p[2], cart(p[1]), body));
                return null;
            case "checkout":
                if (p.length == 1 && method.equals("POST")) return checkoutJson(createCheckout(body));
                if (p.length == 2 && method.equals("GET")) return checkoutJson(checkout(p[1]));
                if (p.length == 3 && call.equals("PUT checkout/confirm")) return confirm(checkout(p[1]));
                if (p.length == 3 && p[2].equals("cartfreightitem")) {
                    JsonObject wrapper = new JsonObject();
                    wrapper.add("result", checkoutJson(freight(method, checkout(p[1]), body)));
                    return wrapper;
                }
                if (p.length == 3) return checkoutJson(changeCheckout(method, p[2], checkout(p[1]), body));
                return null;
            case "orders":
                if (p.length == 3 && p[1].equals("user") && method.equals("GET")) {
                    return orders.userOrders(p[2], intParam(query, "skip", 0), intParam(query, "take", 10));
                }
                if (p.length == 2 && method.equals("GET")) return orders.order(p[1]);
                if (p.length == 3 && call.equals("PUT orders/cancelmainorder")) return orders.cancel(p[1], body);
                return null;
            case "fulfillments":
                return p.length == 3 && p[1].equals("mainorder") && method.equals("GET") ? orders.fulfillments(p[2]) : null;
            case "ticketsvalidation":
                return p.length == 2 && p[1].equals("frompnrrecordlocator") && method.equals("POST") ? validateTicket(body) : null;
            case "merchants":
                if (p.length == 2 && method.equals("GET")) {
                    JsonObject merchant = data.merchant(Integer.parseInt(p[1]));
                    if (merchant == null) throw new ShopError(404, "MERCHANT_NOT_FOUND", "No merchant " + p[1]);
                    return merchant;
                }
                return null;
            case "pickuplocations":
                if (p.length == 1 && method.equals("GET")) {
                    JsonArray locations = data.pickupLocations();
                    JsonObject page = new JsonObject();
                    page.add("items", locations);
                    page.addProperty("size", locations.size());
                    return page;
                }
                return null;
            default:
                return null;
        }
    }

    // ---- carts ----

    private Cart cart(String id) {
        Cart cart = carts.get(id);
        if (cart == null) throw new ShopError(404, "CART_NOT_FOUND", "No cart " + id);
        return cart;
    }

    private Cart createCart(JsonObject body) {
        Cart cart = new Cart();
        if (body.has("cartCurrency") && !body.get("cartCurrency").isJsonNull()) cart.currency = body.get("cartCurrency").getAsString();
        if (body.has("language") && !body.get("language").isJsonNull()) cart.language = body.get("language").getAsString();
        if (body.has("customer")) cart.customer = body.get("customer");
        if (body.has("destinationInfo")) cart.destinationInfo = destination(body.get("destinationInfo"));
        if (body.has("discountCodes") && body.get("discountCodes").isJsonArray()) {
            for (JsonElement e : body.getAsJsonArray("discountCodes")) {
                JsonObject code = data.discountCode(ShopCoreData.str(e.getAsJsonObject(), "code"));
                if (code != null) cart.discountCodes.add(code.get("code").getAsString());
            }
        }
        carts.put(cart.id, cart);
        return cart;
    }

    private Cart merge(String sourceId, String targetId) {
        Cart source = cart(sourceId);
        Cart target = cart(targetId);
        if (source == target) return target;
        requireOpen(source);
        requireOpen(target);
        for (Line line : source.lines.values()) {
            Line into = target.lines.computeIfAbsent(line.variantId, Line::new);
            into.productId = line.productId;
            into.brand = line.brand;
            into.quantity += line.quantity;
        }
        target.discountCodes.addAll(source.discountCodes);
        if (target.destinationInfo.isJsonNull()) target.destinationInfo = source.destinationInfo;
        if (target.customer.isJsonNull()) target.customer = source.customer;
        if (target.ticketValidationId == null) target.ticketValidationId = source.ticketValidationId;
        carts.remove(sourceId);
        target.updated = Instant.now();
        return target;
    }

    private JsonArray userCarts(String userAccountId, boolean includeLocked) {
        List<Cart> found = new ArrayList<>();
        for (Cart cart : carts.values()) {
            if (userAccountId.equals(accountId(cart.customer)) && (includeLocked || cart.stage.equals("Open"))) found.add(cart);
        }
        found.sort((a, b) -> b.updated.compareTo(a.updated));
        JsonArray ids = new JsonArray();
        for (Cart cart : found) ids.add(cart.id);
        return ids;
    }

    /** The customer's account id; the all-zero id the client treats as no account counts as none. */
    static String accountId(JsonElement customer) {
        String id = customer.isJsonObject() ? ShopCoreData.str(customer.getAsJsonObject(), "userAccountId") : null;
        return id == null || id.equals("00000000-0000-0000-0000-000000000000") ? null : id;
    }

    private Cart changeCart(String method, String part, Cart cart, JsonObject body) {
        requireOpen(cart);
        switch (part + " " + method) {
            case "cartitem POST": addItem(cart, body); break;
            case "cartitem PUT": setItemQuantity(cart, body); break;
            case "cartitem DELETE": removeItem(cart, body); break;
            case "discountcode POST": addDiscountCode(cart, body); break;
            case "discountcode DELETE":
                if (!cart.discountCodes.removeIf(c -> c.equalsIgnoreCase(ShopCoreData.str(body, "code")))) {
                    throw new ShopError(400, "COUPON_NOT_IN_CART", "The code is not on the cart");
                }
                break;
            case "destinationinfo POST":
            case "destinationinfo PUT": cart.destinationInfo = destination(body); break;
            case "destinationinfo DELETE": cart.destinationInfo = JsonNull.INSTANCE; break;
            case "customer POST": cart.customer = body; break;
            case "ticketvalidationcode POST":
                String code = ShopCoreData.str(body, "code");
                if (code == null || !Boolean.TRUE.equals(ticketValidations.get(code))) {
                    throw new ShopError(400, "TICKET_VALIDATION_INVALID", "Unknown or invalid ticket validation code");
                }
                cart.ticketValidationId = code;
                break;
            default:
                throw new ShopError(404, "NOT_FOUND", "Unknown cart call: " + method + " " + part);
        }
        cart.updated = Instant.now();
        return cart;
    }

    private static JsonElement destination(JsonElement info) {
        if (!info.isJsonObject() || ShopCoreData.str(info.getAsJsonObject(), "destinationIataAirportCode") == null) {
            throw new ShopError(400, "DESTINATION_INVALID", "destinationIataAirportCode is required");
        }
        return info;
    }

    private static void requireOpen(Cart cart) {
        if (!cart.stage.equals("Open")) throw new ShopError(400, "CART_LOCKED", "The cart is locked");
    }

    private ShopCoreData.Variant variant(JsonObject item) {
        String id = ShopCoreData.str(item, "productVariantId");
        ShopCoreData.Variant variant = id == null ? null : data.variants().get(id);
        if (variant == null) throw new ShopError(400, "PRODUCT_NOT_FOUND", "Unknown product variant " + id);
        return variant;
    }

    private void addItem(Cart cart, JsonObject item) {
        ShopCoreData.Variant variant = variant(item);
        int quantity = ShopCoreData.integer(item, "quantity", 1);
        if (quantity <= 0) throw new ShopError(400, "QUANTITY_INVALID", "Quantity must be positive");
        Line line = cart.lines.computeIfAbsent(variant.id(), Line::new);
        line.productId = variant.productId();
        line.brand = variant.brand();
        line.quantity += quantity;
    }

    private void setItemQuantity(Cart cart, JsonObject item) {
        ShopCoreData.Variant variant = variant(item);
        Line line = cart.lines.get(variant.id());
        if (line == null) throw new ShopError(400, "ITEM_NOT_IN_CART", "The item is not in the cart");
        int quantity = ShopCoreData.integer(item, "quantity", 0);
        if (quantity <= 0) {
            cart.lines.remove(variant.id());
        } else {
            line.quantity = quantity;
        }
        dropUnusedFreight(cart);
    }

    private void removeItem(Cart cart, JsonObject item) {
        if (cart.lines.remove(ShopCoreData.str(item, "productVariantId")) == null) {
            throw new ShopError(400, "ITEM_NOT_IN_CART", "The item is not in the cart");
        }
        dropUnusedFreight(cart);
    }

    /** Freight stays only for merchants that still have items in the cart. */
    private void dropUnusedFreight(Cart cart) {
        Set<Integer> merchants = new ShopCoreTotals(data, cart).groups.keySet();
        cart.freight.keySet().removeIf(m -> !merchants.contains(m));
    }

    private void addDiscountCode(Cart cart, JsonObject body) {
        JsonObject code = data.discountCode(ShopCoreData.str(body, "code"));
        if (code == null) throw new ShopError(400, "COUPON_INVALID", "Coupon invalid");
        String name = code.get("code").getAsString();
        if (cart.discountCodes.contains(name)) throw new ShopError(400, "COUPON_ALREADY_APPLIED", "Coupon already applied");
        ShopCoreTotals totals = new ShopCoreTotals(data, cart);
        if (!ShopCoreTotals.minimumMet(code, totals.itemsTotal, cart.currency)) {
            throw new ShopError(400, "COUPON_MINIMUM_NOT_MET", "The cart total is below the coupon's minimum");
        }
        cart.discountCodes.add(name);
    }

    JsonObject cartJson(Cart cart) {
        ShopCoreTotals totals = new ShopCoreTotals(data, cart);
        JsonObject json = new JsonObject();
        json.addProperty("cartId", cart.id);
        json.addProperty("checkoutId", cart.checkoutId);
        json.addProperty("stage", cart.stage);
        json.addProperty("cartCurrency", cart.currency);
        json.addProperty("language", cart.language);
        json.add("customer", cart.customer);
        json.add("destinationInfo", cart.destinationInfo);
        JsonArray codes = new JsonArray();
        for (String c : cart.discountCodes) {
            JsonObject code = new JsonObject();
            code.addProperty("code", c);
            codes.add(code);
        }
        json.add("discountCodes", codes);
        json.add("appliedPromotions", totals.promotions);
        json.add("restrictionViolations", totals.violations);
        json.add("restrictionInformations", totals.informations);
        json.addProperty("allowHomeDeliveryForCart", totals.allowHomeDelivery);
        json.addProperty("allowDeparturePickupForCart", totals.allowDeparturePickup);
        json.addProperty("allowArrivalPickupForCart", totals.allowArrivalPickup);
        json.addProperty("cartTotalAmount", totals.total);
        json.addProperty("cartTotalAmountBeforeDiscount", totals.itemsTotal + totals.freightTotal);
        json.addProperty("cartTotalPointsEarned", totals.points);
        json.add("cartItemGroups", totals.groupsJson());
        return json;
    }

    // ---- checkouts ----

    private Checkout checkout(String id) {
        Checkout checkout = checkouts.get(id);
        if (checkout == null) throw new ShopError(404, "CHECKOUT_NOT_FOUND", "No checkout " + id);
        return checkout;
    }

    private Checkout createCheckout(JsonObject body) {
        Cart cart = cart(ShopCoreData.str(body, "cartId"));
        requireOpen(cart);
        ShopCoreTotals totals = new ShopCoreTotals(data, cart);
        if (totals.groups.isEmpty()) throw new ShopError(400, "CART_EMPTY", "The cart is empty");
        if (totals.violations.size() > 0) {
            String name = totals.violations.get(0).getAsJsonObject().get("name").getAsString();
            throw new ShopError(400, name, "The cart breaks a restriction: " + name);
        }
        if (body.has("cartLanguage") && !body.get("cartLanguage").isJsonNull()) cart.language = body.get("cartLanguage").getAsString();
        // A cart has one open checkout: an earlier one is cancelled.
        if (cart.checkoutId != null && checkouts.get(cart.checkoutId).status.equals("Open")) {
            checkouts.get(cart.checkoutId).status = "Cancelled";
        }
        Checkout checkout = new Checkout(cart);
        checkouts.put(checkout.id, checkout);
        cart.checkoutId = checkout.id;
        return checkout;
    }

    private static void requireOpen(Checkout checkout) {
        if (!checkout.status.equals("Open")) {
            throw new ShopError(400, "CHECKOUT_NOT_OPEN", "The checkout is " + checkout.status);
        }
    }

    private Checkout changeCheckout(String method, String part, Checkout checkout, JsonObject body) {
        requireOpen(checkout);
        switch (part + " " + method) {
            case "cancel PUT":
                checkout.status = "Cancelled";
                checkout.cart.checkoutId = null;
                break;
            case "billingaddress POST": checkout.billingAddress = address(body); break;
            case "billingaddress DELETE": checkout.billingAddress = JsonNull.INSTANCE; break;
            case "shippingaddress POST": checkout.shippingAddress = address(body); break;
            case "shippingaddress DELETE": checkout.shippingAddress = JsonNull.INSTANCE; break;
            case "pickuplocation POST": setPickup(checkout, body); break;
            case "pickuplocation DELETE":
                checkout.pickupLocationId = null;
                checkout.pickupAfter = null;
                break;
            case "servicepoint POST": checkout.servicePoint = servicePoint(body); break;
            case "servicepoint DELETE": checkout.servicePoint = JsonNull.INSTANCE; break;
            case "homedeliverydate PUT": setHomeDeliveryDate(checkout, body); break;
            default:
                throw new ShopError(404, "NOT_FOUND", "Unknown checkout call: " + method + " " + part);
        }
        return checkout;
    }

    private static JsonObject address(JsonObject body) {
        for (String field : new String[] {"firstName", "lastName", "address1", "postalCode", "city", "countryCode"}) {
            String value = ShopCoreData.str(body, field);
            if (value == null || value.isBlank()) throw new ShopError(400, "ADDRESS_INVALID", "Address field missing: " + field);
        }
        return body;
    }

    /** The request's flat service point as the PostNord shape the checkout answers with. */
    private static JsonObject servicePoint(JsonObject body) {
        String id = ShopCoreData.str(body, "servicePointId");
        if (id == null) throw new ShopError(400, "SERVICE_POINT_INVALID", "servicePointId is required");
        String street = ShopCoreData.str(body, "address1");
        String number = null;
        int space = street == null ? -1 : street.lastIndexOf(' ');
        if (space > 0 && Character.isDigit(street.charAt(space + 1))) {
            number = street.substring(space + 1);
            street = street.substring(0, space);
        }
        JsonObject address = new JsonObject();
        address.addProperty("streetName", street);
        address.addProperty("streetNumber", number);
        address.addProperty("city", ShopCoreData.str(body, "city"));
        address.addProperty("postalCode", ShopCoreData.str(body, "postalCode"));
        address.addProperty("countryCode", ShopCoreData.str(body, "countryCode"));
        JsonObject point = new JsonObject();
        point.addProperty("servicePointId", id);
        point.addProperty("name", ShopCoreData.str(body, "name"));
        point.add("deliveryAddress", address);
        return point;
    }

    /** The earliest time a merchant of the cart can have the goods ready (its lead time in minutes). */
    private Instant earliest(Cart cart) {
        int lead = 0;
        int fallback = ShopCoreData.integer(data.settings(), "defaultPickupLeadtime", 0);
        for (int merchantNumber : new ShopCoreTotals(data, cart).groups.keySet()) {
            JsonObject merchant = data.merchant(merchantNumber);
            int minutes = ShopCoreData.integer(merchant, "pickupLeadtime", 0);
            lead = Math.max(lead, minutes == 0 ? fallback : minutes);
        }
        // A few minutes of slack for the time between the client's check and this request.
        return Instant.now().plusSeconds(lead * 60L - 300);
    }

    private void setPickup(Checkout checkout, JsonObject body) {
        String locationId = ShopCoreData.str(body, "pickupLocationId");
        JsonObject location = locationId == null ? null : data.pickupLocation(locationId);
        if (location == null) throw new ShopError(400, "PICKUP_LOCATION_NOT_FOUND", "Unknown pickup location " + locationId);
        ShopCoreTotals totals = new ShopCoreTotals(data, checkout.cart);
        for (int merchantNumber : totals.groups.keySet()) {
            JsonObject merchant = data.merchant(merchantNumber);
            if (merchant != null && merchant.has("availablePickupLocationIds")
                    && !merchant.getAsJsonArray("availablePickupLocationIds").contains(location.get("pickupLocationId"))) {
                throw new ShopError(400, "PICKUP_LOCATION_NOT_AVAILABLE", "The merchant does not deliver to " + locationId);
            }
        }
        requirePickupAllowed(location, totals);
        Instant after = ShopCoreOrders.parseDate(ShopCoreData.str(body, "pickupAfter"));
        if (after == null || after.isBefore(earliest(checkout.cart))) {
            throw new ShopError(400, "PICKUP_TIME_INVALID", "The pickup time is before the merchant's lead time");
        }
        checkout.pickupLocationId = locationId;
        checkout.pickupAfter = after;
    }

    /** The location must serve an occasion (departure, arrival) the cart may be picked up on. */
    private static void requirePickupAllowed(JsonObject location, ShopCoreTotals totals) {
        JsonArray occasions = location.has("occasions") ? location.getAsJsonArray("occasions") : new JsonArray();
        boolean departure = occasions.contains(new JsonPrimitive("Departure"));
        boolean arrival = occasions.contains(new JsonPrimitive("Arrival"));
        if (!(departure && totals.allowDeparturePickup) && !(arrival && totals.allowArrivalPickup)) {
            throw new ShopError(400, "PICKUP_NOT_ALLOWED", "The cart cannot be picked up at " + location.get("pickupLocationId").getAsString());
        }
    }

    private void setHomeDeliveryDate(Checkout checkout, JsonObject body) {
        if (!new ShopCoreTotals(data, checkout.cart).allowHomeDelivery) {
            throw new ShopError(400, "HOME_DELIVERY_NOT_ALLOWED", "The cart cannot be delivered");
        }
        Instant date = ShopCoreOrders.parseDate(ShopCoreData.str(body, "homeDeliveryDate"));
        if (date == null || date.isBefore(earliest(checkout.cart))) {
            throw new ShopError(400, "DELIVERY_DATE_INVALID", "The delivery date is before the merchant's lead time");
        }
        checkout.homeDeliveryDate = date;
    }

    private Checkout freight(String method, Checkout checkout, JsonObject body) {
        requireOpen(checkout);
        int merchantNumber = ShopCoreData.integer(body, "merchantNumber", 0);
        String productId = ShopCoreData.str(body, "freightProductId");
        ShopCoreTotals totals = new ShopCoreTotals(data, checkout.cart);
        if (!totals.groups.containsKey(merchantNumber)) {
            throw new ShopError(400, "MERCHANT_NOT_IN_CART", "No items of merchant " + merchantNumber);
        }
        List<String> ids = checkout.cart.freight.computeIfAbsent(merchantNumber, m -> new ArrayList<>());
        if (method.equals("DELETE")) {
            if (!ids.remove(productId)) throw new ShopError(400, "FREIGHT_NOT_IN_CART", "Freight product not on the cart");
        } else if (method.equals("POST")) {
            if (productId == null || data.freightProduct(productId) == null) {
                throw new ShopError(400, "FREIGHT_PRODUCT_NOT_FOUND", "Unknown freight product " + productId);
            }
            if (!totals.allowHomeDelivery) throw new ShopError(400, "HOME_DELIVERY_NOT_ALLOWED", "The cart cannot be delivered");
            if (!ids.contains(productId)) ids.add(productId);
        } else {
            throw new ShopError(404, "NOT_FOUND", "Unknown freight call: " + method);
        }
        return checkout;
    }

    JsonObject checkoutJson(Checkout checkout) {
        JsonObject json = new JsonObject();
        json.addProperty("checkoutId", checkout.id);
        json.addProperty("status", checkout.status);
        json.add("checkedOutCart", cartJson(checkout.cart));
        json.add("customer", checkout.cart.customer);
        json.add("billingAddress", checkout.billingAddress);
        json.add("shippingAddress", checkout.shippingAddress);
        json.add("servicePoint", checkout.servicePoint);
        json.add("pickup", pickupJson(checkout));
        json.addProperty("homeDeliveryDate", ShopCoreOrders.formatDate(checkout.homeDeliveryDate));
        JsonElement freight = JsonNull.INSTANCE;
        for (List<String> ids : checkout.cart.freight.values()) {
            if (!ids.isEmpty() && freight.isJsonNull()) freight = data.freightProduct(ids.get(0));
        }
        json.add("freightProduct", freight);
        json.add("payments", new JsonArray());
        json.add("pointPayments", new JsonArray());
        return json;
    }

    JsonElement pickupJson(Checkout checkout) {
        if (checkout.pickupLocationId == null) return JsonNull.INSTANCE;
        JsonObject pickup = new JsonObject();
        pickup.add("pickupLocation", data.pickupLocation(checkout.pickupLocationId));
        pickup.addProperty("pickupAfter", ShopCoreOrders.formatDate(checkout.pickupAfter));
        return pickup;
    }

    /** Confirms a complete checkout: the order is registered, the checkout completed, the cart locked. */
    private JsonObject confirm(Checkout checkout) {
        requireOpen(checkout);
        Cart cart = checkout.cart;
        if (checkout.pickupLocationId != null) {
            // A pickup order carries no delivery.
            cart.freight.clear();
        }
        ShopCoreTotals totals = new ShopCoreTotals(data, cart);
        if (totals.groups.isEmpty()) throw new ShopError(400, "CART_EMPTY", "The cart is empty");
        if (totals.violations.size() > 0) {
            String name = totals.violations.get(0).getAsJsonObject().get("name").getAsString();
            throw new ShopError(400, name, "The cart breaks a restriction: " + name);
        }
        if (!cart.customer.isJsonObject() || ShopCoreData.str(cart.customer.getAsJsonObject(), "emailAddress") == null) {
            throw new ShopError(400, "CUSTOMER_MISSING", "The cart has no customer");
        }
        if (checkout.pickupLocationId != null) {
            requirePickupAllowed(data.pickupLocation(checkout.pickupLocationId), totals);
        } else {
            if (checkout.billingAddress.isJsonNull() || checkout.shippingAddress.isJsonNull() || checkout.homeDeliveryDate == null) {
                throw new ShopError(400, "CHECKOUT_INCOMPLETE", "Choose a pickup or a delivery address and date");
            }
            if (!totals.allowHomeDelivery) throw new ShopError(400, "HOME_DELIVERY_NOT_ALLOWED", "The cart cannot be delivered");
            for (int merchantNumber : totals.groups.keySet()) {
                List<String> ids = cart.freight.get(merchantNumber);
                if (ids == null || ids.isEmpty()) {
                    throw new ShopError(400, "CHECKOUT_INCOMPLETE", "No delivery method for merchant " + merchantNumber);
                }
                if (ids.contains("pn0002") && checkout.servicePoint.isJsonNull()) {
                    throw new ShopError(400, "CHECKOUT_INCOMPLETE", "Choose a service point");
                }
            }
        }
        JsonObject order = orders.create(checkout, cartJson(cart), totals, pickupJson(checkout),
                cart.ticketValidationId != null, Instant.now());
        checkout.status = "Completed";
        cart.stage = "Locked";
        cart.updated = Instant.now();
        return order;
    }

    // ---- ticket validation ----

    /**
     * Looks the booking up in the data: the booking id, the traveller's last name and the flight
     * number must match, and the departure must not lie in the past. errorCode: 1 unknown booking,
     * 2 name, 3 flight, 4 departure date.
     */
    private JsonObject validateTicket(JsonObject body) {
        String bookingId = ShopCoreData.str(body, "bookingId");
        String name = ShopCoreData.str(body, "travelerName");
        String flight = ShopCoreData.str(body, "flightNumber");
        Instant departure = ShopCoreOrders.parseDate(ShopCoreData.str(body, "depatureDate"));
        int error = 1;
        for (JsonElement e : data.bookings()) {
            JsonObject booking = e.getAsJsonObject();
            if (bookingId != null && bookingId.trim().equalsIgnoreCase(ShopCoreData.str(booking, "bookingId"))) {
                if (name == null || !name.trim().equalsIgnoreCase(ShopCoreData.str(booking, "travelerName"))) {
                    error = 2;
                } else if (flight == null || !flight.replace(" ", "").equalsIgnoreCase(ShopCoreData.str(booking, "flightNumber"))) {
                    error = 3;
                } else if (departure == null || departure.isBefore(Instant.now().minusSeconds(24 * 3600))) {
                    error = 4;
                } else {
                    error = 0;
                }
                break;
            }
        }
        String id = UUID.randomUUID().toString();
        ticketValidations.put(id, error == 0);
        JsonObject answer = new JsonObject();
        answer.addProperty("ticketValidationId", id);
        answer.addProperty("isValid", error == 0);
        answer.addProperty("errorCode", error);
        return answer;
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        try {
            return query.containsKey(name) ? Integer.parseInt(query.get(name)) : fallback;
        } catch (NumberFormatException e) {
            throw new ShopError(400, "PARAMETER_INVALID", name + " must be a number");
        }
    }
}
