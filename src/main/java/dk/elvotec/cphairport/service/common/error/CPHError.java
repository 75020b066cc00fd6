/*
 * Wraps a failed network call in an unchecked exception that carries an HTTP status and a message
 * for the user. The two-argument constructor picks that message: an IOException gets the
 * translated communication-failure text, while an HttpException records its code, tries
 * messageFromBody on the reason phrase, and then reads the error body and decodes it through
 * parseMessage into errorType. getLocalizedMessage falls back to the general translated error text
 * when no message was found, and getMessage falls back to getLocalizedMessage. Callers can flag
 * the error as handled with markConsumed.
 */
package dk.elvotec.cphairport.service.common.error;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import errors.LocalizedException;

import java.io.IOException;

import timber.log.Timber;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;

import app.translations.Translations;

public class CPHError extends RuntimeException
{
  private static final Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

  /**
   * Starts false and is only ever set to true by markConsumed.
   */
  private boolean consumed = false;
  protected int statusCode;
  protected Class<? extends LocalizedException> errorType;
  protected String userMessage;

  /**
   * Decodes str as JSON into errorType and returns that exception's localized message; returns
   * null when errorType is null, or when decoding or the message lookup throws (the exception is
   * logged).
   */
  protected String parseMessage(String str, int statusCode)
  {
    if (errorType != null) {
      try {
        LocalizedException e = (LocalizedException) gson.fromJson(str, this.errorType);
        return e.getLocalizedMessage();
      } catch (Exception e) {
        Timber.e(e);
      }
    }
    return null;
  }

  /**
   * Returns null here, so the constructor goes on to read the error body unless a subclass
   * overrides this.
   */
  protected String messageFromBody(String body, int statusCode)
  {
    return null;
  }

  public int getStatusCode()
  {
    return statusCode;
  }

  public boolean isRetryable()
  {
    return true;
  }

  public boolean isConsumed()
  {
    return consumed;
  }

  public void markConsumed()
  {
    this.consumed = true;
  }

  public CPHError()
  {
    super();
  }

  public void setUserMessage(String userMessage)
  {
    this.userMessage = userMessage;
  }

  @Override
  public String getLocalizedMessage()
  {
    // A null or empty userMessage falls back to the general translated error text.
    return TextUtils.isEmpty(userMessage) ? Translations.getInstance().getGeneralErrorText() : userMessage;
  }

  @Override
  public String getMessage()
  {
    // With the no-argument constructor there is no detail message, so the localized text is
    // returned; with a cause, Throwable stores cause.toString() as the message and that is
    // returned instead.
    return super.getMessage() == null ? getLocalizedMessage() : super.getMessage();
  }

  public CPHError(Throwable t)
  {
    this(t, null);
  }

  public CPHError(Throwable t, Class<? extends LocalizedException> errorType)
  {
    super(t);
    this.errorType = errorType;
    // No status code is set on this path, so getStatusCode stays 0.
    if (t instanceof IOException) {
      this.userMessage = Translations.getInstance().getCommunicationFailureText();
    } else if (t instanceof HttpException) {
      HttpException httpException = (HttpException) t;
      statusCode = httpException.code();
      if (TextUtils.isEmpty(userMessage)) {
        // Retrofit's HttpException.message() is the HTTP reason phrase, not the response body.
        String body = httpException.message();
        if (!TextUtils.isEmpty(body)) {
          userMessage = messageFromBody(body, statusCode);
        }
        // The error body is read only when the reason phrase gave no message.
        if (TextUtils.isEmpty(userMessage)) {
          Response<?> response = httpException.response();
          if (response != null) {
            ResponseBody errorBody = response.errorBody();
            if (errorBody != null) {
              try {
                // string() consumes the body stream, so later reads of this response's error body
                // will not see the content.
                String string = errorBody.string();
                if (!TextUtils.isEmpty(string)) {
                  userMessage = parseMessage(string, statusCode);
                }
              } catch (IOException e) {
                Timber.e(e);
              }
            }
          }
        }
      }
    }
  }
}
