/*
 * Part of the stand-in server for the parking booking API (not the real server): the data
 * folder's parking/ files (car parks, products with their day rates and spaces, campaigns,
 * services, countries, licence plates, content), texts in the request's language, and the prices
 * of a product over a period, computed from the period's length and the product's rates.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;
import java.util.Map;

class ParkingData {

    static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm", Locale.ROOT);
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.ROOT);

    final JsonObject settings;
    final ZoneId zone;
    final JsonArray carParks;
    final JsonArray categories;
    final JsonArray products;
    final JsonArray campaigns;
    final JsonArray services;
    final JsonObject configuration;
    final JsonObject content;
    final JsonArray countries;
    final JsonArray plates;
    final JsonArray bookings;

    ParkingData(StubServer server) {
        settings = server.data("parking/settings.json").getAsJsonObject();
        zone = ZoneId.of(settings.get("zone").getAsString());
        carParks = server.data("parking/carparks.json").getAsJsonArray();
        categories = server.data("parking/categories.json").getAsJsonArray();
        products = server.data("parking/products.json").getAsJsonArray();
        campaigns = server.data("parking/campaigns.json").getAsJsonArray();
        services = server.data("parking/services.json").getAsJsonArray();
        configuration = server.data("parking/configuration.json").getAsJsonObject();
        content = server.data("parking/content.json").getAsJsonObject();
        countries = server.data("parking/countries.json").getAsJsonArray();
        plates = server.data("parking/licenseplates.json").getAsJsonArray();
        bookings = server.data("parking/bookings.json").getAsJsonArray();
    }

    // --- lookups -----------------------------------------------------------------------------

    static JsonObject byId(JsonArray array, int id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject product(int id) {
        return byId(products, id);
    }

    JsonObject carParkOf(JsonObject product) {
        return byId(carParks, product.get("carParkId").getAsInt());
    }

    JsonObject service(int id) {
        return byId(services, id);
    }

    /** The campaign with the code (any letter case), or null. */
    JsonObject campaign(String code) {
        if (code == null || code.trim().isEmpty()) {
            return null;
        }
        for (JsonElement e : campaigns) {
            if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(code.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The configuration item of a service id for the environment of the service, or null. */
    JsonObject configurationItem(int serviceId) {
        for (JsonElement e : configuration.getAsJsonArray("extraServices")) {
            if (e.getAsJsonObject().get("id").getAsInt() == serviceId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The most variants of one service a booking may hold (0: no limit but one per offer line). */
    int variantLimit(int serviceId) {
        JsonObject item = configurationItem(serviceId);
        JsonObject limits = settings.getAsJsonObject("variantLimits");
        if (item != null && limits.has(item.get("productType").getAsString())) {
            return limits.get(item.get("productType").getAsString()).getAsInt();
        }
        return 0;
    }

    // --- texts -------------------------------------------------------------------------------

    static String language(String requested) {
        return "da".equals(requested) ? "da" : "en";
    }

    /** A deep copy where each {"en": …, "da": …} value is the one in the language (English when it has none). */
    static JsonElement localized(JsonElement element, String language) {
        if (element == null || element.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement e : element.getAsJsonArray()) {
                copy.add(localized(e, language));
            }
            return copy;
        }
        if (!element.isJsonObject()) {
            return element;
        }
        JsonObject object = element.getAsJsonObject();
        if (object.has("en") && object.keySet().stream().allMatch(key -> key.length() == 2)) {
            return localized(object.has(language) ? object.get(language) : object.get("en"), language);
        }
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : object.entrySet()) {
            copy.add(e.getKey(), localized(e.getValue(), language));
        }
        return copy;
    }

    String message(String key, String language, Object... args) {
        String text = localized(settings.getAsJsonObject("messages").get(key), language).getAsString();
        return args.length == 0 ? text : String.format(Locale.ROOT, text, args);
    }

    // --- time --------------------------------------------------------------------------------

    ZonedDateTime now() {
        return ZonedDateTime.now(zone);
    }

    /** "yyyy-MM-dd HH:mm" in the airport's time zone, or null when it is not that form. */
    ZonedDateTime parseMinutes(String text) {
        if (text == null) {
            return null;
        }
        try {
            return LocalDateTime.parse(text.trim(), MINUTES).atZone(zone);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** An ISO 8601 date-time with an offset (as the app's Gson and Retrofit write Joda times), or null. */
    ZonedDateTime parseIso(String text) {
        if (text == null) {
            return null;
        }
        try {
            return java.time.OffsetDateTime.parse(text.trim().replace(' ', '+')).atZoneSameInstant(zone);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    static String iso(ZonedDateTime time) {
        return time == null ? null : ISO.format(time);
    }

    /** Started days of the period: 1 minute to 24 hours is one day. */
    static int days(ZonedDateTime arrival, ZonedDateTime departure) {
        long minutes = Duration.between(arrival, departure).toMinutes();
        return (int) Math.max(1, (minutes + 1439) / 1440);
    }

    // --- prices ------------------------------------------------------------------------------

    /** The prices of one product for one period, one campaign code and one customer. */
    final class Quote {
        final JsonObject product;
        final int days;
        final int original;
        final int member;
        final int driveIn;
        final int payOnFoot;
        final JsonObject campaign;
        final boolean campaignValid;
        final boolean campaignApplied;
        final int campaignDiscount;

        Quote(JsonObject product, ZonedDateTime arrival, ZonedDateTime departure, String campaignCode) {
            this.product = product;
            days = days(arrival, departure);
            JsonObject rates = product.getAsJsonObject("rates");
            original = rates.get("firstDay").getAsInt() + rates.get("perDay").getAsInt() * (days - 1);
            int memberPercent = intOr(product, "memberDiscountPercent", 0);
            member = memberPercent > 0 ? (int) Math.round(original * (100 - memberPercent) / 100.0) : 0;
            driveIn = intOr(product, "driveInPerDay", 0) * days;
            payOnFoot = intOr(product, "payOnFootPerDay", 0) * days;
            campaign = campaign(campaignCode);
            campaignValid = campaign != null && validOn(campaign, arrival.toLocalDate(), days);
            boolean applies = false;
            if (campaignValid) {
                for (JsonElement id : campaign.getAsJsonArray("productIds")) {
                    applies |= id.getAsInt() == product.get("id").getAsInt();
                }
            }
            campaignApplied = applies;
            campaignDiscount = applies ? (int) Math.round(original * campaign.get("percent").getAsInt() / 100.0) : 0;
        }

        /** The price without a member price: the campaign price when the campaign applies. */
        int total() {
            return original - campaignDiscount;
        }

        /** The "result" of a product in a search (and in a reserve request). */
        JsonObject result(String language) {
            JsonObject result = new JsonObject();
            result.addProperty("originalPrice", original);
            result.addProperty("totalPrice", total());
            result.addProperty("memberPrice", member);
            result.addProperty("barrierTariff", driveIn);
            result.addProperty("payOnFootPrice", payOnFoot);
            result.addProperty("isPromotionCodeValid", campaignValid);
            result.addProperty("isPromotionCodeApplied", campaignApplied);
            result.addProperty("showOriginalPrice", campaignApplied);
            result.addProperty("showMemberPrice", member > 0 && !campaignApplied);
            result.addProperty("showPayOnFootPrice", payOnFoot > 0);
            result.addProperty("showDriveInPrice", driveIn > 0);
            JsonObject promo = product.has("thirdPartyPromo") ? product.getAsJsonObject("thirdPartyPromo") : null;
            result.add("thirdPartyPromoLabel", promo == null ? JsonNull.INSTANCE : promo.get("label"));
            result.add("thirdPartyPromoLabelText", promo == null ? JsonNull.INSTANCE : localized(promo.get("text"), language));
            result.add("thirdPartyPromoLabelColorCode", promo == null ? JsonNull.INSTANCE : promo.get("color"));
            return result;
        }
    }

    private static boolean validOn(JsonObject campaign, LocalDate arrival, int days) {
        return !arrival.isBefore(LocalDate.parse(campaign.get("validFrom").getAsString()))
                && !arrival.isAfter(LocalDate.parse(campaign.get("validTo").getAsString()))
                && days >= intOr(campaign, "minDays", 1);
    }

    static int intOr(JsonObject object, String field, int fallback) {
        return object.has(field) && !object.get(field).isJsonNull() ? object.get(field).getAsInt() : fallback;
    }

    // --- JSON of the app's models -------------------------------------------------------------

    /** A ParkingProduct. */
    JsonObject productJson(JsonObject product, boolean soldOut, String language) {
        JsonObject json = new JsonObject();
        json.add("id", product.get("id"));
        json.add("name", localized(product.get("name"), language));
        json.add("code", product.get("code"));
        json.add("isFeatured", product.get("isFeatured"));
        json.addProperty("isSoldOut", soldOut);
        json.add("displaySoldOut", product.get("displaySoldOut"));
        json.add("dynamicFields", localized(product.get("dynamicFields"), language));
        json.add("description", localized(product.get("description"), language));
        return json;
    }

    /** A ParkingCarPark. */
    JsonObject carParkJson(JsonObject carPark, String language) {
        return localized(carPark, language).getAsJsonObject();
    }

    /** The categoryProduct of a search category. */
    JsonObject categoryJson(JsonObject category, String language) {
        JsonObject json = new JsonObject();
        json.add("id", category.get("id"));
        json.add("name", localized(category.get("name"), language));
        json.add("code", category.get("key"));
        return json;
    }

    /** A ParkingService with its offer lines priced for a period of days. */
    JsonObject serviceJson(JsonObject service, int days, String language) {
        JsonObject json = new JsonObject();
        for (String field : new String[]{"id", "name", "description", "longDescription", "customerAcceptanceDisplayText", "dynamicFields"}) {
            json.add(field, localized(service.get(field), language));
        }
        JsonArray lines = new JsonArray();
        for (JsonElement e : service.getAsJsonArray("offerLines")) {
            lines.add(offerLineJson(e.getAsJsonObject(), days, language));
        }
        json.add("offerLines", lines);
        return json;
    }

    JsonObject offerLineJson(JsonObject line, int days, String language) {
        JsonObject json = new JsonObject();
        json.add("id", line.get("id"));
        json.add("name", localized(line.get("name"), language));
        json.add("itemId", line.get("itemId"));
        json.addProperty("pricePerUnit", unitPrice(line, days));
        return json;
    }

    /** The price of one unit of an offer line: per booking, or per day of the period. */
    static double unitPrice(JsonObject line, int days) {
        boolean perDay = line.has("perDay") && line.get("perDay").getAsBoolean();
        return line.get("price").getAsDouble() * (perDay ? days : 1);
    }

    static JsonObject offerLine(JsonObject service, int offerLineId) {
        return byId(service.getAsJsonArray("offerLines"), offerLineId);
    }
}
