/*
 * Feeds a loaded category list into the catalog's category index, which the base handler does
 * before passing the same list to the caller's callback.
 */
package api;

import dk.elvotec.cphairport.model.shop.ShopCategory;

import java.util.List;

class CategoryLoadHandler extends ShopCatalog.ListResponseHandler<ShopCategory> {
    final ShopCatalog catalog;

    CategoryLoadHandler(ShopCatalog catalog, ShopCatalog.ListCallback<ShopCategory> callback) {
        catalog.super(callback);
        this.catalog = catalog;
    }

    @Override
    protected void onItemsLoaded(List<ShopCategory> items, int totalCount) {
        catalog.indexCategories(items);
    }
}
