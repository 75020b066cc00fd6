package dk.elvotec.cphairport.control.shop;


import io.reactivex.disposables.Disposable;
import android.annotation.SuppressLint;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.dao.Dao;

import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.data.Database;
import dk.elvotec.cphairport.data.PersistTask;
import dk.elvotec.cphairport.data.QueryTask;
import dk.elvotec.cphairport.model.advantage.AdvantageAccountInfo;
import dk.elvotec.cphairport.model.shop.ShopItem;
import dk.elvotec.cphairport.model.shop.ShopOrder;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.util.Refreshable;
import dk.elvotec.cphairport.util.WeakListenerList;
import dk.elvotec.cphairport.util.executor.Executor;

import app.idp.IdpBackend;

import app.shop.ShopService2;

import timber.log.Timber;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Manager class for user orders placed in the CPH shops */
public class ShopOrderManager {
    /**
     * Created on the first getInstance() call, with no locking.
     */
    private static ShopOrderManager instance;

    /**
     * Newest first: order2 is compared against order1, so a later created date sorts earlier. Both
     * dates must be non-null.
     */
    static final Comparator<ShopOrder> ORDER_BY_CREATED = (order1, order2) -> compareByCreated(order1, order2);

    /** Map of active orders */
    final Map<String, ShopOrder> activeOrders = new HashMap<>();

    /** List of non-user orders */
    List<ShopOrder> nonUserOrders;

    /**
     * Total user orders reported by the last paged response; set to 0 when a refresh runs logged
     * out.
     */
    int userOrdersTotal;
    /**
     * Position in nonUserOrders up to which local orders have already been merged into user pages;
     * reset when page 0 is requested.
     */
    int userOrdersOffset;

    public interface OrderResultCallback {
        void onResult(boolean success);
    }

    /** Interface for callbacks when order events occur */
    public interface OrderListener {
        void onOrdersChanged(List<ShopOrder> changed);
    }

    /** Callback interface for application of order pages from {@link #loadPage} */
    public interface OrdersPageCallback {
        void onPage(List<ShopOrder> orders, boolean hasMore);
        void onFailure();
    }

    private boolean localLoaded = false;
    private final WeakListenerList<OrderListener> listeners = new WeakListenerList<>();
    /**
     * True after construction and after each login state flip; hasChanged() reports it once and
     * clears it.
     */
    private boolean changed;

    /**
     * Starts false, so a user already logged in at startup counts as a flip on the first recheck.
     */
    private boolean loggedIn;
    private Disposable loginSubscription;

    /**
     * Holds at most one deferred refresh; a later request replaces it.
     */
    private Refreshable pendingUpdate;

    private ShopOrderManager() {
        // Load non-user orders
        loadNonUserOrders(new OrderResultCallback() {
            @Override
            public void onResult(boolean success) {
                // Set on failure too, so a failed database read does not block refreshes;
                // nonUserOrders then stays null.
                localLoaded = true;

                // If an update was requested while reading orders from local database, issue it now
                if (pendingUpdate != null) {
                    // localLoaded is already true, so the deferred refresh runs instead of
                    // deferring again.
                    pendingUpdate.refresh();
                    pendingUpdate = null;
                }
            }
        });

        // Register for changes to IdP login state
        changed = true;
        // Every IdP event rechecks the login state; only a real flip marks a change.
        loginSubscription = IdpBackend.getInstance().getEvents().subscribe(event -> onLoginChanged(event));
    }

    /** Save changed non-user orders to local device SQLite database. *Must* be called whenever any of these orders change. */
    final void saveNonUserOrders(OrderResultCallback callback) {
        // Nothing to save until the local load has produced a list.
        if (nonUserOrders == null)
            return;

        Timber.d("Saving non user orders...");

        // Save changes to device database
        new SaveOrdersTask(callback::onResult).execute(nonUserOrders);
    }

    private void refreshLoginState() {
        boolean state = IdpBackend.getInstance().isLoggedIn();

        if (state != loggedIn) {
            loggedIn = state;
            changed = true;
        }
    }

