/*
 * Receives one deactivated order from the service, appends it to the shared update list and
 * reports success to the executor. An error reports failure and returns false.
 */
package dk.elvotec.cphairport.control.shop;

import dk.elvotec.cphairport.model.shop.ShopOrder;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.util.executor.Executor;

import app.shop.ShopService2;

class DeactivatedOrderCallback implements ShopService2.Callback<ShopOrder> {
    final Executor.ResultListener listener;
    final DeactivatedOrderFetch fetch;

    DeactivatedOrderCallback(DeactivatedOrderFetch deactivatedOrderFetch, Executor.ResultListener listener) {
        this.fetch = deactivatedOrderFetch;
        this.listener = listener;
    }

    @Override
    public void onSuccess(ShopOrder response) {
        // Writes into the list that ActiveOrdersDone later hands to the listeners.
        fetch.update.updated.add(response);
        listener.onResult(true);
    }

    @Override
    public boolean onError(APIError error) {
        listener.onResult(false);
        return false;
    }
}
