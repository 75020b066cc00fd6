package spans;

import android.graphics.Typeface;
import android.text.style.ForegroundColorSpan;

import dk.elvotec.cphairport.util.TypefaceSpan2;

/**
 * The span styles the texts use: a text colour and a typeface.
 */
public final class SpanStyles {

    private SpanStyles() {
    }

    public static SpanStyle color(int color) {
        return () -> new ForegroundColorSpan(color);
    }

    public static SpanStyle typeface(Typeface typeface) {
        return () -> new TypefaceSpan2(typeface);
    }
}
