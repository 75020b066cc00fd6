package calendarsupport;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.util.TypefaceCache;

/**
 * The text of one kind of calendar cell, read from a text style (android:textSize,
 * android:textColor and the app's typeface attribute).
 */
public class CellStyle {

    /**
     * Sorted by attribute id, as obtainStyledAttributes needs.
     */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, R.attr.typeface};

    /**
     * The style the values were read from, for views that apply it as a text appearance.
     */
    public final int resId;
    public final TextPaint textPaint;
    /**
     * Added to a baseline placed half the ascent below the cell centre, so the glyphs end up
     * centred between ascent and descent.
     */
    public final float baselineOffset;

    public CellStyle(Context context, int resId) {
        this.resId = resId;
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);

        TypedArray a = context.obtainStyledAttributes(resId, ATTRS);
        textPaint.setTextSize(a.getDimension(0, textPaint.getTextSize()));
        ColorStateList colors = a.getColorStateList(1);
        if (colors != null) {
            textPaint.setColor(colors.getDefaultColor());
        }
        int typefaceId = a.getInt(2, 0);
        a.recycle();

        Typeface typeface = typefaceId > 0 ? TypefaceCache.getTypeface(context, typefaceId) : null;
        if (typeface != null) {
            textPaint.setTypeface(typeface);
        }
        baselineOffset = -textPaint.descent() * 0.5f;
    }
}
