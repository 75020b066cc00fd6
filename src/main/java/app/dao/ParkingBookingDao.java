package app.dao;

import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;

import java.util.List;

import ob.b_2;
import ob.x_2;

/**
 * Storage for ParkingBookingDetails; observeParkingBookings covers every stored row.
 */
public interface ParkingBookingDao
{
    x_2<List<ParkingBookingDetails>> observeParkingBookings();

    b_2 insertParkingBooking(ParkingBookingDetails parking);
}
