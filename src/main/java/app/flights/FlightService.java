/*
 * Retrofit interface for the flight REST API. Paths are relative to the base URL configured in
 * FlightApiClient, and each call returns an RxJava2 Single or Completable through the call adapter
 * registered there. Path and query values are URL-encoded by Retrofit, except mobileOsToken.
 */
package app.flights;

import dk.elvotec.cphairport.model.flights.FlightDetails;
import dk.elvotec.cphairport.model.flights.FlightNotification;
import dk.elvotec.cphairport.model.flights.FlightSubscription.TravelType;
import dk.elvotec.cphairport.service.flights.request.SubscribeFlightRequest;
import dk.elvotec.cphairport.service.flights.response.FlightSubscriptionsResponse;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface FlightService {

  @GET("flight/{flight_id}") Single<FlightDetails> getFlightDetails(@Path("flight_id") String id,
      @Query("language") String language);

  @GET("flight/{flight_id}/channel/android/notification") Single<FlightNotification> getFlightNotification(
      @Path("flight_id") String id, @Query("language") String language,
      @Query("travelType") TravelType travelType);

  /**
   * Uses the same flight/{…} path shape as getFlightDetails, but FlightRepository passes the
   * device UUID in that segment.
   */
  @GET("flight/{deviceId}") Single<FlightSubscriptionsResponse> getFlightSubscriptions(
      @Path("deviceId") String deviceId);

  @POST("flight/{flight_id}/android") Completable subscribeToFlight(
      @Path("flight_id") String id, @Body SubscribeFlightRequest flightRequest);

  /**
   * encoded = true means the caller must pass an already-encoded token, as
   * FlightRepository.unsubscribeFlight does.
   */
  @DELETE("flight/{flight_id}/android/{mobileOsToken}") Completable unsubscribeFromFlight(
      @Path("flight_id") String id,
      @Path(value = "mobileOsToken", encoded = true) String mobileOsToken);
}
