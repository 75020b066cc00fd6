/*
 * Butter Knife view binding for CalendarWidget: the constructor looks up each required child view
 * by id, casting it where a type is given, and loads the accent color and selector width from
 * resources. unbind clears the view fields and can run only once.
 */
package dk.elvotec.cphairport.app.common.widget.calendar;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;

import butterknife.internal.Utils;

public class CalendarWidget_ViewBinding implements Unbinder {
  private CalendarWidget widget;

  /**
   * Each lookup fails with an error that names the field if the view is missing or has the wrong
   * type, so the layout must contain all six ids.
   */
  public CalendarWidget_ViewBinding(CalendarWidget widget, View view) {
    this.widget = widget;

    widget.mTVYear = Utils.findRequiredViewAsType(view, R.id.calendar_widget_year, "field 'mTVYear'", TextView.class);
    widget.mRVMonthSelector = Utils.findRequiredViewAsType(view, R.id.calendar_widget_month_selector, "field 'mRVMonthSelector'", RecyclerView.class);
    widget.mMonthSelectorIndicator = Utils.findRequiredView(view, R.id.calendar_widget_month_selector_indicator, "field 'mMonthSelectorIndicator'");
    widget.mMonthSelectorSeparator = Utils.findRequiredView(view, R.id.calendar_widget_month_selector_separator, "field 'mMonthSelectorSeparator'");
    widget.mWeekdaysContainer = Utils.findRequiredViewAsType(view, R.id.calendar_widget_weekdays_container, "field 'mWeekdaysContainer'", LinearLayout.class);
    widget.mRVCalendar = Utils.findRequiredViewAsType(view, R.id.calendar_widget_calendar_recycler_view, "field 'mRVCalendar'", RecyclerView.class);

    Context context = view.getContext();
    Resources res = context.getResources();
    widget.mColorAccent = ContextCompat.getColor(context, R.color.cph_blue_action);
    widget.mSelectorWidth = res.getDimensionPixelSize(R.dimen.calendar_selectorWidth);
  }

  @Override
  public void unbind() {
    CalendarWidget widget = this.widget;
    // A second unbind throws; the color and dimension fields keep their values.
    if (widget == null) throw new IllegalStateException("Bindings already cleared.");
    this.widget = null;

    widget.mTVYear = null;
    widget.mRVMonthSelector = null;
    widget.mMonthSelectorIndicator = null;
    widget.mMonthSelectorSeparator = null;
    widget.mWeekdaysContainer = null;
    widget.mRVCalendar = null;
  }
}
