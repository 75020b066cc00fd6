/*
 * Draws a laid-out view into a new ARGB_8888 bitmap and can shrink it by a factor, optionally
 * rounding each side down to a multiple of an alignment value.
 */
package melderel;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import logging.Logger2;

public abstract class ScreenshotUtils {

    public static Bitmap capture(final View view, final float scaleFactor) {
        // An alignment of 0 leaves the scaled size unrounded.
        return captureScaled(view, scaleFactor, 0);
    }

    public static Bitmap captureScaled(final View view, final float scaleFactor, final int alignValue) {
        Logger2.d("Creating screenshot...");
        // A view that has not been laid out has no size to draw into, so null is returned.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return null;
        }
        final Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Logger2.d("Screenshot created.");
        if (scaleFactor == 1f) {
            return bitmap;
        } else {
            return scaleBitmap(bitmap, scaleFactor, alignValue);
        }
    }

    public static Bitmap scaleBitmap(final Bitmap source, final float factor, final int alignValue) {
        Logger2.d("Scaling (factor: %.2f)...", factor);
        // The factor divides the size: 1080×1920 with factor 2 becomes 540×960, and an alignment
        // of 16 then gives 528×960.
        int newWidth = Math.round(source.getWidth() / factor);
        int newHeight = Math.round(source.getHeight() / factor);
        if (alignValue > 1) {
            newWidth = newWidth - (newWidth % alignValue);
            newHeight = newHeight - (newHeight % alignValue);
        }
        // Scales without filtering; the source is recycled whenever a different bitmap comes back,
        // so callers must not use the passed bitmap afterwards unless it is the result.
        Bitmap scaled = Bitmap.createScaledBitmap(source, newWidth, newHeight, false);
        if (scaled != source) {
            source.recycle();
        }
        Logger2.d("Scaling done.");
        return scaled;
    }

}
