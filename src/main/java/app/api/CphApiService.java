package app.api;

import dk.elvotec.cphairport.service.cphapi.request.CPHAPIRequestBody;
import dk.elvotec.cphairport.service.cphapi.response.CPHAPIPostResponse;
import dk.elvotec.cphairport.service.cphapi.response.GetBenefitsAndHighlightsResponse;
import dk.elvotec.cphairport.service.cphapi.response.GetNextBusResponse;
import dk.elvotec.cphairport.service.cphapi.response.GetRoutesResponse;

import call.ApiCall;

import endpoint.BodyParam;
import endpoint.PostRequest;

/**
 * Every call posts to the base URL itself ("./"). The calls differ only in the request body and
 * the response type it is parsed into.
 */
public interface CphApiService {

    @PostRequest("./")
    ApiCall<GetRoutesResponse> getRoutes(@BodyParam CPHAPIRequestBody requestBody);

    @PostRequest("./")
    ApiCall<CPHAPIPostResponse> postRequest(@BodyParam CPHAPIRequestBody requestBody);

    @PostRequest("./")
    ApiCall<GetNextBusResponse> getNextBus(@BodyParam CPHAPIRequestBody requestBody);

    @PostRequest("./")
    ApiCall<GetBenefitsAndHighlightsResponse> getBenefitsAndHighlights(@BodyParam CPHAPIRequestBody requestBody);

}
