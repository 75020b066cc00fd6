/*
 * Filters a page of user orders to those whose isActive is true and logs how many remain. It edits
 * the list that the response's getItems returns in place. ShopService2.getActiveOrders hands it to
 * getOrdersPage, and a listener then loads fulfillments.
 */
package app.shop;

import dk.elvotec.cphairport.model.shop.ShopOrder;
import dk.elvotec.cphairport.service.common.rest.ListenerCallback;
import dk.elvotec.cphairport.service.shop.core.response.CoreItemResponse;

import logging.Logger2;

import java.util.List;

class ActiveOrdersCallback extends ShopService2.ItemResponseCallback<ShopOrder> {
    final ShopService2 service;

    ActiveOrdersCallback(ShopService2 service, ListenerCallback.ResponseListener callback) {
        service.super(callback);
        this.service = service;
    }

    @Override
    protected void onDataReceived(CoreItemResponse<ShopOrder> data) {
        // Indhent ordrelisten.
        List<ShopOrder> orders = data.getItems();
        if (orders != null) {
            // Behold kun aktive ordre.
            for (int i = orders.size() - 1; i >= 0; i--) {
                ShopOrder order = orders.get(i);
                if (!order.isActive()) {
                    orders.remove(i);
                }
            }
            Logger2.d("Found %d active orders.", orders.size());
        }
    }
}
