/*
 * Gson body for validating a travel ticket. It holds the flight number, departure date, traveler
 * name and booking id as passed to the constructor. The constructor's name argument is sent as
 * travelerName.
 */
package dk.elvotec.cphairport.service.shop.core.request;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class ShopCoreTicketValidationRequest {
    @Expose
    private String flightNumber;

    @Expose
    private Date depatureDate;

    @Expose
    private String travelerName;

    @Expose
    private String bookingId;

    public ShopCoreTicketValidationRequest(String flightNumber, Date depatureDate, String name, String bookingId) {
        this.flightNumber = flightNumber;
        this.depatureDate = depatureDate;
        this.travelerName = name;
        this.bookingId = bookingId;
    }
}
