/*
 * Carries one itinerary content block parsed from JSON, with its kind taken from the "__type__"
 * key and the other keys mapped to shorter field names. Getters return fields as parsed, so any
 * key absent from the JSON comes back as null, including both lists.
 */
package dk.elvotec.cphairport.model.travelplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ContentBlock implements Serializable {

    /**
     * Matched against the ContentBlockType names; an unlisted type string leaves this null.
     */
    @Expose @SerializedName("__type__") private ContentBlockType type;
    @Expose @SerializedName("headline") private String title;
    @Expose @SerializedName("image") private String imageUrl;
    @Expose @SerializedName("text") private String text;
    @Expose @SerializedName("buttonText") private String buttonText;
    @Expose @SerializedName("buttonLink") private String buttonUrl;
    @Expose @SerializedName("merchantFrontPageReference") private String merchantFrontPageReference;
    /**
     * Each list holds nested items parsed by Gson with their own class annotations.
     */
    @Expose @SerializedName("carouselItems") private List<CarouselItem> carouselItems;
    /**
     * Boxed, so a missing reference is null rather than 0.
     */
    @Expose @SerializedName("categoryReference") private Integer categoryReference;
    @Expose @SerializedName("uspBlocks") private List<USPBlock> uspBlocks;

    public ContentBlockType getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    public String getButtonText() {
        return buttonText;
    }

    public String getButtonUrl() {
        return buttonUrl;
    }

    public String getMerchantFrontPageReference() {
        return merchantFrontPageReference;
    }

    public List<CarouselItem> getCarouselItems() {
        return carouselItems;
    }

    public Integer getCategoryReference() {
        return categoryReference;
    }

    public List<USPBlock> getUspBlocks() {
        return uspBlocks;
    }
}
