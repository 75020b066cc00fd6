/*
 * Holds the state of a calendar date selection and carries it across Android parcels. The public
 * constructors fill the reference, earliest and latest dates and start in the NONE selection
 * state. When a bound is null, the current time or a span of 2400 months either side is used.
 * writeToParcel and the private Parcel constructor must keep the same field order: two enum
 * ordinals, five millisecond longs, then the interval. The range ends are written as -1 when no
 * range is set.
 */
package dk.elvotec.cphairport.app.common.widget.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

import org.joda.time.DateTime;

public class CalendarSelection implements Parcelable {
    public CalendarConstants.SelectionMode selectionMode;
    public CalendarConstants.SelectionState selectionState;
    public DateTime baseDate; // Reference date; defaults to now when not given
    public DateTime earliestDate;
    public DateTime latestDate;
    /**
     * Null until a range is chosen; both ends are written to and read from a parcel together.
     */
    public DateRange selectedRange;

    /**
     * Written to and restored from the parcel; the two duration limits below are not, so a
     * restored instance holds their defaults of 720 and 120 minutes.
     */
    public int intervalMinutes = 60;

    @SuppressWarnings("WeakerAccess")
    public int maxDurationMinutes = 720;
    @SuppressWarnings("WeakerAccess")
    public int minDurationMinutes = 120;

    @SuppressWarnings("SameParameterValue")
    public static class DateRange {
        public final DateTime start;
        public final DateTime end;

        public DateRange(DateTime start) {
            this.start = start;
            this.end = start;
        }

        public DateRange(DateTime start, DateTime end) {
            this.start = start;
            this.end = end;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            DateRange range = (DateRange)o;
            // DateTime.equals compares both the instant and the chronology, so ranges at the same
            // instants in different time zones are not equal.
            return start.equals(range.start) &&
                    end.equals(range.end);
        }

        @Override
        public int hashCode() {
            return Objects.hash(start, end);
        }

        @Override
        public String toString() {
            return String.format("From: %s, to: %s", start, end);
        }
    }

    private DateTime readDateTime(Parcel in) {
        final long millis = in.readLong();
        // -1 marks a missing value; other negative values are dates before 1970
        return millis != -1L ? new DateTime(millis) : null;
    }

    public static final Parcelable.Creator<CalendarSelection> CREATOR
            = new Parcelable.Creator<CalendarSelection>() {
        public CalendarSelection createFromParcel(Parcel in) {
            return new CalendarSelection(in);
        }

        public CalendarSelection[] newArray(int size) {
            return new CalendarSelection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // selectionMode & selectionState are enums
        dest.writeInt(selectionMode.ordinal());
        dest.writeInt(selectionState.ordinal());

        dest.writeLong(baseDate.getMillis());
        dest.writeLong(earliestDate.getMillis());
        dest.writeLong(latestDate.getMillis());
        dest.writeLong(selectedRange != null ? selectedRange.start.getMillis() : -1);     // -1: None
        dest.writeLong(selectedRange != null ? selectedRange.end.getMillis() : -1);       // -1: None

        dest.writeInt(intervalMinutes);
    }

    public CalendarSelection(CalendarConstants.SelectionMode selectionMode) {
        this(selectionMode, null, null, null);
    }

    public CalendarSelection(CalendarConstants.SelectionMode selectionMode, DateTime baseDate, DateTime earliestDate, DateTime latestDate) {
        this.selectionMode = selectionMode;
        this.selectionState = CalendarConstants.SelectionState.NONE;
        this.baseDate = baseDate != null ? baseDate : DateTime.now();
        // 2400 months is 200 years, so with no bound given the selectable window is effectively
        // open in both directions.
        this.earliestDate = earliestDate != null ? earliestDate : this.baseDate.minusMonths(2400);
        this.latestDate = latestDate != null ? latestDate : this.baseDate.plusMonths(2400);
    }

    private CalendarSelection(Parcel in) {
        // selectionMode & selectionState are enums
        int pos = in.readInt();
        // Decoding indexes values() by the written ordinal, so it relies on the enum declaration
        // order being the same as when the parcel was written.
        this.selectionMode = CalendarConstants.SelectionMode.values()[pos];
        pos = in.readInt();
        this.selectionState = CalendarConstants.SelectionState.values()[pos];

        // These three dates must be present; requireNonNull throws NullPointerException if a
        // stored value equals the -1 marker.
        this.baseDate = Objects.requireNonNull(readDateTime(in));
        this.earliestDate = Objects.requireNonNull(readDateTime(in));
        this.latestDate = Objects.requireNonNull(readDateTime(in));

        DateTime first = readDateTime(in);
        DateTime last = readDateTime(in);
        // The range is rebuilt only when both ends were stored; if either was -1, selectedRange
        // stays null.
        if (first != null && last != null) {
            this.selectedRange = new DateRange(first, last);
        }
        this.intervalMinutes = in.readInt();
    }
}
