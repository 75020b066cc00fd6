/*
 * Stand-in for com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions of the
 * Salesforce Marketing Cloud SDK (marketingcloudsdk 8.x), which no registry serves. Holds the
 * small icon used for push notifications.
 */
package com.salesforce.marketingcloud.notifications;

import androidx.annotation.DrawableRes;

public final class NotificationCustomizationOptions {

	public final int smallIconResId;

	private NotificationCustomizationOptions(int smallIconResId) {
		this.smallIconResId = smallIconResId;
	}

	public static NotificationCustomizationOptions create(@DrawableRes int smallIconResId) {
		return new NotificationCustomizationOptions(smallIconResId);
	}
}
