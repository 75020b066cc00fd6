/*
 * Contract for a date-picking widget: callers set a selected time and earliest and latest
 * selectable bounds, and a single listener hears each newly chosen date along with its source
 * widget.
 */
package dk.elvotec.cphairport.app.common.widget.calendar;

import org.joda.time.DateTime;

public interface CalendarWidget2 {
    void setListener(DateSelectionListener listener);
    void setSelectedDateTime(DateTime date);

    void setEarliestSelectableDateTime(DateTime earliestDateTime);
    DateTime getEarliestSelectableDateTime();
    void setLatestSelectableDateTime(DateTime latestDateTime);
    DateTime getLatestSelectableDateTime();

    interface DateSelectionListener {
        void onDateSelected(CalendarWidget2 widget, DateTime newDateTime);
    }
}
