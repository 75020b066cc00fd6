/*
 * Gson-mapped shop merchant holding descriptive text, location, pickup location ids, pickup lead
 * time and merchant number, all read through plain getters.
 */
package dk.elvotec.cphairport.model.shop;

import android.annotation.SuppressLint;

import java.util.List;

import com.google.gson.annotations.Expose;

/**
 * Shop merchant
 */
public class ShopMerchant {
    @Expose private String description;
    @Expose private String descriptionShort;
    @Expose private String location;
    @Expose private String name;
    @Expose private String defaultPickupLocationId;
    /**
     * Ids from which pickup can be chosen; defaultPickupLocationId is held separately, and Gson
     * leaves this null when the JSON lacks it.
     */
    @Expose private List<String> availablePickupLocationIds;
    @Expose private int pickupLeadtime;
    @Expose private int merchantNumber;

    public List<String> getAvailablePickupLocationIds() {
        return availablePickupLocationIds;
    }

    public String getDefaultPickupLocationId() {
        return defaultPickupLocationId;
    }

    public String getDescription() {
        return description;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public String getLocation() {
        return location;
    }

    public int getMerchantNumber() {
        return merchantNumber;
    }

    public String getName() {
        return name;
    }

    public int getPickupLeadtime() {
        return pickupLeadtime;
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        // Includes only merchant number, name and pickup lead time.
        return String.format("(%d), name: %s, pickup lead time: %d", merchantNumber, name, pickupLeadtime);
    }
}
