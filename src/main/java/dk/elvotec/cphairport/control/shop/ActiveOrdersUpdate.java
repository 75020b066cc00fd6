/*
 * Completes an active-orders refresh by rebuilding the manager's active map from the fetched
 * active orders and reporting success. It then swaps freshly fetched non-user orders into the
 * stored list and saves it. Orders left in remaining were active before but were not seen as
 * active now; these are fetched in parallel and appended to updated before listeners are notified.
 * When there are none, listeners are notified at once.
 */
package dk.elvotec.cphairport.control.shop;

import dk.elvotec.cphairport.model.shop.ShopOrder;
import dk.elvotec.cphairport.util.executor.Executor;

import timber.log.Timber;

import java.util.List;
import java.util.Map;

class ActiveOrdersUpdate implements Executor.Conclusion {
    final ShopOrderManager manager;
    final List updated;
    final long startTime;
    final ShopOrderManager.OrderResultCallback callback;
    final Map fetched;
    final Map remaining;

    ActiveOrdersUpdate(ShopOrderManager manager, List updated, long startTime, ShopOrderManager.OrderResultCallback callback, Map fetchedOrders, Map remaining) {
        this.manager = manager;
        this.updated = updated;
        this.startTime = startTime;
        this.callback = callback;
        this.fetched = fetchedOrders;
        this.remaining = remaining;
    }

    @Override
    public void conclude(Executor exec) {
        if (exec.isCancelled())
            return; // silently ignore since another update has likely already been queued up

        // Clearing first means an order that is no longer returned as active drops out of the map.
        manager.activeOrders.clear();

        for (ShopOrder updatedOrder : (List<ShopOrder>)updated)
            manager.activeOrders.put(updatedOrder.getId(), updatedOrder);

        // Update non-user orders with active orders to reflect item count change if needed
        Timber.d("Active orders updated. Total active orders: %d. Time spent: %d", manager.activeOrders.size(), System.currentTimeMillis() - startTime);

        // The caller's callback fires before the non-user save and the deactivated-order fetches
        // have finished.
        callback.onResult(true);

        if (fetched != null && manager.nonUserOrders != null) {
            int ordersCount = manager.nonUserOrders.size();

            for (int i = 0; i < ordersCount; i++) {
                ShopOrder order = manager.nonUserOrders.get(i);
                ShopOrder fetchedOrder = (ShopOrder) fetched.get(order.getId());

                if (fetchedOrder != null) {
                    // Marking the order for update makes the save write it; the fetched copy
                    // replaces the stored one at the same index.
                    fetchedOrder.markForUpdate();
                    manager.nonUserOrders.set(i, fetchedOrder);
                }
            }

            // save updated non-user orders locally
            manager.saveNonUserOrders(new NoOpResultCallback(this));
        }

        if (!remaining.isEmpty()) {
            // Read deactivated active orders to check if it was closed
            Timber.d("Found %d recently deactivated orders", remaining.size());
            // Deactivated orders are added to updated but are not put back into activeOrders.
            Executor exec2 = Executor.parallel();

            for (Object value : remaining.values()) {
                ShopOrder order = (ShopOrder) value;
                exec2.addAction(new DeactivatedOrderFetch(this, order));
            }

            exec2.execute(new ActiveOrdersDone(this));
        } else {
            // notify listeners for new active orders
            manager.notifyListeners(updated);
        }
    }
}
