/*
 * Edit text that translates its initial text and hint from XML keys. It swaps between two
 * typefaces by content: the empty-state face when the length is zero, the regular face otherwise.
 * updateTypeface runs after the attributes are read and on every text change, so the face follows
 * typing. Any background is tinted with a white colour resource at construction.
 */
package dk.elvotec.cphairport.app.common.widget.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.drawable.DrawableCompat;

import app.translations.Translations;
import app.ui.attrs.StyleableAttrs;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.util.TypefaceCache;

public class CustomFontEditText extends AppCompatEditText {
    private Typeface typeface;
    private Typeface emptyTypeface;

    public CustomFontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, context);
    }

    private void applyAttributes(AttributeSet attrs, Context context) {
        if (attrs != null) {
            // Attributes are read by styleable index: 0 is the empty-state typeface, 1 the hint
            // key, 2 the regular typeface, 3 the text key.
            final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CustomFontEditText);
            if (!isInEditMode()) {
                String key = a.getString(3);
                if (key != null) {
                    final String fallback = getText().toString();
                    setText(Translations.getInstance().translateKey(key, fallback));
                }
                key = a.getString(1);
                if (key != null) {
                    // A view with no hint passes null as the translation fallback.
                    final String fallback = getHint() != null ? getHint().toString() : null;
                    setHint(Translations.getInstance().translateKey(key, fallback));
                }
            }

            int typefaceId = a.getInt(2, 0);
            if (typefaceId > 0) {
                typeface = TypefaceCache.getTypeface(context, typefaceId);
            }

            typefaceId = a.getInt(0, 0);
            if (typefaceId > 0) {
                emptyTypeface = TypefaceCache.getTypeface(context, typefaceId);
            }

            // The translated setText above fired onTextChanged before the typefaces were loaded,
            // so the face is chosen again now that both are known.
            updateTypeface();
            a.recycle();
        }

        if (getBackground() != null) {
            CustomFontEditText.tintBackground(this, getResources().getColor(R.color.white_opacity_70));
        }
    }

    public static void tintBackground(View view, int tintColor) {
        // The background is wrapped so DrawableCompat can tint it, and the wrapper replaces the
        // original background.
        Drawable background = DrawableCompat.wrap(view.getBackground());
        DrawableCompat.setTint(background, tintColor);
        view.setBackground(background);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateTypeface();
    }

    private void updateTypeface() {
        final Typeface activeTypeface = length() == 0 ? emptyTypeface : typeface;
        // Reference comparison skips setTypeface when the face is unchanged; if the chosen face is
        // null, null is applied.
        if (getTypeface() != activeTypeface) {
            setTypeface(activeTypeface);
        }
    }
}
