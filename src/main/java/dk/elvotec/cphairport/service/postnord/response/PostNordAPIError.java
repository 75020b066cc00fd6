/*
 * Reads a PostNord error response and exposes its first fault to the shared REST error handling.
 * Both getters go through getFault: the display text is that fault's explanationText and the debug
 * text is its faultCode. Both come from servicePointInformationResponse.compositeFault.faults[0].
 */
package dk.elvotec.cphairport.service.postnord.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.elvotec.cphairport.service.common.rest.APIError;

import java.util.List;

public class PostNordAPIError implements APIError.ErrorBody {

    @Expose
    @SerializedName("servicePointInformationResponse")
    private Body body;

    @Override
    public String getDisplayMessage() {
        Body.Fault fault = getFault();

        return fault != null ? fault.explanationText : null;
    }

    @Override
    public String getDebugMessage() {
        Body.Fault fault = getFault();

        return fault != null ? fault.faultCode : null;
    }

    /**
     * Returns null when any level is absent or the fault list is empty, so both getters give null
     * instead of throwing. Faults after the first are ignored.
     */
    private Body.Fault getFault() {
        return body != null && body.fault != null && body.fault.faults != null && !body.fault.faults.isEmpty() ? body.fault.faults.get(0) : null;
    }

    public static class Body {

        @Expose
        @SerializedName("compositeFault")
        private CompositeFault fault;

        public static class CompositeFault {

            @SerializedName("faults")
            private List<Fault> faults;
        }

        public static class Fault {

            @Expose
            private String faultCode;

            @Expose
            private String explanationText;
        }
    }
}
