/*
 * Part of the stand-in server for the shop core API (not the real shop backend): a cart's item
 * groups per merchant, its totals, discounts and restrictions, computed from the catalogue data
 * and the shop rules in data/shopcore/settings.json.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

class ShopCoreTotals {

    static final class Group {
        final int merchantNumber;
        final String name;
        final List<ShopCoreApi.Line> lines = new ArrayList<>();
        final List<ShopCoreData.Variant> variants = new ArrayList<>();
        final List<JsonObject> freight = new ArrayList<>();
        int itemsTotal;
        int freightTotal;
        int discount;

        Group(int merchantNumber, String name) {
            this.merchantNumber = merchantNumber;
            this.name = name;
        }
    }

    final ShopCoreApi.Cart cart;
    final Map<Integer, Group> groups = new TreeMap<>();
    int itemsTotal;
    int freightTotal;
    int discount;
    int total;
    int points;
    final JsonArray promotions = new JsonArray();
    final JsonArray violations = new JsonArray();
    final JsonArray informations = new JsonArray();
    boolean allowHomeDelivery;
    boolean allowDeparturePickup;
    boolean allowArrivalPickup;

    ShopCoreTotals(ShopCoreData data, ShopCoreApi.Cart cart) {
        this.cart = cart;
        Map<String, ShopCoreData.Variant> variants = data.variants();
        for (ShopCoreApi.Line line : cart.lines.values()) {
            ShopCoreData.Variant variant = variants.get(line.variantId);
            if (variant == null) {
                continue;
            }
            int merchantNumber = variant.merchantNumber();
            Group group = groups.get(merchantNumber);
            if (group == null) {
                JsonObject merchant = data.merchant(merchantNumber);
                String name = merchant != null ? ShopCoreData.str(merchant, "name") : variant.vendor();
                group = new Group(merchantNumber, name != null ? name : "Merchant " + merchantNumber);
                groups.put(merchantNumber, group);
            }
            group.lines.add(line);
            group.variants.add(variant);
            group.itemsTotal += variant.price(cart.currency) * line.quantity;
            points += variant.points() * line.quantity;
        }
        for (Group group : groups.values()) {
            for (String id : cart.freight.getOrDefault(group.merchantNumber, List.of())) {
                JsonObject freight = data.freightProduct(id);
                if (freight != null) {
                    group.freight.add(freight);
                    group.freightTotal += ShopCoreData.freightPrice(freight, cart.currency);
                }
            }
            itemsTotal += group.itemsTotal;
            freightTotal += group.freightTotal;
        }
        discounts(data);
        total = itemsTotal - discount + freightTotal;
        restrictions(data);
    }

    static boolean minimumMet(JsonObject code, int itemsTotal, String currency) {
        return !code.has("minimumTotal") || itemsTotal >= ShopCoreData.integer(code.getAsJsonObject("minimumTotal"), currency, 0);
    }

    /** Each valid code of the cart takes a percentage or an amount off the items, never below 0. */
    private void discounts(ShopCoreData data) {
        for (String c : cart.discountCodes) {
            JsonObject code = data.discountCode(c);
            if (code == null || !minimumMet(code, itemsTotal, cart.currency)) {
                continue;
            }
            int value = code.has("percent") ? itemsTotal * code.get("percent").getAsInt() / 100
                    : ShopCoreData.integer(code.getAsJsonObject("amount"), cart.currency, 0);
            value = Math.min(value, itemsTotal - discount);
            discount += value;
            JsonObject promotion = new JsonObject();
            promotion.addProperty("promotionId", "promotion-" + c.toLowerCase());
            promotion.addProperty("name", ShopCoreData.str(code, "name"));
            promotion.addProperty("discountCode", c);
            promotion.addProperty("points", 0);
            promotion.addProperty("monetaryValueInMinorUnits", value);
            promotions.add(promotion);
        }
        // The discount is shared between the merchants in proportion to their items; the last
        // merchant takes the rounding rest.
        int left = discount;
        List<Group> list = new ArrayList<>(groups.values());
        for (int i = 0; i < list.size(); i++) {
            Group group = list.get(i);
            group.discount = i == list.size() - 1 || itemsTotal == 0 ? left : discount * group.itemsTotal / itemsTotal;
            left -= group.discount;
        }
    }

    private void restrictions(ShopCoreData data) {
        JsonObject settings = data.settings();
        String iata = cart.destinationInfo.isJsonObject()
                ? ShopCoreData.str(cart.destinationInfo.getAsJsonObject(), "destinationIataAirportCode") : null;
        Boolean eu = iata == null ? null : data.isEuDestination(iata);
        int maxSingle = ShopCoreData.integer(settings, "homeDeliveryMaxSingleArticle", Integer.MAX_VALUE);
        JsonObject departureOnly = settings.getAsJsonObject("departureOnlyCategories");

        List<String> euOnly = new ArrayList<>();
        List<String> nonEuOnly = new ArrayList<>();
        List<String> tooMany = new ArrayList<>();
        List<String> notDeliverable = new ArrayList<>();
        List<String> manySingle = new ArrayList<>();
        Map<String, List<String>> departureOnlyItems = new TreeMap<>();
        for (Group group : groups.values()) {
            for (int i = 0; i < group.lines.size(); i++) {
                ShopCoreApi.Line line = group.lines.get(i);
                ShopCoreData.Variant variant = group.variants.get(i);
                String travel = variant.travelRestriction();
                if ("Only".equals(travel) && Boolean.FALSE.equals(eu)) euOnly.add(line.variantId);
                if ("NonEUonly".equals(travel) && Boolean.TRUE.equals(eu)) nonEuOnly.add(line.variantId);
                if (variant.maxSalesQuantity() > 0 && line.quantity > variant.maxSalesQuantity()) tooMany.add(line.variantId);
                if (!variant.allowHomeDelivery()) notDeliverable.add(line.variantId);
                if (line.quantity > maxSingle) manySingle.add(line.variantId);
                for (Map.Entry<String, JsonElement> rule : departureOnly.entrySet()) {
                    for (JsonElement category : rule.getValue().getAsJsonArray()) {
                        if (variant.categories().contains(category.getAsString().toLowerCase())) {
                            departureOnlyItems.computeIfAbsent(rule.getKey(), k -> new ArrayList<>()).add(line.variantId);
                            break;
                        }
                    }
                }
            }
        }
        addIfAny(violations, settings, "CartContainsProductsOnlyForEuDestination", euOnly);
        addIfAny(violations, settings, "CartContainsProductsOnlyForNonEuDestination", nonEuOnly);
        addIfAny(violations, settings, "CartInventoryMaxSalesQtyExceeded", tooMany);

        if (Boolean.FALSE.equals(eu)) add(informations, settings, "HomeDeliveryNotPossibleDestinationOutsideEU", List.of());
        addIfAny(informations, settings, "HomeDeliveryNotPossibleNotAllItemsAllow", notDeliverable);
        int minimum = ShopCoreData.integer(settings.getAsJsonObject("homeDeliveryMinimumTotal"), cart.currency, 0);
        if (itemsTotal - discount < minimum) add(informations, settings, "HomeDeliveryNotPossibleTotalValueOfCartTooLow", List.of());
        addIfAny(informations, settings, "HomeDeliveryNotPossibleMaxSingleArticle", manySingle);
        allowHomeDelivery = !groups.isEmpty() && informations.size() == 0;
        for (Map.Entry<String, List<String>> e : departureOnlyItems.entrySet()) {
            add(informations, settings, e.getKey(), e.getValue());
        }
        allowArrivalPickup = departureOnlyItems.isEmpty();
        // Picking up on departure needs a departure: the cart's destination.
        allowDeparturePickup = iata != null;
    }

    private void addIfAny(JsonArray list, JsonObject settings, String name, List<String> variantIds) {
        if (!variantIds.isEmpty()) {
            add(list, settings, name, variantIds);
        }
    }

    /** Adds the restriction with the items it concerns (none: the whole cart), its text in the cart's language. */
    private void add(JsonArray list, JsonObject settings, String name, List<String> variantIds) {
        JsonObject texts = settings.getAsJsonObject("restrictionTexts").getAsJsonObject(name);
        String language = cart.language != null && cart.language.startsWith("da") ? "da" : "en";
        JsonObject restriction = new JsonObject();
        restriction.addProperty("restrictionId", name);
        restriction.addProperty("name", name);
        restriction.addProperty("translatedText", texts == null ? name : texts.get(texts.has(language) ? language : "en").getAsString());
        JsonArray ids = new JsonArray();
        variantIds.forEach(ids::add);
        restriction.add("productVariantIds", ids);
        list.add(restriction);
    }

    JsonArray groupsJson() {
        JsonArray array = new JsonArray();
        for (Group group : groups.values()) {
            JsonObject json = new JsonObject();
            json.addProperty("merchantNumber", group.merchantNumber);
            json.addProperty("name", group.name);
            json.addProperty("merchantSubTotal", group.itemsTotal - group.discount);
            json.addProperty("merchantSubTotalBeforeDiscount", group.itemsTotal);
            json.addProperty("merchantFreightSubTotal", group.freightTotal);
            json.addProperty("paymentReference", cart.id.substring(0, 8).toUpperCase() + "-" + group.merchantNumber);
            JsonArray freight = new JsonArray();
            group.freight.forEach(freight::add);
            json.add("freightProducts", freight);
            json.add("cartItems", itemsJson(group));
            array.add(json);
        }
        return array;
    }

    static JsonArray itemsJson(Group group) {
        JsonArray items = new JsonArray();
        for (int i = 0; i < group.lines.size(); i++) {
            ShopCoreApi.Line line = group.lines.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("productId", line.productId);
            item.addProperty("brand", line.brand);
            item.addProperty("quantity", line.quantity);
            item.add("variant", group.variants.get(i).json);
            items.add(item);
        }
        return items;
    }
}
