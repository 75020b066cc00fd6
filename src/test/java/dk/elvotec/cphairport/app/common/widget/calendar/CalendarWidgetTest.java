/*
 * Drives CalendarWidget's range logic directly, without touch input. setUp binds an INTERVAL-mode
 * CalendarSelection with a 120-minute step and a 120–480 minute stay, and a window from the day
 * before DAY to three months after it. Each test calls onRangeChanged or isSelectable and reads
 * the result back from that same state object, which the widget updates in place. A listener
 * records each callback's name, so the number and order of notifications can be checked.
 */
package dk.elvotec.cphairport.app.common.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;

import dk.elvotec.cphairport.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Picking the parking period in the calendar (P1 pick parking period). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarWidgetTest {

    /**
     * A fixed midnight, so the hours asserted below don't depend on the clock.
     */
    private static final DateTime DAY = new DateTime(2026, 7, 10, 0, 0);
    private CalendarWidget widget;
    private CalendarSelection state;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        widget = new CalendarWidget(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), null);
        state = new CalendarSelection(CalendarConstants.SelectionMode.INTERVAL, DAY, DAY.minusDays(1), DAY.plusMonths(3));
        state.intervalMinutes = 120;
        state.maxDurationMinutes = 480;
        state.minDurationMinutes = 120;
        widget.setCalendarState(state);
        widget.setOnDateSelectionChangedListener(new CalendarWidget.OnDateSelectionChangedListener() {
            @Override public void onSelectionChanged(CalendarWidget w, CalendarSelection s) { events.add("changed"); }
            @Override public void onSelectionCleared(CalendarWidget w) { events.add("cleared"); }
        });
    }

    @Test
    public void theFirstDayGivesTheShortestStayAndTheSecondDayKeepsTheTimesOfDay() {
        // A single tap at 09:00 (start equals end) yields the 120-minute minimum stay around it:
        // 08:00 to 10:00.
        widget.onRangeChanged(null, DAY.plusHours(9), DAY.plusHours(9), 0);

        assertEquals(CalendarConstants.SelectionState.SINGLE, state.selectionState);
        assertEquals(new CalendarSelection.DateRange(DAY.plusHours(8), DAY.plusHours(10)), state.selectedRange);

        // Picking a second day spans DAY to four days later, but the 08:00 start and 10:00 end
        // times from the first pick are kept on those days.
        widget.onRangeChanged(null, DAY, DAY.plusDays(4), 0);

        assertEquals(CalendarConstants.SelectionState.INTERVAL, state.selectionState);
        assertEquals(new CalendarSelection.DateRange(DAY.plusHours(8), DAY.plusDays(4).plusHours(10)), state.selectedRange);
        assertEquals("[changed, changed]", events.toString());
    }

    @Test
    public void aTooShortRangeIsWidenedAtTheChosenEndAndAMissingEndClearsIt() {
        state.selectionState = CalendarConstants.SelectionState.INTERVAL;
        // A 60-minute range is below the 120-minute minimum. With 1 as the last argument, the
        // start moves back one hour to 09:00 and 11:00 stays.
        widget.onRangeChanged(null, DAY.plusHours(10), DAY.plusHours(11), 1);
        assertEquals(new CalendarSelection.DateRange(DAY.plusHours(9), DAY.plusHours(11)), state.selectedRange);

        widget.onRangeChanged(null, null, DAY, 0);
        assertEquals(null, state.selectedRange);
    }

    @Test
    public void onlyDatesBetweenEarliestAndLatestCanBeChosen() {
        // Both bounds are inclusive: the earliest and latest days pass, and one day past either
        // fails.
        assertTrue(widget.isSelectable(DAY.minusDays(1)));
        assertTrue(widget.isSelectable(DAY.plusMonths(3)));
        assertFalse(widget.isSelectable(DAY.minusDays(2)));
        assertFalse(widget.isSelectable(DAY.plusMonths(3).plusDays(1)));
    }
}
