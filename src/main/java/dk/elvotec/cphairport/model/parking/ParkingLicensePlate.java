/*
 * Holds the vehicle data Gson reads for a plate lookup: the plate plus make, model and colour as
 * text. It has no setters, and being Serializable it can be put in a Bundle or Intent.
 */
package dk.elvotec.cphairport.model.parking;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Vehicle found by a licence plate lookup.
 */
public class ParkingLicensePlate implements Serializable {
    @Expose @SerializedName("licensePlate") private String licensePlate;
    @Expose @SerializedName("make") private String make;
    @Expose @SerializedName("model") private String model;
    @Expose @SerializedName("color") private String color;

    public String getLicensePlate() {
        return licensePlate;
    }

    public String getMake() {
        return make;
    }

    public String getModel() {
        return model;
    }

    public String getColor() {
        return color;
    }
}
