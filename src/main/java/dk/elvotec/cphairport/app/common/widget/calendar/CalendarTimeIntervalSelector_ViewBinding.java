/*
 * Looks up the selector's header, date and recycler views by id and stores them in its fields,
 * failing if any is missing or of the wrong type; unbind clears them and throws if called twice.
 */
package dk.elvotec.cphairport.app.common.widget.calendar;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import dk.elvotec.cphairport.R;

public class CalendarTimeIntervalSelector_ViewBinding implements Unbinder {
    private CalendarTimeIntervalSelector target;

    public CalendarTimeIntervalSelector_ViewBinding(CalendarTimeIntervalSelector target, View source) {
        this.target = target;

        target.mTVHeader = Utils.findRequiredViewAsType(source, R.id.time_interval_selector_header, "field 'mTVHeader'", TextView.class);
        target.mTVDate = Utils.findRequiredViewAsType(source, R.id.time_interval_selector_date, "field 'mTVDate'", TextView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.time_interval_selector_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        CalendarTimeIntervalSelector target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind reach the exception above.
        this.target = null;

        target.mTVHeader = null;
        target.mTVDate = null;
        target.mRecyclerView = null;
    }
}
