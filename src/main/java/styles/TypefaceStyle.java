package styles;

import android.graphics.Typeface;

/** A typeface to draw a marked part of a text with. */
public final class TypefaceStyle {
    private final Typeface typeface;

    private TypefaceStyle(Typeface typeface) {
        this.typeface = typeface;
    }

    public static TypefaceStyle create(Typeface typeface) {
        return new TypefaceStyle(typeface);
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
