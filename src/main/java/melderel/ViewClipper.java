/*
 * Clips a canvas to a share of a view's width, counted from the start or from the end, and redraws
 * the view whenever the mode or the fraction changes.
 */
package melderel;

import android.graphics.Canvas;
import android.view.View;

public class ViewClipper {

    private final View view;

    /**
     * Defaults to End (0); with fraction 0, End keeps the whole width.
     */
    private int clipMode;

    /**
     * Share of the view's width at which the clip edge sits; it is not range-checked.
     */
    private float clipFraction;

    public ViewClipper(final View view) {
        if (view == null) {
            throw new IllegalArgumentException("Null view supplied to View Clipper");
        }
        this.view = view;
    }

    /**
     * Meant to be applied to the canvas before drawing. With width 400 and fraction 0.25, End
     * keeps x 100 to 400 and Start keeps x 0 to 100.
     */
    public void clip(final Canvas canvas) {
        final int w = view.getWidth(), h = view.getHeight();
        switch (clipMode) {
            case End:
                canvas.clipRect(clipFraction * w, 0f, w, h);
                break;
            case Start:
                canvas.clipRect(0f, 0f, clipFraction * w, h);
                break;
        }
    }

    public void setClipMode(final int clipMode) {
        // Only 0 and 1 are accepted, matching End and Start.
        if (clipMode < 0 || clipMode > 1) {
            throw new IllegalArgumentException("Illegal clip mode supplied to View Clipper");
        }
        this.clipMode = clipMode;
        this.view.invalidate();
    }

    public void setClipFraction(final float clipFraction) {
        this.clipFraction = clipFraction;
        this.view.invalidate();
    }

    public static final int End = 0;
    public static final int Start = 1;

}
