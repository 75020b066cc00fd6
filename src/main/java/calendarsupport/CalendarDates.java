package calendarsupport;

import org.joda.time.DateTime;

/**
 * Date comparisons and alignment of the calendar widgets. Null dates never match.
 */
public final class CalendarDates {

    private CalendarDates() {
    }

    /**
     * Same calendar day, whatever the time of day (compared in the first date's zone).
     */
    public static boolean isSameDay(DateTime first, DateTime second) {
        if (first == null || second == null) {
            return false;
        }
        return first.toLocalDate().equals(second.withZone(first.getZone()).toLocalDate());
    }

    /**
     * Same instant.
     */
    public static boolean isEqual(DateTime first, DateTime second) {
        return first != null && second != null && first.isEqual(second);
    }

    /**
     * Whole months from the month of {@code month} to the month of {@code date}: 0 in the same
     * month, -1 for the month before, 1 for the month after.
     */
    public static int monthOffset(DateTime date, DateTime month) {
        DateTime other = date.withZone(month.getZone());
        return (other.getYear() - month.getYear()) * 12 + other.getMonthOfYear() - month.getMonthOfYear();
    }

    /**
     * Moves the time back to the last whole interval of the day: with 60 minutes, 10:42 becomes
     * 10:00. Seconds and milliseconds are cleared.
     */
    public static DateTime alignToInterval(DateTime dateTime, int intervalMinutes) {
        int minuteOfDay = dateTime.getMinuteOfDay();
        if (intervalMinutes > 0) {
            minuteOfDay -= minuteOfDay % intervalMinutes;
        }
        return dateTime.withTime(minuteOfDay / 60, minuteOfDay % 60, 0, 0);
    }
}
