/*
 * Generic holder that exposes the facet_counts object of a Solr response as its result, typed by
 * the caller.
 */
package dk.elvotec.cphairport.service.shop.solr.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Facets for solr searches
 */
public class SOLRFacetResponse<TFacets> {

	@Expose
	@SerializedName("facet_counts")
	private TFacets result;

	public TFacets getResult() {
		return this.result;
	}
}
