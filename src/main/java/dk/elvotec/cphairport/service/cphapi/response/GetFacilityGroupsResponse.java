/*
 * Maps a JSON reply that carries facility groups inside a nested result object, treating that
 * object's presence as success.
 */
package dk.elvotec.cphairport.service.cphapi.response;

import dk.elvotec.cphairport.model.facilities.FacilityGroup;

import java.util.List;

import com.google.gson.annotations.Expose;

public class GetFacilityGroupsResponse extends CPHAPIBaseResponse {

    @Expose
    private GetFacilityGroupsResponse.Result result;

    public int count() {
        // Gives 0 when the result or its group list is missing.
        return (result == null || result.groups == null) ? 0 : result.groups.size();
    }

    public List<FacilityGroup> getFacilityGroups() {
        // May return null even when count() returns 0.
        return result == null ? null : result.groups;
    }

    @Override
    public boolean isSuccess() {
        return result != null;
    }

    @Override
    public int getErrorCode() {
        // Always 0, so failures show only through isSuccess().
        return 0;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    private class Result {
        @Expose
        private List<FacilityGroup> groups;
    }
}
