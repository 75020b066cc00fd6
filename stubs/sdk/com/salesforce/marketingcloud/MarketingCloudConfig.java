/*
 * Stand-in for com.salesforce.marketingcloud.MarketingCloudConfig of the Salesforce Marketing
 * Cloud SDK (marketingcloudsdk 8.x), which no registry serves. Holds the settings it is given;
 * like the SDK, build() refuses a missing application id or access token.
 */
package com.salesforce.marketingcloud;

import android.content.Context;
import android.text.TextUtils;

import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;

public final class MarketingCloudConfig {

	private final String applicationId;
	private final String accessToken;
	private final String marketingCloudServerUrl;
	private final String mid;
	private final NotificationCustomizationOptions notificationCustomizationOptions;

	private MarketingCloudConfig(Builder builder) {
		this.applicationId = builder.applicationId;
		this.accessToken = builder.accessToken;
		this.marketingCloudServerUrl = builder.marketingCloudServerUrl;
		this.mid = builder.mid;
		this.notificationCustomizationOptions = builder.notificationCustomizationOptions;
	}

	public static Builder builder() {
		return new Builder();
	}

	public String applicationId() {
		return applicationId;
	}

	public String accessToken() {
		return accessToken;
	}

	public String marketingCloudServerUrl() {
		return marketingCloudServerUrl;
	}

	public String mid() {
		return mid;
	}

	public NotificationCustomizationOptions notificationCustomizationOptions() {
		return notificationCustomizationOptions;
	}

	public static final class Builder {
		private String applicationId;
		private String accessToken;
		private String marketingCloudServerUrl;
		private String mid;
		private NotificationCustomizationOptions notificationCustomizationOptions;

		Builder() {
		}

		public Builder setApplicationId(String applicationId) {
			this.applicationId = applicationId;
			return this;
		}

		public Builder setAccessToken(String accessToken) {
			this.accessToken = accessToken;
			return this;
		}

		public Builder setMarketingCloudServerUrl(String marketingCloudServerUrl) {
			this.marketingCloudServerUrl = marketingCloudServerUrl;
			return this;
		}

		public Builder setMid(String mid) {
			this.mid = mid;
			return this;
		}

		public Builder setNotificationCustomizationOptions(NotificationCustomizationOptions options) {
			this.notificationCustomizationOptions = options;
			return this;
		}

		public MarketingCloudConfig build(Context context) {
			if (TextUtils.isEmpty(applicationId)) {
				throw new IllegalStateException("Missing required property: applicationId");
			}
			if (TextUtils.isEmpty(accessToken)) {
				throw new IllegalStateException("Missing required property: accessToken");
			}
			if (notificationCustomizationOptions == null) {
				throw new IllegalStateException("Missing required property: notificationCustomizationOptions");
			}
			return new MarketingCloudConfig(this);
		}
	}
}
