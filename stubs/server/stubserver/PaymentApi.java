/*
 * Part of the stand-in server: a plain stand-in for the Bambora-style payment window under
 * /payment/. Not the real payment service. A backend stand-in (parking booking, shop order) opens
 * a payment session for its id; the app's WebView shows the session's tiny checkout page, whose
 * links lead through /payment/accept/{id} and /payment/cancel/{id} to the receipt and back pages
 * the app's BamboraCheckoutLoader watches for. The status answers UNPAID until a test's own call
 * to markPaid(id) marks the payment paid: no HTTP route and no setting does that.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PaymentApi extends StubServer.Handler {

    static final String PREFIX = "/payment/";
    public static final String UNPAID = "UNPAID";
    public static final String PAID = "PAID";

    /** One payment: who opened it, for what, and whether it is paid. */
    static final class Session {
        final String id;
        final String area;
        final long created = System.nanoTime();
        volatile String reference;
        volatile long amount;
        volatile String currency;
        volatile String status = UNPAID;
        volatile Runnable onPaid;

        Session(String id, String area) {
            this.id = id;
            this.area = area;
        }
    }

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();

    /**
     * Opens (or, while unpaid, updates) the payment session of an id: a parking booking guid or a
     * shop order id. The amount is in minor units; area names the site of the return pages
     * ("parkering" for parking). onPaid runs once when a test marks the payment paid. Returns the
     * path of the checkout page.
     */
    String open(String id, String area, String reference, long amount, String currency, Runnable onPaid) {
        Session session = sessions.computeIfAbsent(id, key -> new Session(key, area));
        synchronized (session) {
            if (!PAID.equals(session.status)) {
                session.reference = reference;
                session.amount = amount;
                session.currency = currency;
                session.onPaid = onPaid;
            }
        }
        return PREFIX + "checkout/" + id;
    }

    /** UNPAID or PAID, or null when no payment was opened for the id. */
    public String status(String id) {
        Session session = sessions.get(id);
        return session == null ? null : session.status;
    }

    public boolean isPaid(String id) {
        return PAID.equals(status(id));
    }

    /** The ids of the open unpaid payments, oldest first. */
    public List<String> unpaid() {
        List<Session> open = new ArrayList<>();
        for (Session session : sessions.values()) {
            if (!PAID.equals(session.status)) {
                open.add(session);
            }
        }
        open.sort((a, b) -> Long.compare(a.created, b.created));
        List<String> ids = new ArrayList<>();
        for (Session session : open) {
            ids.add(session.id);
        }
        return ids;
    }

    /**
     * For tests only: marks the payment of the id paid, as the payment service would once the
     * customer has paid, and lets the backend that opened it know.
     */
    public void markPaid(String id) {
        Session session = sessions.get(id);
        if (session == null) {
            throw new IllegalArgumentException("no payment opened for " + id);
        }
        Runnable onPaid;
        synchronized (session) {
            if (PAID.equals(session.status)) {
                return;
            }
            session.status = PAID;
            onPaid = session.onPaid;
        }
        if (onPaid != null) {
            onPaid.run();
        }
    }

    @Override
    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.substring(PREFIX.length()).split("/");
        Map<String, String> query = StubServer.query(exchange.getRequestURI().getRawQuery());
        if (!"GET".equals(exchange.getRequestMethod())) {
            StubServer.send(exchange, 405, "text/plain", "method not allowed");
            return;
        }
        if (parts.length == 2 && parts[0].equals("checkout")) {
            Session session = sessions.get(parts[1]);
            if (session == null) {
                StubServer.send(exchange, 404, "text/html; charset=utf-8", page("Payment", "<p>Unknown payment.</p>"));
                return;
            }
            StubServer.send(exchange, 200, "text/html; charset=utf-8", page("Payment",
                    "<p>Reference: " + html(session.reference) + "</p>"
                            + "<p>Amount: " + amount(session) + "</p>"
                            + "<p>Status: " + session.status + "</p>"
                            + "<p><a id=\"pay\" href=\"" + PREFIX + "accept/" + session.id + "\">Pay</a> "
                            + "<a id=\"cancel\" href=\"" + PREFIX + "cancel/" + session.id + "\">Cancel</a></p>"));
        } else if (parts.length == 2 && (parts[0].equals("accept") || parts[0].equals("cancel"))) {
            Session session = sessions.get(parts[1]);
            if (session == null) {
                StubServer.send(exchange, 404, "text/plain", "unknown payment");
                return;
            }
            String target = parts[0].equals("accept") ? "/receipt" : "/search/checkout";
            exchange.getResponseHeaders().set("Location", PREFIX + session.area + target + "?id=" + session.id);
            StubServer.send(exchange, 303, "text/plain", "");
        } else if (parts.length == 2 && parts[0].equals("status")) {
            Session session = sessions.get(parts[1]);
            if (session == null) {
                StubServer.send(exchange, 404, "text/plain", "unknown payment");
                return;
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", session.id);
            answer.addProperty("reference", session.reference);
            answer.addProperty("amount", session.amount);
            answer.addProperty("currency", session.currency);
            answer.addProperty("status", session.status);
            StubServer.sendJson(exchange, 200, answer);
        } else if (parts.length == 2 && parts[1].equals("receipt") || parts.length == 3 && parts[1].equals("search") && parts[2].equals("checkout")) {
            Session session = query.containsKey("id") ? sessions.get(query.get("id")) : null;
            if (session == null || !session.area.equals(parts[0])) {
                StubServer.send(exchange, 404, "text/html; charset=utf-8", page("Payment", "<p>Unknown payment.</p>"));
            } else if (parts[1].equals("receipt")) {
                StubServer.send(exchange, 200, "text/html; charset=utf-8", page("Receipt",
                        "<p>Reference: " + html(session.reference) + "</p><p>Amount: " + amount(session) + "</p>"
                                + "<p>Payment status: " + session.status + "</p>"));
            } else {
                StubServer.send(exchange, 200, "text/html; charset=utf-8", page("Payment cancelled",
                        "<p>Reference: " + html(session.reference) + "</p><p>The payment was not completed.</p>"));
            }
        } else {
            StubServer.send(exchange, 404, "text/plain", "unknown payment call");
        }
    }

    private static String amount(Session session) {
        return String.format(Locale.ROOT, "%d.%02d %s", session.amount / 100, session.amount % 100, html(session.currency));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
    }

    private static String html(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
