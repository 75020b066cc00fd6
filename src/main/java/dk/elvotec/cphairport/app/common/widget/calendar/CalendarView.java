/*
 * Draws a month as a 6×7 grid of day cells and lets the user pick a single day or a date interval,
 * either by tapping or by dragging the ends of a selection. setMonthWithDate builds the 42 DayCell
 * objects, and onLayout sizes them and runs any range update that was deferred until the view had
 * a size. refreshSelection reads the current range from the StateListener, maps its ends to cells
 * and passes them to updateRange. updateRange places two SelectionCircle overlays and per-row
 * WeekHighlight stripes, either at once or through a RangeAnimation. Taps and drags never change
 * the selection directly: they report a proposed range through onRangeChanged, and the view reads
 * it back through getCalendarState. setStateListener should come before setMonthWithDate, because
 * cell styling queries the listener, and setMonthWithDate must run before the first layout,
 * because layoutCells dereferences every cell.
 */
package dk.elvotec.cphairport.app.common.widget.calendar;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import calendarsupport.CalendarStyle;
import calendarsupport.CellStyle;

import dk.elvotec.cphairport.R;

import logging.Logger2;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Month grid calendar supporting single date or date interval selection.
 */
public class CalendarView extends FrameLayout {

    /**
     * Shared by all instances: decelerate for stripes, fractions and slides, overshoot for a
     * circle growing into view.
     */
    private static final TimeInterpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final TimeInterpolator OVERSHOOT_INTERPOLATOR = new OvershootInterpolator();

    /**
     * Supplies selection state and date rules; isSelectable and isDisabledDate tolerate null, but
     * tap, drag and refreshSelection dereference it directly.
     */
    private StateListener stateListener;
    private final boolean editable;

    /**
     * First day of the shown month at midnight, set by setMonthWithDate and used by findCell and
     * createCalendarDate.
     */
    private DateTime displayedMonth;
    /**
     * Grid index of day 1, in the range 0 to 6, with Monday in column 0.
     */
    private int firstWeekdayOffset;
    /**
     * Index of the first cell after the month; for example, offset 2 and a 31-day month give 33.
     */
    private int monthEndIndex;
    /**
     * Rounded from the view size divided by 7 and by 6 in layoutCells.
     */
    private int columnWidth;
    private int rowHeight;
    /**
     * Cached by getSelectionSize and recomputed only while it is zero or negative.
     */
    private int selectionSize;
    /**
     * Cached on first use by getSelectionInsets and not reset by layoutCells.
     */
    private Point selectionInsets;
    private CalendarStyle style;

    /**
     * Last laid-out size; both stay 0 until the first layout, which hasSize checks.
     */
    private int width;
    private int height;

    private DayCanvasView dayLayer;
    private Paint highlightPaint;
    /**
     * Running range animation; a new animated update starts from this animation's current
     * position.
     */
    private RangeAnimation rangeAnimation;
    /**
     * Holds only the most recent updateRange call made before a size was known; onLayout posts it
     * once.
     */
    private Runnable pendingUpdate;

    //Cells of the currently displayed range.
    private DayCell rangeStartCell;
    private DayCell rangeEndCell;

    //State of currently pressed cell for touch input. See onTouchEvent
    private int pressedIndex = -1;
    /**
     * The cell the current drag last moved onto, so ACTION_MOVE calls dragTo only when the finger
     * enters a new cell.
     */
    private DayCell touchedCell;

    /**
     * Base for overlay children; isHidden treats INVISIBLE as hidden as well as GONE.
     */
    private abstract static class OverlayView extends View {

        OverlayView(CalendarView v) {
            super(v.getContext());
        }

        void hide() {
            setVisibility(GONE);
        }

        boolean isHidden() {
            return getVisibility() != VISIBLE;
        }

