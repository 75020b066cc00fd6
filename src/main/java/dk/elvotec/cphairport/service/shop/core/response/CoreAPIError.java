/*
 * Reads a JSON error body whose info object holds a message and a code. The message becomes the
 * debug message and the code becomes the display message, and each is null when info or that field
 * is missing.
 */
package dk.elvotec.cphairport.service.shop.core.response;

import dk.elvotec.cphairport.service.common.rest.APIError;

import com.google.gson.annotations.Expose;

public class CoreAPIError implements APIError.ErrorBody {

	/**
	 * Example:
	 * <p>
	 * <pre>
	 * {
	 *    "info": {
	 *        "message": "Coupon invalid",
	 *        "code": "COUPON_INVALID"
	 *    }
	 * }
	 * </pre>
	 * </p>
	 */
	@Expose
	private Info info;

	@Override
	public String getDebugMessage() {
		return info != null && info.message != null ? info.message : null;
	}

	@Override
	public String getDisplayMessage() {
		return info != null && info.code != null ? info.code : null;
	}

	private class Info {
		@Expose
		private String message;
		@Expose
		private String code;
	}
}
