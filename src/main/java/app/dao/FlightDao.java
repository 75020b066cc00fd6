/*
 * Declares deferred reactive operations to insert, delete and read one FlightInfo record by flight
 * id.
 */
package app.dao;

import dk.elvotec.cphairport.model.flights.FlightInfo;

import io.reactivex.Completable;
import io.reactivex.Maybe;

public interface FlightDao
{
    Completable deleteFlight(String flightId);
    Completable insertFlight(FlightInfo flight);
    Maybe<FlightInfo> observeFlight(String flightId);
}
