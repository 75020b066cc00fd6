package dk.elvotec.cphairport.service.parking.response;

import v7.Expose;
import v7.SerializedName;

/**
 * Response carrying the paymentGatewayUrl value read from the JSON body.
 */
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
