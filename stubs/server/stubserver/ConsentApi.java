/*
 * Part of the stand-in server: the consent backend the privacy screens load their consent items
 * from (GET /consents/items), each with its translations, read from the data folder's consent/ file.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class ConsentApi extends StubServer.Handler {

    private final StubServer server;

    ConsentApi(StubServer server) {
        this.server = server;
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        if ("GET".equals(exchange.getRequestMethod()) && exchange.getRequestURI().getPath().equals("/consents/items")) {
            StubServer.sendJson(exchange, 200, server.data("consent/items.json"));
        } else {
            StubServer.send(exchange, 404, "text/plain", "unknown consent call");
        }
    }
}
