/*
 * Posts a SOLRRequest body to search/flightinfo with the handler name as a query parameter, and
 * returns the matching flights wrapped in a SOLRResponse.
 */
package app.flights;

import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.service.common.solr.SOLRRequest;
import dk.elvotec.cphairport.service.common.solr.SOLRResponse;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

import io.reactivex.Single;

public interface SolrService {

  @POST("search/flightinfo") Single<SOLRResponse<Flight>> search(@Query("handler") String handler,
      @Body SOLRRequest flightsQuery);
}
