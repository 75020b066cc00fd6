/*
 * Hosts a month-paged date-range picker: a horizontal strip of month names sits above a horizontal
 * list of month pages, and two center-snapping helpers that both report to this view keep them in
 * step. Callers must call setCalendarState before anything reads calendarState. refresh then
 * derives the month span from earliestDate to latestDate and scrolls to the month that holds the
 * selection, or baseDate if nothing is selected. Page views report taps through onRangeChanged,
 * and two optional time selectors report through onDateSelected. Both build a new DateRange and
 * pass it to applySelection, which stores it in the shared CalendarSelection, repaints only the
 * affected pages, syncs the selectors and notifies the listener.
 */
package dk.elvotec.cphairport.app.common.widget.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melderel.CenterSnapHelper;
import app.ui.attrs.StyleableAttrs;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;

import logging.Logger2;

import calendarsupport.CalendarStyle;
import calendarsupport.CalendarDates;

import java.text.DateFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class CalendarWidget extends ConstraintLayout implements CenterSnapHelper.OnSnapListener, CalendarView.StateListener, CalendarWidget2.DateSelectionListener {

    /**
     * Kept as one instance so removeCallbacks in requestRefresh can find and cancel a refresh that
     * is already posted.
     */
    private final Runnable refreshTask = this::refresh;
    /**
     * baseYear, baseMonth (1-12, as Joda getMonthOfYear returns it) and monthCount are recomputed
     * by every refresh; month index 0 is the month of earliestDate.
     */
    private int baseYear;
    private int baseMonth;
    private int monthCount;

    /**
     * -1 means nothing is shown yet, so the first setDisplayedMonth or setYearText call always
     * updates the header.
     */
    private int displayedYear = -1;
    private int displayedMonth = -1;

    /**
     * Null until setCalendarState; refresh, the range handlers and the page adapter read it
     * without a null check, so the widget must be initialized before pages are bound or events
     * arrive.
     */
    private CalendarSelection calendarState;
    private CalendarStyle calendarStyle;

    private String[] monthNames;
    private TextView[] weekdayLabels;

    private LinearLayoutManager monthSelectorLayoutManager;
    private LinearLayoutManager calendarLayoutManager;

    private CenterSnapHelper monthSelectorScrollHelper;
    private CenterSnapHelper calendarScrollHelper;

    private OnDateSelectionChangedListener dateSelectionListener;

    /**
     * Optional time pickers for the range start and end; each has this widget as its listener
     * while attached.
     */
    private CalendarWidget2 timeSelectorFrom;
    private CalendarWidget2 timeSelectorTo;
    private MonthSelectorAdapter monthSelectorAdapter;
    private CalendarPageAdapter calendarAdapter;

    @BindView(R.id.calendar_widget_month_selector_indicator)
    View mMonthSelectorIndicator;
    @BindView(R.id.calendar_widget_year)
    TextView mTVYear;
    @BindView(R.id.calendar_widget_month_selector)
    RecyclerView mRVMonthSelector;
    @BindView(R.id.calendar_widget_month_selector_separator)
    View mMonthSelectorSeparator;
    @BindView(R.id.calendar_widget_weekdays_container)
    LinearLayout mWeekdaysContainer;
    @BindView(R.id.calendar_widget_calendar_recycler_view)
    RecyclerView mRVCalendar;

    @BindColor(R.color.cph_blue_action)
    int mColorAccent;
    /**
     * Width in pixels of one month-name cell; onLayout also uses it to pad the strip so that a
     * cell can sit centered.
     */
    @BindDimen(R.dimen.calendar_selectorWidth)
    int mSelectorWidth;



    public CalendarWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout, binds views, then builds everything that does not depend on
     * calendarState: style, margins, weekday header, both lists, snap helpers and adapters. Both
     * adapters report monthCount, which stays 0 until the first refresh.
     */
    public CalendarWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.widget_calendar, this);
        ButterKnife.bind(this);
        // Lets child content draw outside its bounds; mRVCalendar gets the same setting below.
        setClipChildren(false);

        int styleResourceId = R.style.Calendar_Appearance; // Default
        // Only the first attribute of CALENDAR_WIDGET is read, as a style resource that replaces
        // the default Calendar_Appearance.
        if (attrs != null) {
            TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableAttrs.CALENDAR_WIDGET, defStyle, 0);
            styleResourceId = attributes.getResourceId(0, styleResourceId);
            attributes.recycle();
        }

        calendarStyle = new CalendarStyle(context, styleResourceId);
        int horizontalMargin = calendarStyle.cellMargin;
        // Copies the inflated constraints, changes only the start and end margins of the weekday
        // row and the separator to cellMargin, and writes them back, matching the spacing
        // MonthSpacingDecoration gives each page.
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(this);
        constraintSet.setMargin(mWeekdaysContainer.getId(), ConstraintSet.START, horizontalMargin);
        constraintSet.setMargin(mWeekdaysContainer.getId(), ConstraintSet.END, horizontalMargin);
        constraintSet.setMargin(mMonthSelectorSeparator.getId(), ConstraintSet.START, horizontalMargin);
        constraintSet.setMargin(mMonthSelectorSeparator.getId(), ConstraintSet.END, horizontalMargin);
        constraintSet.applyTo(this);


        DateFormatSymbols dateFormatSymbols = new DateFormatSymbols(Locale.getDefault());
        monthNames = dateFormatSymbols.getMonths();
        String[] weekdayNames = dateFormatSymbols.getShortWeekdays();
        weekdayLabels = new TextView[7];
        for (int i = 0; i < 7; i++) {
            TextView tv = new TextView(context);
            // DateFormatSymbols indexes weekdays by Calendar constants with Sunday at 1, so ((i +
            // 1) % 7) + 1 maps i = 0 to 2 (Monday) and i = 6 to 1 (Sunday), which gives a
            // Monday-first header.
            tv.setText(weekdayNames[((i + 1) % 7) + 1].toUpperCase());
            tv.setTextSize(14);
            tv.setGravity(Gravity.CENTER);
            tv.setTextAppearance(context, calendarStyle.weekdayTextStyle.resId);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
            layoutParams.weight = 1;
            mWeekdaysContainer.addView(tv, layoutParams);
            weekdayLabels[i] = tv;
        }

        mRVMonthSelector.setHasFixedSize(true);
        monthSelectorLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        mRVMonthSelector.setLayoutManager(monthSelectorLayoutManager);

        ViewGroup.LayoutParams layoutParams = mRVCalendar.getLayoutParams();
        // The page list is fixed to the style's cellHeight.
        layoutParams.height = calendarStyle.cellHeight;
        mRVCalendar.setLayoutParams(layoutParams);
        mRVCalendar.setHasFixedSize(true);
        mRVCalendar.setClipChildren(false);
        mRVCalendar.addItemDecoration(new MonthSpacingDecoration(calendarStyle));
        calendarLayoutManager = new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false);
        mRVCalendar.setLayoutManager(calendarLayoutManager);

        // Both helpers call onSnapPositionChanged, which tells them apart by identity to decide
        // which list should follow.
        calendarScrollHelper = new CenterSnapHelper();
        calendarScrollHelper.setOnSnapListener(this);
        calendarScrollHelper.setSpeedFactor(1);
        calendarScrollHelper.attachToRecyclerView(mRVCalendar);

        monthSelectorScrollHelper = new CenterSnapHelper();
        monthSelectorScrollHelper.setOnSnapListener(this);
        monthSelectorScrollHelper.setSpeedFactor(1);
        monthSelectorScrollHelper.attachToRecyclerView(mRVMonthSelector);

        monthSelectorAdapter = new MonthSelectorAdapter();
        mRVMonthSelector.setAdapter(monthSelectorAdapter);
        calendarAdapter = new CalendarPageAdapter();
        mRVCalendar.setAdapter(calendarAdapter);
    }

    /**
     * Replaces the whole shared state; refresh runs later from the message queue, not inside this
     * call.
     */
    public void setCalendarState(CalendarSelection newState) {
        calendarState = newState;
        requestRefresh();
    }

    public boolean isInitialized() { return calendarState != null; }

    /**
     * Removing any pending refresh before posting collapses several calls made in one pass into a
     * single refresh. Throws before initialization.
     */
    public void requestRefresh() {
        if (calendarState == null) throw new IllegalStateException("Calendar Widget has not been initialized");
        removeCallbacks(refreshTask);
        post(refreshTask);
    }

    /**
     * Recomputes the month span: with earliestDate in November of year Y and latestDate in March
     * of Y+1, monthsBetween gives 4 and monthCount is 5. The open month follows the selected start
     * if there is one, otherwise baseDate.
     */
    private void refresh() {
        Logger2.d("Refreshing calendar");
        baseMonth = calendarState.earliestDate.getMonthOfYear();
        baseYear = calendarState.earliestDate.getYear();
        monthCount = (monthsBetween(calendarState.latestDate)) + 1;

        CalendarSelection.DateRange selectedRange = calendarState.selectedRange;
        int openMonthIndex = selectedRange != null ? monthsBetween(selectedRange.start) : monthsBetween(calendarState.baseDate);
        // Sets the header from the unclamped index; the clamped scroll below corrects it when the
        // index falls outside 0..monthCount-1.
        setDisplayedMonth(openMonthIndex);

        applyTimeSelectorFrom();
        applyTimeSelectorTo();

        // Full rebind of both lists, because monthCount and the month of every page can change.
        monthSelectorAdapter.notifyDataSetChanged();
        calendarAdapter.notifyDataSetChanged();
        scrollToMonth(Math.max(0, Math.min(openMonthIndex, monthCount - 1)));
    }

    /**
     * Handles a time picked in either selector and keeps the range at least intervalMinutes long
     * by moving the other end: with intervalMinutes 30, a new start of 10:00 against an end of
     * 10:15 pushes the end to 10:30. Throws if no range is selected, and rejects any selector
     * other than the two attached ones.
     */
    @Override
    public void onDateSelected(CalendarWidget2 timeSelector, DateTime selectedTime) {
        Objects.requireNonNull(calendarState.selectedRange);
        CalendarSelection.DateRange newRange;

        if (timeSelector == timeSelectorFrom) {
            DateTime endDate = calendarState.selectedRange.end;
            int minuteDifference = Minutes.minutesBetween(selectedTime, endDate).getMinutes();
            if (minuteDifference < calendarState.intervalMinutes) {
                // Ensure valid range
                endDate = selectedTime.plusMinutes(calendarState.intervalMinutes);
            }
            newRange = new CalendarSelection.DateRange(selectedTime, endDate);
        } else if (timeSelector == timeSelectorTo) {
            DateTime startDate = calendarState.selectedRange.start;
            int minuteDifference = Minutes.minutesBetween(startDate, selectedTime).getMinutes();
            if (minuteDifference < calendarState.intervalMinutes) {
                // Ensure valid range
                startDate = selectedTime.minusMinutes(calendarState.intervalMinutes);
            }
            newRange = new CalendarSelection.DateRange(startDate, selectedTime);
        } else {
            throw new IllegalArgumentException("Unknown time selector reported selection change");
        }

        applySelection(newRange);
    }

    @Override
    public boolean isDateEnabled(DateTime date) {
        // While an interval is selected, only dates strictly inside it are enabled
        if (calendarState.selectionState == CalendarConstants.SelectionState.INTERVAL) {
            CalendarSelection.DateRange selectedRange = calendarState.selectedRange;
            // With no range recorded in the INTERVAL state, every date is disabled.
            if (selectedRange == null || (!date.isAfter(selectedRange.start) || !date.isBefore(calendarState.selectedRange.end))) return false;
        }
        return true;
    }

    /**
     * Only resets the selection phase; selectedRange stays as it is, so the next onRangeChanged
     * starts again from the NONE branch.
     */
    @Override
    public void clearSelection() {
        calendarState.selectionState = CalendarConstants.SelectionState.NONE;
    }

    /**
     * True for any date from the range start to its end inclusive, with the ends matched through
     * CalendarDates.isEqual; false when nothing is selected.
     */
    @Override
    public boolean isBlocked(DateTime date) {
        CalendarSelection.DateRange selectedRange = calendarState.selectedRange;
        return selectedRange != null && (CalendarDates.isEqual(date, selectedRange.start) || CalendarDates.isEqual(date, calendarState.selectedRange.end)
                || (date.isAfter(calendarState.selectedRange.start) && date.isBefore(calendarState.selectedRange.end)));
    }

    /**
     * Inclusive bounds, taken from the time selectors when they provide them and otherwise from
     * calendarState.
     */
    @Override
    public boolean isSelectable(DateTime date) {

        DateTime minDate = getEarliestSelectableDate();
        DateTime maxDate = getLatestSelectableDate();

        return (date.isAfter(minDate) || CalendarDates.isEqual(minDate, date)) && (date.isBefore(maxDate) || CalendarDates.isEqual(maxDate, date));
    }

    /**
     * Turns a range reported by a page into the stored selection, moving selectionState from NONE
     * to SINGLE to INTERVAL. A null start or end clears the selection.
     */
    @Override
    public void onRangeChanged(CalendarView calendarView, DateTime selectionStart, DateTime selectionEnd, int adjust) {

        CalendarSelection.DateRange newRange;

        if (selectionStart == null || selectionEnd == null) {
            // Clear the range
            newRange = null;
        } else {
            switch (calendarState.selectionState) {
                // First tap: the start is aligned through CalendarDates.alignToInterval with
                // maxDurationMinutes, and the end is set minDurationMinutes after it, so the
                // reported end is not used.
                case NONE:
                    calendarState.selectionState = CalendarConstants.SelectionState.SINGLE;
                    selectionStart = CalendarDates.alignToInterval(selectionStart, calendarState.maxDurationMinutes);
                    selectionEnd = selectionStart.plusMinutes(calendarState.minDurationMinutes);
                    break;
                // SINGLE advances to INTERVAL and falls through into the time-preserving step it
                // shares with INTERVAL.
                case SINGLE:
                    calendarState.selectionState = CalendarConstants.SelectionState.INTERVAL;
                case INTERVAL:
                    if (calendarState.selectedRange != null) {
                        // Preserve time
                        selectionStart = selectionStart.withMillisOfDay(calendarState.selectedRange.start.getMillisOfDay());
                        selectionEnd = selectionEnd.withMillisOfDay(calendarState.selectedRange.end.getMillisOfDay());
                    }
                    break;
            }

            int minuteDifference = Minutes.minutesBetween(selectionStart, selectionEnd).getMinutes();
            // adjust says which end may move when the range is shorter than intervalMinutes: 0
            // moves the end, 1 moves the start, and any other value keeps the short range. With
            // intervalMinutes 60, start 09:00 and end 09:20, adjust 0 gives an end of 10:00 and
            // adjust 1 gives a start of 08:20.
            if (minuteDifference < calendarState.intervalMinutes) {
                switch (adjust) {
                    case 0:
                        selectionEnd = selectionStart.plusMinutes(calendarState.intervalMinutes);
                        break;
                    case 1:
                        selectionStart = selectionEnd.minusMinutes(calendarState.intervalMinutes);
                        break;
                }
            }

            newRange = new CalendarSelection.DateRange(selectionStart, selectionEnd);
        }

        applySelection(newRange);

    }

    @Override
    public CalendarSelection getCalendarState() {
        return calendarState;
    }

    /**
     * Prefers the from selector's lower bound when that selector is attached and has one;
     * otherwise uses the state's earliestDate.
     */
    public DateTime getEarliestSelectableDate() {
        if (timeSelectorFrom != null) {
            DateTime minDate = timeSelectorFrom.getEarliestSelectableDateTime();
            if (minDate != null) return minDate;
        }

        return calendarState.earliestDate;
    }

    /**
     * Same fallback as getEarliestSelectableDate, using the to selector's upper bound and then
     * latestDate.
     */
    public DateTime getLatestSelectableDate() {
        if (timeSelectorTo != null) {
            DateTime maxDate = timeSelectorTo.getLatestSelectableDateTime();
            if (maxDate != null) return maxDate;
        }

        return calendarState.latestDate;
    }

    /**
     * Keeps both lists on the same month index: snapping one list smooth-scrolls the other, and
     * then the year header follows.
     */
    @Override
    public void onSnapPositionChanged(CenterSnapHelper snapHelper, int position) {
        if (snapHelper == monthSelectorScrollHelper) {
            if (mRVCalendar != null) mRVCalendar.smoothScrollToPosition(position);
        } else if (snapHelper == calendarScrollHelper) {
            if (mRVMonthSelector != null) mRVMonthSelector.smoothScrollToPosition(position);
        }
        setDisplayedMonth(position);
    }

    private void notifyStateChanged() {
        if (dateSelectionListener != null) dateSelectionListener.onSelectionChanged(this, calendarState);
    }

    private void notifySelectionCleared() {
        if (dateSelectionListener != null) dateSelectionListener.onSelectionCleared(this);
    }

    /**
     * Moves both lists to the index and updates the header at once, without waiting for a snap
     * callback.
     */
    private void scrollToMonth(int monthIndex) {
        if (mRVCalendar != null) mRVCalendar.smoothScrollToPosition(monthIndex);
        if (mRVMonthSelector != null) mRVMonthSelector.smoothScrollToPosition(monthIndex);
        setDisplayedMonth(monthIndex);
    }

    /**
     * Skips work when the index is unchanged; setYearText also skips when the year is unchanged,
     * so moving between months of one year leaves the TextView alone.
     */
    private void setDisplayedMonth(int monthIndex) {
        if (monthIndex != displayedMonth) {
            displayedMonth = monthIndex;
            setYearText(yearForMonth(monthIndex));
        }
    }

    @SuppressLint("DefaultLocale")
    private void setYearText(int year) {
        if (year != this.displayedYear) {
            this.displayedYear = year;
            if (mTVYear != null) this.mTVYear.setText(String.format("%d", year));
        }
    }

    /**
     * baseMonth is 1-based, so baseMonth + monthIndex - 1 counts months from January of baseYear:
     * baseMonth 11 with index 2 gives 12 / 12 = 1, the next year.
     */
    private int yearForMonth(int monthIndex) {
        return baseYear + ((baseMonth + monthIndex - 1) / 12);
    }

    /**
     * Signed number of months from earliestDate's month to d's month, ignoring days: November of
     * year Y to February of Y+1 is 12 + (2 - 11) = 3. Dates before earliestDate give negative
     * results.
     */
    private int monthsBetween(DateTime d) {
        int yearDifference = (d.getYear() - calendarState.earliestDate.getYear());
        return yearDifference * 12 + (d.getMonthOfYear() - calendarState.earliestDate.getMonthOfYear());
    }

    /**
     * Same month arithmetic as yearForMonth, taken modulo 12 into the locale's month names:
     * baseMonth 11 with index 2 gives index 0, January.
     */
    private String getMonthName(int monthIndex) {
        return monthNames[(baseMonth + monthIndex - 1) % 12];
    }

    /**
     * Single path for changing the selected range; returns early when the new range equals the
     * stored one according to Objects.equals.
     */
    private void applySelection(CalendarSelection.DateRange newRange) {
        if (Objects.equals(calendarState.selectedRange, newRange)) return;
        CalendarSelection.DateRange previousRange = calendarState.selectedRange;

        // MAX_VALUE and MIN_VALUE act as neutral values for the min and max below when a range is
        // null, so the repaint span covers the months of whichever ranges exist.
        int initialMonthIndex = previousRange != null ? monthsBetween(previousRange.start) : Integer.MAX_VALUE;
        int finalMonthIndex = previousRange != null ? monthsBetween(previousRange.end) : Integer.MIN_VALUE;
        int initialSelectionMonthIndex = newRange != null ? monthsBetween(newRange.start) : Integer.MAX_VALUE;
        int finalSelectionMonthIndex = newRange != null ? monthsBetween(newRange.end) : Integer.MIN_VALUE;
        initialMonthIndex = Math.min(initialMonthIndex, initialSelectionMonthIndex);
        finalMonthIndex = Math.max(finalMonthIndex, finalSelectionMonthIndex);

        // Do nothing, both ranges are unset
        if (initialMonthIndex == Integer.MAX_VALUE && finalMonthIndex == Integer.MIN_VALUE) return;

        if (finalMonthIndex == Integer.MIN_VALUE) {
            finalMonthIndex = initialMonthIndex;
        } else if (initialMonthIndex == Integer.MAX_VALUE) {
            initialMonthIndex = finalMonthIndex;
        }

        boolean shouldClear = false;

        // Widens the span by one month on each side and clamps it to the list: an old range in
        // month 3, a new range in months 5 to 6 and a monthCount of 12 give start 2 and end 8, so
        // pages 2 to 7 are repainted.
        int start = Math.max(0, initialMonthIndex - 1);
        int end = Math.min(monthCount - 1, finalMonthIndex + 1) + 1;

        // Tests the incoming range, so the callback fires only when an existing selection is
        // removed.
        if (newRange == null) shouldClear = true;

        // Stored before the notify so that pages reading through getCalendarState see the new
        // range; the payload makes CalendarPageAdapter refresh only the selection, with animation.
        calendarState.selectedRange = newRange;
        calendarAdapter.notifyItemRangeChanged(start, end - start, "update_date_selection");

        // A cleared range clears both selectors too.
        if (timeSelectorFrom != null) timeSelectorFrom.setSelectedDateTime(newRange != null ? newRange.start : null);
        if (timeSelectorTo != null) timeSelectorTo.setSelectedDateTime(newRange != null ? newRange.end : null);

        // On a clear, the cleared callback runs before the general state-changed callback.
        if (shouldClear) {
            notifySelectionCleared();
        }
        notifyStateChanged();
    }

    /**
     * Pads the month strip by half the free width on each side so that the first and last month
     * cells can snap to the center: a width of 1080 pixels with mSelectorWidth 200 gives 440 on
     * each side.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (changed) {
            int offset = (r - l - mSelectorWidth) / 2;

            mRVMonthSelector.setPadding(offset, 0, offset, 0);
        }
    }

    /**
     * Restoring goes through setCalendarState, so it posts a refresh for the restored state.
     */
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof SavedState) {
            SavedState ss = (SavedState) state;
            setCalendarState(ss.calendarState);
            super.onRestoreInstanceState(ss.getSuperState());
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Wraps the state only when the widget is initialized; otherwise the plain superclass state is
     * returned and restore takes its else branch.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        if (calendarState != null) {
            SavedState ss = new SavedState(superState);
            ss.calendarState = calendarState;
            return ss;
        } else {
            return superState;
        }
    }

    public void setOnDateSelectionChangedListener(OnDateSelectionChangedListener listener) {
        dateSelectionListener = listener;
    }

    /**
     * Detaches the previous selector's listener before attaching the new one, then pushes the
     * current bounds and start to it if the state is set; passing null only detaches.
     */
    public void setTimeSelectorFrom(CalendarWidget2 timeSelector) {
        if (timeSelectorFrom != null) timeSelectorFrom.setListener(null);
        timeSelectorFrom = timeSelector;
        if (timeSelectorFrom != null) {
            timeSelectorFrom.setListener(this);
            applyTimeSelectorFrom();
        }
    }

    /**
     * The from selector stops intervalMinutes before latestDate, so a valid end can still follow
     * the latest possible start.
     */
    private void applyTimeSelectorFrom() {
        if (timeSelectorFrom != null && calendarState != null) {
            timeSelectorFrom.setEarliestSelectableDateTime(calendarState.earliestDate);
            timeSelectorFrom.setLatestSelectableDateTime(calendarState.latestDate.minusMinutes(calendarState.intervalMinutes));

            if (calendarState.selectedRange != null) {
                timeSelectorFrom.setSelectedDateTime(calendarState.selectedRange.start);
            }
        }
    }

    public void setTimeSelectorTo(CalendarWidget2 timeSelector) {
        if (timeSelectorTo != null) timeSelectorTo.setListener(null);
        timeSelectorTo = timeSelector;
        if (timeSelectorTo != null) {
            timeSelectorTo.setListener(this);
            applyTimeSelectorTo();
        }
    }

    /**
     * Mirror of applyTimeSelectorFrom: the to selector starts intervalMinutes after earliestDate.
     */
    private void applyTimeSelectorTo() {
        if (timeSelectorTo != null && calendarState != null) {
            timeSelectorTo.setLatestSelectableDateTime(calendarState.latestDate);
            timeSelectorTo.setEarliestSelectableDateTime(calendarState.earliestDate.plusMinutes(calendarState.intervalMinutes));

            if (calendarState.selectedRange != null) {
                timeSelectorTo.setSelectedDateTime(calendarState.selectedRange.end);
            }
        }
    }

    /**
     * Adds cellMargin on both the left and the right of every month page, so neighbouring pages
     * are separated by twice the margin.
     */
    private static class MonthSpacingDecoration extends RecyclerView.ItemDecoration {

        final int spacing;

        MonthSpacingDecoration(CalendarStyle style) {
            spacing = style.cellMargin;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = outRect.left = spacing;
        }
    }

    /**
     * onSelectionCleared fires only when applySelection stores a null range; onSelectionChanged
     * follows every change that applySelection stores.
     */
    public interface OnDateSelectionChangedListener {
        void onSelectionChanged(CalendarWidget calendarWidget, CalendarSelection state);
        void onSelectionCleared(CalendarWidget calendarWidget);
    }

    /**
     * Each item is one month index labelled through getMonthName; the item count follows
     * monthCount.
     */
    class MonthSelectorAdapter extends RecyclerView.Adapter<MonthSelectorAdapter.MonthSelectorViewHolder> {

        @Override
        public MonthSelectorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = getContext();
            TextView tv = new TextView(context);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(18.0f);
            tv.setTextAppearance(context, calendarStyle.selectorTextStyle.resId);
            tv.setLayoutParams(new RecyclerView.LayoutParams(mSelectorWidth, RecyclerView.LayoutParams.MATCH_PARENT));
            return new MonthSelectorViewHolder(tv);
        }

        @Override
        public void onBindViewHolder(MonthSelectorViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return monthCount;
        }

        class MonthSelectorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            private TextView monthLabel;

            MonthSelectorViewHolder(TextView view) {
                super(view);
                monthLabel = view;
                monthLabel.setOnClickListener(this);
            }

            void bind(int monthIndex) {
                if (monthIndex >= 0) this.monthLabel.setText(getMonthName(monthIndex));
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition is negative (NO_POSITION) while the holder has no bound
                // position, so such clicks are ignored.
                int monthIndex = getAdapterPosition();
                if (monthIndex >= 0) {
                    scrollToMonth(monthIndex);
                }
            }
        }
    }

    /**
     * One page per month index, showing the month that lies that many months after earliestDate.
     */
    class CalendarPageAdapter extends RecyclerView.Adapter<CalendarPageAdapter.CalendarPageViewHolder> {

        @Override
        public CalendarPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CalendarPageViewHolder(parent.getContext(), calendarStyle);
        }

        @Override
        public void onBindViewHolder(CalendarPageViewHolder holder, int position) {
            holder.bind(calendarState.earliestDate.plusMonths(position));
        }

        /**
         * A payload bind refreshes only the selection, with animation; unknown payloads do
         * nothing, and an empty payload list falls back to the full bind through super.
         */
        @Override
        public void onBindViewHolder(CalendarPageViewHolder holder, int position, List<Object> payloads) {
            if (!payloads.isEmpty()) {
                for (Object payload : payloads) {
                    if (payload.equals("update_date_selection")) {
                        holder.refreshSelection(true);
                    }
                }
            } else {
                super.onBindViewHolder(holder, position, payloads);
            }
        }

        @Override
        public int getItemCount() {
            return monthCount;
        }

        class CalendarPageViewHolder extends RecyclerView.ViewHolder {
            private CalendarView calendarView;

            /**
             * Every page reports selection events and state queries to the enclosing widget.
             */
            CalendarPageViewHolder(Context context, CalendarStyle style) {
                super(new CalendarView(context, style));
                calendarView = (CalendarView) itemView;
                calendarView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT));
                calendarView.setStateListener(CalendarWidget.this);
            }

            /**
             * A full bind shows the month and redraws the selection without animation.
             */
            void bind(DateTime dateTime) {
                calendarView.setMonthWithDate(dateTime);
                refreshSelection(false);

            }

            void refreshSelection(boolean animate) {
                calendarView.refreshSelection(animate);
            }
        }
    }

    /**
     * Carries the CalendarSelection across recreation as a nested parcelable after the superclass
     * state; the Parcel constructor reads in the same order that writeToParcel writes.
     */
    static class SavedState extends BaseSavedState {

        CalendarSelection calendarState;

        private SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeParcelable(calendarState, flags);
        }

        SavedState(Parcel in) {
            super(in);
            this.calendarState = in.readParcelable(this.getClass().getClassLoader());
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
