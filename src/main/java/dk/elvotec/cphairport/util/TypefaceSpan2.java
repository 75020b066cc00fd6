/*
 * Text span that sets one fixed Typeface when text is measured and again when it is drawn, so the
 * measured widths match the drawn glyphs.
 */
package dk.elvotec.cphairport.util;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TypefaceSpan2 extends MetricAffectingSpan {
    private final Typeface typeface;

    public TypefaceSpan2(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override public void updateDrawState(TextPaint ds) {
        ds.setTypeface(typeface);
    }

    @Override public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
