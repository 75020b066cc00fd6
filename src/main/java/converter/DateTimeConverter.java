package converter;

import org.joda.time.DateTime;

/**
 * Room type converter: a DateTime is stored as its epoch milliseconds; null stays null.
 */
public class DateTimeConverter {

    public Long toLong(DateTime dateTime) {
        return dateTime == null ? null : dateTime.getMillis();
    }

    public DateTime fromLong(Long millis) {
        return millis == null ? null : new DateTime(millis);
    }
}
