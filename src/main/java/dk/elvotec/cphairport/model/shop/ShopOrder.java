/*
 * Models a shop order as read from JSON through Gson and partly stored in a local table through
 * ORMLite: only fields marked @DatabaseField become columns, while customer, addresses,
 * sub-orders, payments and promotions exist only in the JSON form. An order holds sub-orders, each
 * with items, freight products and fulfillments, and the order-level helpers sum over them to get
 * quantities, delivery cost and totals. Many checks compare Status ordinals, so the declaration
 * order of the enum constants is part of the logic. Display values such as the status label, the
 * QR string and the track-and-trace link come from the Translations singleton or the delivery code
 * token.
 */
package dk.elvotec.cphairport.model.shop;

import android.annotation.SuppressLint;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.model.cphpay.CPHPayTransaction;
import dk.elvotec.cphairport.model.postnord.PostNordServicePoint;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.translations.Translations;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@DatabaseTable(tableName = ShopOrder.TABLE_NAME)
public class ShopOrder implements Serializable {

	/**
	 * Declaration order matters: isActive, showFulfillments, shouldShowMap, shouldShowQR and
	 * SubOrder.getSubtotal compare ordinals, so the pickup states, then the HD states, then
	 * FULFILLED and its variants, then CANCELLED must keep this order, and inserting a constant
	 * shifts every range. UNKNOWN is first and has no JSON name, so it is reached through the null
	 * fallbacks in getStatus and the database's unknownEnumName.
	 */
	public enum Status {
		UNKNOWN,
		@SerializedName("Registered")
		REGISTERED,
		@SerializedName("AwaitingTicketValidation")
		AWAITING_TICKET_VALIDATION,
		@SerializedName("Processing")
		PROCESSING,
		@SerializedName("Packed")
		PACKED,
		@SerializedName("Packed_Partially")
		PACKED_PARTIALLY,
		@SerializedName("Packed_with_changes")
		PACKED_WITH_CHANGES,
		@SerializedName("ReadyForPickup")
		READY_FOR_PICKUP,
		@SerializedName("ReadyForPickup_Partially")
		READY_FOR_PICKUP_PARTIALLY,
		@SerializedName("ReadyForPickup_with_changes")
		READY_FOR_PICKUP_WITH_CHANGES,

		@SerializedName("HD_Delivery")
		HD_DELIVERY,
		@SerializedName("HomedeliveryReadyForPacking")
		HD_READY_FOR_PACKING,
		@SerializedName("HomedeliveryStockIssue")
		HD_STOCK_ISSUE,
		@SerializedName("HomedeliveryReadyForDelivery")
		HD_READY_FOR_DELIVERY,
		@SerializedName("HomedeliveryReadyForDelivery_with_changes")
		HD_READY_FOR_DELIVERY_WITH_CHANGES,

		/**
		 * Both spellings in incoming JSON parse to FULFILLED.
		 */
		@SerializedName(value = "Fulfilled", alternate = { "Fullfilled" } ) FULFILLED,
		@SerializedName("Fulfilled_Partially")
		FULFILLED_PARTIALLY,
		@SerializedName("Fulfilled_with_changes")
		FULFILLED_WITH_CHANGES,
		@SerializedName("Cancelled")
		CANCELLED,
	}

	public static final String TABLE_NAME = "shoporder";

	/**
	 * One merchant's part of an order, filled by Gson; amounts are plain ints, and only the outer
	 * setFulfillments changes it after parsing, by replacing the fulfillments list.
	 */
	public static class SubOrder implements Serializable {

		@Expose
		private List<ShopFreightProduct> freightProducts;
		@Expose
		private List<ShopOrder.Fulfillment> fulfillments;
		@Expose
		private List<ShopItem> items;
		@Expose
		private String mainOrderId;
		@Expose
		private int merchantNumber;
		@Expose
		private int merchantSubTotal;
		@Expose
		private int merchantSubTotalBeforeDiscount;
		@Expose
		private ShopPickup pickup;
		@Expose
		@SerializedName("subOrderStatus")
		private ShopOrder.Status status;
		@Expose
		private String subOrderId;

		public List<ShopFreightProduct> getFreightProducts() {
			return freightProducts;
		}

		public List<ShopOrder.Fulfillment> getFulfillments() {
			return fulfillments;
		}

		public String getId() {
			return subOrderId;
		}

		public List<ShopItem> getItems() {
			return items;
		}

		public String getMainOrderId() {
			return mainOrderId;
		}

		public int getMerchantNumber() {
			return merchantNumber;
		}

