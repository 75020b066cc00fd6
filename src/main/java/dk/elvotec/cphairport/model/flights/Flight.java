/*
 * Holds one flight read from JSON through Gson, with each field bound to a capitalised JSON key by
 * SerializedName. The class is read-only except for setFlagIsAfterNow, which lets other code
 * adjust that flag after parsing. The REMARK_ constants are status words for comparing against the
 * public remark. getPublicRemark substitutes REMARK_NONE when there is no remark, and Direction
 * tells departures from arrivals by one-letter codes.
 */
package dk.elvotec.cphairport.model.flights;

import android.text.TextUtils;

import java.io.Serializable;

import org.joda.time.DateTime;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Flight implements Serializable {

    /**
     * getPublicRemark falls back to this value. It is capitalised, while the other remarks are
     * lowercase.
     */
    public static final String REMARK_NONE = "None";
    public static final String REMARK_CLOSING = "closing";
    public static final String REMARK_CLOSED = "closed";
    public static final String REMARK_CANCELLED = "cancelled";
    public static final String REMARK_DELAYED = "delayed";
    public static final String REMARK_ON_TIME = "on time";
    public static final String REMARK_BOARDING = "boarding";
    public static final String REMARK_TO_GATE = "to gate";
    public static final String REMARK_NEW_GATE = "new gate";
    public static final String REMARK_LANDED = "landed";
    public static final String REMARK_BAGGAGE = "baggage";

    @Expose @SerializedName("BaggageCarousel") private String baggageCarousel;
    @Expose @SerializedName("CarrierName") private String carrierName;
    /**
     * Check-in counters come as two separate strings, one for terminal 2 and one for terminal 3.
     */
    @Expose @SerializedName("CheckInCountersT2") private String checkInCountersT2;
    @Expose @SerializedName("CheckInCountersT3") private String checkInCountersT3;
    @Expose @SerializedName("CheckInTerminal") private String checkInTerminal;
    @Expose @SerializedName("Destination") private String destination;
    @Expose @SerializedName("Direction") private Direction direction;
    @Expose @SerializedName("EstimatedPublicTime") private DateTime estimatedPublicTime;
    @Expose @SerializedName("FirstBagTime") private DateTime firstBagTime;
    /**
     * Read from the JSON key FlagIsBeforeNow. It keeps 0 when the key is missing, because the
     * field initializer runs in the no-argument constructor.
     */
    @Expose @SerializedName("FlagIsBeforeNow") private int flagIsAfterNow = 0;
    @Expose @SerializedName("Flight") private String flight;
    @Expose @SerializedName("FlightId") private String flightId;
    @Expose @SerializedName("Gate") private String gate;
    @Expose @SerializedName("IataDestination") private String iataDestination;
    @Expose @SerializedName("LastBag") private DateTime lastBagTime;
    @Expose @SerializedName("PublicRemark") private String publicRemark;
    @Expose @SerializedName("PublicRollOff") private String publicRollOff;
    @Expose @SerializedName("RollOfCheckIn") private String rollOfCheckIn;
    @Expose @SerializedName("ScheduledTime") private DateTime scheduledTime;

    public String getBaggageCarousel() {
        return baggageCarousel;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public String getCheckInCountersT2() {
        return checkInCountersT2;
    }

    public String getCheckInCountersT3() {
        return checkInCountersT3;
    }

    public String getCheckInTerminal() {
        return checkInTerminal;
    }

    public String getDestination() {
        return destination;
    }

    public Direction getDirection() {
        return direction;
    }

    public DateTime getEstimatedPublicTime() {
        return estimatedPublicTime;
    }

    public DateTime getFirstBagTime() {
        return firstBagTime;
    }

    public int getFlagIsAfterNow() {
        return flagIsAfterNow;
    }

    public String getFlight() {
        return flight;
    }

    public String getFlightId() {
        return flightId;
    }

    public String getGate() {
        return gate;
    }

    public String getIataDestination() {
        return iataDestination;
    }

    public DateTime getLastBagTime() {
        return lastBagTime;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so a flight with an empty remark reports "None"
     * and callers never get null here.
     */
    public String getPublicRemark() {
        return !TextUtils.isEmpty(publicRemark) ? publicRemark : REMARK_NONE;
    }

    public String getPublicRollOff() {
        return publicRollOff;
    }

    public String getRollOfCheckIn() {
        return rollOfCheckIn;
    }

    public DateTime getScheduledTime() {
        return scheduledTime;
    }

    public void setFlagIsAfterNow(int flagIsAfterNow) {
        this.flagIsAfterNow = flagIsAfterNow;
    }

    /**
     * Gson maps the JSON values "D" and "A" to these constants. Any other letter leaves direction
     * null.
     */
    public enum Direction {
        @SerializedName("D") DEPARTURE,
        @SerializedName("A") ARRIVAL,
    }
}
