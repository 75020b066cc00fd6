/*
 * Carries an activation code and a campaign code, which Gson reads from lowercase JSON keys that
 * match the field names exactly.
 */
package dk.elvotec.cphairport.model.advantage;

import com.google.gson.annotations.Expose;

public class AdvantageCampaign {

	@Expose
	private String activationcode;

	@Expose
	private String campaigncode;

	public String getActivationcode() {
		return activationcode;
	}

	public String getCampaigncode() {
		return campaigncode;
	}
}
