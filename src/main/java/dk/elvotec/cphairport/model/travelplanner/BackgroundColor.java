/*
 * Holds a colour value and a selection flag mapped from the JSON keys value and selected.
 */
package dk.elvotec.cphairport.model.travelplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BackgroundColor implements Serializable {

    @Expose @SerializedName("value") private String color;
    @Expose @SerializedName("selected") private Boolean isSelected;

    /**
     * Boxed, so this returns null when the JSON omits selected.
     */
    public Boolean isSelected() {
        return isSelected;
    }

}
