/*
 * Currencies that Gson maps from the JSON strings "DKK" and "EUR".
 */
package dk.elvotec.cphairport.model.base;

import com.google.gson.annotations.SerializedName;

public enum Currency {

	@SerializedName("DKK")
	DKK,

	@SerializedName("EUR")
	EUR
}
