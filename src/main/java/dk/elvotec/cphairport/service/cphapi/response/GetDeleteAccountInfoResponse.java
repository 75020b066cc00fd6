package dk.elvotec.cphairport.service.cphapi.response;

import com.google.gson.annotations.Expose;

import dk.elvotec.cphairport.model.advantage.AdvantageDeleteAccountInfo;

/**
 * JSON-RPC response whose result is a AdvantageDeleteAccountInfo. A response without result is a failure.
 */
public class GetDeleteAccountInfoResponse extends CPHAPIBaseResponse {

    @Expose
    private AdvantageDeleteAccountInfo result;

    public AdvantageDeleteAccountInfo getResult() {
        return result;
    }

    @Override
    public int getErrorCode() {
        return -1;
    }

    @Override
    public String getErrorMessage() {
        return "";
    }

    @Override
    public boolean isSuccess() {
        return result != null;
    }
}
