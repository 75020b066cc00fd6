/*
 * Looks up PostNord service points through one lazily created shared client. Each lookup reads the
 * API key from AppConfig at call time and fixes the country to DK. It runs the call asynchronously
 * with enqueue and hands the outcome to the caller's ServicePointCallback through a
 * ListenerCallback built with PostNordAPIError as its error type.
 */
package postnord;

import dk.elvotec.cphairport.service.common.rest.ListenerCallback;
import dk.elvotec.cphairport.service.common.rest.RetrofitServiceClient;
import dk.elvotec.cphairport.service.postnord.response.PostNordAPIError;
import dk.elvotec.cphairport.service.postnord.response.PostNordResponse;

import app.startup.AppConfig;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * PostNord service point lookup (Danish service points), relative to AppConfig's postNordUrl.
 */
public final class PostNordApi extends RetrofitServiceClient<PostNordApi.Service> {

    /**
     * Sent as countryCode on both queries, so only Danish service points are searched.
     */
    private static final String COUNTRY_CODE = "DK";

    private static PostNordApi instance;

    private PostNordApi() {
        super(Service.class);
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized PostNordApi getInstance() {
        if (instance == null) {
            instance = new PostNordApi();
        }
        return instance;
    }

    @Override
    protected String getBaseUrl() {
        return AppConfig.getInstance().postNordUrl;
    }

    /**
     * The service points nearest to an address, at most maxResults of them.
     */
    public void findServicePoints(String postalCode, String city, String street, int maxResults, ServicePointCallback callback) {
        // maxResults is passed on as numberOfServicePoints; each call builds and enqueues a fresh
        // request, so nothing is cached between lookups.
        service().findNearestByAddress(AppConfig.getInstance().postNordApiKey, COUNTRY_CODE, postalCode, city, street, maxResults)
                .enqueue(new ListenerCallback<>(callback, PostNordAPIError.class));
    }

    /**
     * The details of one service point.
     */
    public void findServicePoint(String servicePointId, ServicePointCallback callback) {
        // The single id is sent as the ids query parameter.
        service().findByIds(AppConfig.getInstance().postNordApiKey, COUNTRY_CODE, servicePointId)
                .enqueue(new ListenerCallback<>(callback, PostNordAPIError.class));
    }

    /**
     * Fixes the listener's response type to PostNordResponse for both lookups.
     */
    public interface ServicePointCallback extends ListenerCallback.ResponseListener<PostNordResponse> {
    }

    /**
     * Package-private, so code outside this package goes through the public lookup methods.
     */
    interface Service {
        @GET("servicepoints/nearest/byaddress")
        Call<PostNordResponse> findNearestByAddress(@Query("apikey") String apiKey,
                                                    @Query("countryCode") String countryCode,
                                                    @Query("postalCode") String postalCode,
                                                    @Query("city") String city,
                                                    @Query("streetName") String streetName,
                                                    @Query("numberOfServicePoints") int numberOfServicePoints);

        @GET("servicepoints/ids")
        Call<PostNordResponse> findByIds(@Query("apikey") String apiKey,
                                         @Query("countryCode") String countryCode,
                                         @Query("ids") String ids);
    }
}
