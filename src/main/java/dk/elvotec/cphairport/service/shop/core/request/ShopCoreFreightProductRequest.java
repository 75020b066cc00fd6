/*
 * Gson body naming a freight product by id together with its merchant number, both stored
 * unchanged from the constructor.
 */
package dk.elvotec.cphairport.service.shop.core.request;

import com.google.gson.annotations.Expose;

public class ShopCoreFreightProductRequest {

    @Expose
    private int merchantNumber;

    @Expose
    private String freightProductId;

    public ShopCoreFreightProductRequest(int merchantNumber, String freightProductId) {
        this.merchantNumber = merchantNumber;
        this.freightProductId = freightProductId;
    }
}
