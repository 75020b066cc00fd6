/*
 * Stand-in for com.salesforce.marketingcloud.sfmcsdk.components.logging.LogListener of the
 * Salesforce Marketing Cloud SDK (sfmcsdk layer), which no registry serves. AndroidLogger writes
 * to android.util.Log, as the SDK's does.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.logging;

import android.util.Log;

public interface LogListener {

	void out(LogLevel level, String tag, String message, Throwable throwable);

	class AndroidLogger implements LogListener {
		@Override
		public void out(LogLevel level, String tag, String message, Throwable throwable) {
			if (level == LogLevel.NONE) {
				return;
			}
			Log.println(level.priority, tag, throwable == null
					? message : message + '\n' + Log.getStackTraceString(throwable));
		}
	}
}