        void show() {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Receives each animated float value from animateFloat.
     */
    private interface ValueListener {

        void onFraction(float val);
    }

    /**
     * t of 0 gives a and t of 1 gives b, for example lerp(0.5, 2, 6) = 4; the overshoot
     * interpolator can pass t above 1.
     */
    private static float lerp(float t, float a, float b) {
        return a + (b - a) * t;
    }

    /**
     * A simple cell for a given date in the calendar.
     */
    private class DayCell {
        /**
         * label is the day-of-month text; today is fixed when the cell is built, by comparing with
         * the current local date.
         */
        final String label;
        final int column;
        final boolean today;
        final Rect bounds = new Rect();
        final boolean outsideMonth;
        final DateTime date;
        final int row;
        final Point textPosition = new Point();
        /**
         * Set whenever the style or bounds change, so computeTextPosition recalculates on the next
         * draw.
         */
        private boolean stylesDirty = true;
        private CellStyle cellStyle;

        private DayCell(DateTime date, int row, int column, boolean outsideMonth) {
            this.date = date;
            this.row = row;
            this.column = column;
            this.outsideMonth = outsideMonth;
            label = Integer.toString(date.getDayOfMonth());
            today = date.toLocalDate().equals(new LocalDate());
        }

        /**
         * Compares by reference, so reapplying the same style leaves the cached text position in
         * place.
         */
        private void setStyle(CellStyle s) {
            if (s != cellStyle) {
                cellStyle = s;
                stylesDirty = true;
            }
        }

        /**
         * Row-major grid index; for example, row 2 and column 3 give 17.
         */
        int index() {
            return row * DAYS_IN_WEEK + column;
        }

        boolean isSelectable() {
            return CalendarView.this.isSelectable(date);
        }

        boolean isDisabled() {
            return CalendarView.this.isDisabledDate(date);
        }

        void computeTextPosition() {
            // The position is cached until setStyle assigns a different style or layoutBounds
            // moves the cell. The baseline sits
            // below the centre by half the ascent, which is negative. For example, top 0, bottom
            // 100 and ascent -40 give y = 50 + 20 = 70 before baselineOffset is added.
            if (stylesDirty && cellStyle != null) {
                stylesDirty = false;
                textPosition.x = (int) (bounds.left + (bounds.right - bounds.left) * 0.5f);
                textPosition.y =
                        (int) (bounds.top + (bounds.bottom - bounds.top) * 0.5f - cellStyle.textPaint.ascent() * 0.5f
                                + cellStyle.baselineOffset);
            }
        }

        /**
         * For example, column 3 with a width of 100 gives the span 300 to 400. The text position
         * is marked stale so it follows the new bounds.
         */
        void layoutBounds(int columnWidth, int rowHeight) {
            final int x = column * columnWidth;
            final int y = row * rowHeight;
            bounds.set(x, y, x + columnWidth, y + rowHeight);
            stylesDirty = true;
        }

        /**
         * Select the style to use for this cell.
         */
        void refreshStyle() {
            //These are calculated in a special order.
            final CellStyle style;
            // Disabled wins over outside-month, which wins over selectable, so reordering changes
            // the style a date gets. This calls stateListener when set, so the listener should be
            // set before setMonthWithDate.
            if (isDisabled()) {
                style = CalendarView.this.style.disabledStyle;
            }
            else if (outsideMonth) {
                style = CalendarView.this.style.outsideStyle;
            }
            else if (isSelectable()) {
                style = CalendarView.this.style.selectableStyle;
            }
            else {
                style = CalendarView.this.style.defaultStyle;
            }
            setStyle(style);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            return String.format("%s, (%d, %d)", date, column, row);
        }
    }

    /**
     * A view that draws the date labels.
     */
    private class DayCanvasView extends View {

        /**
         * One step above the style elevation, which is the highest a selection circle reaches in
         * applyFraction, so labels stay above the circles.
         */
        DayCanvasView(Context context) {
            super(context);

            setElevation(style.elevation + 1f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Null entries appear only before setMonthWithDate has filled the array.
            for (final DayCell cell : dayCells) {
                if (cell != null) {
                    cell.computeTextPosition();
                    canvas.drawText(
                            cell.label, cell.textPosition.x, cell.textPosition.y, cell.cellStyle.textPaint);

                    // Today's ring is centred on the label's x and the cell's vertical centre; a
                    // 100-pixel-wide cell gives a radius of 40.
                    if (cell.today && !cell.isDisabled()) {
                        final int centerY =
                                (int)
                                        (cell.bounds.top + (cell.bounds.bottom - cell.bounds.top) * 0.5f);
                        final double r = (cell.bounds.right - cell.bounds.left) / 2.5;
                        canvas.drawCircle(cell.textPosition.x, centerY, (int) r, highlightPaint);
                    }
                }
            }
        }
    }

    /**
     * A view to overlay under the date cell to show the beginning or end of a date selection.
     */
    private class SelectionCircle extends OverlayView {

        /**
         * anim drives the active/resting fraction from setActive; bounceAnim drives the grow-in or
         * slide from moveToCell.
         */
        private ValueAnimator anim;
        private ValueAnimator bounceAnim;
        private GradientDrawable bg;
        /**
         * True while this circle is the one being dragged.
         */
        private boolean selected = false;
        private float stroke;
        private int strokeColor;
        private float scale;
        private float elevation;

        /**
         * The size is taken once, at creation. Inserting at childCount - 1 keeps the label layer
         * as the last child, so circles come after the stripes (inserted at 0) and before the
         * labels.
         */
        SelectionCircle(CalendarView parent, CalendarStyle style) {
            super(parent);

            int selectionSize = getSelectionSize();
            stroke = style.strokeWidth;
            strokeColor = style.strokeColor;
            elevation = style.elevation;
            scale = style.scale;

            bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(style.circleColor);
            setBackground(bg);
            parent.addView(this, parent.getChildCount() - 1, new LayoutParams(selectionSize, selectionSize));

            // Starts hidden so the first animated moveToCell takes the grow-in path.
            hide();
        }

        /**
         * Cancels the fraction animation and returns where it stood, so a reversed setActive
         * continues from there. A finished animator stays referenced, so its end value of 0 or 1
         * is returned; 0 is returned only when none has run.
         */
        private float takeAnimatedValue() {
            final float v;
            if (anim != null) {
                v = (float) anim.getAnimatedValue();
                anim.cancel();
                anim = null;
            }
            else {
                v = 0f;
            }
            return v;
        }

        private void interpolateXY(float srcX, float dstX, float srcY, float dstY, float fraction) {
            moveTo(lerp(fraction, srcX, dstX), lerp(fraction, srcY, dstY));
        }

        /**
         * 0 is the resting look (no stroke, no elevation, scale 1) and 1 is the active look; for
         * example, stroke 4 at fraction 0.5 gives 2.
         */
        private void applyFraction(float fraction) {
            float s = stroke * fraction;
            float e = elevation * fraction;
            float scale = lerp(fraction, 1f, this.scale);

            bg.setStroke(Math.round(s), strokeColor);
            setElevation(e);
            setScaleX(scale);
            setScaleY(scale);
        }

        /**
         * Also sets the scale, overriding what applyFraction last set.
         */
        private void applyAlpha(float alpha) {
            setAlpha(alpha);

            //Grow from zero to total scale, or one for circles that are not selected.
            float scale = lerp(alpha, 0f, selected ? this.scale : 1f);
            setScaleX(scale);
            setScaleY(scale);
        }

        /**
         * x and y are the circle's top-left corner; the first move makes it visible.
         */
        private void moveTo(float x, float y) {
            if (isHidden()) {
                show();
            }
            setX(x);
            setY(y);
        }

        /**
         * Stops the grow-in or slide so two animators never write the position at once.
         */
        void cancelMove() {
            if (bounceAnim != null) {
                bounceAnim.cancel();
                bounceAnim = null;
            }
        }

        /**
         * Animated and hidden: place it and grow it in with overshoot over 200 ms. Animated and
         * visible: slide over 100 ms. Not animated: jump there at full alpha.
         */
        void moveToCell(Rect cellRect, boolean animate) {
            SelectionCircle s = SelectionCircle.this;
            //Adjust focus to center of cell.
            Point insets = getSelectionInsets();
            final float x = cellRect.left + insets.x;
            final float y = cellRect.top + insets.y;

            cancelMove();

            if (animate) {
                if (s.isHidden()) {
                    s.moveTo(x, y);
                    s.applyAlpha(0f);
                    ValueAnimator moveUp = animateFloat(0f, 1f, OVERSHOOT_INTERPOLATOR, s::applyAlpha);
                    moveUp.setDuration(200);
                    moveUp.start();
                    bounceAnim = moveUp;
                }
                else {
                    s.applyAlpha(1f);
                    float srcX = s.getX();
                    float srcY = s.getY();
                    // When the circle is already in place, no slide is started.
                    if (x != srcX || y != srcY) {
                        // The source position is captured now, so the slide runs from where the
                        // circle stood at the call.
                        ValueAnimator move = animateDefault(0f, 1f, t -> s.interpolateXY(srcX, x, srcY, y, t));
                        move.setDuration(100);
                        move.start();
                        bounceAnim = move;
                    }
                }
            }
            else {
                s.applyAlpha(1f);
                s.moveTo(x, y);
            }
        }

        /**
         * Acts only on a change of state; the fraction animates for 150 ms from its current value
         * towards 1 or 0.
         */
        void setActive(boolean selected) {
            if (selected != this.selected) {
                this.selected = selected;
                float startValue = takeAnimatedValue();
                float endValue = selected ? 1f : 0f;

                SelectionCircle s = SelectionCircle.this;
                ValueAnimator anim = animateDefault(startValue, endValue, s::applyFraction);
                anim.setDuration(150);
                anim.start();
                s.anim = anim;
            }
        }
    }

    /**
     * An animated stripe of color that marks a given week row in the table as selected.
     */
    private class WeekHighlight extends OverlayView {

        /**
         * startIndex and endIndex are the first and last cell indices of this row; for example,
         * row 2 covers 14 to 20.
         */
        final int weekIndex;
        private final int startIndex;
        private final int endIndex;

        WeekHighlight(CalendarView parent, CalendarStyle style, int weekIndex) {
            super(parent);
            this.weekIndex = weekIndex;
            startIndex = weekIndex * DAYS_IN_WEEK;
            endIndex = startIndex + DAYS_IN_WEEK - 1;

            int selectionSize = getSelectionSize();

            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.RECTANGLE);
            bg.setColor(style.highlightColor);
            bg.setCornerRadius(selectionSize * 0.5f);
            setBackground(bg);
            // Inserted at index 0 so it comes before circles and labels; the corner radius of half
            // its height gives a pill shape.
            parent.addView(this, 0, new LayoutParams(selectionSize, selectionSize));
        }

        /**
         * The width goes through layout params, so it takes effect on the next layout pass; x and
         * y are set directly.
         */
        private void applyBounds(float x, float width) {
            ViewGroup.LayoutParams lp = getLayoutParams();
            lp.width = Math.round(width);
            setLayoutParams(lp);
            setX(x);
            updateY();
        }

        /**
         * Uses the vertical inset so the stripe lines up with the circles in this row.
         */
        private void updateY() {
            Point insets = getSelectionInsets();
            final float y = insets.y + (weekIndex * getRowHeight());
            setY(y);
        }

        /**
         * Accepts fractional indices from RangeAnimation and clips them to this row. For example,
         * with row 1 (7 to 13), range 9.5 to 20, column width 100 and inset 10: ca is 2.5 and cb
         * is 6, so x is 260 and the width is 430, ending at 690.
         */
        void setRange(float startIndex, float endIndex) {
            if (startIndex > this.endIndex || endIndex < this.startIndex) {
                hide();
            }
            else {
                float a = Math.max(this.startIndex, startIndex);
                float b = Math.min(this.endIndex, endIndex);

                float ca = a % DAYS_IN_WEEK;
                float cb = b % DAYS_IN_WEEK;

                float insetX = getSelectionInsets().x;
                float x = insetX + ca * columnWidth;
                applyBounds(x, (cb + 1) * columnWidth - x - insetX);
            }
        }
    }

    /**
     * Animation to fluidly grow/shrink a date range 'sausage' in the table cells.
     */
    private class RangeAnimation {

        /**
         * Animates a fraction from 0 to 1; onFrame maps it onto both endpoint indices.
         */
        private final ValueAnimator animator;

        /**
         * startX and startY hold the start and end index reached by the last frame; -1 means no
         * frame has run yet.
         */
        private float startX = -1;
        private float startY = -1;
        /**
         * Rows holding the start and end on the previous frame; -1 before the first frame.
         */
        private int lastStartIndex = -1;
        private int lastEndIndex = -1;

        RangeAnimation(float srcA, float dstA, float srcB, float dstB) {

            Logger2.d("Sausage animation: %f-%f, %f-%f", srcA, dstA, srcB, dstB);

            RangeAnimation r = RangeAnimation.this;
            animator = animateDefault(0f, 1f, t -> r.onFrame(srcA, dstA, srcB, dstB, t));
            final int duration;
            // Moving either end by more than one cell uses 100 ms, otherwise 200 ms; for example,
            // a start moving from 3 to 10 gives 100 ms.
            if (Math.abs(dstA - srcA) > 1f || Math.abs(dstB - srcB) > 1f) {
                duration = 100;
            }
            else {
                duration = 200;
            }
            animator.setDuration(duration);
        }

        /**
         * Restyles every cell from fromIndex up to but not including toIndex, stepping in either
         * direction; equal indices do nothing.
         */
        private void hideRows(int toIndex, int fromIndex) {
            final int sgn = (int) Math.signum(toIndex - fromIndex);
            for (int i = fromIndex; i != toIndex; i += sgn) {
                cellAtIndex(i).refreshStyle();
            }
            invalidateDays();
        }

        /**
         * Gives every row stepped past between frames, from fromIndex up to but not including
         * toIndex, the final destination range.
         */
        private void showRows(float a, float b, int toIndex, int fromIndex) {
            final int sgn = (int) Math.signum(toIndex - fromIndex);
            for (int i = fromIndex; i != toIndex; i += sgn) {
                getWeekRow(i).setRange(a, b);
            }
        }

        /**
         * a and b are the current fractional ends, and truncating them gives the cells and rows
         * they fall in. Only the rows holding the ends are updated each frame; rows crossed since
         * the last frame are restyled or set through hideRows and showRows.
         */
        private void onFrame(float srcA, float dstA, float srcB, float dstB, float t) {
            float a = lerp(t, srcA, dstA);
            float b = lerp(t, srcB, dstB);

            final int aIndex = (int) a;
            final int i = rowOf(aIndex);
            final int bIndex = (int) b;
            final int k = rowOf(bIndex);

            getWeekRow(i).setRange(a, b);
            if (i != k) {
                getWeekRow(k).setRange(a, b);
            }

            // These come from the previous frame's ends; on the first frame they are -1, and both
            // guards below skip.
            final int startIndex = (int) startX;
            final int stopIndex = (int) startY;

            if (aIndex != startIndex && startIndex >= 0) {
                hideRows(aIndex, startIndex);
            }
            if (bIndex != stopIndex && stopIndex >= 0) {
                hideRows(bIndex, stopIndex);
            }

            startX = a;
            startY = b;

            if (i != lastStartIndex && lastStartIndex >= 0) {
                showRows(dstA, dstB, i, lastStartIndex);
            }
            if (k != lastEndIndex && lastEndIndex >= 0) {
                showRows(dstA, dstB, k, lastEndIndex);
            }

            lastStartIndex = i;
            lastEndIndex = k;
        }

        /**
         * After cancel, getStart and getEnd still return the last frame, so the next animation
         * continues from there.
         */
        void cancel() {
            animator.cancel();
        }

        float getStart() {
            return startX;
        }

        float getEnd() {
            return startY;
        }

        void start() {
            animator.start();
        }
    }

    private static final int DAYS_IN_WEEK = 7;

    /**
     * 42 cells, one stripe per row and two circles: index 0 for the start and 1 for the end.
     * Stripes and circles are created lazily.
     */
    private final DayCell[] dayCells;
    private final WeekHighlight[] weekRows;
    private final SelectionCircle[] selectionCircles;

    /**
     * A single tap goes to handleTap. The listener returns true only when handleTap acted, and
     * then onTouchEvent skips its own drag handling for that event.
     */
    private final GestureDetector gestureDetector =
            new GestureDetector(
                    getContext(),
                    new GestureDetector.SimpleOnGestureListener() {

                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            DayCell c = cellAtPoint((int) e.getX(), (int) e.getY());
                            return c != null && handleTap(c);
                        }
                    });