		public int getMerchantSubTotal() {
			return merchantSubTotal;
		}

		public int getMerchantSubTotalBeforeDiscount() {
			return merchantSubTotalBeforeDiscount;
		}

		public ShopPickup getPickup() {
			return pickup;
		}

		/**
		 * A null status, such as one missing from the JSON, reads as UNKNOWN, so the ordinal
		 * checks never see null.
		 */
		public ShopOrder.Status getStatus() {
			return status == null ? ShopOrder.Status.UNKNOWN : status;
		}

		/**
		 * From PACKED onward (any status whose ordinal is at least PACKED's, CANCELLED included)
		 * and with fulfillments present, the subtotal is rebuilt from the fulfilled items' prices
		 * in the given currency, so items that were not fulfilled drop out; otherwise the server's
		 * pre-discount merchant subtotal is used. Example: status PACKED with two fulfillments
		 * each holding one item priced 40 gives 80, whatever merchantSubTotalBeforeDiscount says.
		 */
		public int getSubtotal(Currency currency) {
			if (getStatus().ordinal() >= ShopOrder.Status.PACKED.ordinal() && fulfillments != null) {
				int fulfilledSubTotal = 0;
				for (ShopOrder.Fulfillment fulfillment : fulfillments) {
					List<ShopItem> fulfilledItems = fulfillment.getItems();
					for (ShopItem fulfilledItem : fulfilledItems) {
						fulfilledSubTotal += fulfilledItem.getPriceWithCurrency(currency);
					}
				}
				return fulfilledSubTotal;
			} else {
				return getMerchantSubTotalBeforeDiscount();
			}
		}
	}

	/**
	 * One packing or handover of part of a sub-order; its subOrderId is what setFulfillments uses
	 * to attach it to a SubOrder.
	 */
	public static class Fulfillment implements Serializable {

		public enum Status {
			@SerializedName("Pending")
			PENDING,
			@SerializedName("Open")
			OPEN,
			@SerializedName("Success")
			SUCCESS,
			@SerializedName("Cancelled")
			CANCELLED,
			@SerializedName("Error")
			ERROR,
			@SerializedName("Failure")
			FAILURE,
			@SerializedName("Packed")
			PACKED,
			@SerializedName("ReadyForPickup")
			READY_FOR_PICKUP
		}

		@Expose
		private Date created;
		@Expose
		private String fulfillmentId;
		@Expose
		private ShopOrder.Fulfillment.Status fulfillmentStatus;
		@Expose
		private List<ShopItem> items;
		@Expose
		private String mainOrderId;
		@Expose
		private String subOrderId;
		@Expose
		private Date updated;

		public Date getCreated() {
			return created;
		}

		public ShopOrder.Fulfillment.Status getFulfillmentStatus() {
			return fulfillmentStatus;
		}

		public String getId() {
			return fulfillmentId;
		}

		public List<ShopItem> getItems() {
			return items;
		}

		public String getMainOrderId() {
			return mainOrderId;
		}

		public String getSubOrderId() {
			return subOrderId;
		}

		public Date getUpdated() {
			return updated;
		}
	}

	public static final String COLUMN_ID = "id";
	public static final String COLUMN_CREATED = "created";
	public static final String COLUMN_STATUS = "status";

