/*
 * Hands out one IDP REST client per authentication scheme, created on first request and cached for
 * the process. Each client reads the IDP base URL from AppConfig, adds an AuthInterceptor for
 * every scheme except NONE, and adapts calls to RxJava 2 on the I/O scheduler.
 */
package oauth;

import java.util.EnumMap;
import java.util.Map;

import app.auth.AuthInterceptor;
import app.startup.AppConfig;

import dk.elvotec.cphairport.service.common.rest.RetrofitServiceClient;
import dk.elvotec.cphairport.service.idp.IDPAuthScheme;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import schedulers.SchedulerProvider;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * One IDP REST client per authentication scheme: NONE sends no token, PKCE the signed-in user's
 * token, OAUTH the app's client token.
 */
public final class IdpRegistry extends RetrofitServiceClient<IdpService> {

    /**
     * EnumMap keyed by scheme; every access goes through forScheme's class lock.
     */
    private static final Map<IDPAuthScheme, IdpRegistry> clients = new EnumMap<>(IDPAuthScheme.class);

    private final IDPAuthScheme scheme;

    private IdpRegistry(IDPAuthScheme scheme) {
        super(IdpService.class, false);
        // Assigned before init() because client() reads it.
        this.scheme = scheme;
        init();
    }

    public static synchronized IdpRegistry forScheme(IDPAuthScheme scheme) {
        IdpRegistry client = clients.get(scheme);
        if (client == null) {
            client = new IdpRegistry(scheme);
            clients.put(scheme, client);
        }
        return client;
    }

    @Override
    protected String getBaseUrl() {
        return AppConfig.getInstance().idpBaseUrl;
    }

    @Override
    protected void client(OkHttpClient.Builder clientBuilder) {
        // NONE gets no interceptor, so its requests carry only the headers IdpService sets itself,
        // such as the Basic header of requestToken.
        if (scheme != IDPAuthScheme.NONE) {
            clientBuilder.addInterceptor(new AuthInterceptor(scheme));
        }
    }

    @Override
    protected void retrofit(Retrofit.Builder builder) {
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.createWithScheduler(SchedulerProvider.io()));
    }
}
