/*
 * Immutable search filter for flight lists that pairs a text query with a date. EMPTY sets both to
 * null.
 */
package dk.elvotec.cphairport.model.flights;

import org.joda.time.LocalDate;

public class FlightsFilter {

    public static final FlightsFilter EMPTY = new FlightsFilter(null, null);

    public final String query;
    public final LocalDate date;

    public FlightsFilter(String query, LocalDate date) {
        this.query = query;
        this.date = date;
    }
}
