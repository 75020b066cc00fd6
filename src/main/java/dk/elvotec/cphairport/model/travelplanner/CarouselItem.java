/*
 * Holds a title and an image URL that Gson reads per carousel card. It has no setters and is
 * Serializable, so it can be put in a Bundle.
 */
package dk.elvotec.cphairport.model.travelplanner;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One card of a travel planner carousel block.
 */
public class CarouselItem implements Serializable {
    @Expose @SerializedName("title") private String title;
    @Expose @SerializedName("imageUrl") private String imageUrl;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
