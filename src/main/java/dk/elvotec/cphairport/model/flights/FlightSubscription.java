/*
 * Describes one flight subscription read through Gson: the channel, the flight, the cphSsoId, the
 * creation and deactivation times, and the travel type. No constructor or setter assigns the
 * fields, so values arrive only by reflection, as Gson does when deserialising.
 */
package dk.elvotec.cphairport.model.flights;

import java.io.Serializable;

import org.joda.time.DateTime;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FlightSubscription implements Serializable {

    @Expose @SerializedName("channel") private String channel;
    @Expose @SerializedName("channelString") private String channelString;
    @Expose @SerializedName("cphSsoId") private String cphSsoId;
    @Expose @SerializedName("created") private DateTime created;
    @Expose @SerializedName("deactivated") private DateTime deactivated;
    @Expose @SerializedName("flightId") private String flightId;
    @Expose @SerializedName("travelType") private TravelType travelType;

    public String getChannel() {
        return channel;
    }

    public String getChannelString() {
        return channelString;
    }

    public String getCphSsoId() {
        return cphSsoId;
    }

    public DateTime getCreated() {
        return created;
    }

    public DateTime getDeactivated() {
        return deactivated;
    }

    public String getFlightId() {
        return flightId;
    }

    public TravelType getTravelType() {
        return travelType;
    }

    /**
     * JSON carries these as capitalised words; for example, "Pickup" becomes PICKUP.
     */
    public enum TravelType {

        @SerializedName("Departure") DEPARTURE,
        @SerializedName("Arrival") ARRIVAL,
        @SerializedName("Pickup") PICKUP,
        @SerializedName("Transfer") TRANSFER
    }
}
