/*
 * Stand-in for com.salesforce.marketingcloud.sfmcsdk.components.logging.LogLevel of the Salesforce
 * Marketing Cloud SDK (sfmcsdk layer), which no registry serves.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.logging;

import android.util.Log;

public enum LogLevel {
	DEBUG(Log.DEBUG),
	WARN(Log.WARN),
	ERROR(Log.ERROR),
	NONE(Integer.MAX_VALUE);

	public final int priority;

	LogLevel(int priority) {
		this.priority = priority;
	}
}
