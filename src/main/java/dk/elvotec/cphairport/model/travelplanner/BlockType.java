/*
 * Maps the itinerary block type names sent in JSON to constants through SerializedName. A name not
 * listed here deserializes to null with Gson's enum handling, so a field of this type can be null
 * even when the key is present.
 */
package dk.elvotec.cphairport.model.travelplanner;

import com.google.gson.annotations.SerializedName;

public enum BlockType {
    @SerializedName("ItinerarySectionBlock")
    SECTION,
    @SerializedName("ItineraryContentBlockParking")
    PARKING,
    @SerializedName("ItineraryContentBlockArrivalAtAirport")
    ARRIVAL_AT_AIRPORT,
    @SerializedName("ItineraryContentBlockCheckIn")
    CHECKIN,
    @SerializedName("ItineraryContentBlockSecurity")
    SECURITY,
    @SerializedName("ItineraryContentBlockPassport")
    PASSPORT,
    @SerializedName("ItineraryContentBlockBoarding")
    BOARDING,
    @SerializedName("ItineraryContentBlockArrivalDeparture")
    ARRIVAL_DEPARTURE,
    @SerializedName("ItineraryContentBlockBaggage")
    BAGGAGE,
    @SerializedName("ItineraryContentBlockDepartureList")
    DEPARTURE_LIST;
}
