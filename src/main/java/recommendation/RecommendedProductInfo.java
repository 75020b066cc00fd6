package recommendation;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Recommendation data a shop product variant was recommended with.
 */
public class RecommendedProductInfo implements Serializable {
    @Expose @SerializedName("productId") private String productId;
    @Expose @SerializedName("placement") private String placement;
}
