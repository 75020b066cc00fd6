package dk.elvotec.cphairport.app.common.widget.calendar;

/**
 * How many dates a calendar widget lets the user pick.
 */
public enum CalendarConstants$SelectionMode {
    /**
     * Select a single date
     */
    SINGLE,
    /**
     * Select an interval/range of dates
     */
    INTERVAL,

}
