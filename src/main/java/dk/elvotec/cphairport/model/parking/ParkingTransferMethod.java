/*
 * Transfer methods matched from JSON "Walking" and "Bus"; UNDEFINED has no serialized name.
 */
package dk.elvotec.cphairport.model.parking;

import com.google.gson.annotations.SerializedName;

public enum ParkingTransferMethod {

    @SerializedName("Walking")
    WALKING,
    @SerializedName("Bus")
    BUS,
    UNDEFINED;

}
