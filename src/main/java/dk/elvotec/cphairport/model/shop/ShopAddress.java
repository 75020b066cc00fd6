/*
 * A mutable address with a getter and setter per field, read and written by Gson through its
 * @Expose fields. toCompactString formats it as text, and isEqualTo compares it field by field.
 */
package dk.elvotec.cphairport.model.shop;

import android.text.TextUtils;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

/**
 * Billing or shipping address of a shop checkout or order.
 */
public class ShopAddress implements Serializable {

    @Expose
    private String firstName;
    @Expose
    private String lastName;
    @Expose
    private String address1;
    @Expose
    private String postalCode;
    @Expose
    private String city;
    @Expose
    private String countryCode;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * One line each for name, street, "postal city" and country code.
     */
    public String toCompactString() {
        // String.format writes a null field as the text "null", so a missing city gives "2770
        // null" on the third line.
        return String.format("%s %s\n%s\n%s %s\n%s", firstName, lastName, address1, postalCode, city, countryCode);
    }

    /**
     * Null-safe comparison of all fields. A null address is never equal.
     */
    public boolean isEqualTo(ShopAddress another) {
        // TextUtils.equals counts two nulls as equal but null and "" as different. Since equals
        // and hashCode are not overridden, collections still compare addresses by identity.
        return another != null
                && TextUtils.equals(firstName, another.firstName)
                && TextUtils.equals(lastName, another.lastName)
                && TextUtils.equals(address1, another.address1)
                && TextUtils.equals(postalCode, another.postalCode)
                && TextUtils.equals(city, another.city)
                && TextUtils.equals(countryCode, another.countryCode);
    }
}
