/*
 * Gson-mapped parking service error body whose "message" field is returned as the localized
 * message, or null when absent.
 */
package dk.elvotec.cphairport.service.parking.error;

import errors.LocalizedException;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParkingSvcErrorBody implements LocalizedException {
    @Expose
    @SerializedName("message")
    private String message;

    @Override
    public String getLocalizedMessage() {
        return message;
    }
}
