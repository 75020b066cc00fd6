package spans;

import android.graphics.Typeface;

/**
 * How a matched part of a text is drawn. Each call gives a new span object, because one span
 * object can mark only one range of a text.
 */
public interface SpanStyle {
    Object createSpan();

    static SpanStyle color(int color) {
        return SpanStyles.color(color);
    }

    static SpanStyle typeface(Typeface typeface) {
        return SpanStyles.typeface(typeface);
    }
}
