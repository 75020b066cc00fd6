package dk.elvotec.cphairport.app.common.widget.calendar;

/**
 * What the current selection holds; NONE means nothing picked.
 */
public enum CalendarConstants$SelectionState {
    /**
     * No selection
     */
    NONE,

    /**
     * Selection is a single date
     */
    SINGLE,
    /**
     * Selection is interval/range of dates
     */
    INTERVAL,
}
