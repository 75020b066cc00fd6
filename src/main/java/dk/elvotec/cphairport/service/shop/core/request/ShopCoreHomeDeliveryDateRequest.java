/*
 * Gson body carrying the chosen home delivery date. How the Date is written depends on the Gson
 * instance that serializes it.
 */
package dk.elvotec.cphairport.service.shop.core.request;

import com.google.gson.annotations.Expose;

import java.util.Date;

public class ShopCoreHomeDeliveryDateRequest {

    @Expose
    private Date homeDeliveryDate;

    public ShopCoreHomeDeliveryDateRequest(Date date){
        this.homeDeliveryDate = date;
    }
}
