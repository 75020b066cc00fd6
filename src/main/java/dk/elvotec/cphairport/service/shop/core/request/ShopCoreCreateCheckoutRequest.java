/*
 * Gson body that starts checkout for a shop cart. It copies the cart's id and language when
 * constructed, so later cart changes are not reflected.
 */
package dk.elvotec.cphairport.service.shop.core.request;

import com.google.gson.annotations.Expose;

import dk.elvotec.cphairport.control.shop.ShopCart;

public class ShopCoreCreateCheckoutRequest {

    @Expose
    private String cartId;

    @Expose
    private String cartLanguage;

    public ShopCoreCreateCheckoutRequest(ShopCart cart) {
        this.cartId = cart.getId();
        this.cartLanguage = cart.getLanguage();
    }
}
