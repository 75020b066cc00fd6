package dk.elvotec.cphairport.service.cphapi.response;

import model.itinerary.Itinerary;

/**
 * JSON-RPC response of getItinerary.
 */
public class GetItineraryResponse extends ResultResponse<Itinerary> {
}
