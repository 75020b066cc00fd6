/*
 * Gson model of an extra parking service and its priced offer lines. Descriptions arrive as HTML
 * and are parsed on first request into ParkingProductDescription objects. These are cached in
 * transient fields, so they are not serialized and are rebuilt on first use after deserialization.
 * Prices are given as pricePerUnit times 100, rounded.
 */
package dk.elvotec.cphairport.model.parking;

import android.content.Context;
import android.util.SparseArray;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.idp.UrlActionHandler;

public class ParkingService implements Serializable {
	@Expose private int id;
	@Expose private String name;
	@Expose private String description;
	@Expose private String longDescription;
	@Expose private String customerAcceptanceDisplayText;
	@Expose private DynamicFields dynamicFields;
	@Expose private List<OfferLine> offerLines;
	private transient ParkingProductDescription mParsedDescription;
	private transient ParkingProductDescription mParsedCustomerAcceptance;

	/**
	 * The cached result keeps the context of the first call for its link clicks.
	 */
	public ParkingProductDescription getCustomerAcceptance(Context context) {
		if (mParsedCustomerAcceptance == null) {
			mParsedCustomerAcceptance = ParkingProductDescription.parse(context, customerAcceptanceDisplayText);
		}
		return mParsedCustomerAcceptance;
	}

	public OfferLine getDefaultOfferLine() {
		return offerLines != null && !offerLines.isEmpty() ? offerLines.get(0) : null;
	}

	public ParkingProductDescription getDescription(Context context) {
		if (mParsedDescription == null) {
			mParsedDescription = ParkingProductDescription.parse(context, description);
		}
		return mParsedDescription;
	}

	public int getId() {
		return id;
	}

	public String getImageUrl() {
		return dynamicFields != null ? UrlActionHandler.normalizeUrl(dynamicFields.productImage) : null;
	}

	public String getLongDescription() {
		return longDescription;
	}

	/**
	 * Returns the smallest pricePerUnit times 100, rounded, so 12.5 gives 1250. Returns -1 when
	 * offerLines is null or empty.
	 */
	public int getMinPrice() {
		double min = Double.MAX_VALUE;
		if (offerLines == null) {
			return -1;
		}
		for (OfferLine offerLine : offerLines) {
			if (offerLine.pricePerUnit < min) {
				min = offerLine.pricePerUnit;
			}
		}
		if (min == Double.MAX_VALUE) {
			// Could not find min value
			return -1;
		} else {
			return (int) Math.round(min * 100);
		}
	}

	public String getName() {
		// A productName in DynamicFields wins over the top-level name.
		return dynamicFields != null && dynamicFields.productName != null ? dynamicFields.productName : name;
	}

	public List<OfferLine> getOfferLines() {
		return offerLines;
	}

	/**
	 * Keeps offer lines whose id appears among the first category's offer line ids, in list order.
	 * configuration must be non-null.
	 */
	public List<OfferLine> getOfferLinesForConfiguration(ParkingServiceConfiguration.Item configuration) {
		List<OfferLine> offers = new ArrayList<>();
		if (offerLines == null) {
			return offers;
		}
		SparseArray<String> screenGradeMap = configuration.getOfferLineIds();
		for (ParkingService.OfferLine offerLine : offerLines) {
			if (screenGradeMap.get(offerLine.id) != null) {
				offers.add(offerLine);
			}
		}
		return offers;
	}

	private static class DynamicFields implements Serializable {
		@Expose private String productImage;
		@Expose private String productName;
		@Expose private String productIcon;
	}

	public static class OfferLine implements Serializable {
		@Expose private int id;
		@Expose private String name;
		@Expose private int itemId;
		@Expose private double pricePerUnit;

		public int getId() {
			return id;
		}

		public int getItemId() {
			return itemId;
		}

		public String getName() {
			return name;
		}

		/**
		 * Same scaling as getMinPrice, so 12.5 becomes 1250.
		 */
		public int getPrice() {
			return (int) Math.round(pricePerUnit * 100);
		}
	}
}
