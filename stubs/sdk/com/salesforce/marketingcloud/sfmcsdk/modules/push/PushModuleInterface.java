/*
 * Stand-in for com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface of the
 * Salesforce Marketing Cloud SDK (sfmcsdk layer), which no registry serves. Called members only.
 */
package com.salesforce.marketingcloud.sfmcsdk.modules.push;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;

public interface PushModuleInterface {

	PushMessageManager getPushMessageManager();
}
