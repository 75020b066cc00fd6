/*
 * Indeterminate progress spinner tinted from a style attribute, falling back to the app's blue
 * when none is given.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import app.ui.attrs.StyleableAttrs;

import dk.elvotec.cphairport.R;

public class LoadingSpinner extends ProgressBar {
    private Drawable indeterminateDrawable;

    public LoadingSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context ctx, AttributeSet attrs) {
        setIndeterminate(true);
        // Cached once, so later color changes tint this same drawable.
        indeterminateDrawable = getIndeterminateDrawable();
        int progressColor = 0;
        if (attrs != null) {
            TypedArray a = ctx.obtainStyledAttributes(attrs, StyleableAttrs.loadingSpinner);
            progressColor = a.getColor(0, progressColor);
            a.recycle();
        }

        // 0 counts as unset, so an attribute color of 0 also falls back to the default.
        if (progressColor == 0) {
            // Get a default color
            progressColor = ContextCompat.getColor(ctx, R.color.cph_blue);
        }
        setProgressColor(progressColor);
    }

    public void setProgressColor(int color) {
        if (indeterminateDrawable != null) {
            // SRC_IN keeps the drawable's shape and alpha but replaces its color.
            indeterminateDrawable.setColorFilter(
                    color, PorterDuff.Mode.SRC_IN);
        }
    }
}
