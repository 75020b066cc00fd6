/*
 * Retrofit callback that retries a failed call by cloning it and enqueuing the clone with this
 * same callback. A network failure is retried whenever attempts remain, unless the call was
 * canceled; an HTTP error is retried only when shouldRetry agrees. Every final outcome ends with
 * onFinished(success, canceled).
 */
package dk.elvotec.cphairport.service.common.rest;

import timber.log.Timber;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class RetryingCallback<TResponse> implements Callback<TResponse>
{
  /**
   * attempts starts at 0 and grows by one per retry, never resetting. After five retries, as in
   * 0→5, the sixth failure is reported instead, so a call can run six times in total.
   */
  private static final int MAX_ATTEMPTS = 5;

  private int attempts;

  private void retry(Call<TResponse> call)
  {
    Timber.d("Retrying (attempt %d)...", ++attempts);
    // A Retrofit Call can run only once, so each retry needs a clone.
    Call<TResponse> newCall = call.clone();
    onRetry(newCall, attempts);
    // The same callback instance is reused, so the attempts count is shared across retries.
    newCall.enqueue(this);
  }

  private boolean canRetry()
  {
    return attempts < MAX_ATTEMPTS;
  }

  protected boolean shouldRetry(final ResponseBody errorBody, int statusCode)
  {
    return false;
  }

  protected void onRetry(Call<TResponse> call, int attempts)
  {

  }

  @Override
  public final void onFailure(Call<TResponse> call, Throwable t)
  {
    Timber.e(t, "Call failed (%s)", call.request().url());
    if (call.isCanceled()) {
      onCanceled();
      onFinished(false, true);
    } else if (canRetry()) {
      retry(call);
    } else {
      onNetworkError(t);
      onFinished(false, false);
    }
  }

  protected void onFinished(boolean success, boolean canceled)
  {

  }

  @Override
  public final void onResponse(Call<TResponse> call, Response<TResponse> response)
  {
    if (response.isSuccessful()) {
      // The body may be null, for example for an empty response.
      onSuccess2(response.body());
      onFinished(true, false);
    } else {
      // shouldRetry returns false by default, so HTTP errors are reported at once unless a
      // subclass overrides it.
      if (shouldRetry(response.errorBody(), response.code()) && canRetry()) {
        retry(call);
      } else {
        onHttpError(response);
        onFinished(false, false);
      }
    }
  }

  protected void onCanceled()
  {

  }

  protected abstract void onSuccess2(TResponse response);

  protected abstract void onHttpError(Response<?> response);

  protected abstract void onNetworkError(Throwable t);
}
