/*
 * Gson-mapped error body for failed search service calls, used through APIError's ErrorBody
 * interface; it gives a debug text but never a display text.
 */
package dk.elvotec.cphairport.service.common.solr;

import dk.elvotec.cphairport.service.common.rest.APIError;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SOLRAPIError implements APIError.ErrorBody
{
	@SerializedName("statusCode")
	@Expose
	private int statusCode;
	@SerializedName("message")
	@Expose
	private String message;
	@SerializedName("error")
	@Expose
	private Error error;
	
	@Override
	public String getDebugMessage()
	{
		// Prefers the nested error's msg and falls back to the top-level message, so a body with
		// only {"message":"x"} yields "x".
		if (error != null && error.msg != null)
			return error.msg;
		return message;
	}
	
	@Override
	public String getDisplayMessage()
	{
		return null;
	}
	
	class Error
	{
		@SerializedName("code")
		@Expose
		private int code;
		@SerializedName("msg")
		@Expose
		private String msg;
		
	}
}
