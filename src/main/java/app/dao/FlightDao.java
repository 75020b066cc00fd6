package app.dao;

import dk.elvotec.cphairport.model.flights.FlightInfo;

import ob.b_2;
import ob.m_2;

/**
 * Operations on FlightInfo rows keyed by flightId.
 */
public interface FlightDao
{
    b_2 deleteFlight(String flightId);
    b_2 insertFlight(FlightInfo flight);
    m_2<FlightInfo> observeFlight(String flightId);
}
