package dk.elvotec.cphairport.service.cphapi.response;

import dk.elvotec.cphairport.model.facilities.Facility;
import dk.elvotec.cphairport.model.facilities.Highlight;

import java.util.List;

import t5.a_2;
import t5.c_2;

public class GetFacilitiesResponse extends CPHAPIBaseResponse {

    @a_2
    private Result result;

    /**
     * Zero when the result or its list is absent; getFacilities returns null in those cases.
     */
    public int count() {
        return (result == null || result.facilities == null) ? 0 : result.facilities.size();
    }

    public List<Facility> getFacilities() {
        return result == null ? null : result.facilities;
    }

    public List<Highlight> getHighlights() { return result == null ? null : result.highlights; }

    @Override
    public boolean isSuccess() {
        // Success only means a result object arrived; its lists may still be null.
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
        @a_2
        private List<Facility> facilities;

        @a_2
        @c_2("guide_highlights")
        private List<Highlight> highlights;

    }


}
