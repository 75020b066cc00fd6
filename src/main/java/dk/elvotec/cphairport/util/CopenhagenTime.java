package dk.elvotec.cphairport.util;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * The time zone used in the service
 */
public final class CopenhagenTime {

	/**
	 * The time zone that CPH operates with
	 */
	public static DateTimeZone zone = DateTimeZone.forID("CET");

	/**
	 * Convert a datetime to copenhagen time
	 * @param dateTime The datetime to convert
	 * @return The datetime in copenhagen time
	 */
	public static DateTime toCopenhagenTime(DateTime dateTime) {
		// The instant stays the same and only the zone changes. A null dateTime throws
		// NullPointerException.
		return dateTime.withZone(zone);
	}
}
