/*
 * Handles free-text product search results. Products are cached by id, and the catalog's
 * searchCall field is kept pointing at the call passed for a retry, so cancelSearch acts on it.
 */
package api;

import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.service.common.solr.SOLRResponse;

import java.util.List;

import retrofit2.Call;

class SearchHandler extends ShopCatalog.ListResponseHandler<ShopProduct> {
    final ShopCatalog catalog;

    SearchHandler(ShopCatalog catalog, ShopCatalog.ListCallback<ShopProduct> callback) {
        catalog.super(callback);
        this.catalog = catalog;
    }

    @Override
    protected void onFinished(boolean success, boolean cancelled) {
        // Clearing the field once the search finishes keeps a later cancelSearch from cancelling a
        // completed call.
        catalog.searchCall = null;
    }

    @Override
    protected void onRetry(Call<SOLRResponse<ShopProduct>> call, int attempt) {
        catalog.searchCall = call;
    }

    @Override
    protected void onItemsLoaded(List<ShopProduct> items, int totalCount) {
        catalog.cacheProducts(items);
    }
}
