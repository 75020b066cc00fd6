/*
 * Stand-in for com.salesforce.marketingcloud.sfmcsdk.SFMCSdkModuleConfig of the Salesforce
 * Marketing Cloud SDK (sfmcsdk layer), which no registry serves. Holds the module configs (only
 * the push module is used here).
 */
package com.salesforce.marketingcloud.sfmcsdk;

import com.salesforce.marketingcloud.MarketingCloudConfig;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SFMCSdkModuleConfig {

	private final MarketingCloudConfig pushModuleConfig;

	private SFMCSdkModuleConfig(Builder builder) {
		this.pushModuleConfig = builder.pushModuleConfig;
	}

	public static SFMCSdkModuleConfig build(Function1<Builder, Unit> block) {
		Builder builder = new Builder();
		block.invoke(builder);
		return new SFMCSdkModuleConfig(builder);
	}

	public MarketingCloudConfig getPushModuleConfig() {
		return pushModuleConfig;
	}

	public static final class Builder {
		private MarketingCloudConfig pushModuleConfig;

		Builder() {
		}

		public void setPushModuleConfig(MarketingCloudConfig pushModuleConfig) {
			this.pushModuleConfig = pushModuleConfig;
		}
	}
}
