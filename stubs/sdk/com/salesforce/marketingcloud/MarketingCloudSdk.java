/*
 * Stand-in for com.salesforce.marketingcloud.MarketingCloudSdk of the Salesforce Marketing Cloud
 * SDK (marketingcloudsdk 8.x), which no registry serves. Called members only: the static log
 * settings. Log lines of this stand-in go to the listener when their level reaches the set one.
 */
package com.salesforce.marketingcloud;

import android.util.Log;

public final class MarketingCloudSdk {

	private static int logLevel = Log.WARN;
	private static MCLogListener logListener;

	private MarketingCloudSdk() {
	}

	public static synchronized void setLogLevel(@MCLogListener.LogLevel int level) {
		logLevel = level;
	}

	public static synchronized void setLogListener(MCLogListener listener) {
		logListener = listener;
	}

	/** Used by the stand-in's own classes to write a log line. */
	public static void log(int level, String tag, String message) {
		MCLogListener listener;
		synchronized (MarketingCloudSdk.class) {
			if (level < logLevel) {
				return;
			}
			listener = logListener;
		}
		if (listener != null) {
			listener.out(level, tag, message, null);
		}
	}
}
