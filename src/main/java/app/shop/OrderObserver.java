/*
 * Links the confirm-checkout request to the Single built in ShopService2.confirmCheckout: the
 * confirmed order or the API error goes to the emitter, but only while the subscriber has not
 * disposed it.
 */
package app.shop;

import dk.elvotec.cphairport.model.shop.ShopOrder;
import dk.elvotec.cphairport.service.common.rest.APIError;

import io.reactivex.SingleEmitter;

class OrderObserver implements ShopService2.Callback<ShopOrder> {
    final ShopService2 service;
    final SingleEmitter<ShopOrder> emitter;

    OrderObserver(ShopService2 service, SingleEmitter<ShopOrder> emitter) {
        this.service = service;
        this.emitter = emitter;
    }

    @Override
    public void onSuccess(ShopOrder order) {
        if (!emitter.isDisposed()) {
            emitter.onSuccess(order);
        }
    }

    @Override
    public boolean onError(APIError error) {
        if (!emitter.isDisposed()) {
            emitter.onError(error);
        }
        return false;
    }
}
