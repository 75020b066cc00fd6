/*
 * Keeps partly filled form fields (address, contact, name and vehicle details) in a preferences
 * store, so they can be restored later through one lazily created shared instance. Reads go
 * straight to the stored preferences, but writes are batched. beginEdit() opens an editor, each
 * setter stages one key on it, and applyEdit() applies the batch and closes it. Values that are
 * staged but not yet applied cannot be seen through the getters.
 */
package app.idp;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import app.api.AppPreferences;

/**
 * This class is for temporarily storing form state to preferences, such that a
 * user doesn't loose input on a flight request/parking/etc. if the app is killed.
 *
 * Should always use this class in singleton mode.
 */
public class FormCache {

	/**
	 * Created by the first getInstance() call and never reset by this class.
	 */
	private static FormCache instance;

	/**
	 * Resolved when the single instance is constructed, so AppPreferences must already be usable
	 * on the first getInstance() call.
	 */
	private final SharedPreferences preferences =
			AppPreferences.getInstance().getParkingInfoPreferences();

	/**
	 * Non-null only between beginEdit() and applyEdit(); this is the edit-session marker that
	 * ensureEditing() checks.
	 */
	private SharedPreferences.Editor editor;

	private FormCache() {}

	public static FormCache getInstance() {
		if (instance == null) {
			instance = new FormCache();
		}
		return instance;
	}

	/**
	 * Every setter calls this, so writing outside a beginEdit()/applyEdit() pair throws rather
	 * than staging on a missing editor.
	 */
	private void ensureEditing() {
		if (editor == null) {
			throw new IllegalStateException("Please call beginEdit() before saving information to the " +
					"cache. Remember to call applyEdit() when all fields have been saved.");
		}
	}

	// region Getters

	public String getPostalCode() {
		// Each string getter returns null for a field that was never saved.
		return preferences.getString("mEditTxtPostalCode", null);
	}

	public String getCity() {
		return preferences.getString("mEditTxtCity", null);
	}

	public String getCountry() {
		return preferences.getString("mTxtCountry", null);
	}

	public String getCountryCode() {
		return preferences.getString("country_code", null);
	}

	/**
	 * Returns -1 when no country id has been stored.
	 */
	public int getParkingCountryId() {
		return preferences.getInt("parking_country_id", -1);
	}

	public String getPhonePrefix() {
		return preferences.getString("mPhonePrefix", null);
	}

	public String getPhone() {
		return preferences.getString("mEditTxtPhone", null);
	}

	public String getEmail() {
		return preferences.getString("mEditTxtEmail", null);
	}

	public String getFirstName() {
		return preferences.getString("mEditTxtFirstName", null);
	}

	public String getLastName() {
		return preferences.getString("mEditTxtLastName", null);
	}

	public String getVehicleRegistration() {
		return preferences.getString("mVehicleRegistration", null);
	}

	public String getVehicleBrand() {
		return preferences.getString("vehicle_brand", null);
	}

	public String getVehicleModel() {
		return preferences.getString("vehicle_model", null);
	}

	public String getVehicleColour() {
		return preferences.getString("vehicle_colour", null);
	}

	// endregion


	// region Setters

	@SuppressLint("CommitPrefEdits")
	public void beginEdit() {
		// Calling this again before applyEdit() replaces the editor, so anything staged on the old
		// one is never applied.
		editor = preferences.edit();
	}

	public void applyEdit() {
		// Needs a prior beginEdit(). apply() updates the in-memory values at once and writes to
		// disk in the background.
		editor.apply();
		// Clearing the editor ends the session, so later setters throw until the next beginEdit().
		editor = null;
	}

	public void setPostalCode(String postalCode) {
		ensureEditing();
		editor.putString("mEditTxtPostalCode", postalCode);
	}

	public void setCity(String city) {
		ensureEditing();
		editor.putString("mEditTxtCity", city);
	}

	public void setCountry(String country) {
		ensureEditing();
		editor.putString("mTxtCountry", country);
	}

	public void setCountryCode(String countryCode) {
		ensureEditing();
		editor.putString("country_code", countryCode);
	}

	public void setParkingCountryId(int id) {
		ensureEditing();
		editor.putInt("parking_country_id", id);
	}

	public void setPhonePrefix(String phonePrefix) {
		ensureEditing();
		editor.putString("mPhonePrefix", phonePrefix);
	}

	public void setPhone(String phone) {
		ensureEditing();
		editor.putString("mEditTxtPhone", phone);
	}

	public void setEmail(String email) {
		ensureEditing();
		editor.putString("mEditTxtEmail", email);
	}

	public void setFirstName(String firstName) {
		ensureEditing();
		editor.putString("mEditTxtFirstName", firstName);
	}

	public void setLastName(String lastName) {
		ensureEditing();
		editor.putString("mEditTxtLastName", lastName);
	}

	public void setVehicleRegistration(String vehicleRegistration) {
		ensureEditing();
		editor.putString("mVehicleRegistration", vehicleRegistration);
	}

	public void setVehicleBrand(String vehicleBrand) {
		ensureEditing();
		editor.putString("vehicle_brand", vehicleBrand);
	}

	public void setVehicleModel(String vehicleModel) {
		ensureEditing();
		editor.putString("vehicle_model", vehicleModel);
	}

	public void setVehicleColour(String vehicleColour) {
		ensureEditing();
		editor.putString("vehicle_colour", vehicleColour);
	}


	// endregion
}
