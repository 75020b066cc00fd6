/*
 * Exposes an error code, message and status read from a nested result object.
 */
package dk.elvotec.cphairport.service.cphapi.response;

import com.google.gson.annotations.Expose;

public class APIError {

    @Expose
    private Result result;

    /**
     * Throws NullPointerException when no result object was deserialized.
     */
    public int getErrorcode() {
        return result.errorcode;
    }

    public String getErrormsg() {
        return result.errormsg;
    }

    public String getStatus() {
        return result.status;
    }

    public class Result
    {
        @Expose
        private int errorcode;

        @Expose
        private String errormsg;

        @Expose
        private String status;
    }
}
