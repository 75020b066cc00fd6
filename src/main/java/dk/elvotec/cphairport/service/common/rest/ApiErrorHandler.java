/*
 * Keeps one shared handler that passes APIErrors to registered listeners, with the most recently
 * added listener first. dispatch logs the error and offers it to each listener in turn, stopping
 * at the first one that returns true. If no listener takes it, the error and the listener count
 * are logged and recorded in Crashlytics as a new exception.
 */
package dk.elvotec.cphairport.service.common.rest;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import dk.elvotec.cphairport.util.WeakListenerList;

import timber.log.Timber;

public class ApiErrorHandler
{
  private static ApiErrorHandler instance;
  private final WeakListenerList<ErrorListener> listeners = new WeakListenerList<>();

  private ApiErrorHandler()
  {

  }

  public static ApiErrorHandler getInstance()
  {
    // The instance is created lazily on first use.
    if (instance == null) {
      instance = new ApiErrorHandler();
    }
    return instance;
  }

  public void dispatch(APIError error)
  {
    Timber.e(error, "API error (%d): %s display: %s", error.getStatusCode(), error.getMessage(),
      error.getDisplayMessage());
    for (ErrorListener listener : this.listeners) {
      if (listener.handle(error)) {
        return;
      }
    }
    String message = String.format("Error: %s - No registered listeners (%d total) handled the error.", error,
      this.listeners.size());
    Timber.e(message);
    FirebaseCrashlytics.getInstance().recordException(new Exception(message));
  }

  public void addListener(ErrorListener listener)
  {
    // Inserting at index 0 lets the newest listener see each error first and claim it before older
    // ones.
    this.listeners.addAt(listener, 0);
  }

  public void removeListener(ErrorListener listener)
  {
    this.listeners.remove(listener);
  }

  public interface ErrorListener
  {
    boolean handle(APIError error);
  }
}
