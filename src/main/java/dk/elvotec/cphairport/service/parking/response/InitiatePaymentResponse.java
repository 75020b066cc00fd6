/*
 * Holds the payment gateway URL that Gson reads from the "paymentGatewayUrl" key of an
 * initiate-payment response, or null if that key is missing.
 */
package dk.elvotec.cphairport.service.parking.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InitiatePaymentResponse {
    @Expose
    @SerializedName("paymentGatewayUrl")
    private String paymentGatewayUrl;

    /**
     * Payment gateway URL
     *
     * @return Payment gateway URL
     */
    public String getPaymentGatewayUrl() {
        return paymentGatewayUrl;
    }

}