    private DayCell firstCell() {
        return cellAtIndex(0);
    }

    /**
     * Checks the date's month against the shown month. Same month: index = offset + day - 1, for
     * example offset 2 and day 5 give 6. Previous month: counts back from that month's end; with
     * 30 days, day 29 and offset 3 the index is 1. Next month: monthEndIndex + day - 1. Dates that
     * fall off the grid give null.
     */
    private DayCell findCell(DateTime date) {
        if (date != null) {
            final int monthOffset = calendarsupport.CalendarDates.monthOffset(date, displayedMonth);
            final int day = date.getDayOfMonth();
            if (monthOffset == 0) {
                return dayCells[firstWeekdayOffset + day - 1];
            }
            else if (monthOffset == -1) {
                int numDaysPrevious = date.dayOfMonth().getMaximumValue();
                int offset = numDaysPrevious - day;
                int index = firstWeekdayOffset - offset - 1;
                if (index >= 0) {
                    return dayCells[index];
                }
            }
            else if (monthOffset == 1) {
                int index = monthEndIndex + (day - 1);
                if (index < dayCells.length) {
                    return dayCells[index];
                }
            }
        }
        return null;
    }

    private DayCell lastCell() {
        return cellAtIndex(dayCells.length - 1);
    }

    private boolean hasSize() {
        return width > 0 && height > 0;
    }

