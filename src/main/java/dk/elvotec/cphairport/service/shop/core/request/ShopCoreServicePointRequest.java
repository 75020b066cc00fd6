/*
 * Gson body that copies a PostNord service point's id, name and delivery address into flat fields
 * for the shop request.
 */
package dk.elvotec.cphairport.service.shop.core.request;

import com.google.gson.annotations.Expose;

import dk.elvotec.cphairport.model.postnord.PostNordServicePoint;

public class ShopCoreServicePointRequest {

    @Expose
    private String servicePointId;

    @Expose
    private String name;

    @Expose
    private String address1;

    @Expose
    private String city;

    @Expose
    private String postalCode;

    @Expose
    private String countryCode;

    public ShopCoreServicePointRequest(PostNordServicePoint servicePoint) {
        this.servicePointId = servicePoint.getId();
        this.name = servicePoint.getName();

        PostNordServicePoint.Address address = servicePoint.getDeliveryAddress();

        // Street name and number are joined with one space, so name A and number 7 give "A 7"; a
        // null part prints as "null". The delivery address must be non-null.
        this.address1 = String.format("%s %s", address.getStreetName(), address.getStreetNumber());
        this.city = address.getCity();
        this.postalCode = address.getPostalCode();
        this.countryCode = address.getCountryCode();
    }
}
