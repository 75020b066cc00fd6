/*
 * Stand-in for com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener of the
 * Salesforce Marketing Cloud SDK (sfmcsdk layer), which no registry serves.
 */
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

public interface PushModuleReadyListener {

	void ready(PushModuleInterface pushModule);
}
