/*
 * Part of the stand-in server for the shop core API (not the real shop backend): the catalogue
 * look-ups the carts, checkouts and orders need. Product variants, freight products and
 * destinations are the shop search data (data/shop/*.json, the SOLR stand-in's files, whose field
 * names are upper camel case as the search client reads them), renamed to the shop core client's
 * field names; merchants, pickup locations, discount codes, bookings for ticket validation and the
 * shop rules come from data/shopcore/.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class ShopCoreData {

    /** Field names the models give with @SerializedName: the same for both clients. */
    private static final Set<String> NAMED = Set.of("Categories", "MerchantId", "ProductProductSeries", "_childDocuments_",
            "DKKPrice", "EURPrice", "NOKPrice", "SEKPrice", "CurrentDKKPrice", "CurrentEURPrice", "CurrentNOKPrice",
            "CurrentSEKPrice", "CityDKKPrice", "CityEURPrice", "CityNOKPrice", "CitySEKPrice", "Images", "Attributes");

    private final StubServer server;

    ShopCoreData(StubServer server) {
        this.server = server;
    }

    /** A product variant with the product document it belongs to (null when the data has none). */
    static final class Variant {
        final JsonObject json;
        final JsonObject product;

        Variant(JsonObject json, JsonObject product) {
            this.json = json;
            this.product = product;
        }

        String id() {
            return str(json, "productVariantId");
        }

        String productId() {
            String id = str(json, "productId");
            return id != null ? id : str(product, "productId");
        }

        String brand() {
            String brand = str(json, "brand");
            return brand != null ? brand : str(product, "brand");
        }

        String vendor() {
            return str(product, "vendor");
        }

        int merchantNumber() {
            int number = integer(json, "MerchantId", integer(json, "merchantNumber", 0));
            return number != 0 ? number : integer(product, "MerchantId", integer(product, "merchantNumber", 0));
        }

        /** The current unit price in minor units: the flat Current<cur>Price field, else currentPrices. */
        int price(String currency) {
            int price = integer(json, "Current" + currency + "Price", 0);
            if (price == 0 && json.has("currentPrices") && json.get("currentPrices").isJsonArray()) {
                for (JsonElement e : json.getAsJsonArray("currentPrices")) {
                    if (currency.equals(str(e.getAsJsonObject(), "currency"))) {
                        price = integer(e.getAsJsonObject(), "price", 0);
                    }
                }
            }
            return price;
        }

        boolean allowHomeDelivery() {
            return json.has("allowHomeDelivery") && json.get("allowHomeDelivery").getAsBoolean();
        }

        int maxSalesQuantity() {
            return integer(json, "maxSalesQuantity", 0);
        }

        int points() {
            return integer(json, "advantageBasicPoints", 0);
        }

        /** "Always", "Only" (EU destinations only) or "NonEUonly". */
        String travelRestriction() {
            String r = str(json, "travelBuyRestriction");
            return r != null ? r : str(product, "travelBuyRestriction");
        }

        /** Category names and ids of the variant and its product, lower case. */
        List<String> categories() {
            List<String> names = new ArrayList<>();
            for (String field : new String[] {"appDefaultCategoryName", "Categories"}) {
                for (JsonObject o : new JsonObject[] {json, product}) {
                    if (o != null && o.has(field) && o.get(field).isJsonArray()) {
                        for (JsonElement e : o.getAsJsonArray(field)) {
                            names.add(e.getAsString().toLowerCase(Locale.ROOT));
                        }
                    }
                }
            }
            return names;
        }
    }

    /** Every variant of the product data, by variant id. */
    Map<String, Variant> variants() {
        Map<String, Variant> variants = new HashMap<>();
        Map<String, JsonObject> products = new HashMap<>();
        List<JsonObject[]> found = new ArrayList<>();
        collectVariants(catalogue("products.json"), null, found, products);
        for (JsonObject[] pair : found) {
            JsonObject product = pair[1];
            if (product == null && pair[0].has("productId")) {
                product = products.get(pair[0].get("productId").getAsString());
            }
            Variant v = new Variant(pair[0], product);
            variants.put(v.id(), v);
        }
        return variants;
    }

    private static void collectVariants(JsonElement e, JsonObject product, List<JsonObject[]> found, Map<String, JsonObject> products) {
        if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                collectVariants(child, product, found, products);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("productVariantId")) {
                found.add(new JsonObject[] {o, product});
                return;
            }
            if (o.has("productId")) {
                product = o;
                products.put(o.get("productId").getAsString(), o);
            }
            for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                collectVariants(entry.getValue(), product, found, products);
            }
        }
    }

    /** The freight product with the id, or null. */
    JsonObject freightProduct(String productId) {
        for (JsonObject o : objectsWith(catalogue("freightproducts.json"), "productId")) {
            if (o.get("productId").getAsString().equals(productId)) {
                return o;
            }
        }
        return null;
    }

    /** The price of a freight product: its price list when it has one, else price<cur>. */
    static int freightPrice(JsonObject freight, String currency) {
        if (freight.has("price") && freight.get("price").isJsonArray()) {
            for (JsonElement e : freight.getAsJsonArray("price")) {
                if (currency.equals(str(e.getAsJsonObject(), "currency"))) {
                    return integer(e.getAsJsonObject(), "price", 0);
                }
            }
        }
        return integer(freight, "price" + currency, 0);
    }

    /** Whether the destination airport is in the EU; null when the destination is not known. */
    Boolean isEuDestination(String iata) {
        for (JsonObject o : objectsWith(catalogue("destinations.json"), "iata")) {
            if (o.get("iata").getAsString().equalsIgnoreCase(iata)) {
                return o.has("isEuDestination") && o.get("isEuDestination").getAsBoolean();
            }
        }
        return null;
    }

    JsonObject merchant(int merchantNumber) {
        for (JsonElement e : server.data("shopcore/merchants.json").getAsJsonArray()) {
            if (integer(e.getAsJsonObject(), "merchantNumber", 0) == merchantNumber) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonArray pickupLocations() {
        return server.data("shopcore/pickuplocations.json").getAsJsonArray();
    }

    JsonObject pickupLocation(String id) {
        for (JsonElement e : pickupLocations()) {
            if (e.getAsJsonObject().get("pickupLocationId").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The discount code (case-insensitive), or null when it is not a valid code. */
    JsonObject discountCode(String code) {
        for (JsonElement e : server.data("shopcore/discountcodes.json").getAsJsonArray()) {
            if (code != null && e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonArray bookings() {
        return server.data("shopcore/tickets.json").getAsJsonArray();
    }

    JsonObject settings() {
        return server.data("shopcore/settings.json").getAsJsonObject();
    }

    /** data/shop/NAME (the search stand-in's catalogue) with the shop core client's field names. */
    private JsonElement catalogue(String name) {
        return coreNames(server.data("shop/" + name));
    }

    /** "ProductVariantId" becomes "productVariantId"; the models' serialized names stay. */
    private static JsonElement coreNames(JsonElement e) {
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            e.getAsJsonArray().forEach(child -> copy.add(coreNames(child)));
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                String key = entry.getKey();
                if (!NAMED.contains(key) && !key.isEmpty()) {
                    key = Character.toLowerCase(key.charAt(0)) + key.substring(1);
                }
                copy.add(key, coreNames(entry.getValue()));
            }
            return copy;
        }
        return e;
    }

    private static List<JsonObject> objectsWith(JsonElement e, String key) {
        List<JsonObject> found = new ArrayList<>();
        collectObjects(e, key, found);
        return found;
    }

    private static void collectObjects(JsonElement e, String key, List<JsonObject> found) {
        if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                collectObjects(child, key, found);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).isJsonPrimitive()) {
                found.add(o);
            } else {
                for (Map.Entry<String, JsonElement> entry : o.entrySet()) {
                    collectObjects(entry.getValue(), key, found);
                }
            }
        }
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : null;
    }

    static int integer(JsonObject o, String key, int fallback) {
        return o != null && o.has(key) && o.get(key).isJsonPrimitive() ? o.get(key).getAsInt() : fallback;
    }
}
