/*
 * Immutable value object that Gson serializes as a search request body with the keys query, limit,
 * sort, filter and fields. Its arrays are stored as passed in, and toString prints them element by
 * element for logging.
 */
package dk.elvotec.cphairport.service.common.solr;

import android.annotation.SuppressLint;

import java.util.Arrays;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SOLRRequest
{
	// query
	@SerializedName("query")
	@Expose
	private final String query;
	// limit
	@SerializedName("limit")
	@Expose
	private final int limit;
	// sort
	@SerializedName("sort")
	@Expose
	private final String sort;
	// filter
	@SerializedName("filter")
	@Expose
	private final String[] filter;
	// fields
	@SerializedName("fields")
	@Expose
	private final String[] fields;
	
	/**
	 * Arguments are stored without checks; when no filters or fields were added, those arrays stay
	 * null.
	 */
	public SOLRRequest(String query, int limit, String sort, String[] filter, String[] fields)
	{
		this.query = query;
		this.limit = limit;
		this.sort = sort;
		this.filter = filter;
		this.fields = fields;
	}
	
	@SuppressLint("DefaultLocale")
	@Override
	public String toString()
	{
		// Arrays.toString prints a null array as "null", so a request without filters logs
		// filter=null.
		return String.format("SOLRRequest{query='%s', limit=%d, sort='%s', filter=%s, fields=%s}", query, limit, sort, Arrays.toString(filter),
			Arrays.toString(fields));
	}
}
