/*
 * Declares the calls of a single-endpoint RPC service: every method POSTs its CPHAPIRequestBody to
 * the base URL itself, so the body, not the path, selects the operation, and only the declared
 * response type differs. Each method returns a Retrofit Call that the caller must execute or
 * enqueue.
 */
package app.api;

import dk.elvotec.cphairport.service.cphapi.request.CPHAPIRequestBody;
import dk.elvotec.cphairport.service.cphapi.response.CPHAPIPostResponse;
import dk.elvotec.cphairport.service.cphapi.response.GetBenefitsAndHighlightsResponse;
import dk.elvotec.cphairport.service.cphapi.response.GetDeleteAccountInfoResponse;
import dk.elvotec.cphairport.service.cphapi.response.GetItineraryResponse;
import dk.elvotec.cphairport.service.cphapi.response.GetNextBusResponse;
import dk.elvotec.cphairport.service.cphapi.response.GetRoutesResponse;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface CphApiService {

    @POST("./")
    Call<GetRoutesResponse> getRoutes(@Body CPHAPIRequestBody requestBody);

    /**
     * The response is parsed by the CPHAPIPostResponse deserializer registered in
     * CphApiClient.gson.
     */
    @POST("./")
    Call<CPHAPIPostResponse> postRequest(@Body CPHAPIRequestBody requestBody);

    @POST("./")
    Call<GetNextBusResponse> getNextBus(@Body CPHAPIRequestBody requestBody);

    @POST("./")
    Call<GetBenefitsAndHighlightsResponse> getBenefitsAndHighlights(@Body CPHAPIRequestBody requestBody);

    @POST("./")
    Call<GetItineraryResponse> getItinerary(@Body CPHAPIRequestBody requestBody);

    @POST("./")
    Call<GetDeleteAccountInfoResponse> getDeleteAccountInfo(@Body CPHAPIRequestBody requestBody);

}
