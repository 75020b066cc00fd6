/*
 * Extends a content block with a list of departures and a display limit, both parsed from JSON
 * alongside the inherited fields.
 */
package dk.elvotec.cphairport.model.travelplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DepartureListContentBlock extends ContentBlock {

    /**
     * Zero when the JSON omits it, since the field is a primitive.
     */
    @Expose @SerializedName("maxDeparturesShown") private int maxDeparturesShown;
    @Expose @SerializedName("departureList") private List<DepartureListItem> departureItems;

    public List<DepartureListItem> getDepartureItems() {
        return departureItems;
    }

    public int getMaxDeparturesShown() {
        return maxDeparturesShown;
    }

}
