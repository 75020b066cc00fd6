/*
 * Shows one day as a horizontal strip of time cells that snaps to the center, so the user can pick
 * a time at a fixed minute interval, optionally kept between earliest and latest bounds. The
 * setters for interval, bounds and selected time round their values to the interval and call
 * rebuildCells. rebuildCells builds the day's slots, trims them to the bounds, updates the shared
 * cells list that the adapter reads, and then posts a scroll to the selected time. Nothing is
 * built until the view has a width, an interval is set and a time is selected; a pre-draw listener
 * retries once layout gives the view a width. Snaps and clicks both end in selectAndNotify, which
 * records the time and tells the listener.
 */
package dk.elvotec.cphairport.app.common.widget.calendar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.util.FormatUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;

import melderel.CenterSnapHelper;

import app.translations.Translations;
import app.ui.attrs.StyleableAttrs;

import calendarsupport.CalendarDates;

/**
 * Time interval selector.
 * 3 cells, 5 minutes interval
 * |------------------------|
 * |    12:10   12:15   12:20
 * |------------------------|

 */

public class CalendarTimeIntervalSelector extends ConstraintLayout implements CalendarWidget2, CenterSnapHelper.OnSnapListener {

    @BindView(R.id.time_interval_selector_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.time_interval_selector_header)
    TextView mTVHeader;
    @BindView(R.id.time_interval_selector_date)
    TextView mTVDate;
    private final CellAdapter adapter;
    /**
     * Holds the slots currently shown, a window of the full-day list from startIndex (inclusive)
     * to endIndex (exclusive). The adapter reads it directly, so every change must be followed by
     * a notify call.
     */
    private List<TimeSlot> cells = new ArrayList<>();
    /**
     * Stays -1 until setInterval is called; buildCells and the slot arithmetic need a positive
     * value, and isReady holds rebuilding off until then.
     */
    private int intervalMinutes = -1;
    /**
     * The fraction of the view width that each cell takes; the default fits three cells.
     */
    private float cellWidthRatio = 0.3333f;
    private int cellTextAppearance = -1;
    private int cellPadding = 0;
    private int startIndex;
    private int endIndex;
    private CalendarWidget2.DateSelectionListener listener;
    private DateTime selectedDateTime;
    private DateTime earliestSelectable;
    private DateTime latestSelectable;
    /**
     * Set when an interval or bound changes, because the day stays the same but the slots must
     * still be rebuilt.
     */
    private boolean needsRebuild = false;
    private CenterSnapHelper snapHelper;
    public CalendarTimeIntervalSelector(Context context, AttributeSet attrs, int defStyleAttr) {
        // The theme wrapper treats defStyleAttr as a theme resource id for the superclass, while
        // the layout is inflated with the unwrapped context.
        super(new ContextThemeWrapper(context, defStyleAttr), attrs, defStyleAttr);
        inflate(context, R.layout.time_interval_selector, this);
        ButterKnife.bind(this);

        if (attrs != null) {
            // Attribute indices are 0 width ratio, 1 header, 2 translation key, 3 text appearance
            // and 4 padding.
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.TIME_INTERVAL_SELECTOR);
            cellWidthRatio = a.getFloat(0, cellWidthRatio);
            cellTextAppearance = a.getResourceId(3, cellTextAppearance);
            cellPadding = a.getDimensionPixelSize(4, cellPadding);
            String header = a.getString(1);
            String i18n = a.getString(2);
            // When not in the layout editor and a translation key is given, the header comes from
            // Translations with both key and raw header passed; otherwise the raw header is used.
            setHeaderText(!isInEditMode() && !TextUtils.isEmpty(i18n) ?
                    Translations.getInstance().translateKey(i18n, header) : header);
            a.recycle();
        }

