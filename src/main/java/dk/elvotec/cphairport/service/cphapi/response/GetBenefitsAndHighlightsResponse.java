/*
 * Holds the benefit and highlight lists taken from the result object. Success means only that
 * result was present; otherwise each list getter returns null.
 */
package dk.elvotec.cphairport.service.cphapi.response;

import dk.elvotec.cphairport.model.advantage.AdvantageHighlight;

import java.util.List;

import com.google.gson.annotations.Expose;

public class GetBenefitsAndHighlightsResponse extends CPHAPIBaseResponse {

    @Expose
    private Result result;

    @Override
    public int getErrorCode() {
        // Always code 0, with a null message. Failure shows only as a missing result.
        return 0;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    /**
     * Get the benefits.
     *
     * @return a list of benefits or null
     */
    public List<AdvantageHighlight> getBenefits() {
        return result != null ? result.benefits : null;
    }

    public List<AdvantageHighlight> getHighlights() {
        return result != null ? result.highlights : null;
    }

    @Override
    public boolean isSuccess() {
        return result != null;
    }

    private class Result {
        @Expose
        private List<AdvantageHighlight> benefits;

        @Expose
        private List<AdvantageHighlight> highlights;
    }
}
