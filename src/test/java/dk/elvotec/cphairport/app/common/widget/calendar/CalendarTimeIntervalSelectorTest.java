package dk.elvotec.cphairport.app.common.widget.calendar;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dk.elvotec.cphairport.R;

/** The pickup time picker of the shop cart (S7), as the calendar sets it up late in the day. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CalendarTimeIntervalSelectorTest {

    @Test
    public void anEarliestTimeOnACellIsChoosableEvenAsTheDaysLastCell() {
        // Ordered at 20:10 with three hours' lead time: 23:30 is the first and last pickup of the day.
        DateTime earliest = new DateTime(2026, 12, 16, 23, 30);
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarTimeIntervalSelector selector = new CalendarTimeIntervalSelector(
                new ContextThemeWrapper(screen, R.style.AppTheme), null);
        DateTime[] picked = new DateTime[1];
        selector.setListener((widget, time) -> picked[0] = time);
        selector.setInterval(30);
        selector.setSelectedDateTime(earliest);
        selector.setEarliestSelectableDateTime(earliest);
        selector.setLatestSelectableDateTime(earliest.plusYears(1));
        screen.setContentView(selector);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(earliest, picked[0]);
    }
}
