/*
 * Tilts a view in 3D toward the finger while it is touched. When dismissal is enabled, the user
 * can also drag the view sideways and throw it off screen. On down the start is recorded and the
 * tilt is eased in through animateSettle. On move the view is translated once past the touch slop.
 * On up the view is flung out, swiped out past half its width, or restored. animationProgress is
 * shared by the settle animation and direct updates. DismissListener hears only after the
 * off-screen animation ends.
 */
package ui.gesture;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import dk.elvotec.cphairport.util.MathUtils;
import logging.Logger2;

public class SwipeDismissTouchListener implements View.OnTouchListener {
    private final View view;
    // Cached ViewConfiguration and system-wide constant values
    private float touchSlop;
    private float velocityThreshold;
    /**
     * The tilt strength that is eased to on down and back to 0 on release.
     */
    private float maxRotation = 2;
    /**
     * Divides the tilt and is set on each down to the view's size in dp over 400, so larger views
     * tilt less. It is -1 before the first down.
     */
    private float rotationFactorX = -1;
    private float rotationFactorY = -1;
    private float pivotFactor = 0.2f;
    private int animationDuration = 300;
    private final Interpolator interpolator = new DecelerateInterpolator();

    private float animationProgress;
    /**
     * Touch position normalised to -1..1 and recomputed on every event.
     */
    private float rotationX;
    private float rotationY;
    /**
     * Non-null while a settle runs. onTouch then leaves the rotation to the animation frames.
     */
    private ValueAnimator settleAnimator;

    // Fixed properties
    private VelocityTracker velocityTracker;
    private float downRawX;
    private float downRawY;
    private float originalX;
    private float originalY;
    /**
     * Slop with the drag's sign. It is taken off the translation so the view does not jump when
     * swiping begins.
     */
    private float dragOffset;
    private DismissListener dismissListener;
    private boolean dismissEnabled = false;

    // Transient properties
    private boolean swiping = false;

    private float density;

    public SwipeDismissTouchListener(View view) {
        this.view = view;
        density = view.getResources().getDisplayMetrics().density;
        ViewConfiguration vc = ViewConfiguration.get(view.getContext());
        touchSlop = vc.getScaledTouchSlop();
        // Compared against velocity in dp per millisecond.
        velocityThreshold = 1.2f;
    }

