package dk.elvotec.cphairport.model.flights;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Notification text of a flight for this channel, shown in the flight header.
 */
public class FlightNotification implements Serializable {

    /**
     * Used when the flight has no notification or it could not be loaded: no text.
     */
    public static final FlightNotification DEFAULT = new FlightNotification();

    @Expose @SerializedName("flightId") private String flightId;
    @Expose @SerializedName("title") private String title;
    @Expose @SerializedName("body") private String body;

    public String getFlightId() {
        return flightId;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }
}
