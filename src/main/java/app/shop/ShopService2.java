package app.shop;

import android.util.SparseArray;

import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.postnord.PostNordServicePoint;
import dk.elvotec.cphairport.model.shop.ShopAddress;
import dk.elvotec.cphairport.model.shop.ShopCheckout;
import dk.elvotec.cphairport.model.shop.ShopCustomer;
import dk.elvotec.cphairport.model.shop.ShopFreightProduct;
import dk.elvotec.cphairport.model.shop.ShopItem;
import dk.elvotec.cphairport.model.shop.ShopMerchant;
import dk.elvotec.cphairport.model.shop.ShopOrder;
import dk.elvotec.cphairport.model.shop.ShopPickup;
import dk.elvotec.cphairport.model.shop.ShopPickupLocation;
import dk.elvotec.cphairport.model.shop.ShopTicketValidationCode;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.common.rest.ListenerCallback;
import dk.elvotec.cphairport.service.common.rest.ListenerCallback.ResponseListener;
import dk.elvotec.cphairport.service.shop.core.request.ShopCoreCancelOrderRequest;
import dk.elvotec.cphairport.service.shop.core.request.ShopCoreCreateCheckoutRequest;
import dk.elvotec.cphairport.service.shop.core.request.ShopCoreFreightProductRequest;
import dk.elvotec.cphairport.service.shop.core.request.ShopCoreHomeDeliveryDateRequest;
import dk.elvotec.cphairport.service.shop.core.request.ShopCoreServicePointRequest;
import dk.elvotec.cphairport.service.shop.core.request.ShopCoreTicketValidationRequest;
import dk.elvotec.cphairport.service.shop.core.response.CoreAPIError;
import dk.elvotec.cphairport.service.shop.core.response.CoreItemResponse;
import dk.elvotec.cphairport.service.shop.core.response.CoreResultWrapperResponse;
import dk.elvotec.cphairport.util.executor.Executor;

import java.util.Date;
import java.util.List;

import retrofit2.Call;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import logging.Logger2;

/**
 * Entry point for the shop calls. One shared instance also holds the merchant and pickup location
 * caches, so cached data lasts as long as that instance.
 */
public class ShopService2 {
    private static ShopService2 instance;

    /**
     * The instance is created lazily on first use and then reused, so both caches are shared by
     * every caller.
     */
    public static ShopService2 getInstance() {
        if (instance == null) {
            instance = new ShopService2();
        }
        return instance;
    }

    private ShopService2() {}

    /**
     * The service is fetched from ShopServiceClient on each call instead of being stored in a
     * field.
     */
    private ShopService getService() {
        return ShopServiceClient.getInstance().service();
    }

    // Liste af merchant objekter i cache.
    final SparseArray<ShopMerchant> merchantCache = new SparseArray<>();

    // Liste over udhentningsadresser i cachen.
    CoreItemResponse<ShopPickupLocation> cachedPickupLocations;