	/**
	 * Maps a status to a translated label, with Danish fallback text when the key has no
	 * translation; UNKNOWN falls to the default and yields an empty string.
	 */
	private static String getStatusTranslation(Status status) {
		Translations t = Translations.getInstance();
		switch (status) {
			case REGISTERED:
				return t.translateKey("shopOrderStatusRegistered", "Ordre registreret");
			case AWAITING_TICKET_VALIDATION:
				return t.translateKey("shopOrderStatusAwaitingTicketValidation", "Afventer billetverifikation");
			case PROCESSING:
				return t.translateKey("shopOrderStatusProcessing", "Ordre processeres");
			case FULFILLED:
				return t.translateKey("shopOrderStatusFulfilled", "Ordre gennemført");
			case FULFILLED_PARTIALLY:
				return t.translateKey("shopOrderStatusFulfilledPartially", "Ordre delvist gennemført");
			case FULFILLED_WITH_CHANGES:
				return t.translateKey("shopOrderStatusFulfilledWithChanges", "Ordre gennemført med ændringer");
			case HD_DELIVERY:
				return t.translateKey("shopOrderStatusHDDelivery", "Levering");
			case HD_READY_FOR_PACKING:
				return t.translateKey("shopOrderStatusHDReadyForPacking", "Klar til pakning");
			case HD_STOCK_ISSUE:
				return t.translateKey("shopOrderStatusHDStockIssue", "Varer ikke på lager");
			case HD_READY_FOR_DELIVERY:
				return t.translateKey("shopOrderStatusHDReadyForDelivery", "Klar til levering");
			case HD_READY_FOR_DELIVERY_WITH_CHANGES:
				return t.translateKey("shopOrderStatusHDReadyForDeliveryWithChanges", "Klar til levering med ændringer");
			case CANCELLED:
				return t.translateKey("shopOrderStatusCancelled", "Ordre annulleret");
			case PACKED:
				return t.translateKey("shopOrderStatusPacked", "Ordre pakket");
			case PACKED_PARTIALLY:
				return t.translateKey("shopOrderStatusPackedPartially", "Ordre delvist pakket");
			case PACKED_WITH_CHANGES:
				return t.translateKey("shopOrderStatusPackedWithChanges", "Ordre pakket med ændringer");
			case READY_FOR_PICKUP:
				return t.translateKey("shopOrderStatusReadyForPickup", "Ordre klar til afhentning");
			case READY_FOR_PICKUP_PARTIALLY:
				return t.translateKey("shopOrderStatusReadyForPickupPartially", "Ordre delvist klar til afhentning");
			case READY_FOR_PICKUP_WITH_CHANGES:
				return t.translateKey("shopOrderStatusReadyForPickupWithChanges", "Ordre klar til afhentning med ændringer");
			default:
				return "";
		}
	}

	static final long serialVersionUID = 1L;

	@DatabaseField(columnName = COLUMN_CREATED)
	@Expose
	private Date created;
	@DatabaseField
	@Expose
	private String cartId;
	@DatabaseField
	@Expose
	private String checkoutId;
	/**
	 * Stored by enum name; a stored name that is no longer in the enum loads as UNKNOWN instead of
	 * failing.
	 */
	@DatabaseField(columnName = COLUMN_STATUS, unknownEnumName = "UNKNOWN")
	@Expose
	@SerializedName("mainOrderStatus")
	private ShopOrder.Status status;
	/**
	 * The main order id is the table's primary key.
	 */
	@DatabaseField(columnName = COLUMN_ID, id = true)
	@Expose
	private String mainOrderId;
	@Expose
	private ShopCustomer customer;
	@Expose
	private ShopAddress billingAddress;
	@Expose
	private ShopAddress shippingAddress;
	@Expose
	private PostNordServicePoint servicePoint;
	@DatabaseField
	@Expose
	private String deliveryCodeToken;
	@DatabaseField
	@Expose
	@SerializedName("mainOrderTotalAmount")
	private int totalAmount;
	@DatabaseField
	@Expose
	@SerializedName("mainOrderTotalAmountBeforeDiscount")
	private int totalAmountBeforeDiscount;
	@DatabaseField
	@Expose
	@SerializedName("mainOrderTotalPointsEarned")
	private int totalPointsEarned;
	@Expose
	private List<ShopPromotion> appliedPromotions;
	@Expose
	private List<SubOrder> subOrders;
	@Expose
	private List<CPHPayTransaction.Payment> payments;
	@Expose
	private List<CPHPayTransaction.Payment> pointPayments;
	@DatabaseField
	@Expose
	private boolean customerEditOrderAllowed;
	@DatabaseField
	@Expose
	private boolean customerCancelOrderAllowed;
	@DatabaseField
	@Expose
	private Date homeDeliveryDate;

	/**
	 * Cache for getStatusString; neither a column nor part of the JSON.
	 */
	private String statusString;
	/**
	 * Local flags set by markForUpdate and markForDeletion; neither a column nor part of the JSON.
	 */
	private boolean updated = false;
	private boolean deleted = false;

	/**
	 * subOrders has no column, so this is false for an order loaded only from the table and true
	 * once the detail JSON has set the list, even to an empty one.
	 */
	public boolean didLoadDetails() {
		return subOrders != null;
	}

	/**
	 * Goes through getSubOrders, so a missing list gives an empty result; sub-orders with null
	 * fulfillments are skipped.
	 */
	public List<ShopOrder.Fulfillment> getAllFulfillments() {
		List<ShopOrder.Fulfillment> allFulfillments = new ArrayList<>();
		for (ShopOrder.SubOrder subOrder : getSubOrders()) {
			List<ShopOrder.Fulfillment> fulfillments = subOrder.getFulfillments();
			if (fulfillments != null) {
				allFulfillments.addAll(fulfillments);
			}
		}
		return allFulfillments;
	}

