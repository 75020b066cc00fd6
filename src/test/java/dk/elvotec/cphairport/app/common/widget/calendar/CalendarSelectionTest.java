/*
 * Checks that a CalendarSelection copied through an Android Parcel keeps its state: each test
 * fills in a selection, sends it through roundTrip, and compares the copy's fields with the values
 * put in. Robolectric supplies a working Parcel on the JVM. Dates are compared as epoch
 * milliseconds, so only the instant has to survive the copy.
 */
package dk.elvotec.cphairport.app.common.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Parcel;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The parking period picked in the calendar (P1) survives being saved and restored with the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarSelectionTest {

    /**
     * Writes the selection, then rewinds the parcel to position 0 so that createFromParcel reads
     * from the first written value rather than from the end of the data, and finally recycles the
     * parcel.
     */
    private static CalendarSelection roundTrip(CalendarSelection selection) {
        Parcel parcel = Parcel.obtain();
        selection.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CalendarSelection restored = CalendarSelection.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return restored;
    }

    @Test
    public void aParcelKeepsModeStateDatesRangeAndInterval() {
        DateTime base = new DateTime(2026, 7, 1, 12, 0);
        CalendarSelection selection = new CalendarSelection(CalendarConstants.SelectionMode.INTERVAL,
                base, base.minusDays(1), base.plusMonths(6));
        // These fields are set after construction, so the parcel has to carry them alongside the
        // constructor's arguments.
        selection.selectionState = CalendarConstants.SelectionState.INTERVAL;
        selection.selectedRange = new CalendarSelection.DateRange(base.plusDays(2), base.plusDays(9));
        selection.intervalMinutes = 30;

        CalendarSelection restored = roundTrip(selection);

        assertEquals(CalendarConstants.SelectionMode.INTERVAL, restored.selectionMode);
        assertEquals(CalendarConstants.SelectionState.INTERVAL, restored.selectionState);
        assertEquals(base.getMillis(), restored.baseDate.getMillis());
        assertEquals(base.minusDays(1).getMillis(), restored.earliestDate.getMillis());
        assertEquals(base.plusMonths(6).getMillis(), restored.latestDate.getMillis());
        assertEquals(selection.selectedRange, restored.selectedRange);
        assertEquals(30, restored.intervalMinutes);
    }

    @Test
    public void noRangeStaysNoRangeAndMissingBoundsOpenTheWindow() {
        DateTime base = new DateTime(2026, 7, 1, 12, 0);
        CalendarSelection selection = new CalendarSelection(CalendarConstants.SelectionMode.SINGLE, base, null, null);

        CalendarSelection restored = roundTrip(selection);

        // A selection that was never picked restores as NONE with no range.
        assertEquals(CalendarConstants.SelectionState.NONE, restored.selectionState);
        assertNull(restored.selectedRange);
        // With null bounds the restored window reaches 2400 months, that is 200 years, either side
        // of the base date.
        assertEquals(base.minusMonths(2400).getMillis(), restored.earliestDate.getMillis());
        assertEquals(base.plusMonths(2400).getMillis(), restored.latestDate.getMillis());
    }
}
