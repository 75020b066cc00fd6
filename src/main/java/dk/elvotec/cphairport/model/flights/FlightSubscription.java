package dk.elvotec.cphairport.model.flights;

import java.io.Serializable;

import org.joda.time.DateTime;

import v7.a_2;
import v7.c_2;

/**
 * No setters; every field is read-only from code here.
 */
public class FlightSubscription implements Serializable {

    @a_2 @c_2("channel") private String channel;
    @a_2 @c_2("channelString") private String channelString;
    @a_2 @c_2("cphSsoId") private String cphSsoId;
    @a_2 @c_2("created") private DateTime created;
    @a_2 @c_2("deactivated") private DateTime deactivated;
    @a_2 @c_2("flightId") private String flightId;
    @a_2 @c_2("travelType") private TravelType travelType;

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
     * Constant names are uppercase, while their string forms are capitalised words such as
     * "Pickup".
     */
    public enum TravelType {

        @c_2("Departure") DEPARTURE,
        @c_2("Arrival") ARRIVAL,
        @c_2("Pickup") PICKUP,
        @c_2("Transfer") TRANSFER
    }
}
