/*
 * Builds a StateListDrawable from one bitmap by painting it once per state in that state's color,
 * with a 200 ms fade between states. Callers get a Builder from newBuilder, set the bitmap, add
 * states and then call build.
 */
package melderel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import androidx.annotation.ColorInt;

import java.util.ArrayList;
import java.util.List;

public abstract class StateDrawables {

    private static class StateEntry {

        /**
         * State attributes to match, as for StateListDrawable.addState; an empty set matches any
         * state.
         */
        private int[] stateSet;
        private int color;

        private StateEntry(final int aColor, final int[] aStateSet) {
            color = aColor;
            stateSet = aStateSet;
        }

    }

    public static class Builder {

        private final Context context;
        /**
         * Kept in insertion order; StateListDrawable picks the first entry that matches, so a
         * catch-all entry belongs last.
         */
        final List<StateEntry> states = new ArrayList<>();
        Bitmap bitmap;

        int fadeDuration = 200;

        /**
         * The varargs become the state set, so addState(color) with no states makes a default
         * entry.
         */
        public Builder addState(@ColorInt final int color, final int... states) {
            this.states.add(new StateEntry(color, states));
            return this;
        }

        public StateListDrawable build() {
            final StateListDrawable list = new StateListDrawable();
            list.setEnterFadeDuration(fadeDuration);
            list.setExitFadeDuration(fadeDuration);
            for (final StateEntry state : states) {
                // One new bitmap the size of the source per state; build needs setBitmap or
                // setDrawable to have been called first.
                final Bitmap bmp = Bitmap.createBitmap(
                        bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888
                );
                final Canvas canvas = new Canvas(bmp);

                final Paint paint = new Paint();
                // SRC_IN keeps the source's alpha and fills it with the color, so the shape stays
                // the same and only its color changes.
                paint.setColorFilter(new PorterDuffColorFilter(state.color, PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, 0, 0, paint);
                final BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bmp);
                list.addState(state.stateSet, drawable);
            }
            return list;
        }

        public Builder setBitmap(final Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        private Builder(final Context context) {
            this.context = context;
        }

        public Builder setDrawable(final BitmapDrawable drawable) {
            return setBitmap(drawable.getBitmap());
        }

    }

    public static Builder newBuilder(final Context context) {
        return new Builder(context);
    }

}
