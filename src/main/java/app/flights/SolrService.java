package app.flights;

import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.service.common.solr.SOLRRequest;
import dk.elvotec.cphairport.service.common.solr.SOLRResponse;

import http.Body;
import http.POST;
import http.Query;

import rx.Single;

public interface SolrService {

  /**
   * handler selects the Solr request handler; FlightRepository always passes "edgetypeahead".
   */
  @POST("search/flightinfo") Single<SOLRResponse<Flight>> search(@Query("handler") String handler,
      @Body SOLRRequest flightsQuery);
}
