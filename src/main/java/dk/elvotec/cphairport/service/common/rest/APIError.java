/*
 * Describes a failed API call as a Throwable that holds the status, a message, the raw error body
 * text and, when decoding works, a typed ErrorBody. The response constructor reads the error body
 * once, keeps its text and decodes it into errorClass with the given Gson. getMessage and
 * getDisplayMessage use the decoded body first, falling back to the stored message or to null.
 */
package dk.elvotec.cphairport.service.common.rest;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.IOException;

import timber.log.Timber;

import okhttp3.ResponseBody;

import retrofit2.Response;

public final class APIError extends Throwable
{

  public interface ErrorBody
  {
    String getDisplayMessage();

    String getDebugMessage();
  }

  private ErrorBody body;
  private int statusCode;
  private String message;
  private String bodyString;

  public APIError(int statusCode, String message)
  {
    this.statusCode = statusCode;
    this.message = message;
  }

  /**
   * The status code stays 0, because a failure with no response has none.
   */
  public APIError(Throwable cause)
  {
    super(cause);
    this.message = cause.getMessage();
  }

  public APIError(Gson gson, final Response<?> response, Class<? extends ErrorBody> errorClass)
  {
    statusCode = response.code();
    message = response.message();
    ResponseBody responseBody = response.errorBody();
    try {
      // string() consumes the stream, so bodyString is the only copy of the body that is kept.
      bodyString = responseBody != null ? responseBody.string() : null;
      if (TextUtils.isEmpty(bodyString)) {
        Timber.e("No error body");
        // An empty body leaves body null, so getMessage returns the reason phrase from the
        // response.
        return;
      }
    } catch (IOException ex) {
      Timber.e(ex);
      return;
    }
    try {
      body = gson.fromJson(bodyString, errorClass);
    } catch (Exception e) {
      // A failed decode is only logged, and body stays null.
      Timber.e(e);
    }
  }

  public ErrorBody getBody()
  {
    return body;
  }

  public String getBodyString()
  {
    return bodyString;
  }

  public final String getDisplayMessage()
  {
    return body != null ? body.getDisplayMessage() : null;
  }

  @Override
  public final String getMessage()
  {
    return body != null ? body.getDebugMessage() : message;
  }

  public final int getStatusCode()
  {
    return statusCode;
  }

  @SuppressLint("DefaultLocale")
  @Override
  public String toString()
  {
    // Used by the error logging in ListenerCallback and by ApiErrorHandler's unhandled-error
    // report.
    return String.format("Status: %d, reason: %s, message: %s, display: %s", statusCode, getCause(), getMessage(), getDisplayMessage());
  }
}
