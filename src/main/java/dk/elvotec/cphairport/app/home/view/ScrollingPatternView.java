/*
 * Decorative layer of eight dots in alternating drawables, each started on its own endlessly
 * repeating DotAnimation as soon as the view is built. All dots share the screen width and an 85
 * dp distance and differ only by their 1-based position.
 */
package dk.elvotec.cphairport.app.home.view;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import animation.DotAnimation;

public class ScrollingPatternView extends FrameLayout {

    private ImageView[] dots;

    public ScrollingPatternView(Context context) {
        super(context);
        createDots(context);
    }

    private void createDots(Context context) {
        // Positions passed to animateDot run from 1 to count, so position is never zero in width /
        // position.
        int count = 8;
        dots = new ImageView[count];

        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(context);
            // even and odd dots alternate between two drawables
            dot.setImageResource((i % 2 == 0) ? 2131230998 : 2131230999);
            dot.setScaleType(ImageView.ScaleType.CENTER);

            LayoutParams lp = new LayoutParams(-2, -2);
            addView(dot, lp);
            animateDot(dot, i + 1);

            dots[i] = dot;
        }
    }

    private void animateDot(ImageView dot, int position) {

        DisplayMetrics metrics = getResources().getDisplayMetrics();

        final float width = metrics.widthPixels;
        // Converts 85 density-independent pixels to pixels; at density 3 this gives 255.
        float px = metrics.density * 85;

        final Animation animation = new DotAnimation(width, px, dot, position);
        animation.setInterpolator(new LinearInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                // When the animation ends, the dot is placed at width divided by its position:
                // width 1080 and position 4 put it at x = 270.
                dot.setX(width / position);
            }
        });
        animation.setRepeatCount(Animation.INFINITE);

        // AnimationSet(false) lets the DotAnimation keep its own linear interpolator instead of
        // sharing the set's.
        AnimationSet set = new AnimationSet(false);
        set.addAnimation(animation);

        dot.startAnimation(set);
    }
}
