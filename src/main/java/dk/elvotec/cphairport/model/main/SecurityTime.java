/*
 * Holds the latest security wait values for terminals T2 and T3 with their high flags, plus an
 * optional message and a critical flag, filled by Gson from the exposed fields. A single static
 * instance acts as a cache: load returns it or builds it once from shared preferences, and persist
 * makes the current object the cache and writes its values back. Callers read through load after
 * an update has been persisted.
 */
package dk.elvotec.cphairport.model.main;

import android.content.SharedPreferences;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.api.AppPreferences;

public class SecurityTime {

	@Expose @SerializedName("T2") private String t2;
	@Expose @SerializedName("T2_high") private boolean t2High;

	@Expose @SerializedName("T3") private String t3;
	@Expose @SerializedName("T3_high") private boolean t3High;

	@Expose private String message;
	@Expose private boolean critical;

	private static final String SP_KEY_T2 = "security_t2";
	private static final String SP_KEY_T3 = "security_t3";
	private static final String SP_KEY_T2_HIGH = "security_t2_high";
	private static final String SP_KEY_T3_HIGH = "security_t3_high";
	private static final String SP_KEY_MESSAGE = "security_message";
	private static final String SP_KEY_CRITICAL =  "security_critical";

	/**
	 * Shared by load and persist; once set, load never rereads the preferences, so only persist
	 * changes what load returns.
	 */
	private static SecurityTime sCachedSecurityTimes;

	private SecurityTime(String t2, String t3, boolean t2High, boolean t3High, String message, boolean critical) {
		this.t2 = t2;
		this.t3 = t3;
		this.t2High = t2High;
		this.t3High = t3High;
		this.message = message;
		this.critical = critical;
	}

	/**
	 * @return The cached security times, loaded from the shared preferences if not cached yet
	 */
	public static SecurityTime load() {
		if (null != sCachedSecurityTimes) {
			return sCachedSecurityTimes;
		}

		SharedPreferences preferences = AppPreferences.getInstance().getSecurityTimesPreferences();

		// With nothing saved, the times default to empty strings, both high flags and critical to
		// false, and the message to null.
		sCachedSecurityTimes = new SecurityTime(
				preferences.getString(SP_KEY_T2, ""),
				preferences.getString(SP_KEY_T3, ""),
				preferences.getBoolean(SP_KEY_T2_HIGH, false),
				preferences.getBoolean(SP_KEY_T3_HIGH, false),
				preferences.getString(SP_KEY_MESSAGE, null),
				preferences.getBoolean(SP_KEY_CRITICAL, false));
		return sCachedSecurityTimes;
	}

	public String getMessage() {
		return this.message;
	}

	public String getT2() {
		return this.t2;
	}

	public String getT3() {
		return this.t3;
	}

	public boolean isCritical() {
		return this.critical;
	}

	public boolean isT2High() {
		return this.t2High;
	}

	public boolean isT3High() {
		return this.t3High;
	}

	/**
	 * The cache is replaced before the write, and apply saves asynchronously, so a following load
	 * already returns this instance even before the preferences hit disk.
	 */
	public void persist() {
		sCachedSecurityTimes = this;
		AppPreferences.getInstance().getSecurityTimesPreferences()
				.edit()
				.putString(SP_KEY_T2, t2)
				.putString(SP_KEY_T3, t3)
				.putBoolean(SP_KEY_T2_HIGH, t2High)
				.putBoolean(SP_KEY_T3_HIGH, t3High)
				.putString(SP_KEY_MESSAGE, message)
				.putBoolean(SP_KEY_CRITICAL, critical)
				.apply();
	}
}
