/*
 * Butter Knife binding for CalendarFragment. After the base fragment binding, it finds the toolbar
 * title, header, calendar widget, time selector, its Group and the accept button in the inflated
 * view and assigns them to the fragment's fields. Each lookup throws an exception naming the field
 * when an id is missing or has the wrong type. unbind clears the same six fields and then the base
 * bindings; a second unbind throws because the stored target is already null.
 */
package dk.elvotec.cphairport.app.common.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment_ViewBinding;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarTimeIntervalSelector;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarWidget;

import butterknife.internal.Utils;

public class CalendarFragment_ViewBinding extends BaseFragment_ViewBinding {
  private CalendarFragment target;

  public CalendarFragment_ViewBinding(CalendarFragment target, View source) {
    super(target, source);

    this.target = target;

    // All six views must exist in the layout even when the time picker ends up hidden, since every
    // lookup is required.
    target.mTVToolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'mTVToolbarTitle'", TextView.class);
    target.mTVHeader = Utils.findRequiredViewAsType(source, R.id.calendar_header, "field 'mTVHeader'", TextView.class);
    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar_widget, "field 'mCalendar'", CalendarWidget.class);
    target.mTimeSelector = Utils.findRequiredViewAsType(source, R.id.calendar_time_selector, "field 'mTimeSelector'", CalendarTimeIntervalSelector.class);
    target.mTimeSelectorGroup = Utils.findRequiredViewAsType(source, R.id.calendar_time_selector_group, "field 'mTimeSelectorGroup'", Group.class);
    target.mBtnAccept = Utils.findRequiredViewAsType(source, R.id.calendar_button_accept, "field 'mBtnAccept'", Button.class);
  }

  @Override
  public void unbind() {
    CalendarFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTVToolbarTitle = null;
    target.mTVHeader = null;
    target.mCalendar = null;
    target.mTimeSelector = null;
    target.mTimeSelectorGroup = null;
    target.mBtnAccept = null;

    super.unbind();
  }
}
