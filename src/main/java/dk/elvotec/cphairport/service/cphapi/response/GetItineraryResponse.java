package dk.elvotec.cphairport.service.cphapi.response;

import com.google.gson.annotations.Expose;

import model.itinerary.Itinerary;

/**
 * JSON-RPC response whose result is a Itinerary. A response without result is a failure.
 */
public class GetItineraryResponse extends CPHAPIBaseResponse {

    @Expose
    private Itinerary result;

    public Itinerary getResult() {
        return result;
    }

    @Override
    public int getErrorCode() {
        return -1;
    }

    @Override
    public String getErrorMessage() {
        return "";
    }

    @Override
    public boolean isSuccess() {
        return result != null;
    }
}
