/*
 * Immutable pair of a flight id and whether its return flight was dismissed. toString gives, for
 * example, FlightInfo{flightId='ABC1', dismissedReturnFlight=true}.
 */
package dk.elvotec.cphairport.model.flights;

public class FlightInfo {

    private final String flightId;
    private final boolean dismissedReturnFlight;

    public FlightInfo(String flightId, boolean dismissedReturnFlight) {
        this.flightId = flightId;
        this.dismissedReturnFlight = dismissedReturnFlight;
    }

    public String getFlightId() {
        return flightId;
    }

    public boolean isDismissedReturnFlight() {
        return dismissedReturnFlight;
    }

    @Override public String toString() {
        return String.format("FlightInfo{flightId='%s', dismissedReturnFlight=%s}", flightId, dismissedReturnFlight);
    }
}
