/*
 * Holds a single placement name read from JSON through its Gson annotations.
 */
package dk.elvotec.cphairport.model.shop;

import com.google.gson.annotations.Expose;

public class ShopProductBannerCardContent {
    @Expose private String placementName;

    public String getPlacementName() {
        return placementName;
    }
}
