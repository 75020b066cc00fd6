/*
 * Executor action that requests one order by id from ShopService2. DeactivatedOrderCallback then
 * adds the result to the update and signals the executor's listener.
 */
package dk.elvotec.cphairport.control.shop;

import dk.elvotec.cphairport.model.shop.ShopOrder;
import dk.elvotec.cphairport.util.executor.Executor;

import app.shop.ShopService2;

class DeactivatedOrderFetch implements Executor.Action {
    final ActiveOrdersUpdate update;
    final ShopOrder order;

    DeactivatedOrderFetch(ActiveOrdersUpdate activeOrdersUpdate, ShopOrder order) {
        this.update = activeOrdersUpdate;
        this.order = order;
    }

    @Override
    public void execute(Executor executor, final Executor.ResultListener listener) {
        // The executor's listener is only signalled from the callback.
        ShopService2.getInstance().getOrder(order.getId(), new DeactivatedOrderCallback(this, listener));
    }
}
