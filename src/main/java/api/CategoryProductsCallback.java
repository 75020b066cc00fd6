/*
 * Connects one product-list request to a parallel executor step: loaded products are appended to
 * the category, its total count is set, and success or failure goes to the executor's listener.
 */
package api;

import dk.elvotec.cphairport.model.shop.ShopCategory;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.util.executor.Executor;

import java.util.List;

class CategoryProductsCallback implements ShopCatalog.ListCallback<ShopProduct> {
    final ShopCatalog catalog;
    final ShopCategory category;
    final Executor.ResultListener listener;

    CategoryProductsCallback(ShopCatalog catalog, ShopCategory category, Executor.ResultListener listener) {
        this.catalog = catalog;
        this.category = category;
        this.listener = listener;
    }

    @Override
    public void onList(List<ShopProduct> items, int totalCount) {
        category.addProducts(items);
        category.setTotalProductCount(totalCount);
        listener.onResult(true);
    }

    @Override
    public boolean onError(APIError error) {
        listener.onResult(false);
        // Returning false marks the error as consumed, so the base handler does not pass it on to
        // ApiErrorHandler and only the listener learns of the failure.
        return false;
    }
}
