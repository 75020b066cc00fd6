/*
 * Models the details payload for one flight, read through Gson. It holds the flight id plus a
 * check-in summary with the first check-in time, the named counter groups and the individual
 * counter assignments. Times are Joda LocalDateTime values, so they carry no time zone or offset.
 */
package dk.elvotec.cphairport.model.flights;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDateTime;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FlightDetails implements Serializable {

    @Expose @SerializedName("flightId") private String flightId;
    /**
     * Bound to the JSON key flightCheckInCounterResume. It stays null when the key is absent.
     */
    @Expose @SerializedName("flightCheckInCounterResume") private CheckinCounterResume checkingCounterResume;

    public CheckinCounterResume getCheckingCounterResume() {
        return checkingCounterResume;
    }

    public String getFlightId() {
        return flightId;
    }

    public static class CheckinCounterResume implements Serializable {
        @Expose @SerializedName("firstCheckInTime") private LocalDateTime firstCheckInTime;
        @Expose @SerializedName("flightCheckInCounterAssignments") private List<CounterAssignment> counterAssignments;
        @Expose @SerializedName("flightCheckInCounterGroups") private List<String> counterGroups;

        /**
         * A missing assignments array yields Collections.emptyList(), which is immutable. Callers
         * can iterate without a null check, but they must not add to the result.
         */
        public List<CounterAssignment> getCounterAssignments() {
            return counterAssignments == null ? Collections.emptyList() : counterAssignments;
        }

        /**
         * Unlike getCounterAssignments, this returns null when the groups were absent.
         */
        public List<String> getCounterGroups() {
            return counterGroups;
        }

        public LocalDateTime getFirstCheckInTime() {
            return firstCheckInTime;
        }

        public static class CounterAssignment implements Serializable {
            @Expose @SerializedName("checkInType") private String checkInType;
            @Expose @SerializedName("counterName") private String counterName;
            @Expose @SerializedName("endTime") private LocalDateTime endTime;
            @Expose @SerializedName("startTime") private LocalDateTime startTime;
            @Expose @SerializedName("std") private LocalDateTime std;

            public String getCheckInType() {
                return checkInType;
            }

            public String getCounterName() {
                return counterName;
            }

            public LocalDateTime getEndTime() {
                return endTime;
            }

            public LocalDateTime getStartTime() {
                return startTime;
            }

            public LocalDateTime getStd() {
                return std;
            }
        }
    }
}
