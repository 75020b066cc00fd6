/*
 * Gson body for cancelling an order; every instance sends the fixed cancelReason "Customer".
 */
package dk.elvotec.cphairport.service.shop.core.request;

import com.google.gson.annotations.Expose;

public class ShopCoreCancelOrderRequest {

    @Expose
    private String cancelReason;

    public ShopCoreCancelOrderRequest() {
        this.cancelReason = "Customer";
    }
}
