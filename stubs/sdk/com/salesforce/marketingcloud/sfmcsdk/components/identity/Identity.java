/*
 * Stand-in for com.salesforce.marketingcloud.sfmcsdk.components.identity.Identity of the
 * Salesforce Marketing Cloud SDK (sfmcsdk layer), which no registry serves. Keeps the profile id
 * (the contact key) it is given; it sends nothing to a server.
 */
package com.salesforce.marketingcloud.sfmcsdk.components.identity;

public final class Identity {

	private String profileId;

	public synchronized void setProfileId(String profileId) {
		this.profileId = profileId;
	}

	public synchronized String getProfileId() {
		return profileId;
	}
}