    /**
     * Gem ændringer af en vare i kurven (tilføj, opdater eller slet).
     *
     * @param cart     Den aktuelle kurv.
     * @param item     Varen, der skal gemmes i kurven.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void saveCartItem(ShopCart cart, ShopItem item, ShopService2.Callback<ShopCart> callback) {
        // There are four cases, based on whether the item exists remotely and whether it was
        // deleted locally. Only the remote-and-local combinations produce a request.
        String cartId = cart.getId();
        Call<ShopCart> call;
        if (item.isAddedRemote()) {
            // The item exists remotely and was deleted locally, so it must be removed on the
            // server.
            if (item.isDeletedLocal()) {
                Logger2.d("Deleting item: %s in cart with id: %s", item, cartId);
                call = getService().removeCartItem(cartId, item);
            } else {
                Logger2.d("Updating item: %s in cart with id: %s", item, cartId);
                call = getService().updateCartItem(cartId, item);
            }
        } else {
            // The item was never sent to the server and is already deleted locally, so there is
            // nothing to sync.
            if (item.isDeletedLocal()) {
                Logger2.d("No remote changes required");
                // This answers right away with a null cart and makes no request. Callers must
                // accept null here, and callback must not be null on this path.
                callback.onSuccess(null);
                return;
            } else {
                Logger2.d("Adding item: %s to cart with id: %s", item, cartId);
                call = getService().addCartItem(cartId, item);
            }
        }
        call.enqueue(new ApiCallback<>(callback));
    }

    /**
     * Sæt eller slet faktureringsadressen på slutrekningen.
     *
     * @param checkout Den aktuelle slutreknings.
     * @param address  Adressen der skal gemmes.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void setBillingAddress(ShopCheckout checkout, ShopAddress address, Callback<ShopCheckout> callback) {
        Call<ShopCheckout> call;
        // A null address means remove. The same rule applies to the shipping address and the
        // service point.
        if (address != null) {
            Logger2.d("Setting billing address: %s to checkout: %s", address, checkout);
            call = getService().setBillingAddress(checkout.getId(), address);
        } else {
            Logger2.d("Deleting billing address for checkout: %s", checkout);
            call = getService().removeBillingAddress(checkout.getId());
        }
        call.enqueue(new ApiCallback<>(callback));
    }

    /**
     * Sæt levering adresse på slutrekningen.
     *
     * @param checkout Den aktuelle slutreknings.
     * @param address  Adressen der skal gemmes.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void setShippingAddress(ShopCheckout checkout, ShopAddress address, Callback<ShopCheckout> callback) {
        Call<ShopCheckout> call;
        if (address != null) {
            Logger2.d("Setting shipping address: %s to checkout: %s", address, checkout);
            call = getService().setShippingAddress(checkout.getId(), address);
        } else {
            Logger2.d("Deleting shipping address for checkout: %s", checkout);
            call = getService().removeShippingAddress(checkout.getId());
        }
        call.enqueue(new ApiCallback<>(callback));
    }

    /**
     * Sæt eller slet et servicepunkt på slutrekningen.
     *
     * @param checkout Den aktuelle slutreknings.
     * @param servicePoint Servicepunktet som skal tilføjes.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void setServicePoint(ShopCheckout checkout, PostNordServicePoint servicePoint, Callback<ShopCheckout> callback) {
        Call<ShopCheckout> call;
        // The service point is wrapped in a ShopCoreServicePointRequest instead of being passed
        // directly like the addresses.
        if (servicePoint != null) {
            Logger2.d("Setting service point: %s for checkout: %s", servicePoint, checkout);
            ShopCoreServicePointRequest request = new ShopCoreServicePointRequest(servicePoint);
            call = getService().setServicePoint(checkout.getId(), request);
        } else {
            Logger2.d("Deleting service point for checkout: %s", checkout);
            call = getService().removeServicePoint(checkout.getId());
        }
        call.enqueue(new ApiCallback<>(callback));
    }

    /**
     * Sæt leveringsdato på slutreknningen.
     *
     * @param checkout Den aktuelle slutreknings.
     * @param date     Den dato som leveringen skal foregå på.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void setHomeDeliveryDate(ShopCheckout checkout, Date date, Callback<ShopCheckout> callback) {
        Logger2.d("Setting home delivery date: %s for checkout: %s...", date, checkout);
        ShopCoreHomeDeliveryDateRequest request = new ShopCoreHomeDeliveryDateRequest(date);
        getService().updateHomeDeliveryDate(checkout.getId(), request).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Fjern en fragtomkostning fra slutrekningen.
     *
     * @param checkout       Den aktuelle slutreknings.
     * @param merchantNumber Merchantens nummer.
     * @param product        Leveringsmetoden som skal fjernes.
     * @param callback       Metoden som kaldes når resultatet foreligger.
     */
    public void removeFreightProduct(ShopCheckout checkout, int merchantNumber, ShopFreightProduct product, Callback<ShopCheckout> callback) {
        Logger2.d("Removing freight product: %s from checkout: %s for merchant: %d...", product, checkout, merchantNumber);
        ShopCoreFreightProductRequest request = new ShopCoreFreightProductRequest(merchantNumber, product.getId());
        // Callers get the ShopCheckout from inside CoreResultWrapperResponse rather than the
        // wrapper itself. Unlike most methods here, a null callback is tolerated.
        getService().removeFreightItem(checkout.getId(), request).enqueue(new ApiCallback<>(new Callback<CoreResultWrapperResponse<ShopCheckout>>() {
            @Override
            public void onSuccess(CoreResultWrapperResponse<ShopCheckout> result) {
                if (callback != null) {
                    callback.onSuccess(result.getResult());
                }
            }

            @Override
            public boolean onError(APIError error) {
                if (callback != null) {
                    callback.onError(error);
                }
                return false;
            }
        }));
    }

