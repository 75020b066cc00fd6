package dk.elvotec.cphairport.util;

import android.text.TextUtils;

public class EmailValidator {

	/**
	 * Validate an email address
	 * @param email The email address to validate
	 * @return true is valid, false if email is null or invalid
	 */
	public static boolean isValid(String email) {
		if (TextUtils.isEmpty(email))
			return false;

		String[] parts = email.split("@", -1);
		if (parts.length != 2 || parts[0].length() == 0)
			return false;

		parts = parts[1].split("\\.");

		return parts.length >= 2;
	}

}
