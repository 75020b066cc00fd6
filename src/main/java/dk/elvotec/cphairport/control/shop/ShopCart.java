/*
 * Holds the app's single shopping cart, keeps it in step with a server-side cart and drives the
 * checkout built from it. Local edits change item quantities in per-merchant ItemGroups, mark
 * items unsynced and schedule a debounced synchronize; synchronize pushes each unsynced item and
 * merges the returned cart through applyRemoteChanges. Server replies are parsed by
 * CartDeserializer into separate ShopCart objects that serve only as merge sources. Login and
 * logout events decide whether a stored cart is reused, merged or dropped. init(Context) must run
 * before getInstance, because the instance and the static alert helpers read the preferences it
 * opens.
 */
package dk.elvotec.cphairport.control.shop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.model.advantage.AdvantageAccountInfo;
import dk.elvotec.cphairport.model.advantage.AdvantageMember;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.model.checkout.CheckoutAnalyticsInfo;
import dk.elvotec.cphairport.model.checkout.CheckoutState;
import dk.elvotec.cphairport.model.checkout.CheckoutSummary;
import dk.elvotec.cphairport.model.checkout.NoPaymentInfo;
import dk.elvotec.cphairport.model.postnord.PostNordServicePoint;
import dk.elvotec.cphairport.model.shop.ShopAddress;
import dk.elvotec.cphairport.model.shop.ShopCheckout;
import dk.elvotec.cphairport.model.shop.ShopCustomer;
import dk.elvotec.cphairport.model.shop.ShopDestination;
import dk.elvotec.cphairport.model.shop.ShopFreightProduct;
import dk.elvotec.cphairport.model.shop.ShopItem;
import dk.elvotec.cphairport.model.shop.ShopPickup;
import dk.elvotec.cphairport.model.shop.ShopPickupLocation;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.model.shop.ShopPromotion;
import dk.elvotec.cphairport.model.shop.ShopTicketValidationCode;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.postnord.response.PostNordResponse;
import dk.elvotec.cphairport.util.CollectionDiff;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.WeakListenerList;
import dk.elvotec.cphairport.util.executor.Executor;

import postnord.PostNordApi;

import api.ShopCatalog;

import app.idp.FlagStore;
import app.idp.IdpBackend;
import app.shop.ShopService2;
import app.translations.Translations;

import logging.Logger2;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.joda.time.DateTime;

import io.reactivex.disposables.CompositeDisposable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Merchant-number maps are kept as HashMap with boxed Integer keys, so the lint hint to use sparse
 * arrays is suppressed for the class.
 */
@SuppressLint("UseSparseArrays")
public final class ShopCart {
	/**
	 * Created lazily by getInstance and set back to null by deleteLocalCart, so the next
	 * getInstance builds a fresh cart that rereads the stored cart id.
	 */
	private static ShopCart sInstance;


	public static final int HOME_DELIVERY_LEAD_TIME = 43200;
	public static final int PICKUP_LOCATION_CLOSING_SOON_MARGIN_MINUTES = 60;
	public static final int PICKUP_LOCATION_OPENING_MARGIN_MINUTES = 15;
	/**
	 * Added in minutes to the chosen pickup time before it is compared with the checkout's
	 * pickup-after time, e.g. a 14:00 pickup is compared against 15:00.
	 */
	public static final int PICKUP_TIME_BEFORE_MARGIN = 60;
	public static final int PICKUP_TIME_LEAD_TIME_DEFAULT = 540;
	public static final int PICKUP_TIME_MINUTE_DEFAULT = 450;
	public static final int PICKUP_TIME_MINUTE_INTERVAL = 30;
	public static final int PICKUP_TIME_TRAIL_TIME = 525600;

	public static final String RESULT_ORDER_ID = "result_order_id";


	/**
	 * Sorts items by variant title with String.compareTo, which is case-sensitive, so "Zebra"
	 * sorts before "apple"; getItems(boolean) applies it to every list it returns.
	 */
	private static final Comparator<ShopItem> ITEM_SORT = new Comparator<ShopItem>() {
		@Override
		public int compare(ShopItem lhs, ShopItem rhs) {
			return lhs.getVariant().getTitle().compareTo(rhs.getVariant().getTitle());
		}
	};
	/**
	 * Persisted id of the server cart, so a restarted app reloads the same remote cart;
	 * deleteLocalCart removes it.
	 */
	private static final String SP_CART_ID = "shop_cart_id";
	/**
	 * Set once the destination prompt has been shown after adding a product;
	 * shouldShowDestinationPromptOnProductAdded reads it and deleteLocalCart resets it.
	 */
	private static final String SP_DESTIONATION_PROMPT_PRODUCT_ADDED = "shop_cart_dp_product_added";
	/**
	 * This key and the next two are written together by setPendingCartAlert, so at most one of
	 * them is true; getPendingCartAlert checks merged first, then remote loaded, then deleted.
	 */
	private static final String SP_LOCAL_CART_DELETED = "shop_cart_local_cart_deleted";
	private static final String SP_ADVANTAGE_CART_MERGED = "shop_cart_merged";
	private static final String SP_ADVANTAGE_CART_REMOTE_LOADED = "shop_cart_remote_loaded";
	private static final String SP_NAME = "CPHShopCart";
	/**
	 * synchronizeDelayed logs this value; the delay it posts to the handler is the same 1500 ms.
	 */
	private static final int SYNC_DELAY = 1500;
	/**
	 * Opened by init(Context); initInternal and every static alert helper dereference it, so
	 * calling getInstance before init throws a NullPointerException.
	 */
	private static SharedPreferences sSharedPreferences;


	/**
	 * Holds the login-event subscription and member lookups; deleteLocalCart disposes them so a
	 * discarded instance stops reacting to events.
	 */
	private final CompositeDisposable mDisposables = new CompositeDisposable();
	/**
	 * Filled from server JSON but never written out when the cart is serialized; null until a
	 * remote cart has been created or loaded.
	 */
	@Expose(serialize = false)
	private String cartId;
	@Expose(serialize = false)
	private String checkoutId;
	/**
	 * Set in onCartReceived; isSynchronized requires it, and getRemoteCart uses it to avoid
	 * fetching a cart it already has.
	 */
	private boolean mDidLoadRemotely = false;
	/**
	 * Guards createCartRemote so only one create request is in flight; cleared in both of its
	 * callbacks.
	 */
	private boolean mIsCreatingRemotely = false;
	/**
	 * Ensures onShopCartInitialized fires once per instance, whether loading succeeds, fails or
	 * finds no stored cart.
	 */
	private boolean mDidInitialize = false;
	/**
	 * Makes onLogin and onLogout act only on a change of state, so repeated events of the same
	 * kind are ignored.
	 */
	private boolean mLoggedInState = false;
	/**
	 * While true, onLogin skips handleCartCreation, so a login during checkout does not reload or
	 * merge the cart.
	 */
	private boolean mCheckoutInProgress = false;
	private Retrieval mRetrieval = Retrieval.UNDEFINED;
	private PickupOccasion mPickupOccasion = PickupOccasion.UNDEFINED;
	private DeliveryMethod mDeliveryMethod = DeliveryMethod.UNDEFINED;
	private boolean mUseBillingAddressAsShippingAddress = true;
	/**
	 * One group per merchant, keyed by merchant number; setItemQuantity, the deserializer and the
	 * remote diff all rely on that key.
	 */
	private final Map<Integer, ItemGroup> mItemGroups = new HashMap<>();
	/**
	 * Non-null while a sync batch runs; synchronize returns early instead of starting a second
	 * batch.
	 */
	private Synchronizer mSynchronizer;
	/**
	 * Created with the no-argument Handler constructor, so it posts to the looper of the thread
	 * that first calls getInstance, which must therefore have one.
	 */
	private Handler mSyncHandler;
	private Runnable mSyncRunnable;
	@Expose(serialize = false)
	private List<Restriction> restrictionInformations;
	@Expose(serialize = false)
	private List<Restriction> restrictionViolations;
	@Expose(serialize = false)
	private boolean allowHomeDeliveryForCart;
	@Expose(serialize = false)
	private boolean allowArrivalPickupForCart;
	@Expose(serialize = false)
	private boolean allowDeparturePickupForCart;
	@Expose
	private DestinationInfo destinationInfo;
	private String mFlightNumber;
	private Date mDepartureDate;
	private String mBookingNumber;
	@Expose
	private List<DiscountCode> discountCodes;
	@Expose(serialize = false)
	private List<ShopPromotion> appliedPromotions;
	private ShopAddress mBillingAddress;
	private ShopAddress mShippingAddress;
	/**
	 * Serialized as "cartCurrency"; DKK until the first server cart replaces it, and used as the
	 * price filter in getTotal.
	 */
	@Expose
	@SerializedName("cartCurrency")
	private Currency currency = Currency.DKK;
	private PostNordServicePoint mServicePoint;
	private Date mHomeDeliveryDate;
	// Pickup.
	private ShopPickupLocation mPickupLocation;
	private Date mPickupTime;
	// Customer.
	@Expose
	private ShopCustomer customer;
	@Expose
	private String language = "da-dk";
	@Expose(serialize = false)
	private Stage stage;
	@Expose(serialize = false)
	private int cartTotalAmount;
	@Expose(serialize = false)
	private int cartTotalAmountBeforeDiscount;
	@Expose(serialize = false)
	private int cartTotalAmountInPoints;
	@Expose(serialize = false)
	private int cartTotalPointsEarned;
	/**
	 * Freight product chosen for delivery; finalizeCheckout makes the checkout carry exactly this
	 * product.
	 */
	private ShopFreightProduct mFreightProduct;
	private ShopCheckout mCheckout;
	/**
	 * Listener lists are iterated synchronously by the notify methods; none of them carry over to
	 * a new instance after deleteLocalCart.
	 */
	private final WeakListenerList<StateListener> mStateListeners = new WeakListenerList<>();
	private final WeakListenerList<ItemListener> mItemListeners = new WeakListenerList<>();
	private final WeakListenerList<DestinationInfoListener> mDestinationInfoListeners = new WeakListenerList<>();
	/**
	 * True from setDestinationInfo until the server result is handled; it makes applyRemoteChanges
	 * notify listeners even when the destination compares equal and avoids a second load-started
	 * event.
	 */
	private boolean mIsUpdatingDestinationInfo = false;


	private ShopCart() {}


	/**
	 * Clears all three alert flags so the pending alert is shown only once.
	 */
	public static void didShowAdvantageCartAlert() {
		setPendingCartAlert(null);
	}

	/**
	 * Not synchronized, so it is meant for one thread; the first call also starts loading the cart
	 * through initInternal.
	 */
	public static ShopCart getInstance() {
		if (sInstance == null) {
			sInstance = new ShopCart();
			sInstance.initInternal();
		}
		return sInstance;
	}

	/**
	 * Returns the translated text for whichever alert flag is set, or null when none is;
	 * setPendingCartAlert keeps at most one set.
	 */
	public static String getPendingCartAlert() {
		String pendingCartAlert = null;
		if (sSharedPreferences.getBoolean(SP_ADVANTAGE_CART_MERGED, false)) {
			pendingCartAlert = Translations.getInstance().translateResource(R.string.shop_cart_merged_key, R.string.shop_cart_merged);
		} else if (sSharedPreferences.getBoolean(SP_ADVANTAGE_CART_REMOTE_LOADED, false)) {
			pendingCartAlert = Translations.getInstance().translateResource(R.string.shop_cart_remote_loaded_key, R.string.shop_cart_remote_loaded);
		} else if (sSharedPreferences.getBoolean(SP_LOCAL_CART_DELETED, false)) {
			pendingCartAlert = Translations.getInstance().translateResource(R.string.shop_cart_local_deleted_key, R.string.shop_cart_local_deleted);
		}
		return pendingCartAlert;
	}

