/*
 * Part of the stand-in server: the merchant API of the web backend (shops, dining and lounges of
 * the guide). Categories and merchants come from the data folder's merchants/ files, their texts in
 * the request's language; opening hours are formatted for display when the request asks for it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class MerchantApi extends StubServer.Handler {

    private static final String[] DAYS = {"monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"};

    private final StubServer server;

    MerchantApi(StubServer server) {
        this.server = server;
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
        String language = query.getOrDefault("language", "en");
        String path = exchange.getRequestURI().getPath();
        if (path.endsWith("/Merchant/GetMerchantCategories")) {
            JsonArray categories = new JsonArray();
            for (JsonElement e : server.data("merchants/categories.json").getAsJsonArray()) {
                categories.add(StubServer.localizedFields(e.getAsJsonObject(), language));
            }
            StubServer.sendJson(exchange, 200, categories);
        } else if (path.endsWith("/Merchant/GetAllMerchants")) {
            boolean viewFormat = Boolean.parseBoolean(query.get("openingHoursAsViewFormat"));
            JsonArray merchants = new JsonArray();
            for (JsonElement e : server.data("merchants/merchants.json").getAsJsonArray()) {
                JsonObject merchant = StubServer.localizedFields(e.getAsJsonObject(), language);
                if (viewFormat) {
                    for (String day : DAYS) {
                        viewFormat(merchant, day + "Opening");
                        viewFormat(merchant, day + "Closing");
                    }
                }
                merchants.add(merchant);
            }
            StubServer.sendJson(exchange, 200, merchants);
        } else {
            StubServer.send(exchange, 404, "text/plain", "unknown merchant call");
        }
    }

    /** "0630" becomes "06:30". */
    private static void viewFormat(JsonObject merchant, String field) {
        if (merchant.has(field) && merchant.get(field).isJsonPrimitive()) {
            String time = merchant.get(field).getAsString();
            if (time.matches("\\d{4}")) {
                merchant.addProperty(field, time.substring(0, 2) + ":" + time.substring(2));
            }
        }
    }
}
