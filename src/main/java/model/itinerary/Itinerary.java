/*
 * Itinerary data mapped from JSON by Gson: two lists of content items, a check-in opening value,
 * page content, security and passport waiting times, and a gate. Every field carries @Expose and
 * an explicit serialized key, so renaming a Java field does not change the JSON mapping. Values
 * are read only through getters, and the class is Serializable.
 */
package model.itinerary;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.elvotec.cphairport.model.travelplanner.Gate;
import dk.elvotec.cphairport.model.travelplanner.ItineraryItem;
import dk.elvotec.cphairport.model.travelplanner.ItineraryPageContent;
import dk.elvotec.cphairport.model.travelplanner.PassportWaitingTime;
import dk.elvotec.cphairport.model.travelplanner.SecurityWaitingTime;

import java.io.Serializable;
import java.util.List;

public class Itinerary implements Serializable {
    @Expose
    @SerializedName("tabOneContentItems")
    private List<ItineraryItem> tabOneContentItems;
    @Expose
    @SerializedName("tabTwoContentItems")
    private List<ItineraryItem> tabTwoContentItems;
    /**
     * If checkInOpens is missing from the JSON it stays 0, which cannot be told apart from an
     * explicit zero.
     */
    @Expose
    @SerializedName("checkInOpens")
    private int checkInOpens;
    @Expose
    @SerializedName("pageContent")
    private ItineraryPageContent pageContent;
    @Expose
    @SerializedName("securityWaitingTimes")
    private SecurityWaitingTime securityWaitingTimes;
    @Expose
    @SerializedName("passportWaitingTimes")
    private PassportWaitingTime passportWaitingTimes;
    @Expose
    @SerializedName("gate")
    private Gate gate;

    public List<ItineraryItem> getTabOneContentItems() {
        return tabOneContentItems;
    }

    public List<ItineraryItem> getTabTwoContentItems() {
        return tabTwoContentItems;
    }

    public int getCheckInOpens() {
        return checkInOpens;
    }

    public ItineraryPageContent getPageContent() {
        return pageContent;
    }

    /**
     * The getter names are singular, while the backing fields and JSON keys are plural.
     */
    public SecurityWaitingTime getSecurityWaitingTime() {
        return securityWaitingTimes;
    }

    public PassportWaitingTime getPassportWaitingTime() {
        return passportWaitingTimes;
    }

    public Gate getGate() {
        return gate;
    }

    /**
     * True only when passport waiting times exist and carry an interval that is non-null and
     * non-empty. A missing block, a null interval or an empty interval all give false.
     */
    public boolean hasPassportWaitingTimeInterval() {
        return passportWaitingTimes != null && passportWaitingTimes.getWaitingTimeInterval() != null && !passportWaitingTimes.getWaitingTimeInterval().isEmpty();
    }
}
