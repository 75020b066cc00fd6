/*
 * Handles a category's product page. When the list arrives, it logs how many of the total were
 * found and the time elapsed since startInMilis. It then caches each product in the catalog by id,
 * before the base handler forwards the list to the callback.
 */
package api;

import dk.elvotec.cphairport.model.shop.ShopCategory;
import dk.elvotec.cphairport.model.shop.ShopProduct;

import java.util.List;

import logging.Logger2;

class CategoryProductsHandler extends ShopCatalog.ListResponseHandler<ShopProduct> {
    final ShopCatalog catalog;
    final ShopCategory category;
    final long startInMilis;

    CategoryProductsHandler(ShopCatalog catalog, ShopCatalog.ListCallback<ShopProduct> callback, ShopCategory category, long startInMilis) {
        catalog.super(callback);
        this.catalog = catalog;
        this.category = category;
        this.startInMilis = startInMilis;
    }

    @Override
    protected void onItemsLoaded(List<ShopProduct> items, int totalCount) {
        Logger2.debug("Found %d/%d products for category: %s. Time spent: %d ms",
                items.size(), totalCount, category.getTitle(), (System.currentTimeMillis() - startInMilis));
        catalog.cacheProducts(items);
    }
}
