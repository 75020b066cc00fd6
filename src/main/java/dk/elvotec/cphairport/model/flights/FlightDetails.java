package dk.elvotec.cphairport.model.flights;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDateTime;

import v7.a_2;
import v7.c_2;

public class FlightDetails implements Serializable {

    @a_2 @c_2("flightId") private String flightId;
    @a_2 @c_2("flightCheckInCounterResume") private CheckinCounterResume checkingCounterResume;

    public CheckinCounterResume getCheckingCounterResume() {
        return checkingCounterResume;
    }

    public String getFlightId() {
        return flightId;
    }

    /**
     * Check-in counter summary for one flight: first check-in time, counter assignments and
     * counter groups.
     */
    public static class CheckinCounterResume implements Serializable {
        @a_2 @c_2("firstCheckInTime") private LocalDateTime firstCheckInTime;
        @a_2 @c_2("flightCheckInCounterAssignments") private List<CounterAssignment> counterAssignments;
        @a_2 @c_2("flightCheckInCounterGroups") private List<String> counterGroups;

        public List<CounterAssignment> getCounterAssignments() {
            // A missing list is returned as an immutable empty list, so callers can iterate
            // without a null check but cannot add to the result.
            return counterAssignments == null ? Collections.emptyList() : counterAssignments;
        }

        /**
         * Unlike the assignments, this can return null.
         */
        public List<String> getCounterGroups() {
            return counterGroups;
        }

        public LocalDateTime getFirstCheckInTime() {
            return firstCheckInTime;
        }

        public static class CounterAssignment implements Serializable {
            @a_2 @c_2("checkInType") private String checkInType;
            @a_2 @c_2("counterName") private String counterName;
            @a_2 @c_2("endTime") private LocalDateTime endTime;
            @a_2 @c_2("startTime") private LocalDateTime startTime;
            @a_2 @c_2("std") private LocalDateTime std;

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
