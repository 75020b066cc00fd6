/*
 * Gson model of a parking product search response: global search parameters plus categories, each
 * pairing a category product with its structured products. The getters replace null lists with
 * empty lists, so callers can iterate without checks. Globals rebuilds the arrival and departure
 * moments from separate date and time strings.
 */
package dk.elvotec.cphairport.model.parking;

import android.annotation.SuppressLint;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ParkingProductsSearchResult implements Serializable {
	@Expose
	@SerializedName("searchResultGlobals")
	private Globals globals;
	@Expose
	@SerializedName("productCategories")
	private List<ParkingProductsSearchResult.Category> categories;

	public List<ParkingProductsSearchResult.Category> getCategories() {
		return categories != null ? categories : Collections.emptyList();
	}

	public Globals getGlobals() {
		return globals;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		// Counts categories, not the products inside them.
		return String.format("Count: %d", getCategories().size());
	}

	public static class Category implements Serializable {
		@Expose
		private ParkingProduct categoryProduct;
		@Expose
		private List<ParkingStructuredProduct> products;

		public ParkingProduct getCategoryProduct() {
			return categoryProduct;
		}

		public List<ParkingStructuredProduct> getProducts() {
			return products != null ? products : Collections.emptyList();
		}
	}

	public static class Globals implements Serializable {
		/**
		 * Each date and time pair is joined with one space and parsed with this pattern, so the
		 * date must fit yyyy-MM-dd and the time HH:mm. Joda parses in the default time zone and
		 * throws IllegalArgumentException on text that does not fit. A missing field also fails,
		 * because it formats as "null".
		 */
		private static final DateTimeFormatter FORMATTER = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");

		@Expose
		@SerializedName("promotionName")
		private String promotionName;
		@Expose
		@SerializedName("promotionDescription")
		private String promotionDescription;
		@Expose
		@SerializedName("promotionCode")
		private String promotionCode;
		@Expose
		@SerializedName("validPromotionCode")
		private boolean validPromotionCode;
		@Expose
		private String departureDate;
		@Expose
		private String arrivalDate;
		@Expose
		private String departureTime;
		@Expose
		private String arrivalTime;

		public DateTime getArrivalDateTime() {
			String formatted = String.format("%s %s", arrivalDate, arrivalTime);
			return FORMATTER.parseDateTime(formatted);
		}

		public DateTime getDepartureDateTime() {
			String formatted = String.format("%s %s", departureDate, departureTime);
			return FORMATTER.parseDateTime(formatted);
		}

		public String getPromotionCode() {
			return promotionCode;
		}

		public String getPromotionDescription() {
			return promotionDescription;
		}

		public String getPromotionName() {
			return promotionName;
		}

		public boolean isValidPromotionCode() {
			return validPromotionCode;
		}
	}
}
