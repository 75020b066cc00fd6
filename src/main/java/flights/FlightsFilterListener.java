package flights;

import dk.elvotec.cphairport.model.flights.FlightsFilter;

/**
 * Implemented by the pages of a flights screen. The root fragment passes each new search text and
 * date to every child page that implements it.
 */
public interface FlightsFilterListener {
    void onFilterChanged(FlightsFilter filter);
}
