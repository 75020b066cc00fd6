package dk.elvotec.cphairport.app.common.widget.calendar;

public class CalendarConstants {

    /**
     * How many dates a calendar widget lets the user pick.
     */
    public enum SelectionMode {
        /**
         * Select a single date
         */
        SINGLE,
        /**
         * Select an interval/range of dates
         */
        INTERVAL,

    }

    /**
     * What the current selection holds; NONE means nothing picked.
     */
    public enum SelectionState {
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
}
