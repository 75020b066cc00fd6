/*
 * Declares the shop backend's HTTP API for Retrofit, grouped into carts, checkouts, orders, ticket
 * validation, merchants and pickup locations. Each method returns an unexecuted Call, so callers
 * choose between synchronous execute and asynchronous enqueue. Carts and checkouts are addressed
 * by string ids in the path, and most mutating endpoints answer with the full updated cart or
 * checkout rather than a partial result.
 */
package app.shop;

import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.shop.ShopAddress;
import dk.elvotec.cphairport.model.shop.ShopCheckout;
import dk.elvotec.cphairport.model.shop.ShopCustomer;
import dk.elvotec.cphairport.model.shop.ShopItem;
import dk.elvotec.cphairport.model.shop.ShopMerchant;
import dk.elvotec.cphairport.model.shop.ShopOrder;
import dk.elvotec.cphairport.model.shop.ShopPickup;
import dk.elvotec.cphairport.model.shop.ShopPickupLocation;
import dk.elvotec.cphairport.model.shop.ShopTicketValidationCode;
import dk.elvotec.cphairport.service.shop.core.request.ShopCoreCancelOrderRequest;
import dk.elvotec.cphairport.service.shop.core.request.ShopCoreCreateCheckoutRequest;
import dk.elvotec.cphairport.service.shop.core.request.ShopCoreFreightProductRequest;
import dk.elvotec.cphairport.service.shop.core.request.ShopCoreHomeDeliveryDateRequest;
import dk.elvotec.cphairport.service.shop.core.request.ShopCoreServicePointRequest;
import dk.elvotec.cphairport.service.shop.core.request.ShopCoreTicketValidationRequest;
import dk.elvotec.cphairport.service.shop.core.response.CoreItemResponse;
import dk.elvotec.cphairport.service.shop.core.response.CoreResultWrapperResponse;

import java.util.List;

