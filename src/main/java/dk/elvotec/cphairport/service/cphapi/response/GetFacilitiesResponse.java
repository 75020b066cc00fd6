/*
 * Wraps a JSON reply whose facilities and guide highlights sit inside a nested result object; the
 * accessors below read through that object, success depends only on whether it was present, and
 * the error code and message are fixed at 0 and null.
 */
package dk.elvotec.cphairport.service.cphapi.response;

import dk.elvotec.cphairport.model.facilities.Facility;
import dk.elvotec.cphairport.model.facilities.Highlight;

import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetFacilitiesResponse extends CPHAPIBaseResponse {

    @Expose
    private Result result;

    public int count() {
        // Yields 0 when either the result or its facility list is missing, so callers can loop on
        // the count without null checks.
        return (result == null || result.facilities == null) ? 0 : result.facilities.size();
    }

    public List<Facility> getFacilities() {
        // Unlike count(), returns null rather than an empty list when no result arrived.
        return result == null ? null : result.facilities;
    }

    public List<Highlight> getHighlights() { return result == null ? null : result.highlights; }

    @Override
    public boolean isSuccess() {
        // An absent result is the only failure signal.
        return result != null;
    }

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    private class Result {
        @Expose
        private List<Facility> facilities;

        @Expose
        @SerializedName("guide_highlights")
        private List<Highlight> highlights;

    }


}
