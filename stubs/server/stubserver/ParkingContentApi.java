/*
 * Part of the stand-in server: the parking content of the web API (the app's ParkingApi,
 * GET {webApiUrl}parking/getparkingcontent?language=…), not the real server. Product texts by
 * product type and the texts of the add-on services' variants, from parking/content.json in the
 * request's language.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

public class ParkingContentApi extends StubServer.Handler {

    private final StubServer server;

    ParkingContentApi(StubServer server) {
        this.server = server;
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
        if ("GET".equals(exchange.getRequestMethod())
                && exchange.getRequestURI().getPath().equalsIgnoreCase("/webapi/parking/getparkingcontent")) {
            StubServer.sendJson(exchange, 200,
                    ParkingData.localized(server.data("parking/content.json"), ParkingData.language(query.get("language"))));
        } else {
            StubServer.send(exchange, 404, "text/plain", "unknown parking content call");
        }
    }
}
