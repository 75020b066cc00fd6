/*
 * One group of a grouped Solr result: the shared field value read from groupValue, and the
 * matching documents read from doclist into a SOLRResult.
 */
package dk.elvotec.cphairport.service.shop.solr.response;

import dk.elvotec.cphairport.service.common.solr.SOLRResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * SOLRGroup for solr searches
 */
public class SOLRGroup<TData> {
	//region Member variables

	@Expose
	@SerializedName("groupValue")
	private String groupValue;

	@Expose
	@SerializedName("doclist")
	private SOLRResult<TData> result;

	//endregion

	//region Getters


	public String getGroupValue() {
		return groupValue;
	}

	public SOLRResult<TData> getResult() {
		return result;
	}

	//endregion
}
