/*
 * Text view that translates its XML text through a key and formats it with a primary and secondary
 * typeface, and can also render its text as HTML. Attributes come from the XML attribute set or,
 * when none is given, from the default style resource, which also becomes the text appearance. In
 * HTML mode, String text has its newlines turned into <br> and is parsed with Html.fromHtml. Other
 * text goes through boldTags when both typefaces are set. refreshText re-translates with the
 * stored key.
 */
package dk.elvotec.cphairport.app.common.widget.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import app.translations.Translations;
import app.ui.attrs.StyleableAttrs;

import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.TypefaceCache;

public class CustomFontTextView extends AppCompatTextView {
    private Typeface typeface;
    private Typeface secondaryTypeface;
    private String textKey;
    private boolean isHtml;

    /**
     * Built without attributes, so no key, typefaces or HTML flag are applied.
     */
    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs, context, 0);
    }

    public void setIsHtml(boolean html) {
        isHtml = html;
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(attrs, context, defStyleAttr);
    }

    private void applyAttributes(AttributeSet attrs, Context context, final int fallbackDefStyleAttr) {
        TypedArray a = null;
        if (attrs != null) {
            // Attributes are read by styleable index: 0 is the HTML flag, 1 the primary typeface,
            // 2 the secondary typeface, 3 the translation key.
            a = context.obtainStyledAttributes(attrs, StyleableAttrs.CustomFontTextView);
        } else if (fallbackDefStyleAttr != 0) {
            setTextAppearance(context, fallbackDefStyleAttr);
            a = context.obtainStyledAttributes(fallbackDefStyleAttr, StyleableAttrs.CustomFontTextView);
        }

        if (a != null) {
            // Read first so that the translated setText below is already parsed as HTML.
            isHtml = a.getBoolean(0, false);

            if (!isInEditMode()) {
                textKey = a.getString(3);
                if (textKey != null) {
                    final String fallback = getText().toString();
                    setText(Translations.getInstance().translateKey(textKey, fallback));
                }
            }

            int typefaceId = a.getInt(1, 0);
            if (typefaceId > 0) {
                typeface = TypefaceCache.getTypeface(context, typefaceId);
                if (typeface != null) {
                    setTypeface(typeface);
                }
            }

            typefaceId = a.getInt(2, 0);
            if (typefaceId > 0) {
                secondaryTypeface = TypefaceCache.getTypeface(context, typefaceId);
            }

            // Without translation (in the editor or with no key), the XML text is passed through
            // setText again now that isHtml is known.
            if (isHtml && textKey == null) {
                setText(getText());
            }

            a.recycle();
        }
    }

    public void refreshText() {
        if (!TextUtils.isEmpty(textKey)) {
            // In HTML mode the fallback is the rendered text, not the original markup.
            setText(Translations.getInstance().translateKey(textKey, getText().toString()));
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Only String input is parsed as HTML; any other CharSequence takes the else branch even
        // in HTML mode.
        if (isHtml && text instanceof String) {
            // Newlines are converted first because HTML parsing collapses raw line breaks into
            // spaces.
            text = ((String)text).replaceAll("\n", "<br>");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                text = Html.fromHtml((String)text, Html.FROM_HTML_MODE_LEGACY);
            } else {
                text = Html.fromHtml((String)text);
            }
            super.setText(text, type);
        } else {
            if (this.typeface != null && this.secondaryTypeface != null) {
                text = FormatUtils.boldTags(text, this.typeface, this.secondaryTypeface);
            }
            super.setText(text, type);
        }
    }
}