    /** Get the application singleton instance */
    public static ShopOrderManager getInstance() {
        // Creation also starts the local database load and the IdP subscription.
        if (instance == null)
            instance = new ShopOrderManager();

        return instance;
    }

    private void onLoginChanged(IdpBackend.LoginEvent evt) {
        refreshLoginState();
    }

    private static int compareByCreated(ShopOrder order1, ShopOrder order2) {
        return order2.getCreated().compareTo(order1.getCreated());
    }

    /**
     * orders gains the user's active orders and their ids leave orderMap. Without account info the
     * action fails and no service call is made.
     */
    private void fetchUserOrders(final List orders, final Map orderMap, Executor executor, Executor.ResultListener listener) {
        AdvantageAccountInfo accountInfo = IdpBackend.getInstance().getAccountInfo();

        // Get orders from service
        if (accountInfo != null)
            ShopService2.getInstance().getActiveOrders(accountInfo.getUserAccountId(), new UserOrdersCallback(this, orders, orderMap, listener));
        else
            listener.onResult(false);
    }

    private void loadNonUserOrders(final OrderResultCallback callback) {
        Timber.d("Loading non user orders...");

        // read non user orders from database
        new LoadOrdersTask(new QueryTask.QueryCallback<ShopOrder>() {
            @Override
            public void onFailure() {
                callback.onResult(false);
            }

            @Override
            public void onSuccess(List<ShopOrder> result) {
                Timber.d("Loaded %d non user orders.", result.size());
                nonUserOrders = result;

                // Done!
                callback.onResult(true);
            }
        }).execute();
    }

    /** Notify event listeners about orders changes */
    final void notifyListeners(List<ShopOrder> orders) {
        // Each listener is called synchronously with the same list.
        for (OrderListener listener : listeners)
            listener.onOrdersChanged(orders);
    }

