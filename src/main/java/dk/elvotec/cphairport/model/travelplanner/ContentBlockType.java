/*
 * Maps the itinerary content block names found in the JSON "__type__" key to constants; a name not
 * listed deserializes to null.
 */
package dk.elvotec.cphairport.model.travelplanner;

import com.google.gson.annotations.SerializedName;

public enum ContentBlockType {
    @SerializedName("ItineraryContentBlockSingleImage")
    SINGLE_IMAGE,
    @SerializedName("ItineraryContentBlockCarousel")
    CAROUSEL,
    @SerializedName("ItineraryContentBlockHeadlineButton")
    HEADLINE_BUTTON,
    @SerializedName("ItineraryContentBlockDoubleImage")
    DOUBLE_IMAGE,
    @SerializedName("ItineraryContentBlockNoInformation")
    NO_INFORMATION,
    @SerializedName("ItineraryObsBlock")
    OBS,
    @SerializedName("ItineraryUspContainerBlock")
    USP_CONTAINER;
}
