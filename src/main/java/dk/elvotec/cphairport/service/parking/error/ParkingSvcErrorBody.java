package dk.elvotec.cphairport.service.parking.error;

import ta.LocalizedException;

import v7.Expose;
import v7.SerializedName;

/**
 * Error body whose "message" value is returned unchanged as the localized message.
 */
public class ParkingSvcErrorBody implements LocalizedException {
    @Expose
    @SerializedName("message")
    private String message;

    @Override
    public String getLocalizedMessage() {
        return message;
    }
}
