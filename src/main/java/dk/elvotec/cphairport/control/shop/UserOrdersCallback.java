/*
 * Receives the logged-in user's active orders during a refresh. Each active order is appended to
 * the shared updated list and removed from the map of possibly deactivated orders, then the
 * executor is told of success. An error reports failure and returns false.
 */
package dk.elvotec.cphairport.control.shop;

import dk.elvotec.cphairport.model.shop.ShopOrder;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.util.executor.Executor;

import app.shop.ShopService2;

import java.util.List;
import java.util.Map;

class UserOrdersCallback implements ShopService2.Callback<List<ShopOrder>> {
    final Executor.ResultListener listener;
    final List orders;
    final Map orderMap;
    final ShopOrderManager manager;

    UserOrdersCallback(ShopOrderManager manager, List orders, Map orderMap, Executor.ResultListener listener) {
        this.manager = manager;
        this.orders = orders;
        this.orderMap = orderMap;
        this.listener = listener;
    }

    @Override
    public void onSuccess(List<ShopOrder> response) {
        for (ShopOrder order : response) {
            if (order.isActive()) {
                orders.add(order);
                // Removing the id records the order as still active, so it is not refetched as
                // deactivated.
                orderMap.remove(order.getId());
            }
        }

        listener.onResult(true);
    }

    @Override
    public boolean onError(APIError error) {
        listener.onResult(false);
        return false;
    }
}