    /**
     * Hent alle udhentiningssteder.
     *
     * @param callback Metoden som kaldes når resultatet foreligger.
     * @return True hvis data er retuneret fra cache i stedet for fra serveren.
     */
    public boolean getPickupLocations(ShopService2.Callback<CoreItemResponse<ShopPickupLocation>> callback) {
        Logger2.d("Getting pickup locations...");
        // When a cached list exists, callback is called before this method returns and no request
        // is made.
        if (cachedPickupLocations != null) {
            Logger2.d("Found %d cached pickup locations", cachedPickupLocations.getCount());
            // Brug en evt. lagret cachet version af lokationerne i stedet for
            // at hente dem fra serveren igen.
            if (callback != null) {
                callback.onSuccess(cachedPickupLocations);
            }
            return true;
        }
        // PickupLocationCallback fills the cache only when the response is non-empty. After an
        // empty answer, the next call asks the server again.
        getService().getPickupLocations().enqueue(new PickupLocationCallback(this, callback));
        return false;
    }

    /**
     * Vælg hvor en ordre skal udleveres i lufthavnen.
     *
     * @param checkout Den aktuelle slutreknings.
     * @param location Den lokation som leverancen skal foregå på.
     * @param pickupDate     Den dato som leveringen skal foregå på.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void addPickup(ShopCheckout checkout, ShopPickupLocation location, Date pickupDate, Callback<ShopCheckout> callback) {
        ShopPickup pickup = new ShopPickup(location, pickupDate);
        Logger2.d("Adding pickup: %s to checkout: %s", pickup, checkout);
        getService().setPickupLocation(checkout.getId(), pickup).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Slet udhentning i lufthavnen, se addPickup.
     *
     * @param checkout Den aktuelle slutreknings.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void deletePickup(ShopCheckout checkout, Callback<ShopCheckout> callback) {
        Logger2.d("Deleting pickup from checkout: %s", checkout);
        getService().removePickupLocation(checkout.getId()).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Hent valideringskode for en billet.
     *
     * @param flightNumber Flynummer.
     * @param flightDate   Flydato.
     * @param lastName     Passagerens efternavn.
     * @param pnr          PNR.
     * @param callback     Metoden som kaldes når resultatet foreligger.
     */
    public void getTicketValidationCode(String flightNumber, Date flightDate, String lastName, String pnr, Callback<ShopTicketValidationCode> callback) {
        Logger2.d("Getting ticket validation code for flight number: %s, date: %s, name: %s, booking id: %s", flightNumber, flightDate, lastName, pnr);
        ShopCoreTicketValidationRequest request = new ShopCoreTicketValidationRequest(flightNumber, flightDate, lastName, pnr);
        getService().validateTicketFromPnr(request).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Tilknyt en billetvalideringskode til kurven.
     *
     * @param cart             Den aktuelle kurv.
     * @param validationCode   Valideringskoden for PNR.
     * @param listenerCallback Metoden som kaldes når resultatet foreligger.
     */
    public void attachTicketValidationCode(ShopCart cart, ShopTicketValidationCode validationCode, Callback<ShopCart> listenerCallback) {
        getService().validateCartTicket(cart.getId(), validationCode).enqueue(new ApiCallback<>(listenerCallback));
    }

    /**
     * Opret en ny kurv.
     *
     * @param cart     En ny kurv.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void createCart(ShopCart cart, Callback<ShopCart> callback) {
        Logger2.d("Creating cart...");
        getService().createCart(cart).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Merge to shopping carts.
     *
     * @param sourceCartId     Source cart id to merge.
     * @param destinationCartId Cart id that should have its items merged into.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void mergeCart(String sourceCartId, String destinationCartId, Callback<ShopCart> callback) {
        Logger2.d("Merging cart with id: %s into cart with id: %s...", sourceCartId, destinationCartId);
        getService().mergeCarts(sourceCartId, destinationCartId).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Opret slutreknings med detaljerne fra kurven.
     *
     * @param cart     Den aktuelle kurv.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void createCheckout(ShopCart cart, Callback<ShopCheckout> callback) {
        Logger2.d("Creating checkout for cart: %s", cart);
        ShopCoreCreateCheckoutRequest request = new ShopCoreCreateCheckoutRequest(cart);
        getService().createCheckout(request).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Sæt, opdater eller slet destinationsinformation.
     *
     * @param cart            Den aktuelle kurv.
     * @param destinationInfo Destinationsinformationen, eller null for at slette den.
     * @param callback        Metoden som kaldes når resultatet foreligger.
     */
    public void setDestinationInfo(ShopCart cart, ShopCart.DestinationInfo destinationInfo, ShopService2.Callback<ShopCart> callback) {
        String cartId = cart.getId();
        Call<ShopCart> call;
        // There are three outcomes. Null removes the info. Otherwise the passed cart's current
        // destination info decides between update and set, so that cart must match the server
        // state.
        if (destinationInfo == null) {
            Logger2.d("Deleting destination info for cart with id: %s", cartId);
            call = getService().removeDestinationInfo(cartId);
        } else if (cart.getDestinationInfo() != null) {
            Logger2.d("Updating destination info: %s for cart with id: %s", destinationInfo, cartId);
            call = getService().updateDestinationInfo(cartId, destinationInfo);
        } else {
            Logger2.d("Setting destination info: %s for cart with id: %s", destinationInfo, cartId);
            call = getService().setDestinationInfo(cartId, destinationInfo);
        }
        call.enqueue(new ApiCallback<>(callback));
    }

    /**
     * Sæt kunden på kurven.
     *
     * @param cart     Den aktuelle kurv.
     * @param customer Kunden der skal gemmes.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void setCustomer(ShopCart cart, ShopCustomer customer, Callback<ShopCart> callback) {
        Logger2.d("Setting customer: %s in cart with id: %s", customer, cart.getId());
        getService().setCartCustomer(cart.getId(), customer).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Hent id'er på en brugers kurve ud fra brugerens userAccountId.
     *
     * @param userAccountId Den anmodende brugers konto id.
     * @param includeLocked Indhent også låste kurve.
     * @param callback      Metoden som kaldes når resultatet foreligger.
     */
    public void getUserCarts(String userAccountId, boolean includeLocked, Callback<List<String>> callback) {
        Logger2.d("Getting user carts for user account id: %s, include locked: %b", userAccountId, includeLocked);
        getService().getUserCartIds(userAccountId, includeLocked).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Hent kurven.
     *
     * @param cartId   Kurvens id.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void getCart(String cartId, Callback<ShopCart> callback) {
        Logger2.d("Getting cart with id: %s", cartId);
        getService().getCart(cartId).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Hent slutrekningsoplysninger.
     *
     * @param checkoutId Slutrekningsid.
     * @param callback   Metoden som kaldes når resultatet foreligger.
     */
    public void getCheckout(String checkoutId, Callback<ShopCheckout> callback) {
        Logger2.d("Getting checkout with id: %s", checkoutId);
        getService().getCheckout(checkoutId).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Bekræft slutrekningen.
     *
     * @param checkoutId Slutrekningsid.
     * @return Ordren.
     */
    public Single<ShopOrder> confirmCheckout(String checkoutId) {
        Logger2.d("Confirming checkout with id: %s...", checkoutId);
        // confirmCheckout itself sends nothing. The request is issued from the lambda passed to
        // Single.f, using the emitter that lambda receives.
        return Single.create((emitter) -> {
            subscribeOrder(checkoutId, emitter);
        });
    }

    /**
     * Bekræft slutrekningen og send resultatet videre til emitteren.
     *
     * @param checkoutId Slutrekningsid.
     * @param emitter    Emitteren som modtager ordren eller fejlen.
     */
    private void subscribeOrder(String checkoutId, SingleEmitter<ShopOrder> emitter) {
        // OrderObserver forwards the result or the error to the emitter, but only while the
        // emitter is not disposed.
        OrderObserver observer = new OrderObserver(this, emitter);
        getService().confirmCheckout(checkoutId).enqueue(new ApiCallback<>(observer));
    }

    /**
     * Tilføj en ny fragtomkostning i slutrekningen.
     *
     * @param checkout       Den aktuelle slutreknings.
     * @param merchantNumber Merchantens nummer.
     * @param product        Den nye fragtomkostning.
     * @param callback       Metoden som kaldes når resultatet foreligger.
     */
    public void addFreightProduct(ShopCheckout checkout, int merchantNumber, ShopFreightProduct product, Callback<ShopCheckout> callback) {
        Logger2.d("Adding freight product: %s to checkout: %s for merchant: %d", product, checkout, merchantNumber);
        ShopCoreFreightProductRequest request = new ShopCoreFreightProductRequest(merchantNumber, product.getId());
        // This mirrors removeFreightProduct: the wrapper is unwrapped, and a null callback is
        // tolerated.
        getService().addFreightItem(checkout.getId(), request).enqueue(new ApiCallback<>(new Callback<CoreResultWrapperResponse<ShopCheckout>>() {
            @Override
            public void onSuccess(CoreResultWrapperResponse<ShopCheckout> result) {
                if (callback != null) {
                    callback.onSuccess(result.getResult());
                }
            }

            @Override
            public boolean onError(APIError error) {
                if (callback != null) {
                    callback.onError(error);
                }
                return false;
            }
        }));
    }

    /**
     * Hent ordre detaljer.
     *
     * @param orderId  Ordreid.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void getOrder(String orderId, Callback<ShopOrder> callback) {
        Logger2.d("Getting order with id: %s", orderId);
        getService().getOrder(orderId).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Hent en ordres fulfillments.
     *
     * @param order    Ordren.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void getFulfillments(ShopOrder order, Callback<List<ShopOrder.Fulfillment>> callback) {
        Logger2.d("Getting fulfillments for order with id: %s", order.getId());
        getService().getFulfillments(order.getId()).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Slet indkøbskurve rabatkode.
     *
     * @param cart     Den aktuelle kurv.
     * @param discount Rabatkoden.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void removeDiscountCode(ShopCart cart, ShopCart.DiscountCode discount, Callback<ShopCart> callback) {
        Logger2.d("Deleting discount code: %s to card with id: %s", discount, cart.getId());
        getService().removeDiscountCode(cart.getId(), discount).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Tilføj indkøbskurve rabatkode.
     *
     * @param cart     Den aktuelle kurv.
     * @param discount Rabatkoden.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void addDiscountCode(ShopCart cart, ShopCart.DiscountCode discount, Callback<ShopCart> callback) {
        Logger2.d("Adding discount code: %s to card with id: %s", discount, cart.getId());
        getService().addDiscountCode(cart.getId(), discount).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Hent en brugers aktive ordre, fundet igennem brugerens konto id.
     *
     * @param userId   En brugers konto id.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void getActiveOrders(String userId, Callback<List<ShopOrder>> callback) {
        Logger2.d("Getting active orders for user with id: %s...", userId);
        // Only the first page is requested: skip 0, take 10. So at most ten orders are checked for
        // being active. For example, if 3 of those 10 are inactive, 7 are passed on.
        getOrdersPage(userId, 0, 10, new ActiveOrdersCallback(this, new ResponseListener<CoreItemResponse<ShopOrder>>() {
            @Override
            public void onSuccess(CoreItemResponse<ShopOrder> result) {
                // ActiveOrdersCallback removes inactive orders from this same list in place.
                List<ShopOrder> orders = result.getItems();
                // De aktive ordre er hentet -- hent fulfillments for alle ordre og deliver resultatet.
                loadFulfillmentsForOrders(orders, callback);
            }

            @Override
            public boolean onError(APIError error) {
                // Videresend fejlen til lytteren.
                callback.onError(error);
                return false;
            }
        }));
    }

    /**
     * Hent fulfillments for alle ordrer parallelt.
     *
     * @param orders   Ordrerne.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void loadFulfillmentsForOrders(List<ShopOrder> orders, Callback<List<ShopOrder>> callback) {
        // Opret en parallel-udfører til at udføre alle undersøgelser parallelt i stedet for sekventielt.
        Executor executor = Executor.parallel();
        // One action is added per order, so N orders produce N fulfillment requests.
        for (ShopOrder order : orders) {
            executor.addAction((subExecutor, resultListener) -> {
                loadFulfillments(order, subExecutor, resultListener);
            });
        }
        // The list passed on is the same one the actions filled in, because FulfillmentsCallback
        // sets each order's fulfillments on the order object itself.
        executor.execute((subExecutor) -> {
            deliverResult(callback, orders, subExecutor);
        });
    }

    // Hent en side af en brugers ordrer inklusive deres fulfillments.
    public void getPagedOrders(String userId, int position, int count, Callback<CoreItemResponse<ShopOrder>> callback) {
        Logger2.d("Getting paged orders for user with id: %s (skip: %d, take: %d)...", userId, position, count);

        // Unlike getActiveOrders, no filtering is done here. The page is passed on as the server
        // returned it.
        getOrdersPage(userId, position, count, new ItemResponseCallback<>(new ResponseListener<CoreItemResponse<ShopOrder>>() {
            @Override
            public void onSuccess(CoreItemResponse<ShopOrder> orders) {
                // Ordrerne er hentet -- hent fulfillments for alle ordre og deliver resultatet.
                loadFulfillmentsForOrders(orders.getItems(), new Callback<List<ShopOrder>>() {
                    @Override
                    public void onSuccess(List<ShopOrder> successResult) {
                        // The original page response is delivered, not successResult. Its items
                        // are the same order objects that now carry their fulfillments.
                        callback.onSuccess(orders);
                    }

                    // An error while loading fulfillments does not reach callback.
                    @Override
                    public boolean onError(APIError error) {
                        return false;
                    }
                });
            }

            @Override
            public boolean onError(APIError error) {
                // Videresend fejlen til lytteren.
                callback.onError(error);
                return false;
            }
        }));
    }

    /**
     * Anmod om en side af en brugers ordrer, fundet igennem en brugers userId.
     *
     * @param userId   En brugers userId.
     * @param skip     Hvor mange elementer der skal springes over.
     * @param take     Hvor mange elementer der skal hentes.
     * @param callback Videresendelse af det anmodede data.
     */
    private void getOrdersPage(String userId, int skip, int take, ItemResponseCallback<ShopOrder> callback) {
        // skip and take select a window of the user's orders. For example, skip 20 and take 10
        // asks for the 21st through 30th order.
        getService().getUserOrders(userId, skip, take).enqueue(callback);
    }

    /**
     * Hent fulfillments for en ordre og meld resultatet til lytteren.
     *
     * @param order    Ordren.
     * @param executor Eksekutoren, som udfører handlingen.
     * @param listener Lytteren.
     */
    private void loadFulfillments(ShopOrder order, Executor executor, Executor.ResultListener listener) {
        // FulfillmentsCallback reports true or false to listener, so the executor is told about
        // every order whether its request succeeded or failed.
        FulfillmentsCallback callback = new FulfillmentsCallback(this, order, listener);
        getFulfillments(order, callback);
    }

    // Videresendelse af dataen til lytteren.
    private static void deliverResult(Callback<List<ShopOrder>> callback, List<ShopOrder> orders, Executor executor) {
        // If the executor is cancelled, callback is never called.
        if (!executor.isCancelled()) {
            if (callback != null) {
                callback.onSuccess(orders);
            }
        }
    }

    /**
     * Hent en merchant og gem den i merchantCache-objektet.
     *
     * @param merchantNumber Merchantens nummer.
     * @param callback       Lytteren.
     * @return Hvis merchanten findes i cache, retuneres den som sand, hvis ikke retuneres den som falsk.
     */
    public boolean getMerchant(int merchantNumber, Callback<ShopMerchant> callback) {
        Logger2.d("Getting merchant with number: %d...", merchantNumber);
        // The cache is a SparseArray keyed by the int merchant number, so lookups need no boxing.
        ShopMerchant cachedMerchant = merchantCache.get(merchantNumber);
        if (cachedMerchant != null) {
            Logger2.d("Found cached merchant: %s", cachedMerchant);
            // A cache hit calls back before returning, and the method returns true. On a miss, the
            // answer comes later and the method returns false.
            if (callback != null) {
                callback.onSuccess(cachedMerchant);
            }
            return true;
        }
        // MerchantCallback stores the fetched merchant under this same number, so later lookups
        // hit the cache.
        getService().getMerchant(merchantNumber).enqueue(new MerchantCallback(this, callback, merchantNumber));
        return false;
    }

    /**
     * Annuller en slutrekning.
     *
     * @param checkoutId Slutrekningsid.
     * @param callback   Metoden som kaldes når resultatet foreligger.
     */
    public void cancelCheckout(String checkoutId, Callback<ShopCheckout> callback) {
        Logger2.d("Cancelling checkout with id: %s...", checkoutId);
        getService().cancelCheckout(checkoutId).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Annuller en ordre.
     *
     * @param order    Ordren.
     * @param callback Metoden som kaldes når resultatet foreligger.
     */
    public void cancelOrder(ShopOrder order, Callback<Void> callback) {
        Logger2.d("Cancelling order with id: %s", order.getId());
        // An empty ShopCoreCancelOrderRequest is sent along with the order id.
        getService().cancelMainOrder(order.getId(), new ShopCoreCancelOrderRequest()).enqueue(new ApiCallback<>(callback));
    }

    /**
     * Lytter til resultaterne fra denne service.
     */
    public interface Callback<T> extends ResponseListener<T> {}

    /**
     * Base version af callbacken.
     */
    class ApiCallback<T> extends ListenerCallback<T> {
        /**
         * This is an inner, non-static class. Subclasses declared in other files must build it
         * through an enclosing ShopService2 by using service.super(...). CoreAPIError.class is
         * passed as the error type.
         */
        ApiCallback(ResponseListener<T> listener) {
            super(listener, CoreAPIError.class);
        }
    }

    /**
     * Callback for svar der indeholder en liste af elementer.
     * @param <T> Elementtypen.
     */
    class ItemResponseCallback<T> extends ApiCallback<CoreItemResponse<T>> {
        /**
         * This fixes the response type to CoreItemResponse<T>, so subclasses override
         * onDataReceived with the whole page.
         */
        ItemResponseCallback(ResponseListener<CoreItemResponse<T>> listener) {
            super(listener);
        }
    }
}
