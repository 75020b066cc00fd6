/*
 * Declares the parking booking service as a Retrofit interface, which ApiClients implements. A
 * booking goes through these calls in turn: search products for an arrival and departure, reserve,
 * search, add or remove services on the booking's guid, prepare payment with personal details,
 * initiate payment, then read the payment status. A booking can also be found by reference and
 * email without its guid. A Single emits the parsed body, and a Completable only signals success
 * or failure. With a null argument, Retrofit leaves that query parameter out.
 */
package api;

import org.joda.time.DateTime;

import java.util.List;

import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;
import dk.elvotec.cphairport.model.parking.ParkingCountry;
import dk.elvotec.cphairport.model.parking.ParkingLicensePlate;
import dk.elvotec.cphairport.model.parking.ParkingProductsSearchResult;
import dk.elvotec.cphairport.model.parking.ParkingServicesSearchResult;
import dk.elvotec.cphairport.service.parking.request.ParkingAddServiceRequest;
import dk.elvotec.cphairport.service.parking.request.ParkingPersonalInformation;
import dk.elvotec.cphairport.service.parking.request.ParkingReserveRequest;
import dk.elvotec.cphairport.service.parking.response.InitiatePaymentResponse;
import dk.elvotec.cphairport.service.parking.response.ParkingPagedBookingsResponse;

import io.reactivex.Completable;
import io.reactivex.Single;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The parking booking API. Every call names the language of the texts and the channel (platform)
 * it comes from (calls on one booking send the language as a header, as Retrofit takes no path
 * parameter after a query parameter); dates are sent as the repository formats them ("yyyy-MM-dd HH:mm").
 */
public interface ParkingApiClient {

    /** A page of the signed-in user's bookings, optionally from a date on. */
    @GET("bookings")
    Single<ParkingPagedBookingsResponse> getBookings(@Query("language") String language, @Query("page") int page,
            @Query("from") DateTime from, @Query("sortBy") String sortBy, @Query("ascending") boolean ascending,
            @Query("channel") String channel);

    /**
     * Fetches one booking by its guid, with the language in Accept-Language.
     */
    @GET("bookings/{guid}")
    Single<ParkingBookingDetails> getBooking(@Header("Accept-Language") String language, @Path("guid") String guid,
            @Query("channel") String channel);

    /**
     * Looks up a booking by its reference and email, both sent in the query string, so no guid is
     * needed.
     */
    @GET("bookings/find")
    Single<ParkingBookingDetails> findBooking(@Query("language") String language, @Query("reference") String reference,
            @Query("email") String email, @Query("channel") String channel);

    /**
     * Resends the confirmation of the booking with this guid; completes without reading a body.
     */
    @POST("bookings/{guid}/confirmation")
    Completable resendConfirmationByGuid(@Header("Accept-Language") String language, @Path("guid") String guid,
            @Query("channel") String channel);

    /**
     * Resends confirmation by email address only, without a guid or reference.
     */
    @POST("bookings/confirmation")
    Completable resendConfirmationByEmail(@Query("language") String language, @Query("email") String email,
            @Query("channel") String channel);

    /**
     * The plate is a URL-encoded path segment; this call sends no language or channel.
     */
    @GET("licenseplates/{plate}")
    Single<ParkingLicensePlate> lookupLicensePlate(@Path("plate") String licensePlate);

    /**
     * The list of countries with texts in the given language.
     */
    @GET("countries")
    Single<List<ParkingCountry>> getCountries(@Query("language") String language, @Query("channel") String channel);

    /**
     * Arrival and departure are sent exactly as passed in as strings. A null campaignCode drops
     * that parameter.
     */
    @GET("products")
    Single<ParkingProductsSearchResult> searchProducts(@Query("language") String language,
            @Query("arrival") String arrival, @Query("departure") String departure,
            @Query("campaignCode") String campaignCode, @Query("channel") String channel);

    @POST("bookings")
    Single<ParkingBookingDetails> reserve(@Query("language") String language, @Body ParkingReserveRequest request,
            @Query("channel") String channel);

    /**
     * Services offered for one product of the booking over the given arrival and departure.
     */
    @GET("bookings/{guid}/services")
    Single<ParkingServicesSearchResult> searchServices(@Header("Accept-Language") String language, @Path("guid") String guid,
            @Query("productId") int productId, @Query("arrival") String arrival, @Query("departure") String departure,
            @Query("channel") String channel);

    /**
     * Adds a service and returns the booking as updated.
     */
    @POST("bookings/{guid}/services")
    Single<ParkingBookingDetails> addService(@Header("Accept-Language") String language, @Path("guid") String guid,
            @Body ParkingAddServiceRequest request, @Query("channel") String channel);

    /**
     * Both ids are path segments; the answer is the booking without that service item.
     */
    @DELETE("bookings/{guid}/services/{serviceId}/{itemId}")
    Single<ParkingBookingDetails> removeService(@Header("Accept-Language") String language, @Path("guid") String guid,
            @Path("serviceId") int serviceId, @Path("itemId") int itemId, @Query("channel") String channel);

    /** Stores the customer's details on the booking before payment. */
    @POST("bookings/{guid}/payment/prepare")
    Completable preparePayment(@Header("Accept-Language") String language, @Path("guid") String guid,
            @Body ParkingPersonalInformation personalInformation, @Query("channel") String channel);

    /** Starts the payment; the answer holds the payment gateway URL. */
    @POST("bookings/{guid}/payment/initiate")
    Single<InitiatePaymentResponse> initiatePayment(@Header("Accept-Language") String language, @Path("guid") String guid,
            @Query("channel") String channel);

    /** The payment status as a (quoted) text, e.g. "Completed". */
    @GET("payment/{guid}/status")
    Single<ResponseBody> getPaymentStatus(@Path("guid") String guid);
}
