package dk.elvotec.cphairport.model.flights;

import android.text.TextUtils;

import java.io.Serializable;

import org.joda.time.DateTime;

import v7.a_2;
import v7.c_2;

public class Flight implements Serializable {

    /**
     * All remark values are lowercase except REMARK_NONE, and String.equals is case-sensitive.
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

    @a_2 @c_2("BaggageCarousel") private String baggageCarousel;
    @a_2 @c_2("CarrierName") private String carrierName;
    @a_2 @c_2("CheckInCountersT2") private String checkInCountersT2;
    @a_2 @c_2("CheckInCountersT3") private String checkInCountersT3;
    @a_2 @c_2("CheckInTerminal") private String checkInTerminal;
    @a_2 @c_2("Destination") private String destination;
    @a_2 @c_2("Direction") private Direction direction;
    @a_2 @c_2("EstimatedPublicTime") private DateTime estimatedPublicTime;
    @a_2 @c_2("FirstBagTime") private DateTime firstBagTime;
    /**
     * Starts at 0 and is the only field that can be changed after the object is built.
     */
    @a_2 @c_2("FlagIsBeforeNow") private int flagIsAfterNow = 0;
    @a_2 @c_2("Flight") private String flight;
    @a_2 @c_2("FlightId") private String flightId;
    @a_2 @c_2("Gate") private String gate;
    @a_2 @c_2("IataDestination") private String iataDestination;
    @a_2 @c_2("LastBag") private DateTime lastBagTime;
    @a_2 @c_2("PublicRemark") private String publicRemark;
    @a_2 @c_2("PublicRollOff") private String publicRollOff;
    @a_2 @c_2("RollOfCheckIn") private String rollOfCheckIn;
    @a_2 @c_2("ScheduledTime") private DateTime scheduledTime;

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
     * A null or empty remark becomes REMARK_NONE, so this never returns null or an empty string.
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

    /**
     * Only mutator on Flight; every other field is read-only from code here.
     */
    public void setFlagIsAfterNow(int flagIsAfterNow) {
        this.flagIsAfterNow = flagIsAfterNow;
    }

    /**
     * Direction is carried as a single letter code: "D" for departure and "A" for arrival.
     */
    public enum Direction {
        @c_2("D") DEPARTURE,
        @c_2("A") ARRIVAL,
    }
}
