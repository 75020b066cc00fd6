/*
 * Fills a FilterViewHolder's guideline, calendar, card and arrow fields from the inflated calendar
 * overlay and resolves its spacing in pixels; unbind nulls the view fields again.
 */
package dk.elvotec.cphairport.app.flights.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.Guideline;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarWidget;

import butterknife.internal.Utils;

public class FlightsSearchWidgetDateFilter$FilterViewHolder_ViewBinding implements Unbinder {
  private FlightsSearchWidgetDateFilter.FilterViewHolder target;

  @UiThread
  public FlightsSearchWidgetDateFilter$FilterViewHolder_ViewBinding(FlightsSearchWidgetDateFilter.FilterViewHolder target,
      View source) {
    this.target = target;

    target.mGuidelineVertical = Utils.findRequiredViewAsType(source, R.id.calendar_filter_guideline_vertical, "field 'mGuidelineVertical'", Guideline.class);
    target.mGuidelineHorizontal = Utils.findRequiredViewAsType(source, R.id.calendar_filter_guideline_horizontal, "field 'mGuidelineHorizontal'", Guideline.class);
    target.mCalendar = Utils.findRequiredViewAsType(source, R.id.calendar_filter_calendar_widget, "field 'mCalendar'", CalendarWidget.class);
    target.mCard = Utils.findRequiredViewAsType(source, R.id.calendar_filter_card, "field 'mCard'", CardLayout.class);
    // The arrow is only checked for presence, not type, since the holder keeps it as a plain View.
    target.mArrow = Utils.findRequiredView(source, R.id.calendar_filter_arrow, "field 'mArrow'");
    Context context = source.getContext();
    Resources res = context.getResources();
    // The holder adds this pixel value to the reveal's vertical position, so it must be set before
    // showAt runs; as a primitive, it survives unbind.
    target.mSpacing = res.getDimensionPixelSize(R.dimen.default_spacing);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlightsSearchWidgetDateFilter.FilterViewHolder target = this.target;
    // A repeated unbind throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mGuidelineVertical = null;
    target.mGuidelineHorizontal = null;
    target.mCalendar = null;
    target.mCard = null;
    target.mArrow = null;
  }
}
