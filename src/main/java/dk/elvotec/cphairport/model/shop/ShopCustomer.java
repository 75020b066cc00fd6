/*
 * Carries a shop customer's name, email, phone and an optional user account id. The constructor
 * sets the contact fields, and the account id is set separately through setUserAccountId.
 */
package dk.elvotec.cphairport.model.shop;

import android.text.TextUtils;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

public class ShopCustomer implements Serializable {

    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose
    private String emailAddress;
    @Expose
    private String phone;
    @Expose
    private String userAccountId;

    public ShopCustomer(String firstName, String lastName, String emailAddress, String phone) {
        this.firstName = firstName;
        this.lastName = lastName;
        this.emailAddress = emailAddress;
        this.phone = phone;
    }

    /**
     * Returns true when both references are the same, including both null. Otherwise it needs all
     * five fields to match under TextUtils.equals, where two nulls count as equal. It reads the id
     * through getUserAccountId, so a stored all-zero id and a null id compare as equal.
     */
    public static boolean equals(ShopCustomer customer, ShopCustomer another){
        return  customer == another
                || (customer != null && another != null
                && TextUtils.equals(customer.getUserAccountId(), another.getUserAccountId())
                && TextUtils.equals(customer.getFirstName(), another.getFirstName())
                && TextUtils.equals(customer.getLastName(), another.getLastName())
                && TextUtils.equals(customer.getEmailAddress(), another.getEmailAddress())
                && TextUtils.equals(customer.getPhone(), another.getPhone()));
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserAccountId() {
        // Returns null instead of the all-zero id string, so callers never see that value as an
        // id.
        return "00000000-0000-0000-0000-000000000000".equals(userAccountId) ? null : userAccountId;
    }

    public void setUserAccountId(String userAccountId) {
        this.userAccountId = userAccountId;
    }
}
