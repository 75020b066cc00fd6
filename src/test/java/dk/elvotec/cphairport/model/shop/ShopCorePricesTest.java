/*
 * Checks that ShopCorePrices, parsed from a JSON array of currency and price pairs, returns the
 * price of the currency asked for and throws when that currency has no entry.
 */
package dk.elvotec.cphairport.model.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;

import dk.elvotec.cphairport.model.base.Currency;

import org.junit.Test;

/** The product price shown in the shop lists, product details and cart (S2, S3, S4) in the chosen currency. */
public class ShopCorePricesTest {

    @Test
    public void thePriceOfTheAskedCurrencyIsPickedAndAMissingCurrencyIsAnError() {
        ShopCorePrices prices = new Gson().fromJson(
                "[{\"currency\":\"DKK\",\"price\":14900},{\"currency\":\"EUR\",\"price\":1999}]", ShopCorePrices.class);
        ShopCorePrices dkkOnly = new Gson().fromJson("[{\"currency\":\"DKK\",\"price\":500}]", ShopCorePrices.class);

        assertEquals(14900, prices.getPrice(Currency.DKK));
        assertEquals(1999, prices.getPrice(Currency.EUR));
        // A missing currency throws IllegalArgumentException rather than falling back to another
        // currency's price.
        assertThrows(IllegalArgumentException.class, () -> dkkOnly.getPrice(Currency.EUR));
        // An instance built with no entries throws for every currency.
        assertThrows(IllegalArgumentException.class, () -> new ShopCorePrices().getPrice(Currency.DKK));
    }
}
