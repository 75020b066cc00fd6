/*
 * Part of the stand-in server: HTTP Digest authentication (RFC 2617, qop=auth, MD5) as the content
 * API asks it of the app. Nonces are issued per challenge and remembered until the server stops.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DigestAuth {

    private static final Pattern PARAM = Pattern.compile("(\\w+)=(?:\"([^\"]*)\"|([^,\\s]*))");

    private final String realm;
    private final String user;
    private final String password;
    private final Set<String> nonces = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();

    DigestAuth(String realm, String user, String password) {
        this.realm = realm;
        this.user = user;
        this.password = password;
    }

    /** The WWW-Authenticate value of a new challenge. */
    String challenge() {
        String nonce = new BigInteger(128, random).toString(16);
        nonces.add(nonce);
        return "Digest realm=\"" + realm + "\", qop=\"auth\", nonce=\"" + nonce + "\", algorithm=MD5";
    }

    /** True when the request carries a valid Authorization header for this realm's user. */
    boolean accepts(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Digest ", 0, 7)) {
            return false;
        }
        Map<String, String> p = new HashMap<>();
        Matcher m = PARAM.matcher(header.substring(7));
        while (m.find()) {
            p.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        String uri = p.get("uri");
        String requested = exchange.getRequestURI().toString();
        // The app digests the full URL of the request; its path and query must be the requested ones.
        if (!user.equals(p.get("username")) || !realm.equals(p.get("realm")) || uri == null
                || !uri.endsWith(requested) || !nonces.contains(p.get("nonce"))) {
            return false;
        }
        String ha1 = md5(user + ":" + realm + ":" + password);
        String ha2 = md5(exchange.getRequestMethod() + ":" + uri);
        String expected = p.containsKey("qop")
                ? md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2)
                : md5(ha1 + ":" + p.get("nonce") + ":" + ha2);
        return expected.equalsIgnoreCase(p.get("response"));
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
