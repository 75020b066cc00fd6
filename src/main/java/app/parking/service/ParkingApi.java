/*
 * Declares one Retrofit GET of the parking content for a language query, delivered as an RxJava
 * Single.
 */
package app.parking.service;

import dk.elvotec.cphairport.model.parking.ParkingContent;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ParkingApi {
   @GET("parking/getparkingcontent")
   Single<ParkingContent> getParkingContent(@Query("language") String language);
}
