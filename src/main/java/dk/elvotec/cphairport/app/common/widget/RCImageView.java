/*
 * Draws the view's drawable as a bitmap-shaded shape: either a rounded rectangle with one radius
 * (half the shorter side when circular) or a path with a separate radius for each corner. Corner
 * values come from styled attributes or from the setters. onDraw builds the shader, bounds, radius
 * and path only when needed and caches them in fields. Every invalidate() clears those caches, so
 * the next draw rebuilds them from the current size, drawable and settings. Once any single corner
 * is set, the per-corner path is drawn and cornerRadius and circular no longer apply.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.attrs.StyleableAttrs;

/**
 * Simple circular corner imageview. Set css-like corner radius's and a rounded corner image will be rendered
 */
public class RCImageView extends AppCompatImageView {

    /**
     * Uniform radius in pixels for the rounded-rectangle mode; 0 draws square corners.
     */
    private float cornerRadius;

    /**
     * Per-corner radii, where -1 means unset; any value of 0 or more switches drawing to the path
     * mode, where only positive values are rounded.
     */
    private float cornerTopLeft = -1;
    private float cornerTopRight = -1;
    private float cornerBottomRight = -1;
    private float cornerBottomLeft = -1;

    private Paint paint;
    private Shader shader;
    private RectF bounds;
    /**
     * Radius actually passed to drawRoundRect; -1 means it must be recomputed on the next draw.
     */
    private float resolvedRadius = -1;
    private boolean circular;

    private Path path;

    public RCImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RCImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Also true for a corner explicitly set to 0, so such a corner still selects path mode and
     * every non-positive corner is drawn square.
     */
    private boolean hasCustomCorners() {
        return cornerTopLeft >= 0 || cornerTopRight >= 0 || cornerBottomLeft >= 0 || cornerBottomRight >= 0;
    }

    private void init(Context context, AttributeSet attrs) {
        setWillNotDraw(false);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.rcImageView);

            // Attributes are read by index from StyleableAttrs.rcImageView; the corner defaults of
            // -1 leave a corner unset when its attribute is absent.
            cornerRadius = a.getDimension(1, 0);
            cornerTopLeft = a.getDimension(4, -1);
            cornerTopRight = a.getDimension(5, -1);
            cornerBottomRight = a.getDimension(3, -1);
            cornerBottomLeft = a.getDimension(2, -1);
            circular = a.getBoolean(0, false);
            a.recycle();
        }

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    private void updateRadius() {
        if (circular) {
            int w = getWidth();
            int h = getHeight();
            if (w == 0 || h == 0) {
                // With no size yet, resolvedRadius stays -1, so the next draw tries again.
                return;
            }

            // Half the shorter side gives a circle or a pill shape; for a 120 x 80 view the radius
            // is 40.
            resolvedRadius = Math.min(w, h) * .5f;
        } else {
            resolvedRadius = cornerRadius;
        }
    }

    /**
     * The path runs clockwise from the top-left corner and closes back along the left edge. Each
     * rounded corner is a 90 degree arc inside a square whose side is twice that corner's radius.
     */
    private void buildPath() {
        Path path = new Path();
        this.path = path;
        float t = bounds.top,
                b = bounds.bottom,
                l = bounds.left,
                r = bounds.right;

        float tl = cornerTopLeft,
                tr = cornerTopRight,
                br = cornerBottomRight,
                bl = cornerBottomLeft;

        if (tl > 0) {
            // With tl = 10 and bounds starting at (0, 0), the path starts at (0, 10), and the arc
            // inside (0, 0, 20, 20) sweeps from 180 to 270 degrees, ending at (10, 0).
            path.moveTo(l, t + tl);
            path.arcTo(new RectF(l, t, l + 2 * tl, t + 2 * tl), 180, 90);
        } else {
            path.moveTo(l, t);
        }

        // arcTo joins the previous point to the start of the arc with a straight line, and these
        // lines form the straight edges between the corners.
        if (tr > 0) this.path.arcTo(new RectF(r - 2 * tr, t, r, t + 2 * tr), 270, 90);
        else this.path.lineTo(r, t);
        if (br > 0) this.path.arcTo(new RectF(r - 2 * br, b - 2 * br, r, b), 0, 90);
        else this.path.lineTo(r, b);
        if (bl > 0) this.path.arcTo(new RectF(l, b - 2 * bl, l + 2 * bl, b), 90, 90);
        else this.path.lineTo(l, b);

        this.path.close();
    }

    private void updateBounds(Canvas c) {
        Rect clipBounds = new Rect();
        c.getClipBounds(clipBounds);
        // Bounds follow the canvas clip rather than the view's width and height.
        bounds = new RectF(clipBounds);
    }

    private Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return null; // Don't have a drawable yet
        }

        // Bitmap drawables are used as they are, without drawing them into a new bitmap.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();

        // No intrinsic size, fall back to the view size
        if (w <= 0 || h <= 0) {
            w = getWidth();
            h = getHeight();
            if (w == 0 || h == 0) {
                return null;
            }
        }

        // Any other drawable is rendered once into a new bitmap, at its intrinsic size or at the
        // view size as a fallback.
        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bm;
    }

    private void updateShader() {
        Bitmap bitmap = getBitmap();
        if (bitmap != null) {
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The bitmap is stretched, not cropped, to fill the view, so the aspect ratio and
            // scale type are not kept; a 100 x 100 bitmap in a 200 x 100 view gets scales of 2 and
            // 1.
            float scaleX = (float) getWidth() / bitmap.getWidth();
            float scaleY = (float) getHeight() / bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scaleX, scaleY);
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
        }
    }

    public float getCornerRadius() {
        return cornerRadius;
    }

    /**
     * Every call, whether from the setters or from elsewhere, drops all cached drawing state so
     * that onDraw recomputes it.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        bounds = null;
        resolvedRadius = -1;
        shader = null;
        path = null;
    }

    @Override
    protected void onDraw(Canvas c) {
        if (isInEditMode()) {
            // Layout previews use the plain ImageView drawing.
            super.onDraw(c);
            return;
        }

        if (shader == null) updateShader();
        if (shader == null) return; // Couldn't get bitmap, will try drawing again next time

        if (bounds == null) updateBounds(c);
        if (resolvedRadius < 0) updateRadius();

        // Custom corners take precedence over cornerRadius and circular.
        if (hasCustomCorners()) {
            if(path == null) buildPath();
            c.drawPath(path, paint);
        } else {
            c.drawRoundRect(bounds, resolvedRadius, resolvedRadius, paint);
        }
    }

    public void setCircular(boolean circular) {
        this.circular = circular;
        invalidate(); // Invalidate view to render
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        // The following invalidate() resets resolvedRadius, so the new radius is read on the next
        // draw.
        requestLayout();
        invalidate(); // Invalidate view to render
    }
}
