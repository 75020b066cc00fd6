package gesture;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.graphics.PointF;
import android.util.SizeF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pans and zooms a content view inside its parent. The camera is a focus point in content
 * coordinates, shown at the centre of the parent, and a scale between the minimum and the maximum.
 * Set as the parent's touch listener: one finger pans, two fingers zoom. The first event may be a
 * move (the parent intercepts only once a drag passes the touch slop).
 */
public class GestureHandler implements View.OnTouchListener {
    private static final long DEFAULT_DURATION = 300;

    private final FrameLayout content;
    private final ScaleGestureDetector scaleDetector;

    private float minScale = 1f;
    private float maxScale = 1f;
    private SizeF contentSize = new SizeF(0, 0);

    private final PointF focus = new PointF();
    private float scale = 1f;

    private PointF lastTouch;
    private Animator running;

    public GestureHandler(FrameLayout content) {
        this.content = content;
        content.setPivotX(0);
        content.setPivotY(0);
        scaleDetector = new ScaleGestureDetector(content.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomAround(detector.getFocusX(), detector.getFocusY(), scale * detector.getScaleFactor());
                return true;
            }
        });
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
        setScale(scale);
        apply();
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        setScale(scale);
        apply();
    }

    /**
     * Size of the content at scale 1; panning keeps the focus point inside it. The camera starts
     * on the centre of the content.
     */
    public void setContentSize(SizeF contentSize) {
        this.contentSize = contentSize;
        focus.set(contentSize.getWidth() / 2f, contentSize.getHeight() / 2f);
        apply();
    }

    /**
     * Moves the camera so that the centre of the content shows at the given point of the parent,
     * relative to its size (0.5, 0.5 is the parent's centre).
     */
    public void centerOn(PointF relative, boolean animate) {
        View parent = (View) content.getParent();
        float width = parent != null ? parent.getWidth() : content.getWidth();
        float height = parent != null ? parent.getHeight() : content.getHeight();
        PointF target = new PointF(
                contentSize.getWidth() / 2f - (relative.x * width - width / 2f) / scale,
                contentSize.getHeight() / 2f - (relative.y * height - height / 2f) / scale);
        if (animate) {
            animate().moveTo(target);
        } else {
            cancelAnimation();
            setFocus(target.x, target.y);
            apply();
        }
    }

    /**
     * Starts an animation of the camera. The steps are collected while the chain is built and run
     * once the current message is done.
     */
    public Animation animate() {
        Animation animation = new Animation();
        content.post(animation::start);
        return animation;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        cancelAnimation();
        scaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouch = new PointF(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // The pointer set changed: panning restarts from the next move.
                lastTouch = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    if (lastTouch != null) {
                        float dx = event.getX() - lastTouch.x;
                        float dy = event.getY() - lastTouch.y;
                        setFocus(focus.x - dx / scale, focus.y - dy / scale);
                        apply();
                    }
                    lastTouch = new PointF(event.getX(), event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastTouch = null;
                break;
        }
        return true;
    }

    private void zoomAround(float screenX, float screenY, float newScale) {
        View parent = (View) content.getParent();
        float centerX = (parent != null ? parent.getWidth() : content.getWidth()) / 2f;
        float centerY = (parent != null ? parent.getHeight() : content.getHeight()) / 2f;
        // The content point under the fingers stays under them.
        float pointX = focus.x + (screenX - centerX) / scale;
        float pointY = focus.y + (screenY - centerY) / scale;
        setScale(newScale);
        setFocus(pointX - (screenX - centerX) / scale, pointY - (screenY - centerY) / scale);
        apply();
    }

    private void setScale(float newScale) {
        scale = Math.max(minScale, Math.min(maxScale, newScale));
    }

    private void setFocus(float x, float y) {
        focus.set(Math.max(0, Math.min(contentSize.getWidth(), x)),
                Math.max(0, Math.min(contentSize.getHeight(), y)));
    }

    private void apply() {
        View parent = (View) content.getParent();
        float width = parent != null ? parent.getWidth() : content.getWidth();
        float height = parent != null ? parent.getHeight() : content.getHeight();
        content.setScaleX(scale);
        content.setScaleY(scale);
        content.setTranslationX(width / 2f - focus.x * scale);
        content.setTranslationY(height / 2f - focus.y * scale);
    }

    private void cancelAnimation() {
        if (running != null) {
            running.cancel();
            running = null;
        }
    }

    /**
     * A camera animation in phases. A phase runs its steps one after another, or together after
     * parallel(). moveTo/scaleTo add to the current step, commit() closes it, then() closes the
     * phase. duration, delay and interpolator apply to the current phase.
     */
    public class Animation {
        private final List<Phase> phases = new ArrayList<>();
        private Phase phase = new Phase();
        private Step step = new Step();

        Animation() {
            phases.add(phase);
        }

        /** Moves the given content point to the centre of the parent. */
        public Animation moveTo(PointF point) {
            step.target = new PointF(point.x, point.y);
            return this;
        }

        public Animation scaleTo(float targetScale) {
            step.scale = targetScale;
            return this;
        }

        public Animation commit() {
            closeStep();
            return this;
        }

        public Animation then() {
            closeStep();
            phase = new Phase();
            phases.add(phase);
            return this;
        }

        public Animation parallel() {
            phase.parallel = true;
            return this;
        }

        public Animation duration(long millis) {
            phase.duration = millis;
            return this;
        }

        public Animation delay(long millis) {
            phase.delay = millis;
            return this;
        }

        public Animation interpolator(TimeInterpolator interpolator) {
            phase.interpolator = interpolator;
            return this;
        }

        private void closeStep() {
            if (step.target != null || !Float.isNaN(step.scale)) {
                phase.steps.add(step);
            }
            step = new Step();
        }

        void start() {
            closeStep();
            List<Animator> phaseAnimators = new ArrayList<>();
            for (Phase p : phases) {
                if (p.steps.isEmpty()) continue;
                List<Animator> stepAnimators = new ArrayList<>();
                for (Step s : p.steps) {
                    stepAnimators.add(s.toAnimator());
                }
                AnimatorSet set = new AnimatorSet();
                if (p.parallel) {
                    set.playTogether(stepAnimators);
                } else {
                    set.playSequentially(stepAnimators);
                }
                set.setDuration(p.duration);
                set.setStartDelay(p.delay);
                if (p.interpolator != null) {
                    set.setInterpolator(p.interpolator);
                }
                phaseAnimators.add(set);
            }
            if (phaseAnimators.isEmpty()) return;
            cancelAnimation();
            AnimatorSet all = new AnimatorSet();
            all.playSequentially(phaseAnimators);
            running = all;
            all.start();
        }
    }

    private static class Phase {
        final List<Step> steps = new ArrayList<>();
        boolean parallel;
        long duration = DEFAULT_DURATION;
        long delay;
        TimeInterpolator interpolator;
    }

    private class Step {
        PointF target;
        float scale = Float.NaN;

        Animator toAnimator() {
            ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            final PointF[] from = new PointF[1];
            final float[] fromScale = new float[1];
            animator.addListener(new android.animation.AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Start values are read when the step starts, after the steps before it.
                    from[0] = new PointF(focus.x, focus.y);
                    fromScale[0] = GestureHandler.this.scale;
                }
            });
            animator.addUpdateListener(animation -> {
                float fraction = (float) animation.getAnimatedValue();
                if (from[0] == null) return;
                if (target != null) {
                    setFocus(from[0].x + (target.x - from[0].x) * fraction,
                            from[0].y + (target.y - from[0].y) * fraction);
                }
                if (!Float.isNaN(scale)) {
                    setScale(fromScale[0] + (scale - fromScale[0]) * fraction);
                }
                apply();
            });
            return animator;
        }
    }
}
