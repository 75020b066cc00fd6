package animation;

import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Moves one dot of a scrolling dot pattern sideways by one pattern step per cycle, so a repeating
 * pattern seems to scroll without end. The dot starts at screenWidth / position; dots further
 * back (higher position) move more slowly.
 */
public class DotAnimation extends Animation {

    private static final long CYCLE_DURATION_MS = 2500;

    private final float screenWidth;
    private final float step;
    private final ImageView dot;
    private final int position;

    public DotAnimation(float screenWidth, float step, ImageView dot, int position) {
        this.screenWidth = screenWidth;
        this.step = step;
        this.dot = dot;
        this.position = position;
        setDuration(CYCLE_DURATION_MS * position);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        dot.setX(screenWidth / position);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        t.getMatrix().setTranslate(step * interpolatedTime, 0f);
    }
}
