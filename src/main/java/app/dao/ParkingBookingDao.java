/*
 * Declares deferred reactive reading of all stored parking bookings and insertion of one booking.
 */
package app.dao;

import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;

import java.util.List;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface ParkingBookingDao
{
    Single<List<ParkingBookingDetails>> observeParkingBookings();

    Completable insertParkingBooking(ParkingBookingDetails parking);
}
