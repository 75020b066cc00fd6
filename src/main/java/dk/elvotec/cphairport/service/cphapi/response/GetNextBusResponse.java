package dk.elvotec.cphairport.service.cphapi.response;

import com.google.gson.annotations.Expose;

public class GetNextBusResponse extends CPHAPIBaseResponse {

    @Expose
    private Result result;

    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    /**
     * Get the seconds until next bus.
     *
     * @return the number of seconds remaining until the bus arrives
     */
    public final int getSeconds() {
        // Returns 0 both when no result arrived and when the bus is due now; check isSuccess to
        // tell them apart.
        return result != null ? result.seconds : 0;
    }

    @Override
    public boolean isSuccess() {
        return result != null;
    }

    private class Result {
        @Expose
        private int seconds;
    }
}
