/*
 * Date picker, with an optional time picker, that returns a single chosen date to its target
 * fragment. initView reads the title, header, initial date, lead and trail minutes and time-picker
 * settings from the arguments. It turns lead and trail into minimum and maximum dates relative to
 * now, clamps the initial date into that range and hands the selection to CalendarWidget. The
 * widget reports changes through onSelectionChanged, which keeps selectedDate current. The accept
 * button sends that value back through the target's onActivityResult and then pops this fragment.
 */
package dk.elvotec.cphairport.app.common.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarConstants;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarSelection;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarTimeIntervalSelector;
import dk.elvotec.cphairport.app.common.widget.calendar.CalendarWidget;

import java.util.Date;

import logging.Logger2;

import org.joda.time.DateTime;

public class CalendarFragment extends BaseFragment<BaseFragment.FragmentListener> implements CalendarWidget.OnDateSelectionChangedListener
{
	@BindView(R.id.calendar_widget)
	CalendarWidget mCalendar;

	@BindView(R.id.toolbar_title)
	TextView mTVToolbarTitle;

	@BindView(R.id.calendar_header)
	TextView mTVHeader;

	@BindView(R.id.calendar_time_selector)
	CalendarTimeIntervalSelector mTimeSelector;

	@BindView(R.id.calendar_time_selector_group)
	Group mTimeSelectorGroup;

	@BindView(R.id.calendar_button_accept)
	Button mBtnAccept;

	/**
	 * Set in initView only when arguments are present, then updated from every widget selection
	 * that has a range.
	 */
	private DateTime selectedDate;

	@Override
	protected int getLayoutRes()
	{
		return R.layout.fragment_calendar;
	}

	@Override
	protected void initView(View v, Context context, Bundle args, Bundle state)
	{
		mCalendar.setOnDateSelectionChangedListener(this);

		if (args != null)
		{
			mTVToolbarTitle.setText(args.getString("arg_title"));
			mTVHeader.setText(args.getString("arg_header"));

			final Date argSelectedDate = (Date) args.getSerializable("arg_selected-date");
			// Integer.MAX_VALUE means no limit for lead and trail; both are minutes from now.
			final int argLeadTime = args.getInt("arg_lead-time", Integer.MAX_VALUE);
			final int argTrailTime = args.getInt("arg_trail-time", Integer.MAX_VALUE);
			final boolean argShowTimePicker = args.getBoolean("arg_show_time_picker", false);
			final int argTimePickerInterval = args.getInt("arg_time_picker_interval", 30);
			final int argTimePickerDefaultMinutes = args.getInt("arg_time_picker_default_minutes", 0);

			// A passed date is floored to the minute; otherwise today is used at the default
			// minute of day, so 90 gives 01:30.
			if (argSelectedDate != null)
				selectedDate = new DateTime(argSelectedDate).minuteOfDay().roundFloorCopy();
			else
				selectedDate = DateTime.now().withTime(argTimePickerDefaultMinutes / 60, argTimePickerDefaultMinutes % 60, 0, 0);

			final DateTime now = DateTime.now().minuteOfDay().roundFloorCopy();

			// Checked only when a lead is set; an unset trail is Integer.MAX_VALUE and can never
			// be below it.
			if (argLeadTime != Integer.MAX_VALUE && argLeadTime > argTrailTime)
				throw new IllegalArgumentException(String.format("Lead time (%d) was greater than trail time (%d)!",
						argLeadTime, argTrailTime));

			DateTime min = null;
			DateTime max = null;

			if (argLeadTime != Integer.MAX_VALUE)
			{
				min = now.plusMinutes(argLeadTime);

				// Rounds the minimum up to the next interval boundary. Now 10:07 with lead 60
				// gives 11:07, and 667 % 30 = 7, so 23 minutes are added for 11:30. A minimum
				// already on a boundary moves a full interval later.
				if (argShowTimePicker)
				{
					final int minutesOffset = (min.getHourOfDay() * 60 + min.getMinuteOfHour()) % argTimePickerInterval;
					min = min.plusMinutes(argTimePickerInterval - minutesOffset);
				}
			}

			if (argTrailTime != Integer.MAX_VALUE)
			{
				max = now.plusMinutes(argTrailTime);

				// Rounds the maximum down instead: now 10:07 with trail 180 gives 13:07, and
				// subtracting 7 gives 13:00, so both bounds sit on interval slots.
				if (argShowTimePicker)
				{
					final int minutesOffset = (max.getHourOfDay() * 60 + max.getMinuteOfHour()) % argTimePickerInterval;
					max = max.minusMinutes(minutesOffset);
				}
			}

			// The initial date is clamped into [min, max]; a missing bound skips its check.
			if (min != null && selectedDate.isBefore(min))
				selectedDate = new DateTime(min);
			else if (max != null && selectedDate.isAfter(max))
				selectedDate = new DateTime(max);

			final CalendarSelection selection = new CalendarSelection(CalendarConstants.SelectionMode.SINGLE, selectedDate, min, max);
			// The selected range is a single day built from selectedDate.
			selection.selectedRange = new CalendarSelection.DateRange(selectedDate);
			// Without a time picker, the whole selector group is hidden and not connected to the
			// calendar.
			if (argShowTimePicker)
			{
				mTimeSelector.setInterval(argTimePickerInterval);
				mCalendar.setTimeSelectorFrom(mTimeSelector);
			}
			else
				mTimeSelectorGroup.setVisibility(View.GONE);

			mCalendar.setCalendarState(selection);
		}

		// Wired whether or not arguments were passed.
		mBtnAccept.setOnClickListener(b -> onAcceptClicked(b));
	}

	private void onAcceptClicked(View b)
	{
		returnResult();
	}

	private void returnResult()
	{
		// The result goes straight to the target fragment's onActivityResult with its request
		// code. Without a target, the error is logged and the screen stays open.
		final Fragment target = getTargetFragment();
		if (target != null)
		{
			final Intent intent = new Intent();
			intent.putExtra("result_date", selectedDate.toDate());
			target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
			popFragment();
		}
		else
			Logger2.error("Calendar Fragment target was null. Please supply a target fragment.");
	}

	@Override
	public void onSelectionChanged(CalendarWidget widget, CalendarSelection selection)
	{
		final CalendarSelection.DateRange range = selection.selectedRange;
		// A null range leaves the previous date in place, as onSelectionCleared also does.
		if (range != null)
			selectedDate = range.start;
	}

	@Override
	public void onSelectionCleared(CalendarWidget widget)
	{

	}
}