	public static void init(Context context) {
		sSharedPreferences = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}


	public void addDiscountCode(final String discountCode, final DiscountCodeCallback callback) {
		Logger2.d("Adding discount code: %s...", discountCode);
		// The server applies the code and returns the whole cart; on success the cart is merged
		// before the caller's callback, then state listeners hear synced and an analytics event is
		// posted.
		ShopService2.getInstance().addDiscountCode(this, new DiscountCode(discountCode), new ShopService2.Callback<ShopCart>() {
			@Override
			public void onSuccess(ShopCart cart) {
				Logger2.d("Successfully added discount code");
				applyRemoteChanges(cart);
				callback.onSuccess();
				notifyStateSycned();
				CPHAnalytics.getInstance().post(AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.CAMPAIGN, CPHAnalytics.Action.ADD).setOption(AnalyticsEvents.newParam(discountCode)));
			}

			@Override
			public boolean onError(APIError error) {
				Logger2.error("Failed to add discount code: %s", error);
				// The caller receives the error's display message; returning false passes no
				// handling claim back to the service.
				callback.onError(error.getDisplayMessage());
				return false;
			}
		});
	}

	public void addProduct(ShopProduct.Variant variant) {
		// Quantity change, sync scheduling and item notification happen in modifyItemQuantity
		// before the analytics event and the user-added notification.
		modifyItemQuantity(variant, 1);
		CPHAnalytics.getInstance().post(AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.PRODUCT, CPHAnalytics.Action.ADD).setProduct(AnalyticsEvents.variantItem(variant)));
		notifyUserAddedProduct(variant);
	}

	public void createCheckout(final CheckoutCallback callback) {
		// A missing customer is only logged; the checkout request is still made.
		if (customer == null) {
			Logger2.error("Tried to checkout cart, but customer was null");
		}
		// An existing checkout is reused when it can still be fetched, keeping the server checkout
		// and its stored choices.
		if (checkoutId != null) {
			Logger2.d("Found existing checkout id: %s", checkoutId);
			ShopService2.getInstance().getCheckout(checkoutId, new ShopService2.Callback<ShopCheckout>() {
				@Override
				public void onSuccess(ShopCheckout checkout) {
					mCheckout = checkout;
					callback.onSuccess(checkout);
				}

				@Override
				public boolean onError(APIError error) {
					// Clearing the id first makes the retry take the create branch, so a failed
					// fetch leads to one create request rather than a loop.
					checkoutId = null;
					createCheckout(callback);
					return false;
				}
			});
		} else {
			ShopService2.getInstance().createCheckout(this, new ShopService2.Callback<ShopCheckout>() {
				@Override
				public void onSuccess(ShopCheckout checkout) {
					// Stored so later calls fetch this checkout instead of creating another.
					checkoutId = checkout.getId();
					mCheckout = checkout;
					callback.onSuccess(checkout);
				}

				@Override
				public boolean onError(final APIError error) {
					return true;
				}
			});
		}
	}

	/**
	 * Tears this instance down: subscriptions disposed, pending sync cancelled, singleton dropped
	 * and the stored cart id removed, so the next getInstance starts without a cart. commit()
	 * writes synchronously, so the removal is on disk before that next instance reads it.
	 */
	public void deleteLocalCart() {
		Logger2.d("Deleting local cart...");
		mDisposables.dispose();
		mSyncHandler.removeCallbacks(mSyncRunnable);
		sInstance = null;
		sSharedPreferences.edit().remove(SP_CART_ID).putBoolean(SP_DESTIONATION_PROMPT_PRODUCT_ADDED, false).commit();
		setPendingCartAlert(null);
		// Listeners are told after the singleton is cleared, so a listener calling getInstance
		// gets the new empty cart.
		notifyStateStateDeletedLocal();
	}

	public void didShowDestinationPromptOnProductAdded() {
		sSharedPreferences.edit().putBoolean(SP_DESTIONATION_PROMPT_PRODUCT_ADDED, true).apply();
	}

	/**
	 * Reconciles the locally chosen retrieval details with the server checkout by queuing one
	 * request per difference on a serial executor, then builds the payment summary. Missing
	 * choices make it call onError and return before anything runs, since queued actions start
	 * only at execute. The executor is set to cancel on failure, and the final summary is
	 * delivered only when it was not cancelled.
	 */
	public void finalizeCheckout(FinalizeCheckoutCallback callback) {
		Logger2.d("Finalizing checkout...");
		if (mCheckout == null) {
			Logger2.error("Checkout was null! Call createCheckout() first.");
			callback.onError();
			return;
		}
		Executor executor = Executor.serial().setCancelOnFailure(true).setConcludeOnCancel(false);
		// Uses the server's snapshot of the checked-out cart, so freight products are those the
		// checkout currently holds, not local state.
		final ItemGroup itemGroup = mCheckout.getCheckedOutCart().getDefaultItemGroup();
		if (itemGroup == null) {
			Logger2.error("No item groups in checked out cart");
			callback.onError();
			return;
		}
		switch (mRetrieval) {
			case PICKUP:
				if (mPickupLocation == null) {
					Logger2.error("Pickup location not set");
					callback.onError();
					return;
				}
				if (mPickupTime == null) {
					Logger2.error("Pickup time not set");
					callback.onError();
					return;
				}
				// e.g. a chosen pickup at 14:00 is compared against a pickup-after of 15:00; if it
				// or the location id differs, the pickup is sent again.
				Date date = new DateTime(mPickupTime).plusMinutes(PICKUP_TIME_BEFORE_MARGIN).toDate();
				ShopPickup pickup = mCheckout.getPickup();
				if (pickup == null || !date.equals(pickup.getPickupAfter()) || !mPickupLocation.getId().equals(pickup.getPickupLocation().getId())) {
					executor.addAction(new Executor.Action() {
						@Override
						public void execute(Executor ex, final Executor.ResultListener completion) {
							Logger2.d("Setting pickup...");
							// Each action reads mCheckout when it runs, not when queued, so every
							// request uses the checkout returned by the previous step.
							ShopService2.getInstance().addPickup(mCheckout, mPickupLocation, mPickupTime, new ShopService2.Callback<ShopCheckout>() {
								@Override
								public void onSuccess(ShopCheckout checkout) {
									mCheckout = checkout;
									completion.onResult(true);
								}

								@Override
								public boolean onError(APIError error) {
									completion.onResult(false);
									return false;
								}
							});
						}
					});
				} else {
					Logger2.d("Pickup up to date");
				}
				// For pickup, any billing address, shipping address and service point left from a
				// delivery attempt are cleared on the server, and the local copies with them.
				if (mCheckout.getBillingAddress() != null) {
					executor.addAction(new Executor.Action() {
						@Override
						public void execute(Executor ex, final Executor.ResultListener completion) {
							ShopService2.getInstance().setBillingAddress(mCheckout, null, new ShopService2.Callback<ShopCheckout>() {
								@Override
								public void onSuccess(ShopCheckout checkout) {
									mBillingAddress = null;
									mCheckout = checkout;
									completion.onResult(true);
								}

								@Override
								public boolean onError(APIError error) {
									completion.onResult(false);
									return false;
								}
							});
						}
					});
				}
				if (mCheckout.getShippingAddress() != null) {
					executor.addAction(new Executor.Action() {
						@Override
						public void execute(Executor ex, final Executor.ResultListener completion) {
							ShopService2.getInstance().setShippingAddress(mCheckout, null, new ShopService2.Callback<ShopCheckout>() {
								@Override
								public void onSuccess(ShopCheckout checkout) {
									mShippingAddress = null;
									mCheckout = checkout;
									completion.onResult(true);
								}

								@Override
								public boolean onError(APIError error) {
									completion.onResult(false);
									return false;
								}
							});
						}
					});
				}
				if (mCheckout.getServicePoint() != null) {
					executor.addAction(new Executor.Action() {
						@Override
						public void execute(Executor ex, final Executor.ResultListener completion) {
							ShopService2.getInstance().setServicePoint(mCheckout, null, new ShopService2.Callback<ShopCheckout>() {
								@Override
								public void onSuccess(ShopCheckout checkout) {
									mServicePoint = null;
									mCheckout = checkout;
									completion.onResult(true);
								}

								@Override
								public boolean onError(APIError error) {
									completion.onResult(false);
									return false;
								}
							});
						}
					});
				}
				// Every freight product on the checkout is removed for pickup, one request each.
				List<ShopFreightProduct> freightProducts = itemGroup.getFreightProducts();
				if (freightProducts != null && !freightProducts.isEmpty()) {
					for (final ShopFreightProduct freightProduct : freightProducts) {
						executor.addAction(new Executor.Action() {
							@Override
							public void execute(Executor ex, final Executor.ResultListener completion) {
								ShopService2.getInstance().removeFreightProduct(mCheckout, itemGroup.getMerchantNumber(), freightProduct, new ShopService2.Callback<ShopCheckout>() {
									@Override
									public void onSuccess(ShopCheckout checkout) {
										mCheckout = checkout;
										completion.onResult(true);
									}

									@Override
									public boolean onError(APIError error) {
										completion.onResult(false);
										return false;
									}
								});
							}
						});
					}
				}
				break;
			case DELIVERY:
				if (mBillingAddress == null) {
					Logger2.error("Billing address not set");
					callback.onError();
					return;
				}
				if (mHomeDeliveryDate == null) {
					Logger2.error("Delivery date not set");
					callback.onError();
					return;
				}
				// Only a changed billing address is sent; isEqualTo against the checkout's copy
				// decides.
				if (mBillingAddress.isEqualTo(mCheckout.getBillingAddress())) {
					Logger2.d("Billing address up to date");
				} else {
					executor.addAction(new Executor.Action() {
						@Override
						public void execute(Executor ex, final Executor.ResultListener completion) {
							ShopService2.getInstance().setBillingAddress(mCheckout, mBillingAddress, new ShopService2.Callback<ShopCheckout>() {
								@Override
								public void onSuccess(ShopCheckout checkout) {
									mCheckout = checkout;
									completion.onResult(true);
								}

								@Override
								public boolean onError(APIError error) {
									completion.onResult(false);
									return false;
								}
							});
						}
					});
				}
				// With a service point, or when billing doubles as shipping, the billing address
				// is sent as the shipping address.
				final ShopAddress shippingAddress = (isUseBillingAddressAsShippingAddress() || mDeliveryMethod == DeliveryMethod.SERVICE_POINT) ? mBillingAddress: mShippingAddress;
				if (shippingAddress == null) {
					Logger2.error("Shipping address not set");
					callback.onError();
					return;
				}
				if (shippingAddress.isEqualTo(mCheckout.getShippingAddress())) {
					Logger2.d("Shipping address up to date");
				} else {
					executor.addAction(new Executor.Action() {
						@Override
						public void execute(Executor ex, final Executor.ResultListener completion) {
							ShopService2.getInstance().setShippingAddress(mCheckout, shippingAddress, new ShopService2.Callback<ShopCheckout>() {
								@Override
								public void onSuccess(ShopCheckout checkout) {
									mCheckout = checkout;
									completion.onResult(true);
								}

								@Override
								public boolean onError(APIError error) {
									completion.onResult(false);
									return false;
								}
							});
						}
					});
				}
				if (mFreightProduct == null) {
					Logger2.error("Freight product not set");
					callback.onError();
					return;
				}
				// Removes each checkout freight product that differs from the chosen one and adds
				// the chosen one only if none matched; e.g. checkout [A, B] with B chosen removes
				// A and adds nothing.
				boolean upToDate = false;
				List<ShopFreightProduct> products = itemGroup.getFreightProducts();
				if (products != null) {
					for (final ShopFreightProduct product: products) {
						if (product.isEqualTo(mFreightProduct)) {
							Logger2.d("Freight product up to date");
							upToDate = true;
						} else {
							executor.addAction(new Executor.Action() {
								@Override
								public void execute(Executor ex, final Executor.ResultListener completion) {
									ShopService2.getInstance().removeFreightProduct(mCheckout, itemGroup.getMerchantNumber(), product, new ShopService2.Callback<ShopCheckout>() {
										@Override
										public void onSuccess(ShopCheckout checkout) {
											mCheckout = checkout;
											completion.onResult(true);
										}

										@Override
										public boolean onError(APIError error) {
											completion.onResult(false);
											return false;
										}
									});
								}
							});
						}
					}
				}
				if (!upToDate) {
					executor.addAction(new Executor.Action() {
						@Override
						public void execute(Executor ex, final Executor.ResultListener completion) {
							ShopService2.getInstance().addFreightProduct(mCheckout, itemGroup.getMerchantNumber(), mFreightProduct, new ShopService2.Callback<ShopCheckout>() {
								@Override
								public void onSuccess(ShopCheckout checkout) {
									mCheckout = checkout;
									completion.onResult(true);
								}

								@Override
								public boolean onError(APIError error) {
									completion.onResult(false);
									return false;
								}
							});
						}
					});
				}
				// Home delivery clears any service point on the checkout; service-point delivery
				// requires one and sends it only when it differs.
				switch (mDeliveryMethod) {
					case HOME_DELIVERY:
						if (mCheckout.getServicePoint() != null) {
							executor.addAction(new Executor.Action() {
								@Override
								public void execute(Executor ex, final Executor.ResultListener completion) {
									ShopService2.getInstance().setServicePoint(mCheckout, null, new ShopService2.Callback<ShopCheckout>() {
										@Override
										public void onSuccess(ShopCheckout checkout) {
											mServicePoint = null;
											mCheckout = checkout;
											completion.onResult(true);
										}

										@Override
										public boolean onError(APIError error) {
											completion.onResult(false);
											return false;
										}
									});
								}
							});
						}
						break;
					case SERVICE_POINT:
						if (mServicePoint == null) {
							Logger2.error("Service point not set");
							callback.onError();
							return;
						}
						if (mServicePoint.isEqualTo(mCheckout.getServicePoint())) {
							Logger2.d("Service point up to date");
						} else {
							executor.addAction(new Executor.Action() {
								@Override
								public void execute(Executor ex, final Executor.ResultListener completion) {
									ShopService2.getInstance().setServicePoint(mCheckout, mServicePoint, new ShopService2.Callback<ShopCheckout>() {
										@Override
										public void onSuccess(ShopCheckout checkout) {
											mCheckout = checkout;
											completion.onResult(true);
										}

										@Override
										public boolean onError(APIError error) {
											completion.onResult(false);
											return false;
										}
									});
								}
							});
						}
						break;
					case UNDEFINED:
						Logger2.error("Delivery method not set");
						callback.onError();
						return;
				}
				if (mHomeDeliveryDate == null) {
					Logger2.error("Home delivery date not set");
					return;
				}
				// The date is sent only when it differs from the checkout's by Date.equals, i.e.
				// to the millisecond.
				if (mHomeDeliveryDate.equals(mCheckout.getHomeDeliveryDate())) {
					Logger2.d("Home delivery date up to date");
				} else {
					executor.addAction(new Executor.Action() {
						@Override
						public void execute(Executor ex, final Executor.ResultListener completion) {
							ShopService2.getInstance().setHomeDeliveryDate(mCheckout, mHomeDeliveryDate, new ShopService2.Callback<ShopCheckout>() {
								@Override
								public void onSuccess(ShopCheckout checkout) {
									mCheckout = checkout;
									completion.onResult(true);
								}

								@Override
								public boolean onError(APIError error) {
									completion.onResult(false);
									return false;
								}
							});
						}
					});
				}
				// A delivery checkout drops any earlier pickup, and the local pickup choices are
				// cleared with it.
				if (mCheckout.getPickup() != null) {
					executor.addAction(new Executor.Action() {
						@Override
						public void execute(Executor ex, final Executor.ResultListener completion) {
							ShopService2.getInstance().deletePickup(mCheckout, new ShopService2.Callback<ShopCheckout>() {
								@Override
								public void onSuccess(ShopCheckout checkout) {
									mPickupLocation = null;
									mPickupTime = null;
									mCheckout = checkout;
									completion.onResult(true);
								}

								@Override
								public boolean onError(APIError error) {
									completion.onResult(false);
									return false;
								}
							});
						}
					});
				}
				break;
			// An undefined retrieval is only logged; the service-point step and the summary still
			// run.
			case UNDEFINED:
				Logger2.error("Retrieval was undefined");
		}
		// Make sure the checkout's service point has its details before the summary is built.
		executor.addAction((executor1, completion) -> {
			PostNordServicePoint checkoutServicePoint = mCheckout.getServicePoint();
			if (checkoutServicePoint == null || checkoutServicePoint.isDetailsLoaded()) {
				completion.onResult(true);
			} else if (!checkoutServicePoint.isEqualTo(mServicePoint) || mServicePoint == null || !mServicePoint.isDetailsLoaded()) {
				Logger2.d("Updating service point details...");
				PostNordApi.getInstance().findServicePoint(checkoutServicePoint.getId(), new PostNordApi.ServicePointCallback() {
					@Override
					public void onSuccess(PostNordResponse response) {
						List<PostNordServicePoint> servicePoints = response.getServicePoints();
						if (servicePoints != null && !servicePoints.isEmpty()) {
							checkoutServicePoint.applyDetails(servicePoints.get(0));
						}
						completion.onResult(true);
					}

					@Override
					public boolean onError(APIError error) {
						completion.onResult(true);
						return false;
					}
				});
			} else {
				checkoutServicePoint.applyDetails(mServicePoint);
				completion.onResult(true);
			}
		});
		// The completion builds the summary from the final mCheckout; createCheckoutState may
		// return null, which is passed on as the state.
		executor.execute(ex -> {
			if (callback != null && !ex.isCancelled()) {
				callback.onCheckoutFinalized(mCheckout, createCheckoutState());
			}
		});
	}

	/**
	 * With includePaid true every stored item is returned, including zero-quantity and locally
	 * deleted ones; false returns only items with positive quantity not marked deleted locally.
	 */
	public List<ShopItem> getAllItemsInCart(boolean includePaid) {
		List<ShopItem> allItems = new ArrayList<>();
		for (ItemGroup itemGroup : mItemGroups.values()) {
			allItems.addAll(itemGroup.getItems(includePaid));
		}
		return allItems;
	}

	public List<ShopPromotion> getAppliedPromotions() {
		return appliedPromotions;
	}

	public ShopAddress getBillingAddress() {
		return mBillingAddress;
	}

	public String getBookingNumber() {
		return mBookingNumber;
	}

	public int getCartTotalAmount() {
		return cartTotalAmount;
	}

	public int getCartTotalAmountBeforeDiscount() {
		return cartTotalAmountBeforeDiscount;
	}

	public int getCartTotalAmountInPoints() {
		return cartTotalAmountInPoints;
	}

	public int getCartTotalPointsEarned() {
		return cartTotalPointsEarned;
	}

	public ShopCheckout getCheckout() {
		return mCheckout;
	}

	public Currency getCurrency() {
		return currency;
	}

	public ShopCustomer getCustomer() {
		return customer;
	}

	/**
	 * The first group by name order from getItemGroupList, not the first added; null when the cart
	 * has no groups.
	 */
	public ItemGroup getDefaultItemGroup() {
		if (mItemGroups.size() > 0) {
			return getItemGroupList().get(0);
		}
		return null;
	}

	public DeliveryMethod getDeliveryMethod() {
		return mDeliveryMethod;
	}

	public Date getDepartureDate() {
		return mDepartureDate;
	}

	public DestinationInfo getDestinationInfo() {
		return destinationInfo;
	}

	public List<DiscountCode> getDiscountCodes() {
		return discountCodes;
	}

	/**
	 * Returns the restriction for the first code, in argument order, that is active; e.g. codes
	 * (X, Y) with both active return X, and null when none is.
	 */
	public Restriction getFirstActiveRestrictionInformation(String... codes) {
		Map<String, Restriction> parsedNoticeTypes = getRestrictionInformations();
		if (!parsedNoticeTypes.isEmpty()) {
			for (String code : codes) {
				if (parsedNoticeTypes.containsKey(code)) {
					return parsedNoticeTypes.get(code);
				}
			}
		}
		return null;
	}

	/**
	 * Same lookup as the information variant, over the server violations only.
	 */
	public Restriction getFirstActiveRestrictionViolation(String... codes) {
		Map<String, Restriction> parsedErrorCodes = getRestrictionViolations();
		if (!parsedErrorCodes.isEmpty()) {
			for (String code : codes) {
				if (parsedErrorCodes.containsKey(code)) {
					return parsedErrorCodes.get(code);
				}
			}
		}
		return null;
	}

	public String getFlightNumber() {
		return mFlightNumber;
	}

	public ShopFreightProduct getFreightProduct() {
		return mFreightProduct;
	}

	public Date getHomeDeliveryDate() {
		return mHomeDeliveryDate;
	}

	public String getId() {
		return cartId;
	}

	/**
	 * A new list sorted by group name on each call; changing it does not affect the cart.
	 */
	public List<ItemGroup> getItemGroupList() {
		List<ItemGroup> itemGroupList = new ArrayList<>(mItemGroups.values());
		Collections.sort(itemGroupList);
		return itemGroupList;
	}

	public Map<Integer, ItemGroup> getItemGroups() {
		// Returns the live map, so changes by callers bypass sync bookkeeping.
		return mItemGroups;
	}

	/**
	 * Zero when the merchant has no group or the variant no item; a locally deleted item reports
	 * its stored quantity, which setItemQuantity has already set to 0.
	 */
	public int getItemQuantity(ShopProduct.Variant variant) {
		ItemGroup itemGroup = mItemGroups.get(variant.getMerchantNumber());
		if (itemGroup != null) {
			ShopItem item = itemGroup.getItem(variant.getId());
			if (item != null) {
				return item.getQuantity();
			}
		}
		return 0;
	}

	public String getLanguage() {
		return language;
	}

	public ShopPickupLocation getPickupLocation() {
		return mPickupLocation;
	}

	public PickupOccasion getPickupOccasion() {
		return mPickupOccasion;
	}

	public Date getPickupTime() {
		return mPickupTime;
	}

	public Retrieval getRetrieval() {
		return mRetrieval;
	}

	public PostNordServicePoint getServicePoint() {
		return mServicePoint;
	}

	public ShopAddress getShippingAddress() {
		return mShippingAddress;
	}

	/**
	 * Computed locally: each group's active item prices plus its freight subtotal, minus every
	 * applied promotion when asked; e.g. items 100 and 50, freight 30 and a 20 promotion give 160.
	 */
	public int getTotal(boolean includePromotions) {
		int total = 0;
		for (ItemGroup itemGroup : mItemGroups.values()) {
			total += itemGroup.getMerchantSubTotal(currency);
		}
		if (includePromotions && appliedPromotions != null) {
			for (ShopPromotion promotion : appliedPromotions) {
				total -= promotion.getValue();
			}
		}
		return total;
	}

	/**
	 * Counts only active items, so zero-quantity and locally deleted entries add nothing.
	 */
	public int getTotalItemQuantity() {
		int total = 0;
		for (ShopItem item : getAllItemsInCart(false)) {
			total += item.getQuantity();
		}
		return total;
	}

	public boolean isEmpty() {
		return getTotalItemQuantity() == 0;
	}

	public boolean isInitialized() {
		return mDidInitialize;
	}

	/**
	 * False until a server cart has been loaded once; unsynced items include zero-quantity
	 * deletions still to be sent.
	 */
	public boolean isSynchronized() {
		return mDidLoadRemotely && getUnsyncedItems().size() == 0;
	}

	public boolean isUseBillingAddressAsShippingAddress() {
		return mUseBillingAddressAsShippingAddress;
	}

	/**
	 * Acts only on a change to logged in; during checkout the flag is set but cart creation is
	 * skipped.
	 */
	public void onLogin() {
		if (!mLoggedInState) {
			mLoggedInState = true;
			if (!mCheckoutInProgress) {
				handleCartCreation();
			}
		}
	}

	/**
	 * Deletes the cart on logout; the alert is set only when a remote cart existed, since
	 * otherwise nothing was lost.
	 */
	public void onLogout() {
		if (mLoggedInState) {
			boolean remoteCartLoaded = this.cartId != null;
			deleteLocalCart();
			if (remoteCartLoaded) {
				onLocalCartDeletedOnLogout();
			}
		}
	}

	public void registerDestinationInfoListener(DestinationInfoListener listener) {
		mDestinationInfoListeners.add(listener);
	}

	public void registerItemListener(ItemListener listener) {
		mItemListeners.add(listener);
	}

	public void registerStateListener(StateListener listener) {
		mStateListeners.add(listener);
	}

	/**
	 * Listeners hear unsynced before the request and synced after the merged reply; the callback
	 * is optional here, unlike in addDiscountCode.
	 */
	public void removeDiscountCode(final DiscountCode discountCode, final DiscountCodeCallback callback) {
		Logger2.d("Removing discount code: %s...", discountCode);
		notifyStateUnsycned();
		ShopService2.getInstance().removeDiscountCode(this, discountCode, new ShopService2.Callback<ShopCart>() {
			@Override
			public void onSuccess(ShopCart cart) {
				Logger2.d("Successfully removed discount code");
				applyRemoteChanges(cart);
				notifyStateSycned();
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public boolean onError(APIError error) {
				Logger2.error("Failed to remove discount code: %s, error: %s", discountCode, error);
				if (callback != null) {
					callback.onError(error.getMessage());
				}
				return false;
			}
		});
	}

	/**
	 * Quantity never drops below zero; modifyItemQuantity clamps it.
	 */
	public void removeProduct(ShopProduct.Variant variant) {
		modifyItemQuantity(variant, -1);
		CPHAnalytics.getInstance().post(AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.PRODUCT, CPHAnalytics.Action.REMOVE).setProduct(AnalyticsEvents.variantItem(variant)));
	}

	/**
	 * Clears every local checkout choice, starting with the destination, which sends an update
	 * when one was set. A known checkout is cancelled on the server without waiting, and its id is
	 * cleared at once.
	 */
	public void resetCheckout() {
		setDestinationInfo(null);
		setRetrieval(Retrieval.UNDEFINED);
		setPickupOccasion(PickupOccasion.UNDEFINED);
		setPickupTime(null);
		setPickupLocation(null);
		setBookingNumber(null);
		setFlightNumber(null);
		setDepartureDate(null);
		setDeliveryMethod(DeliveryMethod.UNDEFINED);
		setBillingAddress(null);
		setShippingAddress(null);
		setUseBillingAddressAsShippingAddress(true);
		setServicePoint(null);
		setHomeDeliveryDate(null);
		setFreightProduct(null);
		if (checkoutId != null) {
			ShopService2.getInstance().cancelCheckout(checkoutId, new ShopService2.Callback<ShopCheckout>() {
				@Override
				public void onSuccess(ShopCheckout checkout) {
					Logger2.d("Checkout cancelled.");
				}

				@Override
				public boolean onError(APIError error) {
					return false;
				}
			});
			checkoutId = null;
		}
		mCheckout = null;
	}

	public void setBillingAddress(ShopAddress billingAddress) {
		mBillingAddress = billingAddress;
	}

	public void setBookingNumber(String bookingNumber) {
		mBookingNumber = bookingNumber;
	}

	public void setCheckoutInProgress(boolean checkoutInProgress) {
		mCheckoutInProgress = checkoutInProgress;
	}

	/**
	 * An equal customer skips the request and only calls back; otherwise the server cart returned
	 * is merged before the callback. The callback is optional.
	 */
	public void setCustomer(final ShopCustomer customer, final CustomerCallback callback) {
		if (ShopCustomer.equals(customer, this.customer)) {
			if (callback != null) {
				callback.onSuccess();
				return;
			}
			return;
		}
		ShopService2.getInstance().setCustomer(this, customer, new ShopService2.Callback<ShopCart>() {
			@Override
			public void onSuccess(ShopCart cart) {
				applyRemoteChanges(cart);
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public boolean onError(APIError error) {
				return true;
			}
		});
	}

	public void setDeliveryMethod(DeliveryMethod deliveryMethod) {
		mDeliveryMethod = deliveryMethod;
	}

	public void setDepartureDate(Date departureDate) {
		mDepartureDate = departureDate;
	}

	/**
	 * Wraps the destination with a flight date of the epoch, so two picks of the same destination
	 * compare equal unless the server has set another date.
	 */
	public void setDestination(ShopDestination destination) {
		setDestinationInfo(new DestinationInfo(destination));
	}

	public void setFlightNumber(String flightNumber) {
		mFlightNumber = flightNumber;
	}

	public void setFreightProduct(ShopFreightProduct freightProduct) {
		mFreightProduct = freightProduct;
	}

	public void setHomeDeliveryDate(Date homeDeliveryDate) {
		mHomeDeliveryDate = homeDeliveryDate;
	}

	public void setPickupLocation(ShopPickupLocation pickupLocation) {
		mPickupLocation = pickupLocation;
	}

	public void setPickupOccasion(PickupOccasion pickupOccasion) {
		mPickupOccasion = pickupOccasion;
	}

	public void setPickupTime(Date pickupTime) {
		mPickupTime = pickupTime;
	}

	public void setRetrieval(Retrieval retrieval) {
		mRetrieval = retrieval;
	}

	public void setServicePoint(PostNordServicePoint servicePoint) {
		mServicePoint = servicePoint;
	}

	public void setShippingAddress(ShopAddress shippingAddress) {
		mShippingAddress = shippingAddress;
	}

	/**
	 * Two steps: fetch a validation code, then attach it to the cart only when it is valid and
	 * merge the returned cart. An invalid code still reports success, without attaching anything.
	 */
	public void setTicketValidation(String ticketNumber, Date ticketValidDate, String flightNumber, String bookingNumber, final TicketValidationCallback callback) {
		ShopService2.getInstance().getTicketValidationCode(ticketNumber, ticketValidDate, flightNumber, bookingNumber, new ShopService2.Callback<ShopTicketValidationCode>() {
			@Override
			public boolean onError(APIError error) {
				return true;
			}

			@Override
			public void onSuccess(ShopTicketValidationCode ticketValidationCode) {
				Logger2.d("Successfully got ticket validation code: %s.", ticketValidationCode);
				if (ticketValidationCode.isValid()) {
					Logger2.d("Ticket validation valid. Adding to cart...");
					ShopService2.getInstance().attachTicketValidationCode(ShopCart.this, ticketValidationCode, new ShopService2.Callback<ShopCart>() {
						@Override
						public boolean onError(APIError error) {
							return true;
						}

						@Override
						public void onSuccess(ShopCart cart) {
							Logger2.d("Ticket validation successfully added.");
							applyRemoteChanges(cart);
							if (callback != null) {
								callback.onSuccess();
							}
						}
					});
					return;
				}
				Logger2.d("Ticket validation invalid. Skipping add.");
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	public void setUseBillingAddressAsShippingAddress(boolean useBillingAddressAsShippingAddress) {
		mUseBillingAddressAsShippingAddress = useBillingAddressAsShippingAddress;
	}

	/**
	 * True only while no destination is set and the prompt has not been shown since the flag was
	 * last reset.
	 */
	public boolean shouldShowDestinationPromptOnProductAdded() {
		return destinationInfo == null && !sSharedPreferences.getBoolean(SP_DESTIONATION_PROMPT_PRODUCT_ADDED, false);
	}

	/**
	 * Without a cart id it creates the remote cart, whose success calls back here. With a batch
	 * running it returns. Otherwise it saves each unsynced item in series, keeping the cart
	 * returned by the last successful save, and on completion merges that cart or reloads the
	 * whole cart after any failure.
	 */
	public void synchronize() {
		if (cartId == null) {
			createCartRemote();
		} else if (mSynchronizer != null) {
			Logger2.d("Sync already in progress.");
		} else {
			Logger2.d("Synchronizing...");
			final long startTime = System.currentTimeMillis();
			List<ShopItem> unsyncedItems = getUnsyncedItems();
			int unsyncedItemCount = unsyncedItems.size();
			if (unsyncedItemCount > 0) {
				Logger2.d("Found %d unsynced items.", Integer.valueOf(unsyncedItemCount));
				mSynchronizer = new Synchronizer();
				for (final ShopItem item : unsyncedItems) {
					mSynchronizer.addAction((executor, completion) ->
							ShopService2.getInstance().saveCartItem(ShopCart.this, item, new ShopService2.Callback<ShopCart>() {
								@Override
								public void onSuccess(ShopCart cart) {
									((Synchronizer) executor).setResult(cart);
									completion.onResult(true);
								}

								@Override
								public boolean onError(APIError error) {
									Logger2.error("Failed to sync item: %s, error: %s", item, error);
									completion.onResult(false);
									return false;
								}
							}));
				}
				mSynchronizer.execute(executor -> {
					// Cleared first so a re-sync started below is not refused as already in
					// progress.
					mSynchronizer = null;
					if (executor.isCancelled()) {
						return;
					}
					ShopCart cart = ((Synchronizer)executor).getResult();
					if (cart == null || executor.getFailureCount() > 0) {
						Logger2.d("Sync complete with null result or failures. Time spent: %d ms. Reloading remote cart...", (System.currentTimeMillis() - startTime));
						reloadRemoteCart();
					} else {
						applyRemoteChanges(cart);
						if (isSynchronized()) {
							Logger2.d("Sync complete. Time spent: %d ms", (System.currentTimeMillis() - startTime));
							notifyStateSycned();
						} else {
							// Items changed during the batch stay unsynced after the merge, so
							// another pass sends them.
							Logger2.d("Sync complete, but unsynced items remain. Time spent: %d ms. Re-syncing...", (System.currentTimeMillis() - startTime));
							synchronize();
						}
					}
				});
			} else {
				Logger2.d("No items to sync.");
				// With no unsynced items nothing is sent, and listeners still hear synced.
				notifyStateSycned();
			}
		}
	}

	@Override
	@SuppressLint({"DefaultLocale"})
	public String toString() {
		return String.format("ID: %s", getId());
	}

	public void unregisterDestinationInfoListener(DestinationInfoListener listener) {
		mDestinationInfoListeners.remove(listener);
	}

	public void unregisterItemListener(ItemListener listener) {
		mItemListeners.remove(listener);
	}

	public void unregisterStateListener(StateListener listener) {
		mStateListeners.remove(listener);
	}

	/**
	 * Items of one merchant, keyed by variant id; an inner class, so groups are tied to the cart
	 * that built them.
	 */
	public class ItemGroup implements Comparable<ItemGroup> {
		@Expose
		private int merchantNumber;
		@Expose
		private String name;
		@Expose
		private int merchantSubTotal;
		@Expose
		private int merchantSubTotalBeforeDiscount;
		@Expose
		private int merchantSubTotalInPoints;
		@Expose
		private int merchantFreightSubTotal;
		@Expose
		private String paymentReference;
		@Expose
		private List<ShopFreightProduct> freightProducts;
		/**
		 * Not exposed to Gson; filled by addItem from ItemGroupDeserializer or local edits, and
		 * created lazily by getItems.
		 */
		private Map<String, ShopItem> mItems;

		private ItemGroup(int merchantNumber, String name) {
			this.merchantNumber = merchantNumber;
			this.name = name;
		}

		@Override
		public int compareTo(ItemGroup another) {
			return getName().compareTo(another.getName());
		}

		void addItem(ShopItem item) {
			getItems().put(item.getVariant().getId(), item);
		}

		public List<ShopFreightProduct> getFreightProducts() {
			return freightProducts;
		}

		public ShopItem getItem(String variantId) {
			return getItems().get(variantId);
		}

		/**
		 * Returns a new list sorted by ITEM_SORT; with includePaid false only items of positive
		 * quantity not deleted locally are kept.
		 */
		public List<ShopItem> getItems(boolean includePaid) {
			if (getItems().isEmpty()) {
				return new ArrayList(0);
			}
			List<ShopItem> itemList = new ArrayList();
			if (includePaid) {
				itemList.addAll(getItems().values());
			} else {
				for (ShopItem item : getItems().values()) {
					if (item.getQuantity() > 0 && !item.isDeletedLocal()) {
						itemList.add(item);
					}
				}
			}
			Collections.sort(itemList, ShopCart.ITEM_SORT);
			return itemList;
		}

		public int getMerchantFreightSubTotal() {
			return merchantFreightSubTotal;
		}

		public int getMerchantNumber() {
			return merchantNumber;
		}

		/**
		 * Sums getPriceWithCurrency of the active items and adds the server's freight subtotal;
		 * e.g. items 100 and 50 with freight 30 give 180.
		 */
		public int getMerchantSubTotal(Currency currencyFilter) {
			int merchantSubTotal = 0;
			for (ShopItem item : getItems(false)) {
				merchantSubTotal = item.getPriceWithCurrency(currencyFilter) + merchantSubTotal;
			}
			return merchantSubTotal + getMerchantFreightSubTotal();
		}

		public int getMerchantSubTotalBeforeDiscount() {
			return merchantSubTotalBeforeDiscount;
		}

		public int getMerchantSubTotalInPoints() {
			return merchantSubTotalInPoints;
		}

		public String getName() {
			return name;
		}

		public String getPaymentReference() {
			return paymentReference;
		}

		void removeItem(ShopItem item) {
			getItems().remove(item.getVariant().getId());
		}

		@Override
		@SuppressLint({"DefaultLocale"})
		public String toString() {
			Object[] objArr = new Object[3];
			objArr[0] = Integer.valueOf(merchantNumber);
			objArr[1] = name;
			objArr[2] = Integer.valueOf(getItems().size());
			return String.format("Merchant: %d, name: %s, items: %d", objArr);
		}

		/**
		 * Lazily creates the map, so groups built by Gson without items still return an empty map.
		 */
		public Map<String, ShopItem> getItems() {
			if (mItems == null) {
				mItems = new HashMap();
			}
			return mItems;
		}
	}

	/**
	 * Parses a group's exposed fields, then adds each entry of "cartItems" separately, since the
	 * item map is not exposed to Gson. The group's merchant number is copied onto each item's
	 * variant, which getItemQuantity and setItemQuantity use to find the group.
	 */
	private static class ItemGroupDeserializer implements JsonDeserializer<ItemGroup> {
		private final Gson mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

		@Override
		public ItemGroup deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			ItemGroup itemGroup = mGson.fromJson(json, ItemGroup.class);
			JsonObject jsonObject = json.getAsJsonObject();
			if (jsonObject.has("cartItems")) {
				for (JsonElement item : jsonObject.get("cartItems").getAsJsonArray()) {
					ShopItem cartItem = mGson.fromJson(item, ShopItem.class);
					itemGroup.addItem(cartItem);
					cartItem.getVariant().setMerchantNumber(itemGroup.getMerchantNumber());
				}
			}
			return itemGroup;
		}
	}

	/**
	 * Builds a standalone cart from exposed fields and adds each parsed "cartItemGroups" entry by
	 * merchant number; null entries are skipped and a repeated number replaces the earlier group.
	 * Gson uses the private constructor, so the result has no handler, listeners or initInternal
	 * call.
	 */
	public static class CartDeserializer implements JsonDeserializer<ShopCart> {
		private final Gson mGson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(ItemGroup.class, new ItemGroupDeserializer()).create();

		@Override
		public ShopCart deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
			ShopCart cart = this.mGson.fromJson(json, ShopCart.class);
			JsonObject jsonObject = json.getAsJsonObject();
			if (jsonObject.has("cartItemGroups")) {
				for (JsonElement itemGroup : jsonObject.getAsJsonArray("cartItemGroups")) {
					ItemGroup itemGroupObj = mGson.fromJson(itemGroup, ItemGroup.class);
					if (itemGroupObj != null) {
						cart.addItemGroup(itemGroupObj);
					}
				}
			}
			return cart;
		}
	}

	/**
	 * Only the code (as "destinationIataAirportCode") and flight date are exposed; name and type
	 * come from the catalog lookup in applyRemoteChanges.
	 */
	public static class DestinationInfo {
		@Expose
		@SerializedName("destinationIataAirportCode")
		private String iata;
		@Expose
		private Date flightDate;
		private String name;
		private ShopDestination.Type type;

		DestinationInfo(ShopDestination destination) {
			this.iata = destination.getIata();
			this.name = destination.getCity();
			this.type = destination.getType();
			// The epoch as flight date keeps equals stable for destinations picked without a date.
			this.flightDate = new Date(0);
		}

		/**
		 * Compares code and flight date only; two nulls are equal, one null is not.
		 */
		public static boolean equals(DestinationInfo lhs, DestinationInfo rhs) {
			return lhs == rhs || (lhs != null && rhs != null && TextUtils.equals(lhs.iata, rhs.iata) && Objects.equals(lhs.flightDate, rhs.flightDate));
		}

		public Date getFlightDate() {
			return flightDate;
		}

		public String getIata() {
			return iata;
		}

		public String getName() {
			return name;
		}

		public ShopDestination.Type getType() {
			return type;
		}

		/**
		 * False while name is missing or type is null or UNDEFINED, which triggers a catalog
		 * lookup in applyRemoteChanges.
		 */
		public boolean hasDetails() {
			return name != null && (type != null && type != ShopDestination.Type.UNDEFINED);
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setType(ShopDestination.Type type) {
			this.type = type;
		}

		@Override
		public String toString() {
			return String.format("IATA: %s, date: %s, name: %s, type: %s", iata, flightDate, name, type);
		}
	}

	public static class Restriction {
		public static final String APP_RESTRICTION_HOME_DELIVERY_DISABLED = "AppHomeDeliveryDisabled";
		public static final String CART_RESTRICTION_ARRIVAL_PICKUP_DISABLED = "CartArrivalPickupDisabled";
		public static final String CART_RESTRICTION_DEPARTURE_PICKUP_DISABLED = "CartDeparturePickupDisabled";
		public static final String CART_RESTRICTION_HOME_DELIVERY_DISABLED = "CartHomeDeliveryDisabled";
		public static final String DELIVERY_NOT_POSSIBLE = "HomeDeliveryNotPossibleNotAllItemsAllow";
		public static final String DESTINATION_OUTSIDE_EU = "HomeDeliveryNotPossibleDestinationOutsideEU";
		public static final String MAX_SALES_QTY_EXCEEDED = "CartInventoryMaxSalesQtyExceeded";
		public static final String MAX_SINGLE_ARTICLE = "HomeDeliveryNotPossibleMaxSingleArticle";
		public static final String PRODUCTS_ONLY_FOR_EU_DESTINATION = "CartContainsProductsOnlyForEuDestination";
		public static final String PRODUCTS_ONLY_FOR_NON_EU_DESTINATION = "CartContainsProductsOnlyForNonEuDestination";
		public static final String SPIRITS_ONLY_ON_DEPARTURE = "SpiritsOnlyOnDeparture";
		public static final String TOBACCO_ONLY_ON_DEPARTURE = "TobaccoOnlyOnDeparture";
		public static final String VALUE_TOO_LOW = "HomeDeliveryNotPossibleTotalValueOfCartTooLow";
		/**
		 * Cache of restrictions built locally by code; each is created once and its translated
		 * text is resolved only at that first request.
		 */
		private static Map<String, Restriction> sStaticRestrictions = new HashMap<>();
		@Expose
		private String name;
		@Expose
		private List<String> productVariantIds;
		@Expose
		private String restrictionId;
		@Expose
		private String translatedText;

		/**
		 * Codes other than the four handled cases still get a cached restriction, with a null
		 * translated text.
		 */
		static Restriction getStaticRestriction(String code) {
			Restriction restriction = sStaticRestrictions.get(code);
			if (restriction == null) {
				restriction = new Restriction();
				restriction.name = code;
				switch (code) {
					case APP_RESTRICTION_HOME_DELIVERY_DISABLED:
						restriction.translatedText = Translations.getInstance().translateResource(R.string.shop_cart_restriction_home_delivery_disabled_key, R.string.shop_cart_restriction_home_delivery_disabled);
						break;
					case CART_RESTRICTION_ARRIVAL_PICKUP_DISABLED:
						restriction.translatedText = Translations.getInstance().translateResource(R.string.shop_cart_restriction_cart_arrival_pickup_disabled_key, R.string.shop_cart_restriction_cart_arrival_pickup_disabled);
						break;
					case CART_RESTRICTION_DEPARTURE_PICKUP_DISABLED:
						restriction.translatedText = Translations.getInstance().translateResource(R.string.shop_cart_restriction_cart_departure_pickup_disabled_key, R.string.shop_cart_restriction_cart_departure_pickup_disabled);
						break;
					case CART_RESTRICTION_HOME_DELIVERY_DISABLED:
						restriction.translatedText = Translations.getInstance().translateResource(R.string.shop_cart_restriction_cart_home_delivery_disabled_key, R.string.shop_cart_restriction_cart_home_delivery_disabled);
						break;
				}
				sStaticRestrictions.put(code, restriction);
			}
			return restriction;
		}

		public String getId() {
			return restrictionId;
		}

		public String getName() {
			return name;
		}

		/**
		 * Never returns null; a missing list is replaced with an empty one.
		 */
		public List<String> getProductVariantIds() {
			if (productVariantIds == null) {
				productVariantIds = new ArrayList(0);
			}
			return productVariantIds;
		}

		public String getTranslatedText() {
			return translatedText;
		}
	}

	/**
	 * Equality and hash use only the code string, so the same code compares equal across
	 * instances.
	 */
	public class DiscountCode {
		@Expose
		private String code;

		DiscountCode(String code) {
			this.code = code;
		}

		@Override
		public boolean equals(Object o) {
			boolean equals = false;
			if ((o instanceof DiscountCode)) {
				if (o == this) {
					equals = true;
				} else {
					equals = TextUtils.equals(this.code, ((DiscountCode)o).code);
				}
			}
			return equals;
		}

		public String getCode() {
			return this.code;
		}

		@Override
		public int hashCode() {
			return this.code != null ? this.code.hashCode() : 0;
		}

		@Override
		public String toString() {
			return this.code;
		}
	}

	public enum DeliveryMethod {
		HOME_DELIVERY,
		SERVICE_POINT,
		UNDEFINED
	}

	public enum PickupOccasion {
		DEPARTURE,
		ARRIVAL,
		UNDEFINED
	}

	public enum Retrieval {
		PICKUP,
		DELIVERY,
		UNDEFINED
	}

	public enum Stage {
		/**
		 * Mapped from the server strings "Open" and "Locked".
		 */
		@SerializedName("Open")
		OPEN,
		@SerializedName("Locked")
		LOCKED
	}

	/**
	 * Serial executor that also carries the latest cart returned by a save, read once the batch
	 * completes.
	 */
	private class Synchronizer extends Executor {
		private ShopCart mResponse;


		private Synchronizer() {
			super(Mode.SERIAL);
		}


		public ShopCart getResult() {
			return mResponse;
		}

		public void setResult(ShopCart response) {
			mResponse = response;
		}
	}

	public interface CheckoutCallback {
		void onSuccess(ShopCheckout checkout);
	}

	public interface CustomerCallback {
		void onSuccess();
	}

	public interface DestinationInfoListener {
		void onShopCartDestinationInfoChanged(ShopCart cart, DestinationInfo destinationInfo);

		void onShopCartDestinationInfoLoadStarted(ShopCart cart);

		void onShopCartDestinationInfoUpdateFailed(ShopCart cart, APIError error);
	}

	public interface DiscountCodeCallback {
		void onError(String errorMessage);

		void onSuccess();
	}

	public interface FinalizeCheckoutCallback {
		void onCheckoutFinalized(ShopCheckout checkout, CheckoutState<String, NoPaymentInfo> checkoutState);

		void onError();
	}

	public interface ItemListener {
		void onShopCartItemQuantityChanged(ItemGroup itemGroup, ShopItem item);

		void onUserAddedProduct(ShopProduct.Variant variant);
	}

	public interface StateListener {
		void onShopCartDeletedLocal();

		void onShopCartInitialized(ShopCart cart);

		void onShopCartSynced(ShopCart cart);

		void onShopCartUnsynced(ShopCart cart);
	}

	public interface TicketValidationCallback {
		void onSuccess();
	}

	/**
	 * Keyed by merchant number, so a group with an existing number replaces the earlier one.
	 */
	private void addItemGroup(ItemGroup itemGroup) {
		mItemGroups.put(itemGroup.getMerchantNumber(), itemGroup);
	}

	/**
	 * Merges a server cart into this one: fields copied, destination kept or refreshed, item
	 * groups and items reconciled by diff, then restrictions, totals and checkout id taken from
	 * the server.
	 */
	private void applyRemoteChanges(ShopCart cart) {
		Logger2.d("Applying remote changes...");
		stage = cart.stage;
		currency = cart.currency;
		customer = cart.customer;
		// When the server has no customer and the user is logged in, the member's details are
		// pushed.
		if (customer == null) {
			setCustomerIfLoggedIn();
		}
		boolean destinationChanged = !DestinationInfo.equals(destinationInfo, cart.destinationInfo);
		if (destinationChanged) {
			// When both sides have the same code, the local name and type are carried over, since
			// the server does not send them; e.g. a new flight date keeps the city shown.
			if (!(destinationInfo == null || cart.destinationInfo == null || !TextUtils.equals(destinationInfo.iata, cart.destinationInfo.iata))) {
				cart.destinationInfo.name = destinationInfo.name;
				cart.destinationInfo.type = destinationInfo.type;
			}
			destinationInfo = cart.destinationInfo;
		}
		if (destinationInfo != null && !destinationInfo.hasDetails()) {
			if (!mIsUpdatingDestinationInfo) {
				notifyDestinationInfoLoadStarted();
			}
			// The result is applied only if the current singleton still has the same code, so a
			// late reply for an old destination or a deleted cart changes nothing.
			ShopCatalog.getInstance().findDestinationByIata(destinationInfo.iata, new ShopCatalog.ItemCallback<ShopDestination>() {
				@Override
				public void onSuccess(ShopDestination destination) {
					DestinationInfo info = ShopCart.getInstance().getDestinationInfo();
					if (info != null && TextUtils.equals(info.getIata(), destination.getIata())) {
						info.setName(destination.getCity());
						info.setType(destination.getType());
						mIsUpdatingDestinationInfo = false;
						notifyDestinationInfoChanged(info);
					}
				}

				@Override
				public void onItemNotFound() {
					mIsUpdatingDestinationInfo = false;
					notifyDestinationInfoChanged(ShopCart.getInstance().getDestinationInfo());
				}

				@Override
				public boolean onError(APIError error) {
					mIsUpdatingDestinationInfo = false;
					notifyDestinationInfoChanged(ShopCart.getInstance().getDestinationInfo());
					return false;
				}
			});
		} else if (destinationChanged || mIsUpdatingDestinationInfo) {
			notifyDestinationInfoChanged(destinationInfo);
			mIsUpdatingDestinationInfo = false;
		}

		// Groups are matched by merchant number. A new server group is adopted with all items
		// synced; a group missing on the server loses only items that were on the server before
		// and stays if any local items remain; e.g. 3 items of which 1 came from the server leaves
		// 2.
		CollectionDiff.<ItemGroup>diffWithHash(mItemGroups.values(), cart.getItemGroups().values(), new CollectionDiff.DiffListener<ItemGroup>() {
			@Override
			public void onAdded(ItemGroup itemGroup, int i) {
				mItemGroups.put(Integer.valueOf(itemGroup.getMerchantNumber()), itemGroup);
				for (ShopItem item : itemGroup.getItems().values()) {
					item.setSynced(true);
					notifyItemQuantityChanged(itemGroup, item);
				}
			}

			@Override
			public void onRemoved(ItemGroup itemGroup, int i) {
				List<ShopItem> items = itemGroup.getItems(true);
				int addedCount = items.size();
				int remote = 0;
				for (ShopItem item : items) {
					if (item.isAddedRemote()) {
						itemGroup.removeItem(item);
						remote++;
						notifyItemQuantityChanged(itemGroup, item);
					}
				}
				if (addedCount - remote == 0) {
					mItemGroups.remove(Integer.valueOf(itemGroup.getMerchantNumber()));
				}
			}

			@Override
			public void onRetained(final ItemGroup oldItemGroup, int oi, final ItemGroup newItemGroup, int ni) {
				CollectionDiff.<ShopItem>diffWithHash(oldItemGroup.getItems().values(), newItemGroup.getItems().values(), new CollectionDiff.DiffListener<ShopItem>() {
					@Override
					public void onAdded(ShopItem item, int i) {
						item.setSynced(true);
						oldItemGroup.addItem(item);
						notifyItemQuantityChanged(oldItemGroup, item);
					}

					@Override
					public void onRemoved(ShopItem item, int i) {
						if (item.isSynced() || item.isDeletedLocal()) {
							item.setQuantity(0);
							oldItemGroup.removeItem(item);
							notifyItemQuantityChanged(oldItemGroup, item);
						}
					}

					@Override
					public void onRetained(ShopItem oldItem, int oi, ShopItem newItem, int ni) {
						// A synced item takes the server quantity; an unsynced one becomes synced
						// only when quantities match, e.g. local 3 against server 2 stays pending
						// so the next sync resends 3.
						oldItem.setAddedRemote(true);
						int oldQuantity = oldItem.getQuantity();
						int newQuantity = newItem.getQuantity();
						if (oldItem.isSynced()) {
							if (oldQuantity != newQuantity) {
								oldItem.setQuantity(newQuantity);
								notifyItemQuantityChanged(oldItemGroup, oldItem);
							}
						} else if (oldQuantity == newQuantity) {
							oldItem.setSynced(true);
						}
					}
				}, new CollectionDiff.HashProvider<ShopItem>() {
					@Override
					public int getHash(ShopItem item) {
						return item.getVariantId().hashCode();
					}
				});
			}
		}, new CollectionDiff.HashProvider<ItemGroup>() {
			@Override
			public int getHash(ItemGroup itemGroup) {
				return itemGroup.getMerchantNumber();
			}
		});

		restrictionInformations = cart.restrictionInformations;
		restrictionViolations = cart.restrictionViolations;
		allowHomeDeliveryForCart = cart.allowHomeDeliveryForCart;
		allowArrivalPickupForCart = cart.allowArrivalPickupForCart;
		allowDeparturePickupForCart = cart.allowDeparturePickupForCart;
		discountCodes = cart.getDiscountCodes();
		appliedPromotions = cart.getAppliedPromotions();
		cartTotalAmount = cart.cartTotalAmount;
		cartTotalAmountBeforeDiscount = cart.cartTotalAmountBeforeDiscount;
		cartTotalAmountInPoints = cart.cartTotalAmountInPoints;
		cartTotalPointsEarned = cart.cartTotalPointsEarned;
		// Replaced even with null, so the server decides whether a checkout is still attached.
		checkoutId = cart.checkoutId;
		Logger2.d("Remote changes applied");
	}

	/**
	 * Fills only local choices that are still empty from an existing checkout, so values the user
	 * already picked are kept. Retrieval is inferred when undefined: a pickup location means
	 * pickup, preferring departure when the location supports it; otherwise a billing address
	 * means delivery.
	 */
	private void cacheCheckoutValues(ShopCheckout checkout) {
		ShopPickup pickup = checkout.getPickup();
		if (pickup != null) {
			if (mPickupTime == null) {
				mPickupTime = pickup.getPickupAfter();
			}
			if (mPickupLocation == null) {
				mPickupLocation = pickup.getPickupLocation();
			}
		}
		if (mBillingAddress == null) {
			mBillingAddress = checkout.getBillingAddress();
		}
		if (mShippingAddress == null) {
			ShopAddress shippingAddress = checkout.getShippingAddress();
			// A shipping address equal to the billing address is not stored, so billing stays in
			// use as shipping.
			if (shippingAddress != null && !shippingAddress.isEqualTo(mBillingAddress)) {
				mShippingAddress = shippingAddress;
				mUseBillingAddressAsShippingAddress = false;
			}
		}
		if (mFreightProduct == null) {
			ItemGroup itemGroup = checkout.getCheckedOutCart().getDefaultItemGroup();
			if (itemGroup != null) {
				List<ShopFreightProduct> freightProducts = itemGroup.getFreightProducts();
				if (!(freightProducts == null || freightProducts.isEmpty())) {
					mFreightProduct = freightProducts.get(0);
					if (mFreightProduct != null && mDeliveryMethod == DeliveryMethod.UNDEFINED) {
						mDeliveryMethod = mFreightProduct.getDeliveryMethod();
					}
				}
			}
		}
		if (mServicePoint == null) {
			mServicePoint = checkout.getServicePoint();
		}
		if (mHomeDeliveryDate == null) {
			mHomeDeliveryDate = checkout.getHomeDeliveryDate();
		}
		if (mRetrieval == Retrieval.UNDEFINED) {
			if (mPickupLocation != null) {
				mRetrieval = Retrieval.PICKUP;
				if (mPickupLocation.isAvailableForPickupOccasion(PickupOccasion.DEPARTURE)) {
					mPickupOccasion = PickupOccasion.DEPARTURE;
				} else if (mPickupLocation.isAvailableForPickupOccasion(PickupOccasion.ARRIVAL)) {
					mPickupOccasion = PickupOccasion.ARRIVAL;
				}
			} else if (mBillingAddress != null) {
				mRetrieval = Retrieval.DELIVERY;
			}
		}
	}

	/**
	 * Sends this cart, including any destination, to create a server cart; success stores it via
	 * onCartReceived and then synchronizes to push the local items.
	 */
	private void createCartRemote() {
		if (!mIsCreatingRemotely) {
			mIsCreatingRemotely = true;
			Logger2.d("Creating remote cart...");
			ShopService2.getInstance().createCart(this, new ShopService2.Callback<ShopCart>() {
				@Override
				public void onSuccess(ShopCart cart) {
					mIsCreatingRemotely = false;
					onCartReceived(cart);
					synchronize();
				}

				@Override
				public boolean onError(APIError error) {
					mIsCreatingRemotely = false;
					Logger2.error("Failed to create remote cart: %s", error);
					return false;
				}
			});
		}
	}

	/**
	 * Builds the payment summary from the checkout's server snapshot: pickup or address details as
	 * two info columns, one suborder per merchant, negative promotion lines and the terms. Returns
	 * null when no checkout, checked-out cart or item group exists.
	 */
	private CheckoutState<String, NoPaymentInfo> createCheckoutState() {
		Logger2.d("Creating pay state...");
		if (mCheckout == null) {
			Logger2.error("Checkout was null! Call createCheckout() first.");
			return null;
		}
		ShopCart cart = mCheckout.getCheckedOutCart();
		if (cart == null) {
			Logger2.error("Checked out cart was null.");
			return null;
		} else if (cart.getDefaultItemGroup() == null) {
			Logger2.error("Itemgroup was null.");
			return null;
		} else {
			List<CheckoutSummary.InfoItem> leftInfoList = new ArrayList();
			List<CheckoutSummary.InfoItem> rightInfoList = new ArrayList();
			List<CheckoutSummary.Suborder> suborderList = new ArrayList();
			List<CheckoutSummary.OrderLine> orderLineList = new ArrayList();
			List<CheckoutSummary.Terms> termsList = new ArrayList();
			ShopPickup pickup = mCheckout.getPickup();
			ShopAddress billingAddress = mCheckout.getBillingAddress();
			ShopAddress shippingAddress = mCheckout.getShippingAddress();
			PostNordServicePoint servicePoint = mCheckout.getServicePoint();
			if (pickup != null) {
				leftInfoList.add(new CheckoutSummary.InfoItem(Translations.getInstance().translateResource(R.string.shop_pay_summary_pickup_key, R.string.shop_pay_summary_pickup), pickup.getPickupLocation().getName()));
				rightInfoList.add(new CheckoutSummary.InfoItem(Translations.getInstance().translateResource(R.string.shop_pay_summary_pickup_time_key, R.string.shop_pay_summary_pickup_time), pickup.getPickupTimeFormatted()));
			} else if (billingAddress != null) {
				leftInfoList.add(new CheckoutSummary.InfoItem(Translations.getInstance().translateResource(R.string.shop_pay_summary_address_billing_key, R.string.shop_pay_summary_address_billing), billingAddress.toCompactString()));
				// Stays empty when the checkout has neither a service point nor a shipping
				// address.
				String deliveryAddressFormatted = "";
				if (servicePoint != null) {
					deliveryAddressFormatted = servicePoint.addressToCompact();
				} else if (shippingAddress != null) {
					deliveryAddressFormatted = shippingAddress.toCompactString();
				}
				rightInfoList.add(new CheckoutSummary.InfoItem(Translations.getInstance().translateResource(R.string.shop_pay_summary_address_shipping_key, R.string.shop_pay_summary_address_shipping), deliveryAddressFormatted));
				rightInfoList.add(new CheckoutSummary.InfoItem(Translations.getInstance().translateResource(R.string.shop_pay_summary_delivery_date_key, R.string.shop_pay_summary_delivery_date), FormatUtils.formatMediumDate(new DateTime(mCheckout.getHomeDeliveryDate()))));
			}
			Currency currency = cart.getCurrency();
			for (ShopCart.ItemGroup itemGroup : cart.getItemGroupList()) {
				List<CheckoutSummary.OrderLine> orderLines = new ArrayList<>();
				for (ShopItem item : itemGroup.getItems(false)) {
					orderLines.add(new CheckoutSummary.OrderLinePrice(item.getVariant().getTitle(), item.getQuantity(), item.getPriceWithCurrency(currency), currency));
				}
				// The delivery cost line is added only when a billing address exists, i.e. for
				// delivery checkouts.
				if (billingAddress != null) {
					orderLines.add(new CheckoutSummary.OrderLinePrice(Translations.getInstance().translateResource(R.string.shop_pay_summary_delivery_cost_key, R.string.shop_pay_summary_delivery_cost), 1, itemGroup.getMerchantFreightSubTotal(), currency));
				}
				CheckoutSummary.Suborder suborder = new CheckoutSummary.Suborder(itemGroup.getName(), orderLines);
				suborder.setTotal(itemGroup.getMerchantSubTotal(currency));
				suborderList.add(suborder);
			}
			List<ShopPromotion> promotions = cart.getAppliedPromotions();
			if (promotions != null && !promotions.isEmpty()) {
				for (ShopPromotion promotion: promotions) {
					// Promotions with zero or negative value are left out; a value of 25 is shown
					// as -25.
					if (promotion.getValue() > 0) {
						orderLineList.add(new CheckoutSummary.OrderLinePrice(promotion.getDisplayName(), 1, -promotion.getValue(), currency));
					}
				}
			}
			termsList.add(new CheckoutSummary.Terms(Translations.getInstance().translateResource(R.string.shop_pay_summary_terms_title_key, R.string.shop_pay_summary_terms_title),
													Translations.getInstance().translateResource(R.string.shop_pay_summary_terms_text_key, R.string.shop_pay_summary_terms_text),
													Translations.getInstance().translateResource(R.string.shop_pay_summary_terms_url_key, R.string.shop_pay_summary_terms_url),
					true, Translations.getInstance().translateResource(R.string.parking_terms_popup_key, R.string.parking_terms_popup), false));
			CheckoutSummary summary = new CheckoutSummary(cart.getTotal(true), currency, leftInfoList, rightInfoList, suborderList, orderLineList, termsList);
			CheckoutAnalyticsInfo analyticsInfo = new CheckoutAnalyticsInfo(null, null);
			return new CheckoutState<>(summary, new NoPaymentInfo(), mCheckout.getId(), ShopCheckoutHandler.class, analyticsInfo);
		}
	}

	/**
	 * Puts are ordered, so a server restriction with a locally used name replaces the flag-based
	 * one, and the three allow flags then replace any server entry of the same name.
	 */
	private Map<String, Restriction> getRestrictionInformations() {
		Map<String, Restriction> parsedNoticeTypes = new HashMap();
		if (FlagStore.getFlag("shop_home_delivery")) {
			Restriction restriction = Restriction.getStaticRestriction(Restriction.APP_RESTRICTION_HOME_DELIVERY_DISABLED);
			parsedNoticeTypes.put(restriction.getName(), restriction);
		}
		if (!(restrictionInformations == null || restrictionInformations.isEmpty())) {
			for (Restriction restriction2 : restrictionInformations) {
				parsedNoticeTypes.put(restriction2.getName(), restriction2);
			}
		}
		if (!allowHomeDeliveryForCart) {
			Restriction restriction = Restriction.getStaticRestriction(Restriction.CART_RESTRICTION_HOME_DELIVERY_DISABLED);
			parsedNoticeTypes.put(restriction.getName(), restriction);
		}
		if (!allowDeparturePickupForCart) {
			Restriction restriction = Restriction.getStaticRestriction(Restriction.CART_RESTRICTION_DEPARTURE_PICKUP_DISABLED);
			parsedNoticeTypes.put(restriction.getName(), restriction);
		}
		if (!allowArrivalPickupForCart) {
			Restriction restriction = Restriction.getStaticRestriction(Restriction.CART_RESTRICTION_ARRIVAL_PICKUP_DISABLED);
			parsedNoticeTypes.put(restriction.getName(), restriction);
		}
		return parsedNoticeTypes;
	}

	/**
	 * Later violations with the same name replace earlier ones.
	 */
	private Map<String, Restriction> getRestrictionViolations() {
		if (restrictionViolations == null || restrictionViolations.isEmpty()) {
			return new HashMap(0);
		} else {
			Map<String, Restriction> parsedErrorCodes = new HashMap(restrictionViolations.size());
			for (Restriction v : restrictionViolations) {
				parsedErrorCodes.put(v.getName(), v);
			}
			return parsedErrorCodes;
		}
	}

	/**
	 * Draws on every stored item, so zero-quantity deletions are sent too.
	 */
	private List<ShopItem> getUnsyncedItems() {
		List<ShopItem> unsyncedItems = new ArrayList();
		for (ShopItem item : getAllItemsInCart(true)) {
			if (!item.isSynced()) {
				unsyncedItems.add(item);
			}
		}
		return unsyncedItems;
	}

	/**
	 * A logged-in user with account info leads to a lookup of that account's carts and a merge
	 * decision; otherwise, or when the lookup fails, the stored cart is loaded.
	 */
	private void handleCartCreation() {
		if (IdpBackend.getInstance().isLoggedIn()) {
			mLoggedInState = true;
			Logger2.d("Advantage logged in");
			AdvantageAccountInfo accountInfo = IdpBackend.getInstance().getAccountInfo();
			if (accountInfo != null) {
				ShopService2.getInstance().getUserCarts(accountInfo.getUserAccountId(), false, new ShopService2.Callback<List<String>>() {
					@Override
					public void onSuccess(List<String> userCartIds) {
						if (userCartIds != null) {
							Logger2.d("Found %d user carts", userCartIds.size());
						}
						handleCartMerge(userCartIds);
					}

					@Override
					public boolean onError(APIError error) {
						Logger2.error("Failed to get user carts: %s", error);
						getRemoteCart();
						return false;
					}
				});
				return;
			} else {
				getRemoteCart();
				return;
			}
		}
		Logger2.d("Advantage not logged in");
		getRemoteCart();
	}

	/**
	 * Only the first user cart is considered. No user cart keeps the stored one; no stored id
	 * adopts the user cart; a different stored id asks the server to merge, and a 404 there adopts
	 * the user cart instead. getRemoteCart runs at once unless a merge is pending.
	 */
	private void handleCartMerge(List<String> userCartIds) {
		boolean cartMerge = false;
		if (userCartIds == null || userCartIds.isEmpty()) {
			Logger2.d("No user carts");
		} else {
			final String userCartId = userCartIds.get(0);
			if (this.cartId != null) {
				if (!this.cartId.equals(userCartId)) {
					cartMerge = true;
					Logger2.d("Found user cart: %s. Merging carts...", userCartId);
					ShopService2.getInstance().mergeCart(userCartId, this.cartId, new ShopService2.Callback<ShopCart>() {
						@Override
						public void onSuccess(ShopCart cart) {
							Logger2.d("Cart merge successful");
							onRemoteAdvantageCartMerged();
							onCartReceived(cart);
						}

						@Override
						public boolean onError(APIError error) {
							Logger2.error("Cart merge failed: %s", error);
							if (error.getStatusCode() == 404) {
								cartId = userCartId;
								onRemoteAdvantageCartLoaded();
							}
							getRemoteCart();
							return false;
						}
					});
				} else {
					Logger2.d("Using local cart");
				}
			} else {
				Logger2.d("Using remote cart");
				cartId = userCartId;
				onRemoteAdvantageCartLoaded();
			}
		}
		if (!cartMerge) {
			getRemoteCart();
		}
	}

	/**
	 * Without a cart id the cart is marked initialized and stays local until a first item or
	 * destination creates it; a cart already loaded only gets its customer refreshed.
	 */
	private void getRemoteCart() {
		if (cartId != null) {
			Logger2.d("Getting remote cart...");
			if (!mDidLoadRemotely) {
				reloadRemoteCart();
			} else {
				setCustomerIfLoggedIn();
			}
		} else if (!mDidInitialize) {
			mDidInitialize = true;
			notifyStateInitialized();
		}
	}

	/**
	 * Prepares the sync handler, reads the stored cart id, starts cart creation and subscribes to
	 * login events; event type 1 calls onLogin and 2 calls onLogout.
	 */
	private void initInternal() {
		Logger2.d("Initializing...");
		mSyncHandler = new Handler();
		mSyncRunnable = new Runnable() {
			@Override
			public void run() {
				synchronize();
			}
		};
		cartId = sSharedPreferences.getString(SP_CART_ID, null);
		if (cartId != null) {
			Logger2.d("Found local cart id: %s", cartId);
		} else {
			Logger2.d("No local cart id found");
		}
		handleCartCreation();
		mDisposables.add(IdpBackend.getInstance().getEvents().subscribe(event -> {
			switch (event.type) {
				case 1:
					onLogin();
					return;
				case 2:
					onLogout();
					return;
				default:
					return;
			}
		}));
	}

	/**
	 * The checkout status decides: cancelled or failed reloads the cart, completed or queued
	 * deletes it, any other status restores local choices from the checkout.
	 */
	private void loadExistingCheckout(String existingCheckoutId) {
		Logger2.d("Found checkout id: %s, checking status...", existingCheckoutId);
		ShopService2.getInstance().getCheckout(existingCheckoutId, new ShopService2.Callback<ShopCheckout>() {
			@Override
			public void onSuccess(ShopCheckout checkout) {
				Logger2.d("Found checkout with status: %s", checkout.getStatus());
				switch (checkout.getStatus()) {
					case CANCELLED:
					case FAILURE:
						reloadRemoteCart();
						break;
					case COMPLETED:
					case QUEUED_FOR_COMPLETION:
						deleteLocalCart();
						break;
					default:
						cacheCheckoutValues(checkout);
						break;
				}
			}

			@Override
			public boolean onError(APIError error) {
				Logger2.error("Failed to retrieve checkout");
				return false;
			}
		});
	}

	private void notifyDestinationInfoChanged(DestinationInfo info) {
		for (DestinationInfoListener listener : mDestinationInfoListeners) {
			listener.onShopCartDestinationInfoChanged(this, info);
		}
	}

	private void notifyDestinationInfoLoadStarted() {
		for (DestinationInfoListener listener : mDestinationInfoListeners) {
			listener.onShopCartDestinationInfoLoadStarted(this);
		}
	}

	private void notifyDestinationInfoUpdateFailed(APIError error) {
		for (DestinationInfoListener listener : mDestinationInfoListeners) {
			listener.onShopCartDestinationInfoUpdateFailed(this, error);
		}
	}

	private void notifyItemQuantityChanged(ItemGroup itemGroup, ShopItem item) {
		for (ItemListener listener : mItemListeners) {
			listener.onShopCartItemQuantityChanged(itemGroup, item);
		}
	}

	private void notifyStateInitialized() {
		for (StateListener listener : mStateListeners) {
			listener.onShopCartInitialized(this);
		}
	}

	private void notifyStateStateDeletedLocal() {
		for (StateListener listener : mStateListeners) {
			listener.onShopCartDeletedLocal();
		}
	}

	private void notifyStateSycned() {
		for (StateListener listener : mStateListeners) {
			listener.onShopCartSynced(this);
		}
	}

	private void notifyStateUnsycned() {
		for (StateListener listener : mStateListeners) {
			listener.onShopCartUnsynced(this);
		}
	}

	private void notifyUserAddedProduct(ShopProduct.Variant variant) {
		for (ItemListener listener : mItemListeners) {
			listener.onUserAddedProduct(variant);
		}
	}

	/**
	 * Stores and persists the server cart id, merges the cart, marks it loaded and initialized,
	 * then schedules a sync or reports synced. The checkout is looked up last, after
	 * applyRemoteChanges has copied its id.
	 */
	private void onCartReceived(ShopCart cart) {
		Logger2.d("Received remote cart: %s", cart.getId());
		this.cartId = cart.cartId;
		sSharedPreferences.edit().putString(SP_CART_ID, cartId).apply();
		applyRemoteChanges(cart);
		mDidLoadRemotely = true;
		if (!mDidInitialize) {
			mDidInitialize = true;
			notifyStateInitialized();
		}
		if (!isSynchronized()) {
			synchronizeDelayed();
		} else {
			notifyStateSycned();
		}
		if (checkoutId != null) {
			loadExistingCheckout(checkoutId);
		}
	}

	private static void onLocalCartDeletedOnLogout() {
		setPendingCartAlert(SP_LOCAL_CART_DELETED);
	}

	private static void onRemoteAdvantageCartLoaded() {
		setPendingCartAlert(SP_ADVANTAGE_CART_REMOTE_LOADED);
	}

	private static void onRemoteAdvantageCartMerged() {
		setPendingCartAlert(SP_ADVANTAGE_CART_MERGED);
	}

	/**
	 * After a 404 the id is cleared and items are marked as not on the server, so a later merge
	 * keeps them; a new remote cart is then created from the local items.
	 */
	private void onRemoteCartNotFound() {
		Logger2.error("Remote cart not found.");
		this.cartId = null;
		for (ItemGroup itemGroup : mItemGroups.values()) {
			for (ShopItem item : itemGroup.getItems(true)) {
				item.setAddedRemote(false);
			}
		}
		createCartRemote();
	}

	/**
	 * Without a cart id nothing is requested. Errors still mark the cart initialized, so waiting
	 * listeners are released.
	 */
	private void reloadRemoteCart() {
		Logger2.d("Reloading remote cart...");
		if (cartId != null) {
			ShopService2.getInstance().getCart(cartId, new ShopService2.Callback<ShopCart>() {
				@Override
				public void onSuccess(ShopCart cart) {
					onCartReceived(cart);
				}

				@Override
				public boolean onError(APIError error) {
					if (error.getStatusCode() != 404) {
						Logger2.error("Failed to get remote cart: %s", error);
					} else {
						onRemoteCartNotFound();
					}
					if (!mDidInitialize) {
						mDidInitialize = true;
						notifyStateInitialized();
					}
					return false;
				}
			});
		}
	}

	/**
	 * Fetches the member and pushes a customer built from it, with the account id when known;
	 * setCustomer skips the request when nothing changed.
	 */
	private void setCustomerIfLoggedIn() {
		if (IdpBackend.getInstance().isLoggedIn()) {
			Logger2.d("Setting customer...");
			final AdvantageAccountInfo accountInfo = IdpBackend.getInstance().getAccountInfo();
			mDisposables.add(IdpBackend.getInstance().getMember().subscribe((AdvantageMember member, Throwable error) -> {
				if (member != null) {
					ShopCustomer customer = new ShopCustomer(
							member.getFirstName(), member.getLastName(),
							member.getEmailAddress(), null);
					if (accountInfo != null) {
						customer.setUserAccountId(accountInfo.getUserAccountId());
					}
					setCustomer(customer, null);
				}
			}));
		}
	}

	/**
	 * Clamps the new quantity at zero, e.g. 0 plus -1 gives 0.
	 */
	private void modifyItemQuantity(ShopProduct.Variant variant, int countDelta) {
		setItemQuantity(variant, Math.max(getItemQuantity(variant) + countDelta, 0));
	}

	/**
	 * Acts only on a real change and announces the load start. Without a cart id the destination
	 * is stored and carried by the create request; otherwise the server updates it, and on success
	 * the pickup time is cleared before merging.
	 */
	private void setDestinationInfo(DestinationInfo destination) {
		if (!DestinationInfo.equals(destinationInfo, destination)) {
			mIsUpdatingDestinationInfo = true;
			notifyDestinationInfoLoadStarted();
			if (cartId != null) {
				Logger2.d("Updating destination info: %s...", destination);
				ShopService2.getInstance().setDestinationInfo(this, destination, new ShopService2.Callback<ShopCart>() {
					@Override
					public void onSuccess(ShopCart cart) {
						Logger2.d("Successfully updated destination info");
						setPickupTime(null);
						applyRemoteChanges(cart);
					}

					@Override
					public boolean onError(APIError error) {
						Logger2.d("Failed to update destination info: %s", error);
						mIsUpdatingDestinationInfo = false;
						notifyDestinationInfoUpdateFailed(error);
						return false;
					}
				});
			} else {
				destinationInfo = destination;
				createCartRemote();
			}
		}
	}

	/**
	 * A merchant number of 0 is rejected. A new group is made only for a positive quantity, named
	 * after the product vendor, and a merchant lookup is fired without callback. An existing item
	 * is marked unsynced and deleted locally exactly when its quantity becomes 0, e.g. 2 set to 0.
	 * Changes then schedule a sync, or create the cart when none exists.
	 */
	private void setItemQuantity(ShopProduct.Variant variant, int itemQuantity) {
		boolean synced = true;
		if (itemQuantity < 0) {
			itemQuantity = 0;
		}
		int merchantNumber = variant.getMerchantNumber();
		if (merchantNumber == 0) {
			Logger2.error("Merchant number for item: %s was 0", variant);
			return;
		}
		ItemGroup itemGroup = mItemGroups.get(Integer.valueOf(merchantNumber));
		if (itemGroup == null) {
			if (itemQuantity <= 0) {
				return;
			}
			itemGroup = new ItemGroup(merchantNumber, variant.getProduct().getVendor());
			mItemGroups.put(merchantNumber, itemGroup);
			ShopService2.getInstance().getMerchant(merchantNumber, null);
		}
		ShopItem cartItem = itemGroup.getItem(variant.getId());
		if (cartItem != null) {
			cartItem.setQuantity(itemQuantity);
			if (itemQuantity != 0) {
				synced = false;
			}
			cartItem.setDeletedLocal(synced);
			cartItem.setSynced(false);
		} else {
			cartItem = new ShopItem(variant, itemQuantity);
			itemGroup.addItem(cartItem);
		}
		notifyItemQuantityChanged(itemGroup, cartItem);
		if (cartId != null) {
			synchronizeDelayed();
		} else {
			createCartRemote();
		}
	}

	/**
	 * Writes all three flags in one edit so at most one is true; a null key clears them all.
	 */
	private static void setPendingCartAlert(String key) {
		sSharedPreferences.edit()
				.putBoolean(SP_ADVANTAGE_CART_MERGED, SP_ADVANTAGE_CART_MERGED.equals(key))
				.putBoolean(SP_ADVANTAGE_CART_REMOTE_LOADED, SP_ADVANTAGE_CART_REMOTE_LOADED.equals(key))
				.putBoolean(SP_LOCAL_CART_DELETED, SP_LOCAL_CART_DELETED.equals(key)).apply();
	}

	/**
	 * Removing the pending run before posting debounces edits, e.g. changes at 0, 500 and 1000 ms
	 * give one sync at 2500 ms; listeners hear unsynced each time.
	 */
	private void synchronizeDelayed() {
		Logger2.d("Synchronizing in %d ms...", Integer.valueOf(SYNC_DELAY));
		mSyncHandler.removeCallbacks(mSyncRunnable);
		mSyncHandler.postDelayed(mSyncRunnable, 1500);
		notifyStateUnsycned();
	}
}