	public List<ShopItem> getAllItems() {
		List<ShopItem> allItems = new ArrayList<>();
		if (subOrders != null) {
			for (ShopOrder.SubOrder subOrder : subOrders) {
				allItems.addAll(subOrder.getItems());
			}
		}
		return allItems;
	}

	public List<ShopPromotion> getAppliedPromotions() {
		return appliedPromotions;
	}

	public ShopAddress getBillingAddress() {
		return billingAddress;
	}

	public String getCartId() {
		return cartId;
	}

	public String getCheckoutId() {
		return checkoutId;
	}

	public Date getCreated() {
		return created;
	}

	public ShopCustomer getCustomer() {
		return customer;
	}

	/**
	 * The first sub-order stands for the whole order in the map and QR checks; null when there are
	 * none.
	 */
	public ShopOrder.SubOrder getDefaultSubOrder() {
		return subOrders != null && !subOrders.isEmpty() ? subOrders.get(0) : null;
	}

	public String getDeliveryCodeToken() {
		return deliveryCodeToken;
	}

	/**
	 * Sums every freight product's price in the given currency over all sub-orders; missing lists
	 * add nothing, so an order without details costs 0.
	 */
	public int getDeliveryCost(Currency currency) {
		int deliveryCost = 0;

		if (subOrders != null) {
			for (ShopOrder.SubOrder subOrder : subOrders) {
				List<ShopFreightProduct> freightProducts = subOrder.getFreightProducts();
				if (freightProducts != null) {
					for (ShopFreightProduct freightProduct : freightProducts) {
						deliveryCost += freightProduct.getPriceForCurrency(currency);
					}
				}
			}
		}

		return deliveryCost;
	}

	/**
	 * Sums each applied promotion's value; no promotions gives 0. Unlike getDeliveryCost, no
	 * currency is involved.
	 */
	public int getDiscounts() {
		int discounts = 0;

		if (appliedPromotions != null) {
			for (ShopPromotion promotion : appliedPromotions) {
				discounts += promotion.getValue();
			}
		}

		return discounts;
	}

	public Date getHomeDeliveryDate() {
		return homeDeliveryDate;
	}

	public String getId() {
		return mainOrderId;
	}

	public List<CPHPayTransaction.Payment> getPayments() {
		return payments;
	}

	public List<CPHPayTransaction.Payment> getPointPayments() {
		return pointPayments;
	}

	/**
	 * Example: token abc gives urn:cph:deliverycodetoken:abc; no token gives null.
	 */
	public String getQRCodeString() {
		return deliveryCodeToken == null ? null : String.format("urn:cph:deliverycodetoken:%s", deliveryCodeToken);
	}

	public PostNordServicePoint getServicePoint() {
		return servicePoint;
	}

	public ShopAddress getShippingAddress() {
		return shippingAddress;
	}

	public ShopOrder.Status getStatus() {
		return status == null ? ShopOrder.Status.UNKNOWN : status;
	}

	/**
	 * The label is computed once and kept, so a later change of language is not reflected on this
	 * instance.
	 */
	public String getStatusString() {
		if (statusString == null) {
			statusString = getStatusTranslation(getStatus());
		}
		return statusString;
	}

	/**
	 * Returns a fresh empty list when details are missing, so adding to it does not change the
	 * order.
	 */
	public List<ShopOrder.SubOrder> getSubOrders() {
		return subOrders == null ? new ArrayList<ShopOrder.SubOrder>(0) : subOrders;
	}

	/**
	 * Sum of each sub-order's getSubtotal plus delivery cost minus promotion discounts. Example:
	 * sub-order subtotals 100 and 50, freight 30 and discounts 20 give 100 + 50 + 30 - 20 = 160.
	 * It reads subOrders directly, so details must be loaded first.
	 */
	public int getTotalAfterDiscounts(Currency currency) {
		int totalAfterDiscounts = 0;

		for (ShopOrder.SubOrder subOrder : subOrders) {
			totalAfterDiscounts += subOrder.getSubtotal(currency);
		}
		totalAfterDiscounts += getDeliveryCost(currency) - getDiscounts();

		return totalAfterDiscounts;
	}

	public int getTotalAmount() {
		return totalAmount;
	}

	public int getTotalAmountBeforeDiscount() {
		return totalAmountBeforeDiscount;
	}

