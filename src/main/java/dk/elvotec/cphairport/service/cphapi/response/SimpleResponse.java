/*
 * The response's result is a bare boolean that alone decides success. No error details are
 * carried, so the code is -1 and the message empty.
 */
package dk.elvotec.cphairport.service.cphapi.response;

import com.google.gson.annotations.Expose;

public class SimpleResponse  extends CPHAPIBaseResponse {

    @Expose
    private boolean result;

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
        return result;
    }
}
