/*
 * Completes one parallel executor action per order: ShopService2.loadFulfillments passes it to
 * getFulfillments, and on success the result is written onto the order before the executor's
 * listener gets true; an error reports false and leaves the order untouched.
 */
package app.shop;

import dk.elvotec.cphairport.model.shop.ShopOrder;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.util.executor.Executor;

import java.util.List;

class FulfillmentsCallback implements ShopService2.Callback<List<ShopOrder.Fulfillment>> {
    final ShopService2 service;
    final ShopOrder order;
    final Executor.ResultListener listener;

    FulfillmentsCallback(ShopService2 service, ShopOrder order, Executor.ResultListener listener) {
        this.service = service;
        this.order = order;
        this.listener = listener;
    }

    @Override
    public void onSuccess(List<ShopOrder.Fulfillment> fulfillments) {
        order.setFulfillments(fulfillments);
        listener.onResult(true);
    }

    @Override
    public boolean onError(APIError error) {
        listener.onResult(false);
        return false;
    }
}
