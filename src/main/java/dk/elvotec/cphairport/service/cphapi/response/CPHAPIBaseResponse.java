package dk.elvotec.cphairport.service.cphapi.response;

/**
 * Base class for response object. All response objects from the CPH API server should extend this class.
 */
public abstract class CPHAPIBaseResponse {

    private boolean ignoreError;

    /**
     * One-way switch: nothing on this class clears the flag once it is set.
     */
    public void ignoreError() {
        this.ignoreError = true;
    }

    public boolean isIgnoreError() {
        return ignoreError;
    }

    /**
     * Get the error code of the response.
     *
     * @return the error code
     */
    public abstract int getErrorCode();

    /**
     * Get a description of the error.
     *
     * @return a string description
     */
    public abstract String getErrorMessage();

    /**
     * Whether the response indicates success.
     *
     * @return true if the data was received successfully, or false
     */
    public abstract boolean isSuccess();
}
