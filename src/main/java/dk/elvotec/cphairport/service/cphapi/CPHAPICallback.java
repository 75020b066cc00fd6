/*
 * Retrofit callback for the CPH API that also checks the success flag inside each response body. A
 * failed response is logged and shown to the registered ResultListeners. It is then passed on as a
 * success if marked ignorable, or turned into an APIError. HTTP 401 asks the base class for a
 * retry.
 */
package dk.elvotec.cphairport.service.cphapi;

import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.common.rest.ListenerCallback;
import dk.elvotec.cphairport.service.cphapi.response.CPHAPIBaseResponse;

import okhttp3.ResponseBody;

import logging.Logger2;

import java.util.HashSet;
import java.util.Set;

public class CPHAPICallback<TResponse extends CPHAPIBaseResponse> extends ListenerCallback<TResponse>
{
	/**
	 * Because this is a HashSet, the same listener added twice is registered once, and listeners
	 * run in no fixed order.
	 */
	private Set<ResultListener<TResponse>> listeners = new HashSet<>();
	
	public CPHAPICallback(ResponseListener<TResponse> listener)
	{
		// ErrorBody returns null for both messages, so HTTP error bodies from this API carry no
		// text.
		super(listener, ErrorBody.class);
	}
	
	@Override
	protected boolean shouldRetry(ResponseBody response, int statusCode)
	{
		// Only status 401 asks for a retry; every other status code returns false.
		return statusCode == 401;
	}
	
	public CPHAPICallback<TResponse> addListener(ResultListener<TResponse> listener)
	{
		listeners.add(listener);
		return this;
	}
	
	@Override
	protected final void onSuccess2(TResponse data)
	{
		// A null body is reported as an APIError with code -1 and no message.
		if (data != null)
		{
			if (data.isSuccess())
				super.onSuccess2(data);
			else
			{
				final int errorCode = data.getErrorCode();
				final String message = data.getErrorMessage();
				Logger2.error("API error (code %d): %s", errorCode, message);
				// Listeners run before isIgnoreError is read, so a listener can call ignoreError
				// and turn the failure into a success. CPHApiManager's postCallback does this for
				// error code 2.
				for (ResultListener<TResponse> listener : listeners)
					listener.onResult(data);
				if (data.isIgnoreError())
					super.onSuccess2(data);
				else
					super.handleError(new APIError(errorCode, message));
			}
		}
		else
			super.handleError(new APIError(-1, null));
	}
	
	public interface ResultListener<TResponse>
	{
		void onResult(TResponse response);
	}
	
	public static class ErrorBody implements APIError.ErrorBody
	{
		@Override
		public String getDebugMessage()
		{
			return null;
		}
		
		@Override
		public String getDisplayMessage()
		{
			return null;
		}
	}
}
