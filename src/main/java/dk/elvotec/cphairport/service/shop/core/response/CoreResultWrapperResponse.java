/*
 * Generic holder for a JSON response that carries its payload under the key result, which the
 * getter returns as it is.
 */
package dk.elvotec.cphairport.service.shop.core.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CoreResultWrapperResponse<TResult> {

    @SerializedName("result")
    @Expose
    private TResult result;

    public TResult getResult() {
        return result;
    }

}
