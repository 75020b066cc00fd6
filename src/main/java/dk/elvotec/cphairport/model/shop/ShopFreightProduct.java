/*
 * Gson-mapped freight option of the shop, giving its delivery method, id, name, description,
 * provider, image and price. The delivery method comes from two fixed product ids. Prices come
 * from the nested price object when present, otherwise from the flat DKK and EUR fields.
 */
package dk.elvotec.cphairport.model.shop;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.util.FormatUtils;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

/**
 * Shop product
 */
public class ShopFreightProduct implements Serializable {
    /**
     * Product ids that getDeliveryMethod maps to home delivery and service point; any other id
     * yields UNDEFINED.
     */
    public static final String ID_HOME_DELIVERY = "pn0001";
    public static final String ID_SERVICE_POINT = "pn0002";

    @Expose private String name;
    @Expose private String productDescription;
    @Expose private String productId;
    @Expose private String providerId;
    @Expose private int priceDKK;
    @Expose private int priceEUR;
    @Expose private String imageUrl;
    @Expose private ShopCorePrices price;

    public ShopCart.DeliveryMethod getDeliveryMethod() {
        switch (productId) {
            case ID_HOME_DELIVERY:
                return ShopCart.DeliveryMethod.HOME_DELIVERY;

            case ID_SERVICE_POINT:
                return ShopCart.DeliveryMethod.SERVICE_POINT;
        }
        return ShopCart.DeliveryMethod.UNDEFINED;
    }

    public String getId() {
        return productId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }

    /**
     * The nested price object wins whenever present. Only without it are priceDKK and priceEUR
     * used, and any other currency then gives -1.
     */
    public int getPriceForCurrency(Currency currency) {
        if (price != null) {
            return price.getPrice(currency);
        }
        switch (currency) {
            case DKK:
                return priceDKK;

            case EUR:
                return priceEUR;

            default:
                return -1;
        }
    }

    /**
     * Returns null for a negative price, such as the -1 for an unsupported currency, instead of
     * formatting it.
     */
    public String getPriceFormatted(Currency currency) {
        int price = getPriceForCurrency(currency);
        if (price < 0) {
            return null;
        }

        return FormatUtils.formatCurrencyAmount(price, currency);
    }

    public String getProductDescription() {
        return productDescription;
    }

    public String getProviderId() {
        return providerId;
    }

    /**
     * Compares by productId only; TextUtils.equals counts two null ids as equal.
     */
    public boolean isEqualTo(ShopFreightProduct this2) {
        if (this == this2) {
            return true;
        } else if (this2 == null) {
            return false;
        }
        return TextUtils.equals(this.productId, this2.productId);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
        return String.format("ID: %s, name: %s, price: %d", getId(), getName(), getPriceForCurrency(Currency.DKK));
    }
}
