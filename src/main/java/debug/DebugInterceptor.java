/*
 * Logs each HTTP call through Timber by wrapping chain.proceed. When disabled, the request passes
 * straight through. Otherwise the method, URL and an optional name are logged, the call is timed,
 * and then either the response code with elapsed milliseconds is logged or the IOException is
 * logged and rethrown. requestName looks for the name in the query string first and then in a JSON
 * body.
 */
package debug;

import java.io.IOException;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import timber.log.Timber;

/**
 * Logs each request and its response code and time, when enabled. With a request name key, the
 * request is named by that field of its JSON body (for example the JSON-RPC "method") or by that
 * query parameter.
 */
public class DebugInterceptor implements Interceptor {

    /**
     * On by default. setEnabled(false) turns intercept into a plain pass-through that does no
     * naming, timing or logging.
     */
    private boolean enabled = true;
    /**
     * Null turns naming off: requestName then returns null before touching the URL or body.
     */
    private String requestNameKey;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRequestNameKey(String requestNameKey) {
        this.requestNameKey = requestNameKey;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!enabled) {
            return chain.proceed(request);
        }

        String name = requestName(request);
        Timber.d("--> %s %s%s", request.method(), request.url(), name != null ? " (" + name + ")" : "");
        // nanoTime is monotonic, so clock changes cannot skew the duration. Integer division
        // truncates: 2,700,000 ns is logged as 2 ms.
        long start = System.nanoTime();
        try {
            Response response = chain.proceed(request);
            Timber.d("<-- %d %s (%d ms)", response.code(), request.url(), (System.nanoTime() - start) / 1000000);
            return response;
        } catch (IOException e) {
            Timber.d("<-- HTTP FAILED %s: %s", request.url(), e);
            // The failure is only logged here; the caller still receives the same exception.
            throw e;
        }
    }

    private String requestName(Request request) {
        if (requestNameKey == null) {
            return null;
        }
        // The query parameter wins over the body. For example, ?method=login names the request
        // "login" and the body is never read.
        String fromQuery = request.url().queryParameter(requestNameKey);
        if (fromQuery != null) {
            return fromQuery;
        }
        RequestBody body = request.body();
        if (body == null) {
            return null;
        }
        try {
            // The body is serialized into a local buffer only to read it as UTF-8 text; the
            // request passed to proceed is the same object.
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            JsonElement json = JsonParser.parseString(buffer.readUtf8());
            // Only a top-level JSON object that has the key gives a name. Arrays, primitives and a
            // missing key fall through to null, and a non-primitive value makes getAsString throw
            // into the catch below.
            if (json.isJsonObject() && json.getAsJsonObject().has(requestNameKey)) {
                return json.getAsJsonObject().get(requestNameKey).getAsString();
            }
        } catch (IOException | RuntimeException e) {
            Timber.d("Request body not readable as JSON: %s", e.getMessage());
        }
        return null;
    }
}
