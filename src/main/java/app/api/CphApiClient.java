/*
 * Configures a shared Retrofit client for a JSON-RPC endpoint whose URL, credentials and service
 * name come from AppConfig. The overridden hooks supply the base URL, add an authenticator that
 * answers DIGEST challenges and an interceptor that appends a service query parameter, and
 * register Gson adapters for epoch-second dates, numeric booleans and two model types. AppConfig
 * must hold its values before these hooks read them.
 */
package app.api;

import java.io.IOException;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.service.common.rest.RetrofitServiceClient;
import dk.elvotec.cphairport.service.cphapi.response.CPHAPIPostResponse;

import app.startup.AppConfig;

import okhttp3.Authenticator;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.Route;
import okhttp3.HttpUrl;

import java.lang.reflect.Type;
import java.security.Principal;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.MalformedChallengeException;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpRequest;

import debug.DebugInterceptor;
import org.apache.http.impl.auth.DigestScheme;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonElement;
import com.google.gson.JsonDeserializer;
import logging.Logger2;

public class CphApiClient extends RetrofitServiceClient<CphApiService> {
    private static CphApiClient instance;

    private CphApiClient() {
        super(CphApiService.class);
    }

    /**
     * Created on the first call and reused by every later one.
     */
    public static CphApiClient getInstance() {
        if (instance == null) {
            instance = new CphApiClient();
        }
        return instance;
    }

    @Override
    protected void client(OkHttpClient.Builder builder) {
        // The authenticator runs only after a response carrying a challenge, and its retry is
        // built from response.request(), which already carries the service parameter added by the
        // interceptor.
        builder.authenticator(new DigestCredentials(AppConfig.getInstance().apiUser, AppConfig.getInstance().apiSecret))
                .addInterceptor(new ServiceParamInterceptor(AppConfig.getInstance().dataDatabase));
    }

    @Override
    protected void debug(DebugInterceptor interceptor) {
        // All calls post to the same URL, so debug output labels each request by its "method"
        // value instead of its path.
        interceptor.setRequestNameKey("method");
    }

    @Override
    protected String getBaseUrl() {
        return AppConfig.getInstance().jsonRpcUrl;
    }

    @Override
    protected void gson(GsonBuilder gsonBuilder) {
        // Field names map from lowerCamel to snake_case keys, e.g. departureTime reads
        // departure_time; Date fields go through DateDeserializer registered below, since a
        // registered adapter takes precedence over the date pattern.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(boolean.class, BooleanDeserializer.getInstance())
                .registerTypeAdapter(Boolean.class, BooleanDeserializer.getInstance())
                .registerTypeAdapter(Date.class, DateDeserializer.getInstance())
                .registerTypeAdapter(HomeCard.class, new HomeCard.Deserializer())
                .registerTypeAdapter(CPHAPIPostResponse.class, new CPHAPIPostResponse.Deserializer());
    }

    /** Adds the configured service name as a query parameter to every request. */
    private static class ServiceParamInterceptor implements Interceptor {

        private final String serviceName;

        ServiceParamInterceptor(String serviceName) {
            this.serviceName = serviceName;
        }

        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request original = chain.request();
            HttpUrl originalHttpUrl = original.url();

            // addQueryParameter appends rather than replaces, so a URL that already has a service
            // parameter ends up with two.
            HttpUrl url = originalHttpUrl.newBuilder()
                    .addQueryParameter("service", serviceName)
                    .build();

            Request.Builder requestBuilder = original.newBuilder()
                    .url(url);

            return chain.proceed(requestBuilder.build());
        }
    }

    /** Answers DIGEST challenges with the configured credentials. */
    private static class DigestCredentials implements Authenticator, Credentials, Principal {

        private final String username;
        private final String password;
        private final DigestScheme digestAuth = new DigestScheme();

        DigestCredentials(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        public Request authenticate(Route route, Response response) {

            String authHeader = buildAuthHeader(response);
            if (authHeader != null) {
                return response.request().newBuilder().header("Authorization", authHeader).build();
            }
            // Returning null tells OkHttp not to retry, so the challenge response goes back to the
            // caller.
            return null;
        }

        /**
         * Synchronized because one DigestScheme is shared by all requests, and processChallenge
         * changes its state before authenticate reads it.
         */
        private synchronized String buildAuthHeader(Response response) {

            try {
                // A malformed challenge is only logged; authenticate below still runs on whatever
                // state the scheme holds, and if it throws, null is returned.
                digestAuth.processChallenge(new BasicHeader("WWW-Authenticate", response.header("WWW-Authenticate")));
            } catch (MalformedChallengeException e) {
                Logger2.error(e, "Error processing header for DIGEST authentication.");
            }

            // The digest is computed over the method and the full URL string, query parameters
            // included.
            BasicHttpRequest authRequest = new BasicHttpRequest(
                    response.request().method(),
                    response.request().url().toString());

            try {
                // This object is passed as the Credentials, so DigestScheme takes the user from
                // getUserPrincipal().getName() and the secret from getPassword().
                Header authHeader = digestAuth.authenticate(this, authRequest, null);
                return authHeader.getValue();
            } catch (Exception e) {
                Logger2.error(e, "Error generating DIGEST auth header.");
            }

            return null;
        }

        @Override
        public Principal getUserPrincipal() {
            // The class serves as its own principal, which is how the username reaches the digest.
            return this;
        }

        @Override
        public String getPassword() {
            return password;
        }

        @Override
        public String getName() {
            return username;
        }
    }

    /** Reads dates sent as Unix time in seconds. */
    public static class DateDeserializer implements JsonDeserializer<Date> {
        private static DateDeserializer instance;

        public static DateDeserializer getInstance() {
            if (instance == null) {
                instance = new DateDeserializer();
            }
            return instance;
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // Seconds are scaled to milliseconds, e.g. 60 becomes new Date(60000L); strings,
            // objects and JSON null give null.
            if (!json.isJsonNull() && json.isJsonPrimitive() && ((JsonPrimitive) json).isNumber()) {
                return new Date(json.getAsLong() * 1000L);
            }
            return null;
        }
    }

    /** Reads booleans sent either as booleans or as numbers, where 1 means true. */
    public static class BooleanDeserializer implements JsonDeserializer<Boolean> {
        private static BooleanDeserializer instance;

        public static BooleanDeserializer getInstance() {
            if (instance == null) {
                instance = new BooleanDeserializer();
            }
            return instance;
        }

        @Override
        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (json.isJsonNull()) {
                return false;
            } else if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            } else {
                // Any other primitive is read as an int, so 1 or "1" gives true and 0 or 2 gives
                // false.
                return primitive.getAsInt() == 1;
            }
        }
    }
}
