package dk.elvotec.cphairport.service.shop.core.response;

import java.util.List;

import com.google.gson.annotations.Expose;

/**
 * An API response containing a list of items.
 */
public class CoreItemResponse<T> {

	/**
	 * The items list
	 */
	@Expose
	private List<T> items;
	/**
	 * The total size reported by the API
	 */
	@Expose
	private int size;

	//region Getters

	/**
	 * The number of items in the items collection of the API response
	 *
	 * @return the number of items in the items collection of the API response
	 */
	public int getCount() {
		// Counts the items actually received, 0 when items is absent. It can differ from
		// getSize().
		return items != null ? items.size() : 0;
	}

	/**
	 * The items (results) of the API response
	 *
	 * @return the items (results) of the API response
	 */
	public List<T> getItems() {
		// Null when the response has no items field.
		return items;
	}

	/**
	 * The total size reported by the API response
	 *
	 * @return the total size reported by the API response
	 */
	public int getSize() {
		// 0 when the response has no size field.
		return this.size;
	}

	//endregion
}
