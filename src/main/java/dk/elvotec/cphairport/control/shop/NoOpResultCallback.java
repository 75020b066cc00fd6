/*
 * Order result callback that ignores the outcome; it is used when non-user orders are saved after
 * an active-orders update.
 */
package dk.elvotec.cphairport.control.shop;

class NoOpResultCallback implements ShopOrderManager.OrderResultCallback {
    final ActiveOrdersUpdate update;

    NoOpResultCallback(ActiveOrdersUpdate update) {
        this.update = update;
    }

    @Override
    public void onResult(boolean success) {
    }
}
