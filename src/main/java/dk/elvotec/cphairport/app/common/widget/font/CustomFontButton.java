/*
 * Button whose text and fonts come from XML attributes. At construction it translates the text
 * through a translation key, applies a primary typeface and stores a secondary one. Whenever both
 * typefaces are set, every setText call runs the text through FormatUtils.boldTags with the two
 * faces. refreshText later re-translates with the stored key.
 */
package dk.elvotec.cphairport.app.common.widget.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import app.translations.Translations;
import app.ui.attrs.StyleableAttrs;

import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.TypefaceCache;

public class CustomFontButton extends AppCompatButton {
    private Typeface typeface;
    private Typeface secondaryTypeface;
    private String textKey;

    public CustomFontButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, context);
    }

    private void applyAttributes(AttributeSet attrs, Context context) {
        if (attrs != null) {
            // Attributes are read by styleable index: 0 is the primary typeface id, 1 the
            // secondary typeface id, 2 the translation key.
            final TypedArray a = getContext().obtainStyledAttributes(attrs, StyleableAttrs.CustomFontButton);
            // In the layout editor translation is skipped and the XML text is shown as is.
            if (!isInEditMode()) {
                textKey = a.getString(2);
                if (textKey != null) {
                    // The XML text serves as the fallback when the key has no translation.
                    final String fallback = getText().toString();
                    setText(Translations.getInstance().translateKey(textKey, fallback));
                }
            }

            int typefaceId = a.getInt(0, 0);
            // Zero is the default for an absent attribute, so only positive ids look up a
            // typeface.
            if (typefaceId > 0) {
                typeface = TypefaceCache.getTypeface(context, typefaceId);
                if (typeface != null) {
                    setTypeface(typeface);
                }
            }

            typefaceId = a.getInt(1, 0);
            if (typefaceId > 0) {
                secondaryTypeface = TypefaceCache.getTypeface(context, typefaceId);
            }
            a.recycle();
        }
    }

    public void refreshText() {
        // Only buttons inflated with a key are re-translated; the text currently shown is the
        // fallback.
        if (!TextUtils.isEmpty(textKey)) {
            setText(Translations.getInstance().translateKey(textKey, getText().toString()));
        }
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (this.typeface != null && this.secondaryTypeface != null) {
            text = FormatUtils.boldTags(text, this.typeface, this.secondaryTypeface);
        }
        super.setText(text, type);
    }
}