    private SelectionCircle getFromSelection() {
        return selectionView(0);
    }

    /**
     * Returns -1 before the first cell and 1 after the last cell's day, otherwise 0. The same-day
     * check keeps a later time on the last day inside the grid.
     */
    private int compareToVisibleRange(DateTime other) {
        int result;
        DateTime firstCell = firstCell().date;
        DateTime lastCell = lastCell().date;
        if (other.isBefore(firstCell)) {
            result = -1; // Before visible range.
        }
        else if (other.isAfter(lastCell)
                && !calendarsupport.CalendarDates.isSameDay(other, lastCell)) {
            //Selection end is after visible range;
            result = 1;
        }
        else {
            //Within visible range
            result = 0;
        }
        return result;
    }

    private void hideAllRows() {
        for (WeekHighlight r : weekRows) {
            if (r != null) {
                r.hide();
            }
        }
    }

    private void hideFromSelection() {
        hideSelection(0);
    }

    private void hideRow(int index) {
        WeekHighlight row = weekRows[index];
        if (row != null) {
            row.hide();
        }
    }

    private void hideSelection(int index) {
        SelectionCircle v = selectionCircles[index];
        if (v != null) {
            v.hide();
        }
    }

    private void hideToSelection() {
        hideSelection(1);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Layout-inflation path: uses the default calendar appearance resource.
     */
    public CalendarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        editable = false;
        selectionCircles = new SelectionCircle[2];
        weekRows = new WeekHighlight[6];
        dayCells = new DayCell[6 * 7];
        init(context, new CalendarStyle(context, R.style.Calendar_Appearance));
    }

