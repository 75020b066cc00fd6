package dk.elvotec.cphairport.service.cphapi.response;

import com.google.gson.annotations.Expose;

/**
 * JSON-RPC response whose result is a T. A response without result is a failure.
 */
public class ResultResponse<T> extends CPHAPIBaseResponse {

    @Expose
    private T result;

    public T getResult() {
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
