/*
 * Holds one parking product as Gson maps it from the @Expose fields, with a nested DynamicFields
 * block that carries display extras. Each accessor that reads DynamicFields has a fallback for
 * when that block is null: no banner text, black color, refund guarantee hidden, and not valet.
 */
package dk.elvotec.cphairport.model.parking;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ParkingProduct implements Serializable {
	@Expose private int id;
	@Expose private String name;
	@Expose private boolean isFeatured;
	@Expose private boolean isSoldOut;
	@Expose private boolean displaySoldOut;
	@Expose private DynamicFields dynamicFields;
	@Expose private String code;
	@Expose private String description;

	public ParkingProduct(int id, String name, DynamicFields dynamicFields) {
		this.id = id;
		this.name = name;
		this.dynamicFields = dynamicFields;
	}

	public String getBannerText() {
		return dynamicFields != null ? dynamicFields.calloutBanner : null;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public DynamicFields getDynamicFields() {
		return dynamicFields;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * Color.parseColor resolves the color string, so "#FF0000" gives opaque red. A null or empty
	 * string gives Color.BLACK, while a non-empty string that parseColor cannot read throws
	 * IllegalArgumentException.
	 */
	public int getProductColor() {
		String productColor = dynamicFields != null ? dynamicFields.getProductColor() : null;
		if (!TextUtils.isEmpty(productColor)) {
			return Color.parseColor(productColor);
		} else {
			return Color.BLACK;
		}
	}

	/**
	 * Returns true when DynamicFields is absent, so the guarantee stays hidden unless the server
	 * sends the block with the flag set to false.
	 */
	public boolean hideRefundGuarantee() {
		if (dynamicFields != null) {
			return dynamicFields.isHideRefundGuarantee();
		} else {
			return true;
		}
	}

	public boolean isDisplaySoldOut() {
		return displaySoldOut;
	}

	public boolean isFeatured() {
		return isFeatured;
	}

	public boolean isSoldOut() {
		return isSoldOut;
	}

	public boolean isWeParkYouFly() {
		return dynamicFields != null && dynamicFields.productValet;
	}

	/**
	 * Formats id, name and code for logs; the lint suppression covers %d, which formats with the
	 * default locale.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		return String.format("id: %d, name: %s, code: %s", id, name, code);
	}

	/**
	 * The three-argument constructor leaves hideRefundGuarantee false.
	 */
	public static class DynamicFields implements Serializable {
		@Expose private String productColor;
		@Expose private boolean productValet;
		@Expose private String calloutBanner;
		@Expose private boolean hideRefundGuarantee;

		public DynamicFields(String productColor, boolean productValet, String calloutBanner) {
			this.productColor = productColor;
			this.productValet = productValet;
			this.calloutBanner = calloutBanner;
		}

		public String getCalloutBanner() {
			return calloutBanner;
		}

		public String getProductColor() {
			return productColor;
		}

		public boolean isHideRefundGuarantee() {
			return hideRefundGuarantee;
		}

		public boolean isProductValet() {
			return productValet;
		}
	}
}
