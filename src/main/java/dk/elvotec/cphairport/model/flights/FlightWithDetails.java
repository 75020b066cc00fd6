/*
 * Bundles a flight with its details, notification, info and subscription in one immutable holder.
 * Callers read its public final fields directly.
 */
package dk.elvotec.cphairport.model.flights;

import dk.elvotec.cphairport.util.OptionalValue;

public class FlightWithDetails {

    public final FlightDetails details;
    public final Flight flight;
    public final FlightNotification notification;
    public final FlightInfo info;
    public final FlightSubscription subscription;

    public FlightWithDetails(Flight flight, FlightDetails details, FlightNotification notification,
                             FlightInfo info, OptionalValue<FlightSubscription> subscription) {
        this.flight = flight;
        this.details = details;
        this.notification = notification;
        this.info = info;
        // The OptionalValue is unwrapped once here, so the subscription argument itself must be
        // non-null.
        this.subscription = subscription.get();
    }
}
