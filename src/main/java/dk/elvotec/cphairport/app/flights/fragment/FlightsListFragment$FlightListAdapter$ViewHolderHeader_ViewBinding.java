/*
 * Fills the four header views of a flight-list section from the inflated header cell: day text,
 * date text, and the previous and next arrows. It clears them again on unbind. ButterKnife.bind in
 * ViewHolderHeader's constructor creates this binding, and unlike the fragment bindings it has no
 * superclass binding to call.
 */
package dk.elvotec.cphairport.app.flights.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class FlightsListFragment$FlightListAdapter$ViewHolderHeader_ViewBinding implements Unbinder {
    private FlightsListFragment.FlightListAdapter.ViewHolderHeader target;

    public FlightsListFragment$FlightListAdapter$ViewHolderHeader_ViewBinding(FlightsListFragment.FlightListAdapter.ViewHolderHeader viewHolderHeader, View view) {
        this.target = viewHolderHeader;
        viewHolderHeader.mTVDay = Utils.findRequiredViewAsType(view, R.id.flight_list_header_day, "field 'mTVDay'", TextView.class);
        viewHolderHeader.mTVDate = Utils.findRequiredViewAsType(view, R.id.flight_list_header_date, "field 'mTVDate'", TextView.class);
        viewHolderHeader.mBtnPrev = Utils.findRequiredViewAsType(view, R.id.flight_list_header_previous, "field 'mBtnPrev'", ImageView.class);
        viewHolderHeader.mBtnNext = Utils.findRequiredViewAsType(view, R.id.flight_list_header_next, "field 'mBtnNext'", ImageView.class);
    }

    /**
     * Throws on a second call because target is nulled first. Nulling the arrow fields does not
     * remove click listeners that bindSection set on the views themselves.
     */
    @Override
    public void unbind() {
        FlightsListFragment.FlightListAdapter.ViewHolderHeader viewHolderHeader = this.target;
        if (viewHolderHeader == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        viewHolderHeader.mTVDay = null;
        viewHolderHeader.mTVDate = null;
        viewHolderHeader.mBtnPrev = null;
        viewHolderHeader.mBtnNext = null;
    }
}
