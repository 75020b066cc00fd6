/*
 * Handles one order-details request made while a user order page is built. A response is marked
 * for update and put into the page's order map under its id; an error reports failure to the
 * executor.
 */
package dk.elvotec.cphairport.control.shop;

import dk.elvotec.cphairport.model.shop.ShopOrder;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.util.executor.Executor;

import app.shop.ShopService2;

import java.util.Map;

class OrderDetailsCallback implements ShopService2.Callback<ShopOrder> {
    final UserOrdersPageCallback page;
    final Map orderMap;
    final ShopOrder order;
    final Executor.ResultListener listener;

    OrderDetailsCallback(UserOrdersPageCallback pageCallback, Map orderMap, ShopOrder order, Executor.ResultListener listener) {
        this.page = pageCallback;
        this.orderMap = orderMap;
        this.order = order;
        this.listener = listener;
    }

    @Override
    public void onSuccess(ShopOrder response) {
        response.markForUpdate();
        orderMap.put(response.getId(), response);

        listener.onResult(true);
    }

    @Override
    public boolean onError(APIError error) {
        // stop tracking the order if we get a bad request error
        if (error.getStatusCode() == 400)
            order.markForDeletion();

        // A 400 status marks the requested order, not the response, for deletion, so saving the
        // non-user list can delete it; other errors leave it unchanged.
        listener.onResult(false);
        return false;
    }
}
