/*
 * Represents a member profile read by Gson. The customer number and email sit at the top level;
 * name, phone and two consent flags sit in a nested ContactDetails object. The outer getters reach
 * into ContactDetails and return null or false when that object is absent, so callers never need
 * to check it. Both classes implement Serializable.
 */
package dk.elvotec.cphairport.model.advantage;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdvantageMember implements Serializable {

	public static final String DEFAULT_USER_ID = "00000000-0000-0000-0000-000000000000";

	/**
	 * The fields are private but are read directly by the outer class's getters. phoneCountryCode
	 * has no outer getter and appears only in toString.
	 */
	public static class ContactDetails implements Serializable {

		@Expose
		@SerializedName("FirstName")
		private String firstName;

		@Expose
		@SerializedName("LastName")
		private String lastName;

		@Expose
		@SerializedName("MobilePhone")
		private String mobilePhone;

		@Expose
		@SerializedName("PhoneCountryCode")
		private String phoneCountryCode;

		/**
		 * If these keys are missing from the JSON, the booleans keep their default of false.
		 */
		@Expose
		@SerializedName("NewsletterSubscription")
		private boolean newsletterSubscription;

		@Expose
		@SerializedName("ParkingServicesPermission")
		private boolean parkingServicesPermission;

		@Override
		public String toString() {
			return String
					.format("ContactDetails{firstName='%s', lastName='%s', mobilePhone='%s', phoneCountryCode='%s', newsletterSubscription=%s, parkingServicesPermission=%s}",
						firstName, lastName, mobilePhone, phoneCountryCode, newsletterSubscription,
						parkingServicesPermission);
		}
	}

	@Expose
	@SerializedName("ContactDetails")
	private ContactDetails contactDetails;

	@Expose
	@SerializedName("CustomerNumber")
	private String customerNumber;

	@Expose
	@SerializedName("EmailAddress")
	private String emailAddress;

	public String getCustomerNumber() {
		return customerNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public String getFirstName() {
		return contactDetails != null ? contactDetails.firstName : null;
	}

	public String getLastName() {
		return contactDetails != null ? contactDetails.lastName : null;
	}

	public String getPhoneNumber() {
		return contactDetails != null ? contactDetails.mobilePhone : null;
	}

	/**
	 * Returns false both when the flag is false and when ContactDetails is missing, so the two
	 * cases cannot be told apart.
	 */
	public boolean isNewsletterSubscription() {
		return contactDetails != null && contactDetails.newsletterSubscription;
	}

	public boolean isParkingServicesPermission() {
		return contactDetails != null && contactDetails.parkingServicesPermission;
	}

	@Override
	public String toString() {
		return String
				.format("AdvantageMember{customerNumber='%s', emailAddress='%s', contactDetails=%s}", customerNumber,
					emailAddress, contactDetails);
	}
}
