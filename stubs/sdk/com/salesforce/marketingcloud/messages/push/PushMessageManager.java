/*
 * Stand-in for com.salesforce.marketingcloud.messages.push.PushMessageManager of the Salesforce
 * Marketing Cloud SDK (marketingcloudsdk 8.x), which no registry serves. Keeps the push token it
 * is given and whether push is enabled; it sends nothing to a server and makes up no token
 * (getPushToken is null until setPushToken is called).
 */
package com.salesforce.marketingcloud.messages.push;

import android.util.Log;

import com.salesforce.marketingcloud.MarketingCloudSdk;

public final class PushMessageManager {

	private static final String TAG = "PushMessageManager";

	private String pushToken;
	private boolean pushEnabled;

	public synchronized void setPushToken(String token) {
		this.pushToken = token;
		MarketingCloudSdk.log(Log.DEBUG, TAG, "Push token set");
	}

	public synchronized String getPushToken() {
		return pushToken;
	}

	public synchronized void enablePush() {
		this.pushEnabled = true;
		MarketingCloudSdk.log(Log.DEBUG, TAG, "Push enabled");
	}

	public synchronized boolean isPushEnabled() {
		return pushEnabled;
	}
}
