/*
 * Pairs a gate id with its walk time, both kept as strings exactly as read from the JSON keys
 * gateId and walktime.
 */
package dk.elvotec.cphairport.model.travelplanner;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Gate implements Serializable {

    @Expose @SerializedName("gateId") private String gateId;
    @Expose @SerializedName("walktime") private String walkTime;

    public String getGateId() {
        return gateId;
    }

    public String getWalkTime() {
        return walkTime;
    }

}
