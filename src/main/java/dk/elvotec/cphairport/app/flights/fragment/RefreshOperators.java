package dk.elvotec.cphairport.app.flights.fragment;

import android.text.TextUtils;

import dk.elvotec.cphairport.model.flights.Flight;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Steps shared by the flight list's auto-refresh chain.
 */
final class RefreshOperators {
    private RefreshOperators() {
    }

    /**
     * One row per flight: the default list joins past and upcoming flights, and a flight that
     * moves from one query to the other between the two calls would otherwise be listed twice.
     * The later entry (the upcoming one, flagged for the current section) wins, at the place of
     * the first. Flights without an id are all kept.
     */
    static List<Flight> apply(List<Flight> flights) {
        Map<Object, Flight> byKey = new LinkedHashMap<>();
        for (Flight flight : flights) {
            String id = flight.getFlightId();
            byKey.put(TextUtils.isEmpty(id) ? new Object() : id, flight);
        }
        return new ArrayList<>(byKey.values());
    }
}