import retrofit2.Call;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ShopService {

    // Customer Shopping Cart Endpoints

    @POST("cart")
    Call<ShopCart> createCart(@Body ShopCart shopCart);

    /**
     * Merging is issued as a GET, so both ids travel only in the path, source first and target
     * second.
     */
    @GET("cart/merge/{source_id}/{target_id}")
    Call<ShopCart> mergeCarts(@Path("source_id") String sourceId, @Path("target_id") String targetId);

    @GET("cart/{cartId}")
    Call<ShopCart> getCart(@Path("cartId") String cartId);

    @PUT("cart/{cartId}/cartitem")
    Call<ShopCart> updateCartItem(
            @Path("cartId") String cartId,
            @Body ShopItem shopItem);

    @HTTP(method = "DELETE", path = "cart/{cartId}/cartitem", hasBody = true)
    Call<ShopCart> removeCartItem(
            @Path("cartId") String cartId,
            @Body ShopItem shopItem);

    @POST("cart/{cartId}/cartitem")
    Call<ShopCart> addCartItem(
            @Path("cartId") String cartId,
            @Body ShopItem shopItem);

    @POST("cart/{cartId}/discountcode")
    Call<ShopCart> addDiscountCode(@Path("cartId") String cartId, @Body ShopCart.DiscountCode discount);

    @HTTP(method = "DELETE", path = "cart/{cartId}/discountcode", hasBody = true)
    Call<ShopCart> removeDiscountCode(@Path("cartId") String cartId, @Body ShopCart.DiscountCode discount);

    /**
     * Destination info has PUT, POST and DELETE variants on the same path; the HTTP method alone
     * selects update, set or removal.
     */
    @PUT("cart/{cartId}/destinationinfo")
    Call<ShopCart> updateDestinationInfo(@Path("cartId") String cartId, @Body ShopCart.DestinationInfo destinationInfo);

    @POST("cart/{cartId}/destinationinfo")
    Call<ShopCart> setDestinationInfo(@Path("cartId") String cartId, @Body ShopCart.DestinationInfo destinationInfo);

    @DELETE("cart/{cartId}/destinationinfo")
    Call<ShopCart> removeDestinationInfo(@Path("cartId") String cartId);

    @POST("cart/{cart_id}/customer")
    Call<ShopCart> setCartCustomer(@Path("cart_id") String cartId, @Body ShopCustomer shopCustomer);

    /**
     * Returns only cart id strings for the account; the flag is sent as a query value, e.g.
     * cart/usercarts/<id>?includelocked=false.
     */
    @GET("cart/usercarts/{user_account_id}")
    Call<List<String>> getUserCartIds(@Path("user_account_id") String userAccountId, @Query("includelocked") boolean includeLocked);

    @POST("cart/{cartId}/ticketvalidationcode")
    Call<ShopCart> validateCartTicket(@Path("cartId") String cartId, @Body ShopTicketValidationCode shopTicketValidationCode);

    // Checkout Endpoints

    @POST("checkout")
    Call<ShopCheckout> createCheckout(@Body ShopCoreCreateCheckoutRequest body);

    /**
     * Cancelling a checkout is a PUT to a cancel sub-path rather than a DELETE, and it returns the
     * resulting checkout.
     */
    @PUT("checkout/{checkout_id}/cancel")
    Call<ShopCheckout> cancelCheckout(@Path("checkout_id") String checkoutId);

    /**
     * Confirming is the one checkout call whose result is an order instead of a checkout.
     */
    @PUT("checkout/{checkout_id}/confirm")
    Call<ShopOrder> confirmCheckout(@Path("checkout_id") String checkoutId);

    @GET("checkout/{checkout_id}")
    Call<ShopCheckout> getCheckout(@Path("checkout_id") String checkoutId);

    /**
     * Freight changes return the checkout inside CoreResultWrapperResponse, unlike the other
     * checkout calls that return ShopCheckout directly, so callers must unwrap it.
     */
    @HTTP(method = "DELETE", path = "checkout/{checkout_id}/cartfreightitem", hasBody = true)
    Call<CoreResultWrapperResponse<ShopCheckout>> removeFreightItem(@Path("checkout_id") String checkoutId,
                                                                    @Body ShopCoreFreightProductRequest body);

    @POST("checkout/{checkout_id}/cartfreightitem")
    Call<CoreResultWrapperResponse<ShopCheckout>> addFreightItem(@Path("checkout_id") String checkoutId,
                                                                 @Body ShopCoreFreightProductRequest body);

    @POST("checkout/{checkout_id}/billingaddress")
    Call<ShopCheckout> setBillingAddress(@Path("checkout_id") String checkoutId, @Body ShopAddress shopAddress);

    @DELETE("checkout/{checkout_id}/billingaddress")
    Call<ShopCheckout> removeBillingAddress(@Path("checkout_id") String checkoutId);

    @POST("checkout/{checkout_id}/shippingaddress")
    Call<ShopCheckout> setShippingAddress(@Path("checkout_id") String checkoutId, @Body ShopAddress address);

    @DELETE("checkout/{checkout_id}/shippingaddress")
    Call<ShopCheckout> removeShippingAddress(@Path("checkout_id") String checkoutId);

    @PUT("checkout/{checkout_id}/homedeliverydate")
    Call<ShopCheckout> updateHomeDeliveryDate(@Path("checkout_id") String checkoutId,
                                              @Body ShopCoreHomeDeliveryDateRequest requestBody);

    /**
     * The body type is ShopPickup, while the choices from getPickupLocations are
     * ShopPickupLocation items.
     */
    @POST("checkout/{checkout_id}/pickuplocation")
    Call<ShopCheckout> setPickupLocation(@Path("checkout_id") String checkoutId, @Body ShopPickup shopPickupLocation);

    @DELETE("checkout/{checkout_id}/pickuplocation")
    Call<ShopCheckout> removePickupLocation(@Path("checkout_id") String checkoutId);

    /**
     * Service points are sent through their own request wrapper, unlike billing and shipping
     * addresses, which post ShopAddress directly.
     */
    @POST("checkout/{checkout_id}/servicepoint")
    Call<ShopCheckout> setServicePoint(@Path("checkout_id") String checkoutId, @Body ShopCoreServicePointRequest body);

    @DELETE("checkout/{checkout_id}/servicepoint")
    Call<ShopCheckout> removeServicePoint(@Path("checkout_id") String checkoutId);

    // Order Endpoints

    @GET("orders/user/{user_account_id}")
    Call<CoreItemResponse<ShopOrder>> getUserOrders(@Path("user_account_id") String userAccountId,
                                                    @Query("skip") int skip, @Query("take") int take);

    /**
     * Orders are looked up by their main order id, the same id used for cancelling and for
     * fetching fulfillments.
     */
    @GET("orders/{main_order_id}")
    Call<ShopOrder> getOrder(@Path("main_order_id") String mainOrderId);

    /**
     * Declared with Call<Void>, so no response body is read; success is judged only from the HTTP
     * status.
     */
    @PUT("orders/{main_order_id}/cancelmainorder")
    Call<Void> cancelMainOrder(@Path("main_order_id") String mainOrderId,
                               @Body ShopCoreCancelOrderRequest cancelRequest);

    /**
     * Returns a bare list of fulfillments rather than a CoreItemResponse page.
     */
    @GET("fulfillments/mainorder/{main_order_id}")
    Call<List<ShopOrder.Fulfillment>> getFulfillments(@Path("main_order_id") String mainOrderId);

    // Ticket Validation Endpoints

    @POST("ticketsvalidation/frompnrrecordlocator")
    Call<ShopTicketValidationCode> validateTicketFromPnr(@Body ShopCoreTicketValidationRequest shopTicketValidationRequest);

    // Merchant Endpoints

    @GET("merchants/{merchant_number}")
    Call<ShopMerchant> getMerchant(@Path("merchant_number") int merchantNumber);

    // Pickup Location Endpoints

    @GET("pickuplocations")
    Call<CoreItemResponse<ShopPickupLocation>> getPickupLocations();
}
