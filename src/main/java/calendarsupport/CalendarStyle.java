/*
 * Reads one calendar style resource into immutable values: scalar attributes directly, and the
 * referenced text and cell styles as CellStyle objects built from their resource ids. The
 * TypedArray is recycled in finally, so it is released even when reading fails or a CellStyle
 * constructor throws, in which case no CalendarStyle is created.
 */
package calendarsupport;

import android.content.Context;
import android.content.res.TypedArray;

import dk.elvotec.cphairport.R;

/**
 * The look of the calendar widget and its month pages, read from a style resource (the
 * CalendarStyle attributes, for example R.style.Calendar_Appearance).
 */
public class CalendarStyle {

    // Selection circle
    public final float elevation;
    public final float strokeWidth;
    public final int strokeColor;
    public final float scale;
    public final int circleColor;
    /**
     * Subtracted from the smaller cell side to give the selection circle's size.
     */
    public final int selectionInset;

    // Week stripe and today marker
    public final int highlightColor;
    public final int todayMarkerColor;

    // Day cells
    public final CellStyle defaultStyle;
    public final CellStyle disabledStyle;
    public final CellStyle outsideStyle;
    public final CellStyle selectableStyle;

    // Month pages, weekday row and month selector
    public final int cellMargin;
    public final int cellHeight;
    public final CellStyle weekdayTextStyle;
    public final CellStyle selectorTextStyle;

    public CalendarStyle(Context context, int styleResId) {
        TypedArray a = context.obtainStyledAttributes(styleResId, R.styleable.CalendarStyle);
        try {
            elevation = a.getDimension(R.styleable.CalendarStyle_calElevation, 0f);
            // getDimension keeps fractional pixels for elevation and stroke width; the inset,
            // margin and height use getDimensionPixelSize and are whole pixels.
            strokeWidth = a.getDimension(R.styleable.CalendarStyle_calStrokeWidth, 0f);
            strokeColor = a.getColor(R.styleable.CalendarStyle_calStrokeColor, 0);
            // Defaults to 1, meaning no scaling, while absent colours default to 0 (fully
            // transparent) and absent sizes to 0.
            scale = a.getFloat(R.styleable.CalendarStyle_calScale, 1f);
            circleColor = a.getColor(R.styleable.CalendarStyle_calCircleColor, 0);
            // Example: a cell of 48 by 40 pixels with an inset of 8 gives a selection circle of 40
            // - 8 = 32 pixels.
            selectionInset = a.getDimensionPixelSize(R.styleable.CalendarStyle_calSelectionInset, 0);
            highlightColor = a.getColor(R.styleable.CalendarStyle_calHighlightColor, 0);
            todayMarkerColor = a.getColor(R.styleable.CalendarStyle_calTodayMarkerColor, 0);

            // An absent style attribute passes resource id 0 to CellStyle.
            defaultStyle = new CellStyle(context, a.getResourceId(R.styleable.CalendarStyle_calDefaultCellStyle, 0));
            disabledStyle = new CellStyle(context, a.getResourceId(R.styleable.CalendarStyle_calDisabledCellStyle, 0));
            outsideStyle = new CellStyle(context, a.getResourceId(R.styleable.CalendarStyle_calOutsideCellStyle, 0));
            selectableStyle = new CellStyle(context, a.getResourceId(R.styleable.CalendarStyle_calSelectableCellStyle, 0));

            cellMargin = a.getDimensionPixelSize(R.styleable.CalendarStyle_calCellMargin, 0);
            cellHeight = a.getDimensionPixelSize(R.styleable.CalendarStyle_calCellHeight, 0);
            weekdayTextStyle = new CellStyle(context, a.getResourceId(R.styleable.CalendarStyle_calWeekdayTextStyle, 0));
            selectorTextStyle = new CellStyle(context, a.getResourceId(R.styleable.CalendarStyle_calSelectorTextStyle, 0));
        } finally {
            a.recycle();
        }
    }
}
