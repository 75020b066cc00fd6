/*
 * Supplies the connection builder for AppAuth network calls as one shared instance. It rejects any
 * URI whose scheme is not exactly "https", then opens an HttpURLConnection with a 15-second
 * connect timeout, a 10-second read timeout and automatic redirects turned off.
 */
package app.net;

import android.net.Uri;

import net.openid.appauth.Preconditions;
import net.openid.appauth.connectivity.ConnectionBuilder;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

public final class HttpsConnectionFactory implements ConnectionBuilder {

    public static final HttpsConnectionFactory INSTANCE = new HttpsConnectionFactory();
    /**
     * The cast to int is needed because the HttpURLConnection timeout setters take int
     * milliseconds; 15 seconds becomes 15000 and 10 seconds becomes 10000.
     */
    private static final int connectTimeoutMs = (int) TimeUnit.SECONDS.toMillis(15);
    private static final int readTimeoutMs = (int) TimeUnit.SECONDS.toMillis(10);

    private HttpsConnectionFactory() {
    }

    @Override
    public HttpURLConnection openConnection(Uri url) throws IOException {
        Preconditions.checkNotNull(url, "url must not be null");
        Preconditions.checkArgument("https".equals(url.getScheme()), "only https connections are permitted");
        HttpURLConnection connection = (HttpURLConnection) new URL(url.toString()).openConnection();
        connection.setConnectTimeout(connectTimeoutMs);
        connection.setReadTimeout(readTimeoutMs);
        // Redirects are not followed, so a 3xx response is returned to the caller as it is.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }
}