    public CalendarView(Context context, CalendarStyle style) {
        super(context);
        editable = false;
        selectionCircles = new SelectionCircle[2];
        weekRows = new WeekHighlight[6];
        dayCells = new DayCell[6 * 7];
        init(context, style);
    }

    /**
     * Clipping is turned off so children can draw beyond their own bounds, for example circles
     * scaled above 1. In the layout editor the current month is shown.
     */
    private void init(Context context, CalendarStyle style) {
        this.style = style;
        setClipChildren(false);
        dayLayer = new DayCanvasView(context);
        addView(dayLayer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        highlightPaint = new Paint();
        highlightPaint.setColor(style.todayMarkerColor);
        highlightPaint.setStyle(Paint.Style.STROKE);
        // Stroke width for the ring drawn around today's label.
        highlightPaint.setStrokeWidth(8);

        if (isInEditMode()) {
            setMonthWithDate(DateTime.now());
        }
    }

    /**
     * Both helpers return false while no listener is set.
     */
    private boolean isSelectable(DateTime d) {
        return stateListener != null && stateListener.isSelectable(d);
    }

    private boolean isDisabledDate(DateTime d) {
        return stateListener != null && stateListener.isBlocked(d);
    }

    private static void applyAnimatedValue(ValueListener v, ValueAnimator a) {
        float value = (float) a.getAnimatedValue();
        v.onFraction(value);
    }

    /**
     * Returns the animator unstarted; callers set the duration and start it.
     */
    private static ValueAnimator animateFloat(float from, float to, TimeInterpolator interpolator,
            ValueListener listener) {
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setInterpolator(interpolator);
        animator.addUpdateListener(a -> applyAnimatedValue(listener, a));
        return animator;
    }

    private static ValueAnimator animateDefault(float from, float to, ValueListener listener) {
        return animateFloat(from, to, DECELERATE_INTERPOLATOR, listener);
    }

    /**
     * Target of pendingUpdate; it re-enters updateRange, which checks the size again.
     */
    private void applyRangeNow(DayCell startCell, DayCell stopCell, int startCompare, int endCompare, boolean animate) {
        updateRange(startCell, stopCell, startCompare, endCompare, animate);
    }

    /**
     * Returns false for unselectable cells and for a tap on a current end, leaving those cells to
     * dragging. Single mode, or no selection, reports a one-day range. Otherwise a tapped date
     * that is not enabled starts a new day, a date before the start becomes the new start, and any
     * other date becomes the end.
     */
    private boolean handleTap(DayCell cell) {

        if (!cell.isSelectable()) {
            return false;
        }

        DateTime tapped = cell.date;
        DateTime selectedStart = getSelectedDateFrom();
        DateTime selectedEnd = getSelectedDateTo();

        if (calendarsupport.CalendarDates.isSameDay(tapped, selectedStart)
                || calendarsupport.CalendarDates.isSameDay(tapped, selectedEnd)) {
            //Tapped an existing selection.
            return false;
        }

        if (getSelectionMode() == CalendarConstants.SelectionMode.SINGLE  || (selectedStart == null && selectedEnd == null)) {
            notifySelection(tapped, tapped, 0);
        }
        else {
            if (selectedStart != null) {

                if (selectedEnd == null || !stateListener.isDateEnabled(tapped)) {

                    stateListener.clearSelection();
                    notifySelection(tapped, tapped, 0);
                }
                else if (tapped.isBefore(selectedStart)) {
                    // The circles are swapped before the new start is reported, so circle 0
                    // matches the new range's start.
                    swapSelections();
                    notifySelection(tapped, selectedEnd, 0);
                }
                else {
                    notifySelection(selectedStart, tapped, 1);
                }
            }
        }
        return true;
    }

    /**
     * The last argument tells the listener which end changed: 0 for the start, 1 for the end.
     */
    private void notifySelection(DateTime startIncl, DateTime stopIncl, int selection) {
        stateListener.onRangeChanged(this, startIncl, stopIncl, selection);
    }

    /**
     * Lets the parent intercept touches again and returns the dragged circle to its resting look.
     */
    private void releaseTouch(int index) {
        pressedIndex = -1;
        touchedCell = null;
        getParent().requestDisallowInterceptTouchEvent(false);
        selectionView(index).setActive(false);
    }

    /**
     * Stops the parent from intercepting the move events while an end is dragged.
     */
    private void beginDrag(int index, DayCell cell) {
        pressedIndex = index;
        touchedCell = cell;
        getParent().requestDisallowInterceptTouchEvent(true);
        selectionView(index).setActive(true);
    }

    /**
     * A one-day selection is cleared and replaced by the new day. Otherwise the dragged end moves,
     * and the circles swap when it crosses the other end; for example, start 10, end 15, dragging
     * index 0 to 17 swaps and reports 15 to 17 with index 1.
     */
    private void dragTo(int index, DayCell cell) {
        touchedCell = cell;
        DateTime date = cell.date;

        DateTime start = getSelectedDateFrom();
        DateTime stop = getSelectedDateTo();

        if (calendarsupport.CalendarDates.isSameDay(start, stop)) {
            stateListener.clearSelection();
            start = date;
            stop = date;
        }
        else {
            switch (index) {
                case 0:
                    if (stop != null && date.isAfter(stop)) {
                        swapSelections();

                        index = 1;
                        start = stop;
                        stop = date;
                    }
                    else {
                        start = date;
                    }
                    break;

                case 1:
                    if (start != null && date.isBefore(start)) {
                        swapSelections();

                        index = 0;
                        stop = start;
                        start = date;
                    }
                    else {
                        stop = date;
                    }
                    break;
            }

            // When both ends meet on one day, swapping back when needed leaves circle 0 holding
            // that day before the selection is cleared.
            if (calendarsupport.CalendarDates.isSameDay(start, stop)) {
                if (index == 1) {
                    swapSelections();
                }
                stateListener.clearSelection();
            }
        }

        notifySelection(start, stop, index);
    }

    /**
     * A null cell means that end is not on the grid. The start circle shows only when the start is
     * inside the grid, even when startCell was clamped to the first cell.
     */
    private void updateRange(DayCell startCell, DayCell stopCell, int startCompare, int stopCompare, boolean animate) {

        // Before the first layout, cell bounds are empty, so the call is stored and replayed from
        // onLayout.
        if (!hasSize()) {
            pendingUpdate = () -> applyRangeNow(startCell, stopCell, startCompare, stopCompare, animate);
            return;
        }

        //Cells may be null if selection range is outside bounds.

        final boolean hasRange = startCell != null && stopCell != null && startCell != stopCell;

        if (startCell != null && startCompare == 0) {

            SelectionCircle v = getFromSelection();
            v.moveToCell(startCell.bounds, animate);
            if (animate) {
                startCell.refreshStyle();
                invalidateDays();
            }
        }
        else {
            hideFromSelection();
        }

        //Is the selection already displayed in the start circle?
        boolean alreadyDisplayedStop =
                calendarsupport.CalendarDates.isSameDay(getSelectedDateFrom(), getSelectedDateTo());

        if (startCell != null && stopCell != null
                && stopCompare == 0
                && !alreadyDisplayedStop) {

            SelectionCircle v = getToSelection();
            v.moveToCell(stopCell.bounds, animate);
            if (animate) {
                stopCell.refreshStyle();
                invalidateDays();
            }
        }
        else {
            hideToSelection();
        }

        if (hasRange) {
            final int startIndex = startCell.index();
            final int stopIndex = stopCell.index();

            if (animate) {
                float srcA;
                float srcB;

                // Restyling the previous end cells clears styles the interrupted animation may
                // have left on them.
                if (rangeAnimation != null) {
                    //An animation is already running, continue from its current position.
                    if (rangeStartCell != null) {
                        rangeStartCell.refreshStyle();
                    }
                    if (rangeEndCell != null) {
                        rangeEndCell.refreshStyle();
                    }
                    srcA = rangeAnimation.getStart();
                    srcB = rangeAnimation.getEnd();
                    rangeAnimation.cancel();
                    rangeAnimation = null;
                }
                else {
                    //No ongoing animation, we start from old selection if exists otherwise grow from one cell.
                    if (rangeStartCell != null && rangeEndCell != null) {
                        srcA = rangeStartCell.index();
                        srcB = rangeEndCell.index();
                    }
                    else if (startCompare < 0) {
                        //Appear from the left edge.
                        srcA = srcB = startIndex;
                    }
                    else if (stopCompare > 0) {
                        //Appear from the right edge.
                        srcA = srcB = stopIndex;
                    }
                    else {
                        throw new IllegalStateException("Unexpected animation");
                    }
                }

                RangeAnimation animation = new RangeAnimation(srcA, startIndex, srcB, stopIndex);
                rangeAnimation = animation;
                animation.start();
            }
            else {
                // Rows outside the start and end rows are hidden; each row in between clips the
                // range to itself.
                for (int i = 0; i < weekRows.length; i++) {
                    if (i < startCell.row || i > stopCell.row) {
                        hideRow(i);
                    }
                    else {
                        WeekHighlight v = getWeekRow(i);
                        v.setRange(startIndex, stopIndex);
                    }
                }
            }
        }
        else {
            //No range to display
            if (rangeAnimation != null) {
                rangeAnimation.cancel();
                rangeAnimation = null;
            }
            hideAllRows();
            // With no range, every cell is restyled at once.
            refreshCellStyles(); //Deselect old styles.
        }

        // Animated updates restyle only the cells they touch; a direct update restyles them all.
        if (!animate) {
            refreshCellStyles();
        }

        // Kept as the source of the next animated update.
        rangeStartCell = startCell;
        rangeEndCell = stopCell;
    }

    /**
     * For example, index 17 is in row 2.
     */
    private int rowOf(int index) {
        return index / (DAYS_IN_WEEK);
    }

    /**
     * Creates the row on first use and always makes it visible; setRange hides it again when the
     * range misses the row.
     */
    private WeekHighlight getWeekRow(int row) {
        WeekHighlight v = weekRows[row];
        if (v == null) {
            v = new WeekHighlight(this, style, row);
            weekRows[row] = v;
        }
        v.show();
        return v;
    }

    private CalendarConstants.SelectionMode getSelectionMode() {
        return stateListener.getCalendarState().selectionMode;
    }

    /**
     * Swap the 'target' and 'anchor' selections (non animated).
     */
    private void swapSelections() {
        SelectionCircle circle0 = getFromSelection();
        SelectionCircle circle1 = getToSelection();
        selectionCircles[0] = circle1;
        selectionCircles[1] = circle0;

        //Update pressed index to avoid breaking drag.
        switch (pressedIndex) {
            case 0:
                pressedIndex = 1;
                break;
            case 1:
                pressedIndex = 0;
                break;
        }
    }

    private SelectionCircle selectionView(int index) {
        SelectionCircle v = selectionCircles[index];
        if (v == null) {
            v = new SelectionCircle(this, style);
            selectionCircles[index] = v;
        }
        return selectionCircles[index];
    }

    private SelectionCircle getToSelection() {
        return selectionView(1);
    }

    private void invalidateDays() {
        if (dayLayer != null) {
            dayLayer.invalidate();
        }
    }

    /**
     * For example, 1080 by 600 gives columns of 154 and rows of 100. Every cell must exist, so
     * setMonthWithDate has to run first.
     */
    private void layoutCells(int w, int h) {
        columnWidth = Math.round(w / (float) DAYS_IN_WEEK);
        rowHeight = Math.round(h / 6f);

        for (DayCell c : dayCells) {
            c.layoutBounds(columnWidth, rowHeight);
        }
    }

    private void refreshCellStyles() {
        for (DayCell c : dayCells) {
            c.refreshStyle();
        }
        invalidateDays();
    }

    private CalendarSelection.DateRange getDateSelection() {
        return stateListener.getCalendarState().selectedRange;
    }

    /**
     * Truncated to midnight so it compares directly with cell dates, which are built at midnight;
     * null when there is no range.
     */
    private DateTime getSelectedDateFrom() {
        DateTime startAtMidnight = null;
        CalendarSelection.DateRange selection = getDateSelection();
        if (selection != null) {
            startAtMidnight = selection.start.withTimeAtStartOfDay();
        }
        return startAtMidnight;
    }

    private DateTime getSelectedDateTo() {
        DateTime endAtMidnight = null;
        CalendarSelection.DateRange selection = getDateSelection();
        if (selection != null) {
            endAtMidnight = selection.end.withTimeAtStartOfDay();
        }
        return endAtMidnight;
    }

    /**
     * Centres a circle in a cell; for example, column 154, row 100 and size 90 give insets 32 and
     * 5.
     */
    private Point getSelectionInsets() {
        if (selectionInsets == null) {
            int cw = getColumnWidth();
            int ch = getRowHeight();
            int selectionSize = getSelectionSize();
            float insetX = cw * 0.5f - selectionSize * 0.5f;
            float insetY = ch * 0.5f - selectionSize * 0.5f;
            selectionInsets = new Point(Math.round(insetX), Math.round(insetY));
        }
        return selectionInsets;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    /**
     * The smaller of column width and row height, minus the style inset; for example, min(154,
     * 100) = 100 minus the inset.
     */
    private int getSelectionSize() {
        if (selectionSize <= 0) {
            selectionSize = Math.min(getColumnWidth(), getRowHeight()) - style.selectionInset;
        }
        return selectionSize;
    }

    private DayCell cellAt(int row, int column) {
        return cellAtIndex(row * DAYS_IN_WEEK + column);
    }

    private DayCell cellAtIndex(int index) {
        return dayCells[index];
    }

    private int columnOf(int index) {
        return index % (DAYS_IN_WEEK);
    }

    /**
     * Needs non-zero sizes from layout, since it divides by them. Integer division truncates
     * towards zero, so x between -columnWidth and 0 still maps to column 0.
     */
    private DayCell cellAtPoint(int x, int y) {
        final int row = y / rowHeight;
        final int col = x / columnWidth;
        if (col < 0 || col >= DAYS_IN_WEEK || row < 0 || row >= 6) {
            return null;
        }
        return cellAt(row, col);
    }

    /**
     * In interval mode with distinct days, an end beyond the grid is clamped to the first or last
     * cell, but only when the other end has not left on the same side. Otherwise only a start
     * inside the grid gets a cell.
     */
    public void refreshSelection(boolean animate) {

        DateTime start = getSelectedDateFrom();
        DateTime stop = getSelectedDateTo();
        DayCell startCell = null;
        DayCell stopCell = null;

        int startCompare = 0;
        int stopCompare = 0;

        if (start != null) {
            startCompare = compareToVisibleRange(start);

            if (getSelectionMode() == CalendarConstants.SelectionMode.INTERVAL && stop != null
                    && !calendarsupport.CalendarDates.isSameDay(start, stop)) {

                stopCompare = compareToVisibleRange(stop);

                if (startCompare == 0) {
                    //Start is within the visible range
                    startCell = findCell(start);
                }
                else if (startCompare < 0 && stopCompare >= 0) {
                    startCell = firstCell();
                }

                if (stopCompare == 0) {
                    //Stop is within the visible range
                    stopCell = findCell(stop);
                }
                else if (stopCompare > 0 && startCompare <= 0) {
                    stopCell = lastCell();
                }
            }
            else {
                //Compare single selection
                if (startCompare == 0) {
                    startCell = stopCell = findCell(start);
                }
            }
        }

        updateRange(startCell, stopCell, startCompare, stopCompare, animate);
    }

    /**
     * Cells are relaid out only when the size changes. A pending update is posted so it runs after
     * this layout pass.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int width = right - left;
        int height = bottom - top;
        if (width != this.width || height != this.height) {
            this.width = width;
            this.height = height;
            layoutCells(width, height);
            if (pendingUpdate != null) {
                post(pendingUpdate);
                pendingUpdate = null;
            }
        }
    }

    /**
     * Pressing a cell that holds an end starts a drag, moving onto a new selectable cell reports a
     * new range, and lifting or cancelling ends the drag. Returning true keeps the rest of the
     * gesture coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!gestureDetector.onTouchEvent(event)) {

            final int x = (int) event.getX();
            final int y = (int) event.getY();
            DayCell c = cellAtPoint(x, y);

            switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN: {
                    if (c != null) {
                        DateTime date = c.date;
                        if (calendarsupport.CalendarDates.isSameDay(date, getSelectedDateFrom())) {
                            beginDrag(0, c);
                        }
                        else if (calendarsupport.CalendarDates.isSameDay(date, getSelectedDateTo())) {
                            beginDrag(1, c);
                        }
                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if (pressedIndex != -1) {
                        releaseTouch(pressedIndex);
                    }
                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    if (pressedIndex != -1 && c != null) {
                        if (c.isSelectable() && c != touchedCell) {
                            dragTo(pressedIndex, c);
                        }
                    }
                    break;
                }
            }
        }

        return true;
    }

    public void setMonthWithDate(DateTime month) {
        //Ensure set of dates always starts at midnight.
        month = month.withDayOfMonth(1).withTimeAtStartOfDay();
        displayedMonth = month;

        // For a month starting on Wednesday, getDayOfWeek is 3, so the offset is 2; with 31 days,
        // monthEndIndex is 33.
        firstWeekdayOffset = month.getDayOfWeek() - 1;
        monthEndIndex = firstWeekdayOffset + month.dayOfMonth().getMaximumValue();

        //Update month view
        int startDay = month.minusMonths(1).dayOfMonth().getMaximumValue() - firstWeekdayOffset + 1;
        int monthOffset = -1;

        for (int i = 0, len = dayCells.length; i < len; i++) {

            final boolean outsideSelection;

            if (i < firstWeekdayOffset) {
                //Before month start
                outsideSelection = true;
            }
            else if (i < monthEndIndex) {
                //Within month
                if (i == firstWeekdayOffset) {
                    //Start of month
                    startDay = 1;
                    monthOffset = 0;
                }
                outsideSelection = false;
            }
            else {
                //Next month
                if (i == monthEndIndex) {
                    startDay = 1;
                    monthOffset = 1;
                }
                outsideSelection = true;
            }

            DateTime date = createCalendarDate(startDay, monthOffset);
            final int row = rowOf(i);
            final int column = columnOf(i);
            DayCell cell = new DayCell(date, row, column, outsideSelection);
            // Styling happens as each cell is built, so the listener is queried here; the
            // selection overlays are not refreshed.
            cell.refreshStyle();
            dayCells[i] = cell;
            startDay += 1;
        }

        if (hasSize()) {
            layoutCells(width, height);
        }
    }

    //Builds the date for a day in the displayed month shifted by the given number of months.
    private DateTime createCalendarDate(int day, int monthExtra) {
        // Every day passed here comes from that month's own range, so withDayOfMonth gets a valid
        // day.
        return displayedMonth.plusMonths(monthExtra).withDayOfMonth(day);
    }

    /**
     * isSelectable and isBlocked drive cell styles and which cells accept taps and drags;
     * isDateEnabled is consulted only by taps; getCalendarState supplies the mode and the range;
     * onRangeChanged receives each proposed range.
     */
    public interface StateListener {

        void onRangeChanged(CalendarView view, DateTime start, DateTime stop, int selection);

        boolean isDateEnabled(DateTime date);

        CalendarSelection getCalendarState();

        void clearSelection();

        boolean isSelectable(DateTime date);

        boolean isBlocked(DateTime date);
    }
}