	/**
	 * Counts item quantities across every fulfillment of every sub-order, the fulfilled
	 * counterpart of getTotalItemQuantity.
	 */
	public int getTotalFulfilledQuantity() {
		int totalFulfilledQuantity = 0;

		List<ShopOrder.Fulfillment> allFulfillments = getAllFulfillments();
		for (ShopOrder.Fulfillment fulfillment : allFulfillments) {
			for (ShopItem item : fulfillment.getItems()) {
				totalFulfilledQuantity += item.getQuantity();
			}
		}

		return totalFulfilledQuantity;
	}

	public int getTotalItemQuantity() {
		int totalItemQuantity = 0;

		List<ShopItem> allItems = getAllItems();
		for (ShopItem item : allItems) {
			totalItemQuantity += item.getQuantity();
		}

		return totalItemQuantity;
	}

	public int getTotalPointsEarned() {
		return totalPointsEarned;
	}

	/**
	 * Every [token] in the translated URL template is replaced by the delivery code token.
	 */
	public String getTrackAndTraceUrl() {
		return Translations.getInstance()
					.translateResource(R.string.shop_order_track_and_trace_url_key, R.string.shop_order_track_and_trace_url)
					.replace("[token]", deliveryCodeToken);
	}

	/**
	 * Active means any status declared before FULFILLED, so UNKNOWN, the pickup states and all HD
	 * states count as active, while the FULFILLED variants and CANCELLED do not.
	 */
	public boolean isActive() {
		return getStatus().ordinal() < ShopOrder.Status.FULFILLED.ordinal();
	}

	public boolean isCustomerCancelOrderAllowed() {
		return customerCancelOrderAllowed;
	}

	public boolean isCustomerEditOrderAllowed() {
		return customerEditOrderAllowed;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public boolean isUpdated() {
		return updated;
	}

	public void markForDeletion() {
		deleted = true;
	}

	public void markForUpdate() {
		updated = true;
	}

	/**
	 * Clears every sub-order's fulfillments, then attaches each given fulfillment to the sub-order
	 * whose id matches its subOrderId; fulfillments with no matching sub-order are dropped.
	 * Sub-orders must already be loaded. If two sub-orders share an id, the later one in the list
	 * gets the matches and the earlier stays empty.
	 */
	public void setFulfillments(List<ShopOrder.Fulfillment> fulfillments) {
		Map<String, ShopOrder.SubOrder> subOrdersMap = new HashMap<>();
		for (ShopOrder.SubOrder subOrder : subOrders) {
			subOrdersMap.put(subOrder.getId(), subOrder);
			subOrder.fulfillments = new ArrayList<>();
		}

		for (ShopOrder.Fulfillment fulfillment : fulfillments) {
			ShopOrder.SubOrder subOrder = subOrdersMap.get(fulfillment.getSubOrderId());
			if (subOrder != null) {
				subOrder.fulfillments.add(fulfillment);
			}
		}
	}

	/**
	 * Needs a pickup on the first sub-order and a status no later than
	 * READY_FOR_PICKUP_WITH_CHANGES, so home-delivery, fulfilled and cancelled orders show no map;
	 * shouldShowQR applies the same test.
	 */
	public boolean shouldShowMap() {
		ShopOrder.SubOrder subOrder = getDefaultSubOrder();
		return subOrder != null && subOrder.pickup != null &&
			   getStatus().ordinal() <= ShopOrder.Status.READY_FOR_PICKUP_WITH_CHANGES.ordinal();
	}

	public boolean shouldShowQR() {
		ShopOrder.SubOrder subOrder = getDefaultSubOrder();
		return subOrder != null && subOrder.pickup != null &&
			   getStatus().ordinal() <= ShopOrder.Status.READY_FOR_PICKUP_WITH_CHANGES.ordinal();
	}

	/**
	 * True from PACKED through FULFILLED_WITH_CHANGES, the HD states included, and false for
	 * CANCELLED and every status before PACKED.
	 */
	public boolean showFulfillments() {
		ShopOrder.Status status = getStatus();
		return status.ordinal() >= ShopOrder.Status.PACKED.ordinal() &&
			   status.ordinal() < ShopOrder.Status.CANCELLED.ordinal();
	}

	/**
	 * Quantities come from the sub-order items and fulfillments, so an order without details
	 * prints 0 for both.
	 */
	@Override
	@SuppressLint("DefaultLocale")
	public String toString() {
		return String.format("id: %s, created: %s, status: %s, items: %d, fulfilled: %d",
				getId(), getCreated(), getStatus(), getTotalItemQuantity(), getTotalFulfilledQuantity());
	}
}
