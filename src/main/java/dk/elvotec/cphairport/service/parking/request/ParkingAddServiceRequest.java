/*
 * Request data for a parking add-service call: an extra id, an offer line id, a quantity, and
 * arrival and departure times. The constructor sets all five exposed fields once, and no setters
 * exist, so an instance does not change after it is built.
 */
package dk.elvotec.cphairport.service.parking.request;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import org.joda.time.DateTime;

import com.google.gson.annotations.Expose;

public class ParkingAddServiceRequest {
    @Expose
    private int extraId;
    @Expose
    private int offerLineId;
    @Expose
    private int quantity;
    @Expose
    private DateTime arrivalDate;
    @Expose
    private DateTime departureDate;

    public ParkingAddServiceRequest(int extraId, int offerLineId, int quantity, @NonNull DateTime arrivalDateTime, @NonNull DateTime departureDate) {
        this.extraId = extraId;
        this.offerLineId = offerLineId;
        this.quantity = quantity;
        this.arrivalDate = arrivalDateTime;
        this.departureDate = departureDate;
    }

    @SuppressLint("DefaultLocale")
    @Override
    @NonNull
    public String toString() {
        // The %d and %s formats use the default locale, which the SuppressLint annotation
        // silences; the DateTime values print through their own toString.
        return String.format("ParkingAddServiceRequest{extraId=%d, offerLineId=%d, quantity=%d, arrivalDate=%s, departureDate=%s}",
                extraId, offerLineId, quantity, arrivalDate, departureDate);
    }
}
