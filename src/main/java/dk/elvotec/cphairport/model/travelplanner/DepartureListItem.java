/*
 * Holds one departure row parsed from JSON keys that start with a capital letter, matching the
 * names given in each SerializedName.
 */
package dk.elvotec.cphairport.model.travelplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DepartureListItem implements Serializable {

    /**
     * Boxed, so getCancelled returns null rather than false when Cancelled is missing.
     */
    @Expose @SerializedName("Cancelled") private Boolean isCancelled;
    @Expose @SerializedName("FinalStop") private String finalStop;
    @Expose @SerializedName("Name") private String name;
    /**
     * Kept as the string the JSON supplies, with no parsing into a time.
     */
    @Expose @SerializedName("TimeUntil") private String timeUntil;

    public Boolean getCancelled() {
        return isCancelled;
    }

    public String getFinalStop() {
        return finalStop;
    }

    public String getName() {
        return name;
    }

    public String getTimeUntil() {
        return timeUntil;
    }

}
