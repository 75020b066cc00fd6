/*
 * Stand-in for the web feedback-form SDK's entry class (a vendor SDK under the renamed package
 * com.oblanor.mopinionsdkweb; no registry serves it). Called members only: the constructor and
 * C(event), which asks the SDK to show the form configured for an event. Which form belongs to
 * which event is decided by the vendor's server for the deployment key; this stand-in has no
 * such server, so it opens nothing and only logs the event when logging is on.
 */
package com.oblanor.mopinionsdkweb;

import android.app.Activity;
import android.util.Log;

public class Oblanor {

	private static final String TAG = "Oblanor";

	private final Activity activity;
	private final String deploymentKey;
	private final boolean logging;

	public Oblanor(Activity activity, String deploymentKey, boolean logging) {
		this.activity = activity;
		this.deploymentKey = deploymentKey;
		this.logging = logging;
	}

	/**
	 * Reports an event; a form would be shown only if one were configured for it.
	 */
	public void C(String event) {
		if (logging) {
			Log.d(TAG, "Event '" + event + "' for deployment " + deploymentKey + " in "
					+ activity.getClass().getSimpleName() + ": no form configured, nothing opened");
		}
	}
}
