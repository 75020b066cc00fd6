/*
 * Part of the stand-in server for the shop core API (not the real shop backend): the orders made
 * by confirming checkouts, kept in memory. An order's status and fulfilments follow the clock:
 * a pickup order is ready for pickup a while before its pickup time (settings.json
 * pickupReadyMinutesBefore) and fulfilled when its pickup window has passed; a home delivery is
 * packed and ready the days before its delivery date (homeDeliveryReadyDaysBefore) and fulfilled
 * on it. Until it is ready an order can be cancelled.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps each confirmed checkout as an order in a map keyed by a random UUID, holding a JSON
 * snapshot built once by create plus the times that drive it. No status is stored: order,
 * userOrders and cancel go through render, and fulfillments calls fulfillment directly. These read
 * Instant.now() on each call and derive the status, and at most one fulfilment per sub-order, from
 * the pickup or delivery times, the settings and the cancel instant. Render works on a deep copy,
 * so computed fields never enter the snapshot. Dates are written in UTC; parseDate also takes ISO
 * offset text and answers anything else with a 400 error.
 */
class ShopCoreOrders {

    /** The client's date format (ShopServiceClient's Gson). */
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");

    private static final class Order {
        final String id = UUID.randomUUID().toString();
        Instant created;
        JsonObject json;
        String userAccountId;
        Instant pickupAfter;
        int pickupInterval;
        Instant homeDeliveryDate;
        boolean ticketValidated;
        Instant cancelled;
    }

    private final ShopCoreData data;
    private final Map<String, Order> orders = new HashMap<>();

    ShopCoreOrders(ShopCoreData data) {
        this.data = data;
    }

    static String formatDate(Instant instant) {
        return instant == null ? null : DATE.format(instant.atOffset(ZoneOffset.UTC));
    }

    static Instant parseDate(String text) {
        if (text == null) {
            return null;
        }
        try {
            return OffsetDateTime.parse(text, DATE).toInstant();
        } catch (DateTimeParseException e) {
            try {
                return OffsetDateTime.parse(text).toInstant();
            } catch (DateTimeParseException e2) {
                throw new ShopCoreApi.ShopError(400, "DATE_INVALID", "Not a date: " + text);
            }
        }
    }

