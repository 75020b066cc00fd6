/*
 * Handles the pickup-location response for ShopService2.getPickupLocations, caching it on the
 * service so later calls answer at once and return true.
 */
package app.shop;

import dk.elvotec.cphairport.model.shop.ShopPickupLocation;
import dk.elvotec.cphairport.service.common.rest.ListenerCallback;
import dk.elvotec.cphairport.service.shop.core.response.CoreItemResponse;

import logging.Logger2;

class PickupLocationCallback extends ShopService2.ItemResponseCallback<ShopPickupLocation> {
    final ShopService2 service;

    PickupLocationCallback(ShopService2 service, ListenerCallback.ResponseListener callback) {
        service.super(callback);
        this.service = service;
    }

    @Override
    protected void onDataReceived(CoreItemResponse<ShopPickupLocation> pickupLocationCoreItemResponse) {
        int count = pickupLocationCoreItemResponse.getCount();
        Logger2.d("Found %d pickup locations", count);
        // Only a non-empty response is cached; a count of zero leaves the cache as it was, so the
        // next call asks the server again.
        if (count > 0) {
            service.cachedPickupLocations = pickupLocationCoreItemResponse;
        }
    }
}
