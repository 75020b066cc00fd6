/*
 * Lists the sort orders a shop product list can be requested in.
 */
package dk.elvotec.cphairport.model.shop;

public enum ShopSort {
    RELEVANCE,
    PRICE_ASC,
    PRICE_DESC,
    ALPHABETICALLY;
}
