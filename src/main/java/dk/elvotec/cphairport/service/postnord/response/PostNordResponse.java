/*
 * Gson model for a PostNord service point lookup. getServicePoints unwraps the servicePoints list
 * inside servicePointInformationResponse and returns null when that object is absent.
 */
package dk.elvotec.cphairport.service.postnord.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.elvotec.cphairport.model.postnord.PostNordServicePoint;

import java.util.List;

public class PostNordResponse {

    @Expose
    @SerializedName("servicePointInformationResponse")
    private Body body;

    public List<PostNordServicePoint> getServicePoints() {
        return body != null ? body.servicePoints : null;
    }

    public static class Body {

        @Expose
        List<PostNordServicePoint> servicePoints;
    }
}