        snapHelper = new CenterSnapHelper();
        // Each snap to a new center cell reaches onSnapPositionChanged, which selects that cell.
        snapHelper.setOnSnapListener(this);
        snapHelper.setSpeedFactor(5f);
        snapHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.setClipToPadding(false);
        mRecyclerView.setHasFixedSize(true);
        adapter = new CellAdapter();
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));

        // Cell width and padding depend on the measured width, so setup waits for the first draw
        // with a width; returning true lets every draw go ahead.
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                int viewWidth = getWidth();
                if (viewWidth > 0) {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    // The side padding lets the first and last cells sit in the center; for
                    // example, width 900 at ratio 0.3333 gives cell width 299 and padding 450 -
                    // 149 = 301.
                    int firstCellOffset = viewWidth / 2 - getCellWidth() / 2;
                    mRecyclerView.setPadding(firstCellOffset, 0, firstCellOffset, 0);
                    rebuildCells();
                }
                return true;
            }
        });
    }
    public CalendarTimeIntervalSelector(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    /**
     * Builds list of cells for the whole day of the specified time, one TimeSlot per interval.
     * @param start Any point in the requested day.
     * @return List of TimeSlot objects starting at the start of the day and filling up the day
     */
    private List<TimeSlot> buildCells(DateTime start) {
        List<TimeSlot> outCells = new ArrayList<>();
        DateTime day = start.withTimeAtStartOfDay();
        int minuteOfDay = 0;
        // day never changes, so only minuteOfDay advances; at 5 minutes this yields 288 slots,
        // 00:00 to 23:55. With a non-positive interval the loop would not end, which isReady
        // prevents.
        while (day.getMinuteOfDay() + minuteOfDay < DateTimeConstants.MINUTES_PER_DAY) {
            TimeSlot cell = new TimeSlot();
            cell.time = day.plusMinutes(minuteOfDay);
            cell.label = FormatUtils.formatShortTime(cell.time);
            minuteOfDay += intervalMinutes;
            outCells.add(cell);
        }
        return outCells;
    }
    private long toSlotIndex(DateTime time) {
        // Counts whole intervals since the epoch, so the difference of two results is the number
        // of slots between the two times.
        return time.getMillis() / 1000 / 60 / intervalMinutes;
    }
    private long slotDistance(DateTime start, DateTime end) {
        long duration = toSlotIndex(end) - toSlotIndex(start);
        return duration;
    }
    /**
     * @return index of cell which equals the requestedTime, -1 if requestedTime is before first cell or selected date,
     * otherwise -2 to denote requestedTime should be after last cell.
     */
    private int indexOfTime(DateTime requestedTime) {
        DateTime cellZeroTime = selectedDateTime.withTimeAtStartOfDay();
        // cells begins at slot startIndex of the day, so subtracting it turns a slot number into a
        // list position; for example, at 5 minutes with earliest 08:00 (startIndex 96), 12:10 is
        // slot 146 and position 50.
        int index = (int) slotDistance(cellZeroTime, requestedTime) - startIndex;
        if (index < 0) {
            return -1;
        } else if (index >= cells.size()) {
            return -2;
        }
        return index;
    }
    private TimeSlot getCell(int position) {
        return cells.get(position);
    }
    private DateTime getCellTime(int position) {
        return getCell(position).time;
    }
    private boolean isReady() {
        // buildCells and indexOfTime need all three of these values.
        return getWidth() > 0 && intervalMinutes > 0 && selectedDateTime != null;
    }
    private void scrollToSelected(boolean force) {
        // A forced scroll jumps straight to the cell; otherwise it animates.
        scrollToTime(selectedDateTime, !force);
    }
    private void notifyListener(DateTime selectedDateTime) {
        if (listener != null) {
            listener.onDateSelected(this, selectedDateTime);
        }
    }
    private void selectAndNotify(DateTime time) {
        selectedDateTime = time;
        notifyListener(time);
    }
    private void scrollToTime(DateTime time, boolean smooth) {
        // An empty range leaves nothing to scroll to.
        if (adapter.getItemCount() == 0) {
            return;
        }
        int index = indexOfTime(time);
        if (index == -1) {
            index = 0; // Clamp to first index
        } else if (index == -2) {
            index = adapter.getItemCount() - 1; // Clamp to last index
        }
        if (smooth) {
            mRecyclerView.smoothScrollToPosition(index);
        } else {
            mRecyclerView.scrollToPosition(index);
        }
        // The listener gets the time of the cell actually reached after clamping, while
        // selectedDateTime keeps the value that was requested.
        notifyListener(getCellTime(index));
    }
    /**
     * Rounds partial minutes up, then moves up to the next interval boundary. For example,
     * 12:07:30 at 5 minutes becomes 12:08, then 8 % 5 = 3, so 2 minutes are added, giving 12:10;
     * a time on a boundary stays. Does nothing until an interval is set.
     */
    private DateTime ceilToInterval(DateTime time) {
        if (intervalMinutes > 0) {
            DateTime ceilMinutes = time.minuteOfDay().roundCeilingCopy();
            int intervalsPastHour  = ceilMinutes.getMinuteOfDay() % intervalMinutes;
            int remainderMinutes = (intervalMinutes - intervalsPastHour) % intervalMinutes;
            time = ceilMinutes.plusMinutes(remainderMinutes);
        }
        return time;
    }
    /**
     * Drops seconds, then moves back to the previous boundary; for example, 12:07:30 at 5 minutes
     * becomes 12:07, 7 % 5 = 2, giving 12:05.
     */
    private DateTime floorToInterval(DateTime time) {
        if (intervalMinutes > 0) {
            DateTime floorMinutes = time.minuteOfDay().roundFloorCopy();
            int intervalsPastHour  = floorMinutes.getMinuteOfDay() % intervalMinutes;
            time = floorMinutes.minusMinutes(intervalsPastHour);
        }
        return time;
    }
    private void rebuildCells() {
        if (!isReady()) {
            return;
        }
        // True only on a first fill, which also makes the later scroll a jump rather than an
        // animation.
        boolean rebuild = cells == null || cells.isEmpty();
        // Also rebuilds when the selected time has moved to a different day from the cells shown.
        if (rebuild || needsRebuild || !CalendarDates.isSameDay(selectedDateTime, cells.get(0).time)) {
            needsRebuild = false;
            int newStartIndex = 0;
            int newEndIndex;
            List<TimeSlot> newCells = buildCells(selectedDateTime);
            newEndIndex = newCells.size();
            // Slots are in time order, so the count before earliest is the first kept position,
            // and the first slot after latest ends the range; for example, at 5 minutes, 08:00 to
            // 20:00 keeps positions 96 up to 241, which is 145 cells.
            if (earliestSelectable != null || latestSelectable != null) {
                for (int offset = 0; offset < newCells.size(); offset++) {
                    TimeSlot slot = newCells.get(offset);
                    if (earliestSelectable != null && slot.time.isBefore(earliestSelectable)) {
                        newStartIndex++;
                    } else if (latestSelectable != null && slot.time.isAfter(latestSelectable)) {
                        newEndIndex = offset;
                        break;
                    }
                }
            }
            // The same range means the same positions, so cells becomes a view of the new day's
            // list and the adapter is not notified.
            if (newStartIndex == startIndex && newEndIndex == endIndex) {
                List<TimeSlot> samePeriod = newCells.subList(newStartIndex, newEndIndex);
                cells = samePeriod;
            } else if (cells.isEmpty()) {
                cells.addAll(newCells.subList(newStartIndex, newEndIndex));
                adapter.notifyItemRangeInserted(0, newEndIndex - newStartIndex);
            } else if (newStartIndex != newCells.size() && newEndIndex != 0) {
                final int oldSize = cells.size();
                cells.clear();
                cells.addAll(newCells.subList(newStartIndex, newEndIndex));
                if (newStartIndex != startIndex || newEndIndex != endIndex) {
                    adapter.notifyItemRangeRemoved(0, oldSize);
                    adapter.notifyItemRangeInserted(0, cells.size());
                }
            } else {
                // Every slot is out of bounds, so the strip is emptied.
                adapter.notifyItemRangeRemoved(0, cells.size());
                cells.clear();
            }
            startIndex = newStartIndex;
            endIndex = newEndIndex;
        }
        // Posting defers the scroll to a later pass of the message queue, after the adapter
        // changes above.
        post(() -> {
            scrollToSelected(rebuild);
        });
    }
    private int getCellWidth() {
        return (int) (getWidth() * cellWidthRatio);
    }
    /**
     * The index must be a valid position in cells; cell clicks also come through here.
     */
    public void selectCell(int index) {
        mRecyclerView.smoothScrollToPosition(index);
        selectAndNotify(getCellTime(index));
    }
    @Override public DateTime getEarliestSelectableDateTime() {
        return earliestSelectable;
    }
    @Override public DateTime getLatestSelectableDateTime() {
        return latestSelectable;
    }
    public DateTime getSelectedDateTime() {
        return selectedDateTime;
    }
    @Override public void onSnapPositionChanged(CenterSnapHelper helper, int position) {
        selectAndNotify(getCellTime(position));
    }
    public void setDateText(CharSequence date) {
        mTVDate.setText(date);
        mTVDate.setVisibility(TextUtils.isEmpty(date) ? GONE : VISIBLE);
    }
    /**
     * Rounding up happens before the comparison, so limits that round to the same value cause no
     * rebuild; a limit after the upper bound is rejected before any state changes.
     */
    @Override public void setEarliestSelectableDateTime(DateTime min) {
        if (min != null) {
            min = ceilToInterval(min);
        }
        if (!Objects.equals(min, earliestSelectable)) {
            if (min != null && latestSelectable != null && min.isAfter(latestSelectable)) {
                throw new IllegalArgumentException("Lower limit can not be after upper limit");
            }
            earliestSelectable = min;
            needsRebuild = true;
            rebuildCells();
        }
    }
    public void setHeaderText(CharSequence title) {
        mTVHeader.setText(title);
        mTVHeader.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
    }
    /**
     * @param interval minutes between cells, must be a factor or multiple of 60
     */
    public void setInterval(int interval) {
        if (interval <= 0) {
            throw new IllegalArgumentException("Time interval must be >= 0");
        } else if (60 % interval != 0 && interval % 60 != 0) {
            throw new IllegalArgumentException("Time interval must be a factor or multiple of 60 (e.g. 5, 10, 15, 20, 30, 60, 120");
        }
        if (interval != intervalMinutes) {
            this.intervalMinutes = interval;
            // Existing limits are re-rounded to the new grid, earliest up and latest down, so they
            // stay within the span given.
            if (earliestSelectable != null) {
                earliestSelectable = ceilToInterval(earliestSelectable);
            }
            if (latestSelectable != null) {
                latestSelectable = floorToInterval(latestSelectable);
            }
            needsRebuild = true;
            rebuildCells();
        }
    }
    @Override public void setLatestSelectableDateTime(DateTime max) {
        if (max != null) {
            // Rounding down keeps the last cell from passing the limit.
            max = floorToInterval(max);
        }
        if (!Objects.equals(max, latestSelectable)) {
            if (max != null && earliestSelectable != null && max.isBefore(earliestSelectable)) {
                throw new IllegalArgumentException("Upper limit can not be before lower limit");
            }
            latestSelectable = max;
            needsRebuild = true;
            rebuildCells();
        }
    }
    @Override public void setListener(CalendarWidget2.DateSelectionListener listener) {
        this.listener = listener;
    }
    @Override public void setSelectedDateTime(DateTime time) {
        if (!Objects.equals(time, selectedDateTime)) {
            selectedDateTime = time;
            CharSequence date = "";
            // A null time hides the date, and rebuildCells then returns early because isReady
            // fails.
            if (time != null) {
                date = DateFormat.getDateInstance(DateFormat.SHORT).format(selectedDateTime.toDate());
            }
            setDateText(date);
            rebuildCells();
        }
    }
    /**
     * Data used to draw cells
     */
    private static class TimeSlot {
        DateTime time;
        String label;

        @NonNull @Override @SuppressLint("DefaultLocale")
        public String toString() {
            return String.format("%s (%s)", label, time);
        }
    }

    class CellAdapter extends RecyclerView.Adapter<CellAdapter.CellHolder> {
        @Override public void onBindViewHolder(@NonNull CellHolder holder, int i) {
            holder.bind(cells.get(i));
        }
        @NonNull @Override public CellAdapter.CellHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            Context context = getContext();
            AppCompatTextView cell = new AppCompatTextView(context);
            TextViewCompat.setTextAppearance(cell, cellTextAppearance);
            cell.setGravity(Gravity.CENTER);
            // Width is taken when the cell is created; rebuildCells fills cells only once the view
            // has a width.
            cell.setLayoutParams(new RecyclerView.LayoutParams(getCellWidth(), LayoutParams.MATCH_PARENT));
            // A positive value pads the top, and a negative value pads the bottom by its
            // magnitude.
            if (cellPadding > 0) {
                cell.setPadding(0, cellPadding, 0, 0);
            } else if (cellPadding < 0) {
                cell.setPadding(0, 0, 0, -cellPadding);
            }
            return new CellHolder(cell);
        }
        @Override
        public int getItemCount() {
            return cells.size();
        }
        @Override public long getItemId(int position) {
            // The slot time in epoch millis serves as the item id.
            return cells.get(position).time.getMillis();
        }
        class CellHolder extends RecyclerView.ViewHolder implements OnClickListener {
            private TextView textView;
            CellHolder(TextView view) {
                super(view);
                this.textView = view;
                view.setOnClickListener(this);
            }
            void bind(TimeSlot slot) {
                textView.setText(slot.label);
            }
            @Override public void onClick(View view) {
                final int position = getAdapterPosition();
                // getAdapterPosition is negative while the holder's position is unknown, for
                // example during a pending update, so such clicks are ignored.
                if (position >= 0) {
                    selectCell(position);
                }
            }
        }
    }
}