    /** Add an order to the active orders and save non-user orders to the applications SQLite database */
    public void addOrder(ShopOrder order, OrderResultCallback callback) {
        Timber.d("New Order created: %s", order);

        // Added at once so getOrder finds it; the next refresh rebuilds the map and drops it
        // unless it is confirmed active again.
        activeOrders.put(order.getId(), order);

        // Orders with a user account id are not stored on the device and report success
        // immediately.
        if (order.getCustomer() != null && order.getCustomer().getUserAccountId() != null) {
            // Orders fetched from the API already has customer info included
            callback.onResult(true);
        } else {
            // Store non-user orders locally
            if (nonUserOrders == null)
                nonUserOrders = new ArrayList<>();

            // Front insertion keeps the newest order first, which the page merge in
            // UserOrdersPageCallback relies on.
            nonUserOrders.add(0, order);
            saveNonUserOrders(callback);
        }

        // Send analytics
        CPHAnalytics.getInstance().post(AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.CHECKOUT, CPHAnalytics.Action.PROGRESS)
                .setProgress(AnalyticsEvents.position(7)));
        // Analytics are posted whatever the save result.
        CPHAnalytics.getInstance().post(AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.CHECKOUT, CPHAnalytics.Action.COMPLETE)
                .setProduct(AnalyticsEvents.orderEvent(order)));
    }

    /** Add order change event listener */
    public void addListener(OrderListener listener) {
        listeners.add(listener);
    }

    /** Check if orders may have changed */
    public boolean hasChanged() {
        // Report a change once after creation or a login state change
        if (changed) {
            changed = false;
            return true;
        }

        // Keeps reporting a possible change until the local load is done, and while any order is
        // active.
        return !localLoaded || !activeOrders.isEmpty();
    }

    /** Remove order change event listener */
    public void removeListener(OrderListener listener) {
        listeners.remove(listener);
    }

    /** Load active orders from backend service. On update finish, {@link OrderListener#onOrdersChanged } is called. */
    public void refreshActiveOrders(final OrderResultCallback callback) {
        // Defer the refresh until the local orders have been loaded
        if (!localLoaded) {
            // The deferred call re-enters this method once the local load ends.
            Timber.d("Waiting for local load...");
            pendingUpdate = new Refreshable() {
                @Override
                public void refresh() {
                    refreshActiveOrders(callback);
                }
            };
            return;
        }

        Timber.d("Updating active orders...");
        final long timeStart = System.currentTimeMillis();

        // Create a copy of the current active orders to track which has been recently deactivated
        final List updated = new ArrayList<ShopOrder>();
        // Starts as a copy of every current active order; each order confirmed active is removed,
        // so what remains was active but no longer is, or could not be fetched.
        final Map deactivated = new HashMap<>(activeOrders);

        // Read orders from remote service in parallel
        Executor exec = Executor.parallel();

        // Get user orders associated with the current logged in account
        if (IdpBackend.getInstance().isLoggedIn()) {
            exec.addAction(new Executor.Action() {
                @Override
                public void execute(Executor e, Executor.ResultListener r) {
                    fetchUserOrders(updated, deactivated, e, r);
                }
            });
        } else {
            // Stop paging for user orders if logged out
            userOrdersTotal = 0;
        }

        // Add non-user orders that are active
        final Map nonUserFetched;

        // nonUserFetched stays null when there are no local orders, which tells ActiveOrdersUpdate
        // not to rewrite or save the local list.
        if (nonUserOrders != null && !nonUserOrders.isEmpty()) {
            nonUserFetched = new HashMap<String, ShopOrder>();

            for (final ShopOrder order : nonUserOrders) {
                // Only orders that are active locally are fetched again.
                if (order.isActive()) {
                    exec.addAction(new Executor.Action() {
                        @Override
                        public void execute(Executor e, final Executor.ResultListener listener) {
                            ShopService2.getInstance().getOrder(order.getId(), new ShopService2.Callback<ShopOrder>() {
                                @Override
                                public void onSuccess(ShopOrder response) {
                                    String orderId = order.getId();

                                    // Inactive responses still go into nonUserFetched, so the
                                    // stored copy picks up its final state.
                                    if (response.isActive()) {
                                        updated.add(response);
                                        deactivated.remove(orderId);
                                    }

                                    // add as fetched to refresh list
                                    nonUserFetched.put(orderId, response);

                                    listener.onResult(true);
                                }

                                @Override
                                public boolean onError(APIError error) {
                                    // stop tracking the order if we get a bad request error
                                    if (error.getStatusCode() == 400) {
                                        // Only a 400 marks the order for deletion; other errors
                                        // keep tracking it.
                                        order.markForDeletion();
                                    }

                                    // A failed order that was active stays in deactivated.
                                    listener.onResult(false);
                                    return false;
                                }
                            });
                        }
                    });
                }
            }
        } else {
            nonUserFetched = null;
        }

        // Collect the result Asynchronously
        exec.execute(new ActiveOrdersUpdate(this, updated, timeStart, callback, nonUserFetched, deactivated));
    }

    /** Cancel given order at API service */
    public void cancelOrder(ShopOrder order, final OrderResultCallback callback) {
        // callback may be null; activeOrders is not changed here.
        ShopService2.getInstance().cancelOrder(order, new ShopService2.Callback<Void>() {
            @Override
            public void onSuccess(Void response) {
                if (callback != null)
                    callback.onResult(true);
            }

            @Override
            public boolean onError(APIError error) {
                if (callback != null)
                    callback.onResult(false);
                return false;
            }
        });
    }

    /** Get the order with given id from the active order map */
    public ShopOrder getOrder(String id) {
        return activeOrders.get(id);
    }

    /** Get a signature string for the current orders, by which changes can be detected */
    @SuppressLint("DefaultLocale")
    public String getOrdersSignature() {
        // No active orders gives an empty signature.
        if (!activeOrders.isEmpty()) {
            List<ShopOrder> orders = new ArrayList<>(activeOrders.values());

            // Sorted so the signature does not depend on HashMap iteration order.
            Collections.sort(orders, ORDER_BY_CREATED);

            StringBuilder b = new StringBuilder();

            for (ShopOrder order : orders) {
                if (b.length() > 0)
                    b.append(",");

                // Per order:
                // (id,createdMillis,statusOrdinal,[fulfillmentId:[variantId:quantity;...];...]),
                // with orders joined by commas. Order A created at 1000 ms, status ordinal 2, one
                // fulfillment F holding 2 of variant V gives (A,1000,2,[F:[V:2]]).
                b.append("(");
                b.append(order.getId());
                b.append(",");
                b.append(order.getCreated().getTime());
                b.append(",");
                // The ordinal follows enum declaration order, so reordering the status enum
                // changes every signature.
                b.append(order.getStatus().ordinal());
                b.append(",[");
                List<ShopOrder.Fulfillment> fuls = order.getAllFulfillments();

                for (int j = 0; j < fuls.size(); j++) {
                    ShopOrder.Fulfillment ful = fuls.get(j);

                    if (j > 0) b.append(";");

                    b.append(ful.getId());
                    b.append(":[");

                    List<ShopItem> items = ful.getItems();

                    for (int i = 0; i < items.size(); i++) {
                        ShopItem item = items.get(i);

                        if (i > 0) b.append(";");

                        b.append(item.getVariantId());
                        b.append(":");
                        b.append(item.getQuantity());
                    }

                    b.append("]");
                }

                b.append("])");
            }

            return b.toString();
        } else {
            return "";
        }
    }

    /** Load a page containing a limited number of orders. Any order details missing are requested from the service.
     * Also note this method is asynchronous, the callback is called with the result when ready.
     * @param index zero based index of the API page. */
    public void loadPage(int index, final OrdersPageCallback callback) {
        // Reset user order paging
        if (index == 0)
            userOrdersOffset = 0;

        // Logged in users page through their orders on the service
        if (IdpBackend.getInstance().isLoggedIn()) {
            AdvantageAccountInfo accountInfo = IdpBackend.getInstance().getAccountInfo();

            // Read orders from remote service
            if (accountInfo != null) {
                // Fixed page size of 10: page index 2 requests offset 20, up to 10 orders.
                final int offset = index * 10;
                ShopService2.getInstance().getPagedOrders(accountInfo.getUserAccountId(), offset, 10,
                        new UserOrdersPageCallback(this, offset, callback));
            } else {
                // User account not available, can't call API at the moment
                callback.onFailure();
                return;
            }
        } else {
            // User logged out; return a snapshot of the non-user orders
            callback.onPage(nonUserOrders != null ? new ArrayList<>(nonUserOrders) : Collections.<ShopOrder>emptyList(), false);
        }
    }

    /** Task to load orders from local device database */
    private static class LoadOrdersTask extends QueryTask<ShopOrder, String> {
        LoadOrdersTask(QueryTask.QueryCallback<ShopOrder> callback) {
            super(ShopOrder.class, callback);
        }

        @Override
        protected List<ShopOrder> query(Dao<ShopOrder, String> dao) throws SQLException {
            return dao.queryBuilder().orderBy("created", false).query();
        }
    }

    /** Task to save orders to local device database */
    private static class SaveOrdersTask extends PersistTask<List<ShopOrder>> {
        SaveOrdersTask(PersistTask.PersistCallback callback) {
            super(callback);
        }

        @Override
        protected boolean persist(final List<ShopOrder> orders, Database db, SQLiteDatabase query) throws Exception {
            final Dao dao = db.getShopOrders();

            // All writes for one save run inside a single ORMLite batch.
            dao.callBatchTasks(new Callable<Void>() {
                @Override public Void call() throws SQLException {
                    for (ShopOrder order : orders) {
                        // isUpdated wins over isDeleted; orders with neither flag are not written.
                        if (order.isUpdated())
                            dao.createOrUpdate(order);
                        else if (order.isDeleted())
                            dao.delete(order);
                    }

                    return null;
                }
            });

            // true whenever no SQLException escapes the batch.
            return true;
        }
    }
}
