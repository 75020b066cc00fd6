/*
 * Stand-in for com.salesforce.marketingcloud.sfmcsdk.SFMCSdkReadyListener of the Salesforce
 * Marketing Cloud SDK (sfmcsdk layer), which no registry serves.
 */
package com.salesforce.marketingcloud.sfmcsdk;

public interface SFMCSdkReadyListener {

	void ready(SFMCSdk sdk);
}
