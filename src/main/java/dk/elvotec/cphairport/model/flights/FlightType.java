/*
 * Lists six kinds of flight list: departures, arrivals, transfers, return flights and shop
 * departures.
 */
package dk.elvotec.cphairport.model.flights;

public enum FlightType {
    DEPARTURES,
    ARRIVALS,
    TRANSFER_ARRIVALS,
    TRANSFER_DEPARTURES,
    RETURN_FLIGHTS,
    SHOP_DEPARTURES
}
