/*
 * Stand-in for com.salesforce.marketingcloud.MCLogListener of the Salesforce Marketing Cloud SDK
 * (marketingcloudsdk 8.x), which no registry serves. Receives the push SDK's log lines.
 */
package com.salesforce.marketingcloud;

import android.util.Log;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface MCLogListener {

	void out(@LogLevel int level, String tag, String message, Throwable throwable);

	/** The android.util.Log priorities. */
	@IntDef({Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR})
	@Retention(RetentionPolicy.SOURCE)
	@interface LogLevel {
	}
}
