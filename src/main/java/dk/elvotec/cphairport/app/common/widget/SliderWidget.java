/*
 * Tracks a slider whose thumb x is set through setThumbX, the only method that changes position.
 * It clamps x to minX through maxX, moves the thumb and can drag the background's left margin
 * along. It also clips the label relative to the thumb's centre and derives progress from x. A
 * change in progress recolors the solid and gradient background drawables between startColor and
 * endColor.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.util.MathUtils;

public class SliderWidget extends ConstraintLayout {

    public interface ProgressListener {
    }

    public interface SlideListener {
    }

    @BindView(R.id.slider_background)
    View mBackground;
    @BindView(R.id.slider_thumb)
    ImageView mThumb;
    @BindView(R.id.slider_flow_container)
    FrameLayout mFlowContainer;
    @BindView(R.id.slider_flow)
    View mFlow;
    @BindView(R.id.slider_text)
    ClippableTextView mTVText;
    /**
     * Colors at progress 0 and at progress 1; when the two are equal, no blending is done.
     */
    private int startColor;
    private int endColor;
    private ArgbEvaluator argbEvaluator;
    /**
     * Allowed thumb x range; setThumbX clamps to it and maps it to progress.
     */
    private float minX;
    private float maxX;
    private float progress;
    private GradientDrawable solidDrawable;
    private GradientDrawable gradientDrawable;
    /**
     * Colors for gradientDrawable; entry 1 is overwritten with the current color, so the array
     * needs at least two entries whenever gradientDrawable is set.
     */
    private int[] gradientColors;
    /**
     * When true, the background's left margin follows the thumb.
     */
    private boolean backgroundFollowsThumb;

    protected SliderWidget(Context context) {
        super(context);
    }

    private float getThumbElevation() {
        return mThumb.getElevation();
    }

    private void setThumbElevation(float elevation) {
        mThumb.setElevation(elevation);
    }

    private void setThumbX(float x) {
        // Bound the x value
        if (x < minX) {
            x = minX;
        } else if (x > maxX) {
            x = maxX;
        }

        if (mThumb != null) {
            mThumb.setX(x);
        }

        if (backgroundFollowsThumb && mBackground != null) {
            // Ignore X, just set LEFT_MARGIN
            MarginLayoutParams params = (MarginLayoutParams) mBackground.getLayoutParams();
            if (params != null) {
                // The margin is the clamped x plus the widget's left padding, rounded to whole
                // pixels.
                params.leftMargin = Math.round(getPaddingLeft() + x);
                mBackground.setLayoutParams(params);
            }
        }

        if (mThumb != null && mTVText != null) {
            // The thumb's horizontal centre is measured against the label's left and right edges,
            // and the result sets the label's clip position.
            float pC = MathUtils.inverseLerpClamped(mThumb.getX() + mThumb.getWidth() / 2f, mTVText.getX(), mTVText.getX() + mTVText.getWidth());
            mTVText.setClipX(pC);
        }

        // Progress comes from the clamped x, so it matches where the thumb actually sits.
        setProgress(MathUtils.inverseLerp(x, minX, maxX));
    }

    private void setProgress(float progress) {
        // An unchanged progress skips recoloring.
        if (progress == getProgress()) return;

        updateColors(progress);
        this.progress = progress;
    }

    private void updateColors(float progress) {
        int color = startColor;
        if (startColor != endColor) {
            // The evaluator is created lazily, and only when the two colors differ.
            if (argbEvaluator == null) {
                argbEvaluator = new ArgbEvaluator();
            }

            // ArgbEvaluator blends each channel; progress 0 gives startColor and progress 1 gives
            // endColor.
            color = (int) argbEvaluator.evaluate(progress, startColor, endColor);
        }

        if (solidDrawable != null) {
            solidDrawable.setColor(color);
        }
        if (gradientDrawable != null) {
            gradientColors[1] = color;
            gradientDrawable.setColors(gradientColors);
        }
    }


    public View getBackgroundView() {
        return mBackground;
    }

    public float getProgress() {
        return progress;
    }

    public ImageView getThumb() {
        return mThumb;
    }

    public void setProgressListener(ProgressListener listener) {
    }

    public void setSlideListener(SlideListener listener) {
    }

    public void setText(CharSequence text) {
        if (mTVText != null) {
            mTVText.setText(text);
        }
    }
}
