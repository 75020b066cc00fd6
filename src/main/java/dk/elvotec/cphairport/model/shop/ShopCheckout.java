/*
 * Holds a checkout read through Gson: the checked-out cart, the customer, the addresses, the
 * delivery choices (freight product, home delivery date, pickup or service point) and two lists of
 * payments. Its getters return each field as stored, so absent fields come back null, except
 * status, which falls back to UNKNOWN.
 */
package dk.elvotec.cphairport.model.shop;

import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.cphpay.CPHPayTransaction;
import dk.elvotec.cphairport.model.postnord.PostNordServicePoint;

import java.util.Date;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShopCheckout {

    public enum Status {
        UNKNOWN,
        @SerializedName("Open") OPEN,
        @SerializedName("Completed") COMPLETED,
        @SerializedName("Cancelled") CANCELLED,
        @SerializedName("QueuedForCompletion") QUEUED_FOR_COMPLETION,
        @SerializedName("Failure") FAILURE
    }

    @Expose
    private ShopAddress billingAddress;
    @Expose
    private ShopCart checkedOutCart;
    @Expose
    private String checkoutId;
    @Expose
    private ShopCustomer customer;
    @Expose
    private ShopFreightProduct freightProduct;
    @Expose
    private Date homeDeliveryDate;
    @Expose
    private List<CPHPayTransaction.Payment> payments;
    @Expose
    private ShopPickup pickup;
    @Expose
    private List<CPHPayTransaction.Payment> pointPayments;
    @Expose
    private PostNordServicePoint servicePoint;
    @Expose
    private ShopAddress shippingAddress;
    @Expose
    private Status status;

    public ShopAddress getBillingAddress() {
        return billingAddress;
    }

    public ShopCart getCheckedOutCart() {
        return checkedOutCart;
    }

    public ShopCustomer getCustomer() {
        return customer;
    }

    public ShopFreightProduct getFreightProduct() {
        return freightProduct;
    }

    public Date getHomeDeliveryDate() {
        return homeDeliveryDate;
    }

    public String getId() {
        return checkoutId;
    }

    public List<CPHPayTransaction.Payment> getPayments() {
        return payments;
    }

    public ShopPickup getPickup() {
        return pickup;
    }

    public List<CPHPayTransaction.Payment> getPointPayments() {
        return pointPayments;
    }

    public PostNordServicePoint getServicePoint() {
        return servicePoint;
    }

    public ShopAddress getShippingAddress() {
        return shippingAddress;
    }

    public Status getStatus() {
        // Gson leaves the field null when the status is missing or matches none of the serialized
        // names. This turns that case into UNKNOWN, so callers can switch on the result without a
        // null check.
        return status == null ? Status.UNKNOWN : status;
    }

    @Override
    public String toString() {
        return String.format("ID: %s, status: %s", getId(), getStatus());
    }
}
