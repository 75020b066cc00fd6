/*
 * Gson model of the extra-service configuration. It holds per-service items, each with a product
 * type, an environment, a checkout flag and categories that map offer line names to ids. It also
 * holds named option lists that give car-type inclusion per service. Items are found by id through
 * an index built on first use, or by product type and environment through a linear search. The
 * variants limit combines the id lookup with a fixed table keyed by product type.
 */
package dk.elvotec.cphairport.model.parking;

import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ParkingServiceConfiguration implements Serializable {
	@Expose @SerializedName("extraServices") private List<Item> items;
	@Expose @SerializedName("Options") private Map<String, List<Option>> options;

	/**
	 * Built once, on the first getConfigurationForId call, and never rebuilt, so later changes to
	 * items are not reflected. It is transient, so a deserialized copy builds its own.
	 */
	private transient SparseArray<Item> map;
	public static final String GRADE_BUSINESS = "Business";
	public static final String GRADE_EXCLUSIVE = "Exclusive";
	public static final String GRADE_FIRST_CLASS = "FirstClass";
	public static final String PRODUCT_TYPE_CARWASH = "carwashV1";
	public static final String PRODUCT_TYPE_CARSERVICE = "carservice";
	public static final String ENVIRONMENT_UAT = "UAT";
	public static final String ENVIRONMENT_PROD = "PROD";
	private static final Map<String, Integer> SERVICE_VARIANTS_LIMIT = new HashMap<>();

	static {
		SERVICE_VARIANTS_LIMIT.put(PRODUCT_TYPE_CARWASH, 1);
		SERVICE_VARIANTS_LIMIT.put(PRODUCT_TYPE_CARSERVICE, 3);
	}

	public Item getConfigurationForId(int id) {
		if (map == null) {
			map = new SparseArray<>();
			if (items != null) {
				for (Item item : items) {
					// A duplicate id replaces the earlier entry, so the last item in the list
					// wins.
					map.put(item.id, item);
				}
			}
		}
		return map.get(id);
	}

	/**
	 * Returns the first item whose product type and environment both match, or null if none does.
	 * TextUtils.equals treats two nulls as equal.
	 */
	public Item getConfigurationForType(String prodcutType, String environment) {
		if (items != null) {
			for (Item item : items) {
				if (TextUtils.equals(prodcutType, item.getProductType()) && TextUtils.equals(environment, item.getEnvironment())) {
					return item;
				}
			}
		}
		return null;
	}

	public List<Item> getItems() {
		return items;
	}

	public List<Option> getOptions(String key) {
		return options.get(key);
	}

	/**
	 * An item of type "carwashV1" gives 1 and "carservice" gives 3. Unknown ids and other types
	 * give 0.
	 */
	public int getServiceVariantsLimit(int serviceId) {
		Item item = getConfigurationForId(serviceId);
		if (item != null) {
			Integer limit = SERVICE_VARIANTS_LIMIT.get(item.productType);
			if (limit != null) {
				return limit;
			}
		}
		return 0; // Default to 0
	}

	public static class Item implements Serializable {
		@Expose private int id;
		@Expose private String productType;
		@Expose private boolean showInCheckout;
		@Expose private String environment;
		@Expose private List<ParkingServiceConfiguration.Category> categories;

		public List<ParkingServiceConfiguration.Category> getCategories() {
			return categories;
		}

		public String getEnvironment() {
			return environment;
		}

		public int getId() {
			return id;
		}

		/**
		 * Inverts the first category's name-to-id map into id-to-name, so {"Basic": 101} gives 101
		 * mapped to "Basic". Other categories are ignored, and with no categories the result is
		 * empty.
		 */
		public SparseArray<String> getOfferLineIds() {
			SparseArray<String> result = new SparseArray<>();
			if (categories != null && !categories.isEmpty()) {
				for (Map.Entry<String, Integer> entry : categories.get(0).offerLineIds.entrySet()) {
					result.put(entry.getValue(), entry.getKey());
				}
			}
			return result;
		}

		public String getProductType() {
			return productType;
		}

		public boolean isShowInCheckout() {
			return showInCheckout;
		}
	}

	public enum Type {
		@SerializedName("2020 services") SERVICES_2020,
		@SerializedName("Personbil") PERSONBIL,
		@SerializedName("SUV/MPV/4x4") SUV_MPV_4X4
	}

	public static class Category implements Serializable {
		@Expose private String type;
		@Expose private Map<String, Integer> offerLineIds;

		public String getType() {
			return type;
		}
	}

	public static class CarType implements Serializable {
		@Expose @SerializedName("name") private String grade;
		@Expose private boolean isIncluded;

		public String getGrade() {
			return grade;
		}

		public boolean isIncluded() {
			return isIncluded;
		}
	}

	public static class Option implements Serializable {
		@Expose private String serviceName;
		@Expose private List<ParkingServiceConfiguration.CarType> carTypes;

		public List<ParkingServiceConfiguration.CarType> getCarTypes() {
			return carTypes;
		}

		public String getServiceName() {
			return serviceName;
		}
	}
}
