package dk.elvotec.cphairport.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import dk.elvotec.cphairport.util.WeakListenerList;

import logging.Logger2;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Tracks whether the app is in the foreground or in the background
 *
 */
public class AppForegroundTracker implements Application.ActivityLifecycleCallbacks {

	/**
	 * Interface definition for a callback to be invoked whenever the app is brought to fore/background
	 *
	 */
	public interface ForegroundListener {
		void onForeground();
		void onBackground();
	}

	/**
	 * Created lazily by getInstance; the constructor is private.
	 */
	private static AppForegroundTracker instance;

	/**
	 * Stays null until the first background notification. isInBackground treats null as
	 * foreground.
	 */
	private AtomicBoolean inBackground;
	/**
	 * Entries can come back null while iterating, and both notify methods skip them.
	 */
	private final WeakListenerList<ForegroundListener> listeners = new WeakListenerList<>();

	/**
	 * Bound to the Looper of the thread that constructs the tracker. new Handler() throws on a
	 * thread without a Looper.
	 */
	private Handler handler = new Handler();


	private Runnable backgroundTask = new Runnable() {
		@Override
		public void run() {
			if (inBackground == null) {
				inBackground = new AtomicBoolean();
			}

			inBackground.set(true);
			notifyBackground();
		}
	};


	/**
	 * Get the singleton instance
	 *
	 * @return instance
	 */
	public static AppForegroundTracker getInstance() {
		if (instance == null) {
			instance = new AppForegroundTracker();
		}

		return instance;
	}

	/** Singleton constructor */
	private AppForegroundTracker() {
	}

	/**
	 * Notifies all registered listeners about app brought to background
	 */
	private void notifyBackground() {

		Logger2.debug("App brought to background");

		for (ForegroundListener listener : listeners) {
			if (listener != null) {
				listener.onBackground();
			}
		}
	}

	/**
	 * Notifies all registered listeners about app brought to foreground
	 */
	private void notifyForeground() {

		Logger2.debug("App brought to foreground");

		for (ForegroundListener listener : listeners) {
			if (listener != null) {
				listener.onForeground();
			}
		}
	}

	/**
	 * Check if the app is in the background
	 *
	 * @return true if the app is in the background, false otherwise
	 */
	public boolean isInBackground() {
		return inBackground != null && inBackground.get();
	}

	/**
	 * Adds listener for fore/background change callbacks
	 *
	 * @param listener listener
	 */
	public void addListener(ForegroundListener listener) {
		listeners.add(listener);
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		Logger2.debug("Activity created: %s", activity.getClass().getSimpleName());
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityDestroyed(Activity activity) {
		Logger2.debug("Activity destroyed: %s", activity.getClass().getSimpleName());
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityPaused(Activity activity) {
		Logger2.debug("Activity paused: %s", activity.getClass().getSimpleName());
		// Background is reported only after 2000 ms with no resume. Switching activities pauses
		// one and resumes the next within that window, and the resume cancels this task.
		handler.postDelayed(backgroundTask, 2000);
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityResumed(Activity activity) {

		Logger2.debug("Activity resumed: %s", activity.getClass().getSimpleName());

		// Remove the background task, so that the app doesn't get notified about background and then another foreground
		handler.removeCallbacks(backgroundTask);

		// App is coming to foreground
		notifyForeground();

		if (inBackground != null && inBackground.get()) {
			// App is coming from background
			inBackground.set(false);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		Logger2.debug("Activity onActivitySaveInstanceState: %s", activity.getClass().getSimpleName());
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityStarted(Activity activity) {
		Logger2.debug("Activity started: %s", activity.getClass().getSimpleName());
	}

	/** {@inheritDoc} */
	@Override
	public void onActivityStopped(Activity activity) {
		Logger2.debug("Activity stopped: %s", activity.getClass().getSimpleName());
	}
}
