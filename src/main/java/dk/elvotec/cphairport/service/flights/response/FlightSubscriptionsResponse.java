/*
 * Holds the list of flight subscriptions that Gson reads from the "subscriptions" key of a
 * response body; the getter returns that list, or null when the key is absent.
 */
package dk.elvotec.cphairport.service.flights.response;

import dk.elvotec.cphairport.model.flights.FlightSubscription;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FlightSubscriptionsResponse {
    @Expose
    @SerializedName("subscriptions")
    private List<FlightSubscription> subscriptions;

    /**
     * Flight subscriptions
     *
     * @return List of {@link FlightSubscription}
     */
    public List<FlightSubscription> getSubscriptions() {
        return subscriptions;
    }
}
