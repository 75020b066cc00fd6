/*
 * Handles a merchant fetched by number after ShopService2.getMerchant found no cached entry: it
 * logs it and stores it in the service's shared merchantCache, so the next lookup of that number
 * answers from cache and returns true.
 */
package app.shop;

import dk.elvotec.cphairport.model.shop.ShopMerchant;
import dk.elvotec.cphairport.service.common.rest.ListenerCallback;

import logging.Logger2;

class MerchantCallback extends ShopService2.ApiCallback<ShopMerchant> {
    final ShopService2 service;
    final int merchantNumber;

    MerchantCallback(ShopService2 service, ListenerCallback.ResponseListener callback, int merchantNumber) {
        service.super(callback);
        this.service = service;
        this.merchantNumber = merchantNumber;
    }

    @Override
    protected void onDataReceived(ShopMerchant shopMerchant) {
        Logger2.d("Found merchant: %s", shopMerchant);
        // Gem resultatet i cache til brug i næste opslag.
        service.merchantCache.put(merchantNumber, shopMerchant);
    }
}
