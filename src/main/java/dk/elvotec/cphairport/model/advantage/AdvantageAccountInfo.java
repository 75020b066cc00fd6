/*
 * Holds account identifiers and an email address that Gson fills from JSON keys such as
 * AdvantageId and EmailAddress. The object is read-only once parsed, and toString prints the user
 * account id, email and advantage id.
 */
package dk.elvotec.cphairport.model.advantage;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdvantageAccountInfo {

	@Expose
	@SerializedName("AdvantageId")
	private String advantageId;

	@Expose
	@SerializedName("EmailAddress")
	private String emailAddress;

	@Expose
	@SerializedName("SalesForceInternalId")
	private String salesForceInternalId;

	@Expose
	@SerializedName("UserAccountId")
	private String userAccountId;

	public String getAdvantageId() {
		return advantageId;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getSalesForceInternalId() {
		return salesForceInternalId;
	}

	public String getUserAccountId() {
		return userAccountId;
	}

	@Override
	public String toString() {
		// The SalesForce internal id is left out of the string form.
		return String.format("User account id: %s, email: %s, advantage id: %s", userAccountId, emailAddress,
				advantageId);
	}
}
