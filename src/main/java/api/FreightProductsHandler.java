/*
 * Stores the loaded freight product list on the catalog, and loadFreightProducts returns it on
 * later calls instead of fetching again, even when the list is empty.
 */
package api;

import dk.elvotec.cphairport.model.shop.ShopFreightProduct;

import java.util.List;

class FreightProductsHandler extends ShopCatalog.ListResponseHandler<ShopFreightProduct> {
    final ShopCatalog catalog;

    FreightProductsHandler(ShopCatalog catalog, ShopCatalog.ListCallback<ShopFreightProduct> callback) {
        catalog.super(callback);
        this.catalog = catalog;
    }

    @Override
    void onItemsLoaded(List<ShopFreightProduct> items, int totalCount) {
        catalog.freightProducts = items;
    }
}
