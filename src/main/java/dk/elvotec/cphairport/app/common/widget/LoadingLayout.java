package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import app.ui.attrs.StyleableAttrs;

import dk.elvotec.cphairport.R;

/**
 * An overlay with a centered indeterminate spinner that swallows touches while shown. Show and
 * hide are posted, and can optionally fade.
 */
public class LoadingLayout extends FrameLayout {
    private static final Interpolator decelerateInterpolator = new DecelerateInterpolator();
    private static final Interpolator accelerateInterpolator = new AccelerateInterpolator();
    private ProgressBar progressBar;
    private boolean loading;

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context ctx, AttributeSet attrs) {
        int progressColor = ContextCompat.getColor(ctx, R.color.cph_blue);
        int progressSize = ctx.getResources().getDimensionPixelSize(R.dimen.progress_size_default);
        boolean transparentBackground = false;
        if (attrs != null) {
            TypedArray a = ctx.obtainStyledAttributes(attrs, StyleableAttrs.loadingLayout);
            progressColor = a.getColor(0, progressColor);
            progressSize = a.getDimensionPixelSize(2, progressSize);
            transparentBackground = a.getBoolean(1, false);
            a.recycle();
        }

        progressBar = new ProgressBar(ctx);
        progressBar.setIndeterminate(true);
        addView(progressBar);

        // Set the progress color and size.
        setProgressSize(progressSize);
        setProgressColor(progressColor);

        // Make the layout clickable, so that one can't click UI elements beneath this layout.
        setClickable(true);
        if (!transparentBackground) {
            setBackgroundColor(getResources().getColor(R.color.gray_eb));
        }

        // loading starts from the visibility set in the layout. Alpha is matched so that a later
        // animated show fades in from 0.
        this.loading = getVisibility() == View.VISIBLE;
        setAlpha(loading ? 1.0f : 0.0f);
    }

    /**
     * Wraps the setVisibility(View.GONE) action.
     * This is used by the animated hide action.
     */
    private void hideLayout() {
        setVisibility(View.GONE);
    }

    /**
     * Animated requests that match the current state are dropped. Requests without animation
     * always run, so they can cut a running fade short.
     */
    private void animateVisibility(boolean animated, boolean makeVisible) {
        if (animated && loading == makeVisible) {
            return;
        }
        loading = makeVisible;

        // If we are already animating, cancel the animation.
        animate().cancel();

        // The view already has the target alpha and visibility, so there is nothing to do.
        if ((makeVisible && getAlpha() == 1.0f && getVisibility() == VISIBLE) ||
            (!makeVisible && getAlpha() == 0.0f && getVisibility() == GONE)) {
            return;
        }

        // The view must be visible before the fade-in starts, or the fade cannot be seen.
        if (makeVisible) {
            setVisibility(View.VISIBLE);
        }

        if (animated) {
            // On hide, the view becomes GONE only when the fade ends. A cancel from a later call
            // skips that end action.
            animate()
                    .alpha(makeVisible ? 1.0f : 0.0f)
                    .setDuration(300)
                    .setInterpolator(makeVisible ? decelerateInterpolator : accelerateInterpolator)
                    .withEndAction(makeVisible ? null : () -> hideLayout());
        } else {
            setAlpha(makeVisible ? 1.0f : 0.0f);
            if (!makeVisible) {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hide the loading layout with an animation.
     */
    public void hide() {
        hide(true);
    }

    /**
     * Hide the loading layout.
     *
     * @param animated Whether the change should be animated.
     */
    public void hide(boolean animated) {
        updateVisibility(false, animated);
    }

    /**
     * Show the loading layout; the change is animated only when animated is true.
     */
    public void setVisibleAnimated(boolean animated) {
        show(animated);
    }

    /**
     * Hide the loading layout; the change is animated only when animated is true.
     */
    public void setVisible(boolean animated) {
        hide(animated);
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Calls in a row take effect in order on later passes of the queue. isLoading changes only
     * then.
     */
    public void updateVisibility(boolean makeVisible, boolean allowAnimation) {
        // The change is applied on the next pass of the message queue.
        post(() -> animateVisibility(allowAnimation, makeVisible));
    }

    /**
     * Show the loading layout with an animation.
     */
    public void show() {
        show(true);
    }

    /**
     * Show the loading layout.
     *
     * @param animated Whether the change should be animated.
     */
    public void show(boolean animated) {
        updateVisibility(true, animated);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Intercept all touch events not to pass them onto elements beneath the loading layout.
        return true;
    }

    public void setProgressColor(int color) {
        if (progressBar != null) {
            progressBar.getIndeterminateDrawable().setColorFilter(
                    color, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Works with or without existing params. The bar is always square and centered.
     */
    public void setProgressSize(int sizeInPx) {
        if (progressBar != null) {
            // Resize the progress bar by setting its layout parameters.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) progressBar.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new FrameLayout.LayoutParams(sizeInPx, sizeInPx);
            } else {
                layoutParams.width = sizeInPx;
                layoutParams.height = sizeInPx;
            }
            layoutParams.gravity = Gravity.CENTER;
            progressBar.setLayoutParams(layoutParams);
        }
    }
}