    /** Registers the order of a confirmed checkout, with one sub-order per merchant of the cart. */
    JsonObject create(ShopCoreApi.Checkout checkout, JsonObject cart, ShopCoreTotals totals, JsonElement pickup, boolean ticketValidated, Instant created) {
        Order order = new Order();
        order.created = created;
        order.userAccountId = ShopCoreApi.accountId(checkout.cart.customer);
        order.pickupAfter = checkout.pickupAfter;
        if (checkout.pickupLocationId != null) {
            order.pickupInterval = ShopCoreData.integer(data.pickupLocation(checkout.pickupLocationId), "pickupTimeInterval", 0);
        }
        order.homeDeliveryDate = checkout.pickupLocationId == null ? checkout.homeDeliveryDate : null;
        order.ticketValidated = ticketValidated;
        JsonObject json = new JsonObject();
        json.addProperty("mainOrderId", order.id);
        json.addProperty("cartId", checkout.cart.id);
        json.addProperty("checkoutId", checkout.id);
        json.addProperty("created", formatDate(order.created));
        json.add("customer", checkout.cart.customer);
        json.add("billingAddress", order.homeDeliveryDate != null ? checkout.billingAddress : JsonNull.INSTANCE);
        json.add("shippingAddress", order.homeDeliveryDate != null ? checkout.shippingAddress : JsonNull.INSTANCE);
        json.add("servicePoint", order.homeDeliveryDate != null ? checkout.servicePoint : JsonNull.INSTANCE);
        json.addProperty("homeDeliveryDate", formatDate(order.homeDeliveryDate));
        json.addProperty("deliveryCodeToken", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
        json.addProperty("mainOrderTotalAmount", totals.total);
        json.addProperty("mainOrderTotalAmountBeforeDiscount", totals.itemsTotal + totals.freightTotal);
        json.addProperty("mainOrderTotalPointsEarned", totals.points);
        json.add("appliedPromotions", totals.promotions);
        json.add("payments", new JsonArray());
        json.add("pointPayments", new JsonArray());
        JsonArray subOrders = new JsonArray();
        for (JsonElement e : cart.getAsJsonArray("cartItemGroups")) {
            JsonObject group = e.getAsJsonObject();
            JsonObject subOrder = new JsonObject();
            subOrder.addProperty("subOrderId", UUID.randomUUID().toString());
            subOrder.addProperty("mainOrderId", order.id);
            subOrder.add("merchantNumber", group.get("merchantNumber"));
            subOrder.add("merchantSubTotal", group.get("merchantSubTotal"));
            subOrder.add("merchantSubTotalBeforeDiscount", group.get("merchantSubTotalBeforeDiscount"));
            subOrder.add("items", group.get("cartItems"));
            subOrder.add("freightProducts", order.homeDeliveryDate != null ? group.get("freightProducts") : new JsonArray());
            subOrder.add("pickup", pickup);
            subOrders.add(subOrder);
        }
        json.add("subOrders", subOrders);
        order.json = json;
        orders.put(order.id, order);
        return render(order);
    }

    private Order find(String id) {
        Order order = orders.get(id);
        if (order == null) {
            throw new ShopCoreApi.ShopError(400, "ORDER_NOT_FOUND", "No order " + id);
        }
        return order;
    }

    JsonObject order(String id) {
        return render(find(id));
    }

    /** The user's orders, newest first, one page of them and the total count. */
    JsonObject userOrders(String userAccountId, int skip, int take) {
        List<Order> found = new ArrayList<>();
        for (Order order : orders.values()) {
            if (userAccountId.equals(order.userAccountId)) {
                found.add(order);
            }
        }
        found.sort((a, b) -> b.created.compareTo(a.created));
        JsonArray items = new JsonArray();
        for (int i = Math.max(skip, 0); i < found.size() && i < skip + take; i++) {
            items.add(render(found.get(i)));
        }
        JsonObject page = new JsonObject();
        page.add("items", items);
        page.addProperty("size", found.size());
        return page;
    }

    JsonObject cancel(String id, JsonObject body) {
        Order order = find(id);
        if (!cancellable(status(order))) {
            throw new ShopCoreApi.ShopError(400, "ORDER_NOT_CANCELLABLE", "The order is " + status(order));
        }
        order.cancelled = Instant.now();
        order.json.add("cancelReason", body.get("cancelReason"));
        return render(order);
    }

    JsonArray fulfillments(String id) {
        Order order = find(id);
        JsonArray all = new JsonArray();
        for (JsonElement e : order.json.getAsJsonArray("subOrders")) {
            JsonObject fulfillment = fulfillment(order, e.getAsJsonObject());
            if (fulfillment != null) {
                all.add(fulfillment);
            }
        }
        return all;
    }

    private static boolean cancellable(String status) {
        return status.equals("Registered") || status.equals("AwaitingTicketValidation");
    }

    /** When the goods are ready: before the pickup time, or the days before the delivery date. */
    private Instant readyAt(Order order) {
        if (order.pickupAfter != null) {
            return order.pickupAfter.minusSeconds(60L * ShopCoreData.integer(data.settings(), "pickupReadyMinutesBefore", 0));
        }
        return order.homeDeliveryDate.minusSeconds(86400L * ShopCoreData.integer(data.settings(), "homeDeliveryReadyDaysBefore", 0));
    }

    /** When the order is handed over: the end of the pickup window, or the delivery date. */
    private static Instant doneAt(Order order) {
        return order.pickupAfter != null ? order.pickupAfter.plusSeconds(60L * order.pickupInterval) : order.homeDeliveryDate;
    }

    private String status(Order order) {
        Instant now = Instant.now();
        if (order.cancelled != null) {
            return "Cancelled";
        }
        if (!now.isBefore(doneAt(order))) {
            return "Fulfilled";
        }
        Instant ready = readyAt(order);
        if (order.pickupAfter != null) {
            if (now.isBefore(ready)) {
                return order.ticketValidated ? "Registered" : "AwaitingTicketValidation";
            }
            return "ReadyForPickup";
        }
        if (now.isBefore(ready.minusSeconds(86400))) {
            return "Registered";
        }
        return now.isBefore(ready) ? "HomedeliveryReadyForPacking" : "HomedeliveryReadyForDelivery";
    }

    /** A sub-order's fulfilment once its goods are ready: all its items, handed over when done. */
    private JsonObject fulfillment(Order order, JsonObject subOrder) {
        // Goods ordered late are ready when the order is made.
        Instant ready = readyAt(order).isBefore(order.created) ? order.created : readyAt(order);
        Instant done = doneAt(order);
        Instant now = Instant.now();
        if ((order.cancelled != null && order.cancelled.isBefore(ready)) || now.isBefore(ready)) {
            return null;
        }
        boolean handedOver = !now.isBefore(done);
        JsonObject fulfillment = new JsonObject();
        fulfillment.addProperty("fulfillmentId", subOrder.get("subOrderId").getAsString() + "-1");
        fulfillment.add("mainOrderId", subOrder.get("mainOrderId"));
        fulfillment.add("subOrderId", subOrder.get("subOrderId"));
        fulfillment.addProperty("created", formatDate(ready));
        fulfillment.addProperty("updated", formatDate(handedOver ? done : ready));
        fulfillment.addProperty("fulfillmentStatus", handedOver ? "Success" : order.pickupAfter != null ? "ReadyForPickup" : "Packed");
        fulfillment.add("items", subOrder.get("items"));
        return fulfillment;
    }

    private JsonObject render(Order order) {
        String status = status(order);
        JsonObject json = order.json.deepCopy();
        json.addProperty("mainOrderStatus", status);
        json.addProperty("customerCancelOrderAllowed", cancellable(status));
        json.addProperty("customerEditOrderAllowed", cancellable(status));
        for (JsonElement e : json.getAsJsonArray("subOrders")) {
            JsonObject subOrder = e.getAsJsonObject();
            subOrder.addProperty("subOrderStatus", status);
            JsonArray fulfillments = new JsonArray();
            JsonObject fulfillment = fulfillment(order, subOrder);
            if (fulfillment != null) {
                fulfillments.add(fulfillment);
            }
            subOrder.add("fulfillments", fulfillments);
        }
        return json;
    }
}
