/*
 * Connects RetryingCallback to a ResponseListener. On success the response goes to onDataReceived
 * and then to the listener. An HTTP error becomes an APIError decoded into errorType, and a
 * network failure wraps the Throwable; handleError then logs the error, calls onErrorReceived and
 * asks the listener.
 */
package dk.elvotec.cphairport.service.common.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import timber.log.Timber;

import retrofit2.Response;

public class ListenerCallback<TResponse> extends RetryingCallback<TResponse>
{
  public interface ResponseListener<TResponse>
  {

    void onSuccess(TResponse response);

    boolean onError(APIError error);
  }

  private final ResponseListener<TResponse> listener;
  private final Class<? extends APIError.ErrorBody> errorType;

  private Gson gson;

  public ListenerCallback(ResponseListener<TResponse> listener, Class<? extends APIError.ErrorBody> errorType)
  {
    this.listener = listener;
    this.errorType = errorType;
  }

  private Gson getGson()
  {
    if (gson == null) {
      gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }
    return gson;
  }

  @Override
  protected void onHttpError(Response<?> response)
  {
    handleError(new APIError(getGson(), response, errorType));
  }

  @Override
  protected void onNetworkError(Throwable t)
  {
    handleError(new APIError(t));
  }

  @Override
  protected void onSuccess2(TResponse response)
  {
    onDataReceived(response);
    if (listener != null) {
      listener.onSuccess(response);
    }
  }

  protected void handleError(APIError error)
  {
    Timber.e("Error: %s", error);
    onErrorReceived(error);
    // The error reaches ApiErrorHandler only when the listener returns true from onError; with a
    // null listener the error is never dispatched.
    if (listener != null && listener.onError(error)) {
      ApiErrorHandler.getInstance().dispatch(error);
    }
  }

  protected void onErrorReceived(APIError error)
  {

  }

  protected void onDataReceived(TResponse response)
  {

  }
}
