/*
 * Holds an item's prices, one entry per currency, and returns the amount for a requested currency.
 */
package dk.elvotec.cphairport.model.shop;

import dk.elvotec.cphairport.model.base.Currency;

import java.io.Serializable;
import java.util.ArrayList;

import com.google.gson.annotations.Expose;

public class ShopCorePrices extends ArrayList<ShopCorePrices.Price> implements Serializable {
    /**
     * Returns the first entry whose currency is the same object as the argument, compared with ==.
     * An empty list, or a currency with no entry, throws IllegalArgumentException.
     */
    public int getPrice(Currency currency) {
        for (final Price price : this) {
            if (price.currency == currency) {
                return price.getPrice();
            }
        }

        throw new IllegalArgumentException(String.format("Currency not implemented: %s", currency));
    }

    public static class Price implements Serializable {
        @Expose
        private Currency currency;
        @Expose
        private int price;

        public Currency getCurrency() {
            return currency;
        }

        public int getPrice() {
            return price;
        }
    }
}
