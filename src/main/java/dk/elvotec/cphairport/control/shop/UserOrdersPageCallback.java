package dk.elvotec.cphairport.control.shop;

import dk.elvotec.cphairport.model.shop.ShopOrder;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.shop.core.response.CoreItemResponse;
import dk.elvotec.cphairport.util.executor.Executor;

import app.shop.ShopService2;

import timber.log.Timber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles one page of the logged-in user's orders: merges in local non-user orders that belong to
 * the page, fetches their details where missing, then returns the page newest first and updates
 * the local list.
 */
class UserOrdersPageCallback implements ShopService2.Callback<CoreItemResponse<ShopOrder>> {
    final ShopOrderManager manager;
    final int offset;
    final ShopOrderManager.OrdersPageCallback callback;

    UserOrdersPageCallback(ShopOrderManager manager, int offset, ShopOrderManager.OrdersPageCallback callback) {
        this.manager = manager;
        this.offset = offset;
        this.callback = callback;
    }

    private void fetchOrderDetails(final ShopOrder order, final Map userOrderMap, Executor exec, final Executor.ResultListener result) {
        ShopService2.getInstance().getOrder(order.getId(), new OrderDetailsCallback(this, userOrderMap, order, result));
    }

    private static void ignoreResult(boolean value) { }

    private void finishPage(final Map userOrderMap, ShopOrderManager.OrdersPageCallback callback, boolean morePages, Executor exec) {
        // Return result to caller
        List<ShopOrder> pageOrders = new ArrayList<>(userOrderMap.values());
        // Sorted because the map has no order; an id present both on the page and locally appears
        // once, as the local or detailed copy.
        Collections.sort(pageOrders, ShopOrderManager.ORDER_BY_CREATED);

        // The caller gets the page before the local list is updated and saved.
        callback.onPage(pageOrders, morePages);

        // Update local order list with changes introduced by this page
        if (manager.nonUserOrders != null) {
            for (int i = 0; i < manager.nonUserOrders.size(); i++) {
                ShopOrder order = manager.nonUserOrders.get(i);
                ShopOrder newOrder = (ShopOrder) userOrderMap.get(order.getId());

                if (newOrder != null) {
                    // Local entries are swapped for the page's copy, including detailed copies
                    // from OrderDetailsCallback.
                    manager.nonUserOrders.set(i, newOrder);
                }
            }

            manager.saveNonUserOrders(new ShopOrderManager.OrderResultCallback() {
                @Override
                public void onResult(boolean success) {
                    ignoreResult(success);
                }
            });
        }
    }

    @Override
    public void onSuccess(CoreItemResponse<ShopOrder> pageResponse) {
        // Get user orders from service
        List<ShopOrder> userOrders = pageResponse.getItems();

        // Used for paging state management
        manager.userOrdersTotal = pageResponse.getSize();

        // Calculate if additional pages are available
        int pageNumber = offset + 10;
        // With offset 10 and total 25, 20 < 25 gives more pages; with total 20 there are none.
        boolean morePages = (pageNumber < manager.userOrdersTotal);

        Timber.d("Found %d/%d user orders.", offset + userOrders.size(), manager.userOrdersTotal);

        // Map user orders to a lookup map when processing non-user orders
        final Map orderMap = new HashMap<String, ShopOrder>();

        for (ShopOrder order : userOrders)
            orderMap.put(order.getId(), order);

        // Read additional order details to avoid displaying placeholder view in
        // the middle of a page which might happen otherwise.
        Executor exec = Executor.parallel();

        if (manager.nonUserOrders != null) {
            // Avoid including non user orders that should instead be retrieved
            // on another page from the user order paging
            if (!manager.nonUserOrders.isEmpty()) {
                Date pageEnd = null;

                if (userOrders.size() > 0) {
                    // The last item is taken as the page's oldest order.
                    pageEnd = userOrders.get(userOrders.size() - 1).getCreated();
                }

                // Find out which non-user orders to include for the rest of this page
                for (int i = manager.userOrdersOffset; i < manager.nonUserOrders.size(); i++) {
                    // Include non-user orders up until the end of the page
                    final ShopOrder order = manager.nonUserOrders.get(i);

                    // A local order joins the page when this is the last page, the page is empty,
                    // or it is newer than the page's oldest order. The first older order ends the
                    // scan, which relies on nonUserOrders being newest first.
                    if (!morePages || pageEnd == null || order.getCreated().compareTo(pageEnd) > 0) {
                        // Orders without details are fetched first; OrderDetailsCallback adds them
                        // to orderMap, and a failed fetch leaves them off this page.
                        if (!order.didLoadDetails()) {
                            // This order does not have any details yet but is supposed to be included in the current page.
                            // Additional details are needed to calculate the correct paging so these should be requested first
                            exec.addAction(new Executor.Action() {
                                @Override
                                public void execute(Executor e, final Executor.ResultListener result) {
                                    fetchOrderDetails(order, orderMap, e, result);
                                }
                            });
                        } else {
                            // Replaces any service copy with the same id.
                            orderMap.put(order.getId(), order);
                        }

                        // Counted as consumed even if its detail fetch fails, so later pages start
                        // after it.
                        manager.userOrdersOffset++;
                    } else {
                        break;
                    }
                }
            }
        }

        // Process request result
        exec.execute(new Executor.Conclusion() {
            @Override
            public void conclude(Executor exec) {
                finishPage(orderMap, callback, morePages, exec);
            }
        });
    }

    @Override
    public boolean onError(APIError error) {
        // Paging state is left unchanged.
        callback.onFailure();
        return false;
    }
}
