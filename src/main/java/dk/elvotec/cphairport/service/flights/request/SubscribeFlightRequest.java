/*
 * Immutable body for a flight subscription call, serialized by Gson under the exact JSON keys
 * given, including the capitalized TravelType. The constructor sets each field once.
 */
package dk.elvotec.cphairport.service.flights.request;

import dk.elvotec.cphairport.model.flights.FlightSubscription;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SubscribeFlightRequest {

    @Expose
    @SerializedName("deviceId")
    private final String deviceId;

    @Expose
    @SerializedName("mobileOsToken")
    private final String mobileOsToken;

    @Expose
    @SerializedName("language")
    private final String language;

    @Expose
    @SerializedName("TravelType")
    private final FlightSubscription.TravelType travelType;

    @Expose
    @SerializedName("isMobileRegistration")
    private final Boolean isMobileRegistration;

    /**
     * A boxed Boolean, so a null argument stays null and Gson's default leaves the key out instead
     * of sending false.
     */
    @Expose
    @SerializedName("newsletterSubscription")
    private final Boolean subscribeToNewsletter;

    public SubscribeFlightRequest(String deviceId,
                                  String mobileOsToken,
                                  String language,
                                  FlightSubscription.TravelType travelType,
                                  Boolean subscribeToNewsletter) {
        this.deviceId = deviceId;
        this.mobileOsToken = mobileOsToken;
        this.language = language;
        this.travelType = travelType;
        // Always true; callers cannot choose this value.
        this.isMobileRegistration = true;
        this.subscribeToNewsletter = subscribeToNewsletter;
    }
}
