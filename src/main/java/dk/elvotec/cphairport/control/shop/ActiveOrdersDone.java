/*
 * Final step after deactivated orders have been fetched: unless the executor was cancelled, it
 * passes the update's order list, which now includes those fetched orders, to the manager's
 * listeners.
 */
package dk.elvotec.cphairport.control.shop;

import dk.elvotec.cphairport.util.executor.Executor;

class ActiveOrdersDone implements Executor.Conclusion {
    final ActiveOrdersUpdate update;

    ActiveOrdersDone(ActiveOrdersUpdate update) {
        this.update = update;
    }

    @Override
    public void conclude(Executor e) {
        // notify listeners for orders changes
        if (e.isCancelled())
            return;
        ActiveOrdersUpdate cmd = update;
        cmd.manager.notifyListeners(cmd.updated);
    }
}
