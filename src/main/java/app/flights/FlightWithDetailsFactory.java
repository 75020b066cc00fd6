/*
 * Combiner for the Single.zip in FlightRepository.getFlightWithDetails. It takes the five results
 * and wraps them into one FlightWithDetails. The parameter order must match the order of the zip
 * sources, because the arguments are positional.
 */
package app.flights;

import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.model.flights.FlightDetails;
import dk.elvotec.cphairport.model.flights.FlightInfo;
import dk.elvotec.cphairport.model.flights.FlightNotification;
import dk.elvotec.cphairport.model.flights.FlightSubscription;
import dk.elvotec.cphairport.model.flights.FlightWithDetails;
import dk.elvotec.cphairport.util.OptionalValue;

import io.reactivex.functions.Function5;

public final class FlightWithDetailsFactory implements Function5<Flight, FlightDetails, FlightNotification, FlightInfo, OptionalValue<FlightSubscription>, FlightWithDetails> {
  @Override public FlightWithDetails apply(Flight flight, FlightDetails details,
      FlightNotification notification, FlightInfo flightInfo,
      OptionalValue<FlightSubscription> subscription) {
    // Passes the values on unchecked; the subscription arrives as an OptionalValue that may be
    // empty.
    return new FlightWithDetails(flight, details, notification, flightInfo, subscription);
  }
}