    /**
     * Remaining distance over the velocity converted back to px/ms: endX 600, x 100, 2 dp/ms and
     * density 2.5 give 500 / 5 = 100 ms.
     */
    private void animateOffscreen(float direction, float velocityX) {
        final float endX = getDismissDistance(direction);
        int duration = (int) ((endX - view.getX()) / (velocityX * density));
        view.animate()
                .x(endX)
                .setDuration(duration)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (dismissListener != null) {
                            dismissListener.onSwipeDismiss(view);
                        }
                    }
                });
    }

    /**
     * Width 300 with margins 16 and 16 gives 332, or -332 for a negative direction.
     */
    private float getDismissDistance(float direction) {
        int distance = view.getWidth();
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            distance = distance + marginParams.leftMargin + marginParams.rightMargin;
        }
        return distance * direction;
    }

    /**
     * Cancels any running settle, then eases progress from its current value to endValue. The
     * evaluator acts as a per-frame hook: it maps the fraction between startProgress and endValue
     * and reapplies the rotation.
     */
    private void animateSettle(View target, float endValue) {
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        final float startProgress = animationProgress;
        settleAnimator = ValueAnimator.ofFloat(0, 1);
        settleAnimator.setInterpolator(interpolator);
        settleAnimator.setDuration(animationDuration);
        settleAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue1) {
                animationProgress = MathUtils.lerp(fraction, startProgress, endValue);
                applyRotation(target);
                return fraction;
            }
        });
        settleAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hands the rotation back to onTouch.
                settleAnimator = null;
            }
        });
        settleAnimator.start();
    }

    /**
     * With a height of 800 dp the factor is 2, so touching the top edge at progress 2 gives 1
     * degree about x.
     */
    private void applyRotation(View target) {
        target.setRotationX(rotationX * animationProgress / rotationFactorX);
        target.setRotationY(rotationY * animationProgress / rotationFactorY);
    }

    public void swipeOut(float direction) {
        view.animate()
                .x(getDismissDistance(direction))
                .setDuration(200)
                .setInterpolator(new AccelerateInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        if (dismissListener != null) {
                            dismissListener.onSwipeDismiss(view);
                        }
                    }
                });
    }

    /**
     * Acts only during a swipe. Returning x and y to the start also undoes the drag translation.
     */
    public void restore(boolean animate) {
        if (swiping) {
            swiping = false;
            if (animate) {
                view.animate()
                        .x(originalX).y(originalY)
                        .setDuration(200)
                        .setInterpolator(interpolator);
            } else {
                view.setX(originalX);
                view.setY(originalY);
            }
        }
    }

    /**
     * The callback interface used by {@link SwipeDismissTouchListener} to inform its client about a successful dismissal of the view for which it was
     * added.
     */
    public interface DismissListener {

        /**
         * Called once the view is dismissed
         */
        void onSwipeDismiss(View view);
    }

    public void cancelGesture() {
        throw null;
    }

    public void handleTap() {
        throw null;
    }

    public void endGesture() {
        throw null;
    }

    public void setOnDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setDismissEnabled(boolean enabled) {
        dismissEnabled = enabled;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        float viewW = v.getWidth();
        float viewH = v.getHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                rotationFactorX = viewH / density / 400f;
                rotationFactorY = viewW / density / 400f;
                Logger2.d("Rotation factor x: %.2f, y: %.2f", rotationFactorX, rotationFactorY);
                if (dismissEnabled) {
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    originalX = v.getX();
                    originalY = v.getY();
                    // A tracker left by an earlier gesture is released before a new one is
                    // obtained.
                    if (velocityTracker != null) {
                        velocityTracker.recycle();
                    }
                    velocityTracker = VelocityTracker.obtain();
                }
                animateSettle(v, maxRotation);
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (dismissEnabled) {
                    if (swiping) {
                        // Cancel
                        restore(true);
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                    }
                }
                cancelGesture();
                animateSettle(v, 0);
                return false;
            }

            case MotionEvent.ACTION_UP: {
                // A press of at most 200 ms with no swipe counts as a tap.
                long timeSpan = event.getEventTime() - event.getDownTime();
                if (timeSpan <= 200 && !swiping) {
                    handleTap();
                } else {
                    // User let go
                    endGesture();
                    if (dismissEnabled) {
                        boolean dismissed = false;
                        if (swiping) {
                            float dismissDirection;
                            float velocityX = 0;
                            if (velocityTracker != null) {
                                velocityTracker.addMovement(event);
                                // Velocity in px/ms is divided by density. At density 2, 3 px/ms
                                // becomes 1.5, above the 1.2 threshold.
                                velocityTracker.computeCurrentVelocity(1 /* px/ms */);
                                velocityX = velocityTracker.getXVelocity();
                                velocityX = velocityX / density;
                                if (Math.abs(velocityX) >= velocityThreshold) {
                                    float vDirection = Math.signum(velocityTracker.getXVelocity());
                                    // A fling dismisses only when it matches the direction of the
                                    // drag so far.
                                    if (vDirection == Math.signum(v.getX() - originalX)) {
                                        animateOffscreen(vDirection, velocityX);
                                        dismissed = true;
                                    }
                                }
                            }
                            if (!dismissed) {
                                float viewX = this.view.getX() - originalX;
                                // Without a fling, the view is swiped out once its displacement
                                // passes half its width.
                                if (Math.abs(viewX) > this.view.getWidth() / 2.0f) {
                                    dismissDirection = Math.signum(viewX);
                                    swipeOut(dismissDirection);
                                } else {
                                    // Restore
                                    restore(true);
                                }
                            }
                        }
                        if (velocityTracker != null) {
                            velocityTracker.recycle();
                            velocityTracker = null;
                        }
                    }
                }
                // Both up and cancel ease the tilt back to 0.
                animateSettle(v, 0);
                return false;
            }

            case MotionEvent.ACTION_MOVE: {
                if (dismissEnabled) {
                    float rawX = event.getRawX();
                    event.getRawY();
                    float deltaX = rawX - downRawX;
                    if (!swiping) {
                        // With slop 24 and deltaX 30, swiping starts and the view moves by 6.
                        if (Math.abs(deltaX) > touchSlop) {
                            swiping = true;
                            dragOffset = Math.signum(deltaX) * touchSlop;
                            v.getParent().requestDisallowInterceptTouchEvent(true);
                        }
                    }
                    if (swiping) {
                        // move view
                        v.setTranslationX(deltaX - dragOffset);
                    }
                }
                break;
            }

        }

        // Each event feeds the tracker while one exists.
        if (velocityTracker != null) {
            velocityTracker.addMovement(event);
        }

        float touchX = event.getX();
        float touchY = event.getY();

        // Clamping keeps the pivot and rotation in range when the finger leaves the view.
        if (touchX < 0) {
            touchX = 0;
        } else if (touchX > viewW) {
            touchX = viewW;
        }
        if (touchY < 0) {
            touchY = 0;
        } else if (touchY > viewH) {
            touchY = viewH;
        }
        // The pivot moves away from the touch. With width 400, a touch at the right edge gives 200
        // - 400 * 0.2 = 120, and at the left edge 280.
        float pivotX = 0.5f * viewW - ((2 * touchX - viewW) * pivotFactor);
        float pivotY = 0.5f * viewH - ((2 * touchY - viewH) * pivotFactor);
        v.setPivotX(pivotX);
        v.setPivotY(pivotY);
        // rotationX is 1 at the top edge and -1 at the bottom. rotationY is -1 at the left and 1
        // at the right.
        rotationX = -(2 * touchY / viewH - 1);
        rotationY = (2 * touchX / viewW - 1);
        if (settleAnimator == null) {
            applyRotation(v);
        }

        // Down and move return true so the following events keep arriving.
        return true;
    }
}
