/*
 * Keeps one lazily created client for ParkingApiClient and overrides RetrofitServiceClient's
 * hooks. The hooks set the base URL from AppConfig, add an authentication interceptor, configure
 * Gson for the parking models and make calls return RxJava 2 types.
 */
package api;

import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;

import adapters.DateTimeAdapter;
import app.startup.AppConfig;
import app.auth.AuthInterceptor;
import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;
import dk.elvotec.cphairport.service.common.rest.RetrofitServiceClient;
import dk.elvotec.cphairport.service.idp.IDPAuthScheme;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Client of the parking booking API: signed-in calls carry the user's token, results come as
 * Rx types.
 */
public final class ApiClients extends RetrofitServiceClient<ParkingApiClient> {

    private static ApiClients instance;

    private ApiClients() {
        super(ParkingApiClient.class);
    }

    /**
     * Synchronized, so two threads making the first call at the same time still share one
     * instance.
     */
    public static synchronized ApiClients getInstance() {
        if (instance == null) {
            instance = new ApiClients();
        }
        return instance;
    }

    @Override
    protected String getBaseUrl() {
        return AppConfig.getInstance().parkingUrl;
    }

    @Override
    protected void client(OkHttpClient.Builder client) {
        // Each request of this client passes through AuthInterceptor with the PKCE scheme.
        client.addInterceptor(new AuthInterceptor(IDPAuthScheme.PKCE));
    }

    @Override
    protected void gson(GsonBuilder gson) {
        // Only fields marked with @Expose are read or written. DateTime uses the shared ISO
        // adapter, and booking details use their own deserializer.
        gson.excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapter(DateTime.class, DateTimeAdapter.getInstance())
                .registerTypeAdapter(ParkingBookingDetails.class, new ParkingBookingDetails.Deserializer());
    }

    @Override
    protected void retrofit(Retrofit.Builder retrofit) {
        // This factory lets ParkingApiClient methods return Single and Completable.
        retrofit.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }
}
