/*
 * Draws its background as a rounded rectangle whose corner radius is half the shorter side, so a
 * square view shows a circle and a wider view a pill shape. Any solid colour given as the
 * background, from XML or later in code, is copied into the single GradientDrawable that the view
 * always keeps as its background.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {
    private GradientDrawable backgroundDrawable = new GradientDrawable();

    public CircleView(Context context) {
        this(context, null, 0);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);
        // Reads the background that the XML attributes applied while the super constructor ran,
        // before the field existed.
        Drawable drawable = getBackground();
        if (drawable instanceof ColorDrawable) {
            backgroundDrawable.setColor(((ColorDrawable) drawable).getColor());
        }

        setBackground(backgroundDrawable);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // Recomputed only when the bounds change, for example 40 by 24 px gives a radius of
            // 12, which fully rounds the short ends.
            backgroundDrawable.setCornerRadius(Math.min(getWidth(), getHeight()) * 0.5f);
        }
    }

    @Override
    public void setBackground(Drawable background) {
        if (backgroundDrawable == null) {
            // Called from the super constructor before the field is set; the constructor copies it.
            super.setBackground(background);
            return;
        }
        // Only the colour of a ColorDrawable is kept; any other drawable is dropped and the
        // gradient shape stays as the background.
        if (background != backgroundDrawable && background instanceof ColorDrawable) {
            backgroundDrawable.setColor(((ColorDrawable) background).getColor());
        }
        super.setBackground(backgroundDrawable);
    }
}
