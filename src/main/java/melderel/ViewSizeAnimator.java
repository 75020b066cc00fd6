/*
 * Animates a view's layout width and/or height from its current or given size to a target, with
 * optional fades, then applies the final layout params, can hide or remove the view, and notifies
 * listeners. forView posts start() to MAIN_HANDLER, so setters chained on the returned object
 * before that message runs take effect. start() waits for layout if needed, applyInitialSize
 * resolves start sizes and measures WRAP_CONTENT or MATCH_PARENT targets, and runAnimation drives
 * applyProgress from 0 to 1. finish() then applies the end state and calls release, which drops
 * the view; isDisposed is judged by that.
 */
package melderel;

import io.reactivex.disposables.Disposable;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import dk.elvotec.cphairport.util.DebugUtils;
import dk.elvotec.cphairport.util.MathUtils;
import logging.Logger2;

public class ViewSizeAnimator implements Disposable {

    private View view;

    private StartListener startListener;
    private EndListener endListener;
    private UpdateListener updateListener;

    /**
     * Set only by cancel; start, the pre-draw wait, the animation callbacks and finish all stop
     * once it is set, so the end listener is not called.
     */
    private boolean cancelled = false;

    private ValueAnimator animator;

    private boolean animationEnabled = true;

    /**
     * Null means the dimension is not animated; start sizes left null are filled from the view in
     * applyInitialSize.
     */
    private Integer startWidth, startHeight;
    /**
     * May hold WRAP_CONTENT or MATCH_PARENT until applyInitialSize replaces them with measured
     * pixels.
     */
    private Integer targetWidth, targetHeight;

    private int duration = 250;
    private int delay = 0;

    private static final Interpolator ACCELERATE_DECELERATE_INTERPOLATOR = new AccelerateDecelerateInterpolator();
    private static final Interpolator DECELERATE_INTERPOLATOR = new DecelerateInterpolator();
    private static final Interpolator ACCELERATE_INTERPOLATOR = new AccelerateInterpolator();

    private Interpolator interpolator = ACCELERATE_DECELERATE_INTERPOLATOR;

    private boolean fadeIn = false;
    private boolean fadeOut = false;
    private boolean fadeOutFirst = false;
    private boolean fadeInOnEnd = false;

    private int fadeDuration = 250;

    /**
     * True while a ViewPropertyAnimator alpha fade runs, so cancel knows to stop it as well.
     */
    private boolean alphaAnimating = false;

    /**
     * Built in applyInitialSize from the targets as requested, so at the end the layout params
     * get, for example, WRAP_CONTENT back rather than the measured pixel size.
     */
    private EndListener sizeApplier;

    /**
     * Whether the view was GONE when start ran; such a view starts from 0 in each animated
     * dimension.
     */
    private boolean wasGone;

    private boolean hideOnEnd = false;
    private boolean removeOnEnd = false;

    /**
     * Bound to the looper of the thread that first loads this class; start and delayed reruns are
     * posted to it.
     */
    private static final Handler MAIN_HANDLER = new Handler();

    private void applyInitialSize() {
        final ViewGroup.LayoutParams params = this.view.getLayoutParams();

        // Captures the requested targets before the measuring below overwrites the fields with
        // pixel sizes.
        final Integer w = this.targetWidth, h = this.targetHeight;
        sizeApplier = new EndListener() {
            @Override
            public void onEnd(final View v) {
                final ViewGroup.LayoutParams params = v.getLayoutParams();
                if (w != null) {
                    params.width = w;
                }
                if (h != null) {
                    params.height = h;
                }
                v.setLayoutParams(params);
            }
        };

        boolean measureWidth = false, measureHeight = false;

        if (this.targetWidth != null) {
            if (this.startWidth == null) {
                // A view that was GONE grows from 0; otherwise it starts from its current laid-out
                // width.
                this.startWidth = wasGone ? 0 : this.view.getWidth();
            }
            // These targets have no pixel size, so the view must be measured; for width the param
            // is set first and written back before measuring.
            if (this.targetWidth == WRAP_CONTENT || this.targetWidth == MATCH_PARENT) {
                measureWidth = true;
                params.width = targetWidth;
            }
        }

        if (this.targetHeight != null) {
            if (this.startHeight == null) {
                this.startHeight = wasGone ? 0 : this.view.getHeight();
            }
            if (this.targetHeight == WRAP_CONTENT || this.targetHeight == MATCH_PARENT) {
                measureHeight = true;
            }
        }

        view.setLayoutParams(params);

        if (measureWidth) {
            // Measures width unconstrained at the target or current height; content that wraps to
            // 180 px makes targetWidth 180.
            this.view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(targetHeight != null ? targetHeight : this.view.getHeight(), View.MeasureSpec.EXACTLY));
            this.targetWidth = this.view.getMeasuredWidth();
            Logger2.d("[%s] Measured width: %d", DebugUtils.viewIdName(this.view), targetWidth);
        } else if (measureHeight) {
            // Measures height unconstrained at the exact target or current width.
            this.view.measure(View.MeasureSpec.makeMeasureSpec(targetWidth != null ? targetWidth : this.view.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            this.targetHeight = this.view.getMeasuredHeight();
            Logger2.d("[%s] Measured height: %d", DebugUtils.viewIdName(view), targetHeight);
        }

        runAnimation();
    }

    private void start() {
        if (cancelled) {
            return;
        }

        if (view == null) {
            Logger2.d("View was null");
            finish();
            return;
        }

        if (targetWidth == null && targetHeight == null) {
            Logger2.f("View Size Animator failed, neither target width nor height were set.");
            return;
        }

        // Read before the view is made visible below, because it decides the start size.
        wasGone = view.getVisibility() == View.GONE;

        if (view.getVisibility() != View.VISIBLE) {
            // Made visible so it takes part in layout and shows while it resizes.
            view.setVisibility(View.VISIBLE);
        }

        // With no layout params, or zero width and height, the view has not been laid out yet, so
        // sizing waits for a pre-draw pass.
        if (view.getLayoutParams() == null || (view.getWidth() == 0 && view.getHeight() == 0)) {
            Logger2.d("Waiting for layout...");
            // Kept so the listener can still unregister itself after release has cleared the
            // field.
            final View waitingView = view;
            view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (view == null) {
                        waitingView.getViewTreeObserver().removeOnPreDrawListener(this);
                        return true;
                    }
                    if (cancelled) {
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                    } else if (view.getLayoutParams() != null) {
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        applyInitialSize();
                    }
                    // Returning false skips drawing this frame, so the view is not shown at an
                    // unsized state while the sizes are being set up.
                    return false;
                }
            });
        } else {
            applyInitialSize();
        }

    }

    private void applyProgress(final float progress) {

        if (view == null) {
            return;
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();

        // Progress 0 and 1 use the exact start and target sizes, which avoids rounding drift;
        // sizes in between come from MathUtils.lerp and are rounded.
        if (targetWidth != null) {
            params.width =
                progress == 0f ? startWidth :
                progress == 1f ? targetWidth :
                Math.round(MathUtils.lerp(progress, startWidth, targetWidth));
        }
        if (targetHeight != null) {
            params.height =
                progress == 0f ? startHeight :
                progress == 1f ? targetHeight :
                Math.round(MathUtils.lerp(progress, startHeight, targetHeight));
        }

        view.setLayoutParams(params);

        // fadeIn ties alpha to progress and fadeOut to 1 minus progress; at progress 0.25 that
        // gives 0.25 or 0.75.
        if (fadeIn) {
            view.setAlpha(progress);
        } else if (fadeOut) {
            view.setAlpha(1f - progress);
        }

        if (updateListener != null) {
            updateListener.onUpdate(this, view, progress, params.width, params.height);
        }

    }

    /**
     * The start is posted rather than run at once, so the caller can finish chaining setters
     * first.
     */
    public static ViewSizeAnimator forView(final View view) {
        final ViewSizeAnimator sizer = new ViewSizeAnimator(view);
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                sizer.start();
            }
        });
        return sizer;
    }

    private ViewSizeAnimator(final View view) {
        this.view = view;
    }

    private void runAnimation() {
        if (delay > 0) {
            MAIN_HANDLER.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ViewSizeAnimator.this.delay = 0;
                    runAnimation();
                }
            }, delay);
        }

        if (animationEnabled) {

            float alpha = view.getAlpha();

            // With fadeOutBeforeResize the view first fades to 0, then runAnimation runs again
            // with the flag cleared, unless the animator was cancelled or disposed in the
            // meantime; a view that is already transparent skips the fade.
            if (fadeOutFirst && alpha > 0) {
                alphaAnimating = true;
                view.animate().alpha(0f).setDuration(fadeDuration).setInterpolator(ACCELERATE_INTERPOLATOR).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        alphaAnimating = false;
                        if (!cancelled && !isDisposed()) {
                            fadeOutFirst = false;
                            runAnimation();
                        }
                    }
                });
                return;
            }

            // With fadeInLast, a view that grows from zero width or height stays transparent while
            // it grows; finish fades it in.
            if (fadeInOnEnd) {
                if (startWidth != null && startWidth == 0) {
                    view.setAlpha(0f);
                } else if (startHeight != null && startHeight == 0) {
                    view.setAlpha(0f);
                }
            }

            Logger2.d("Animating view size w: %d -> %d, h: %d -> %d", startWidth, targetWidth, startHeight, targetHeight);

            // There is nothing to animate when each set target equals its start, such as 0 → 0;
            // the end state applies at once, and the start listener is still called.
            if (
                (targetWidth == null || targetWidth.equals(startWidth)) &&
                (targetHeight == null || targetHeight.equals(startHeight))
            ) {
                if (startListener != null) {
                    startListener.onStart(view);
                }
                applyProgress(1f);
                finish();
                return;
            }

            // Applies the start size before the animator runs, so the first frame does not show
            // the old size.
            applyProgress(0f);

            animator = ValueAnimator.ofFloat(0f, 1f);

            animator.setDuration(duration);
            animator.setInterpolator(interpolator);

            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(final ValueAnimator va) {
                    // The animated fraction already has the interpolator applied, so the size
                    // follows its curve.
                    applyProgress(va.getAnimatedFraction());
                }
            });

            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(final Animator animation) {
                    // Cancels from cancel() or release() return here; any other cancel still runs
                    // finish, which applies the requested end size.
                    if (cancelled || isDisposed()) {
                        return;
                    }
                    finish();
                }
                @Override
                public void onAnimationEnd(final Animator animation) {
                    if (cancelled || isDisposed()) {
                        return;
                    }
                    applyProgress(1f);
                    finish();
                }
                @Override
                public void onAnimationStart(final Animator animation) {
                    if (startListener != null) {
                        startListener.onStart(view);
                    }
                }
            });
            animator.start();
        } else {
            Logger2.d("Animation disabled, skipping to end state");
            // Without animation the view jumps straight to the end state, with the alpha the
            // fade-out or fade-in would have reached.
            if (fadeOutFirst) {
                view.setAlpha(0f);
            } else if (fadeInOnEnd) {
                view.setAlpha(1f);
            }
            applyProgress(1f);
            finish();
        }
    }

    public ViewSizeAnimator wrapHeight() {
        return setTargetHeight(WRAP_CONTENT);
    }

    public ViewSizeAnimator setInterpolator(final Interpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /**
     * Clears hideOnFinish, since the view is removed rather than hidden.
     */
    public ViewSizeAnimator removeViewOnEnd() {
        this.removeOnEnd = true;
        this.hideOnEnd = false;
        return this;
    }

    public ViewSizeAnimator setEndListener(final EndListener endListener) {
        this.endListener = endListener;
        return this;
    }

    public ViewSizeAnimator setStartListener(final StartListener startListener) {
        this.startListener = startListener;
        return this;
    }

    public ViewSizeAnimator setUpdateListener(final UpdateListener updateListener) {
        this.updateListener = updateListener;
        return this;
    }

    public ViewSizeAnimator setTargetWidth(final int targetWidth) {
        this.targetWidth = targetWidth;
        return this;
    }

    public ViewSizeAnimator fadeIn() {
        this.fadeIn = true;
        this.fadeOut = false;
        return this;
    }

    public ViewSizeAnimator fadeOut() {
        this.fadeOut = true;
        this.fadeIn = false;
        return this;
    }

    private void release() {
        // The view is cleared before the animator is cancelled, so the cancel callback sees
        // isDisposed and does not run finish again.
        view = null;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        updateListener = null;
        endListener = null;
    }

    /**
     * Can run twice: with fadeInLast it starts the fade-in and returns, and the fade's end action
     * clears the flag and calls finish again to do the rest.
     */
    private void finish() {
        if (cancelled) {
            return;
        }
        if (view != null) {
            if (sizeApplier != null) {
                sizeApplier.onEnd(view);
                sizeApplier = null; //in order to avoid multiple end
            }
            float a = view.getAlpha();
            if (fadeInOnEnd && a < 1f) {
                alphaAnimating = true;
                view.animate().alpha(1f).setDuration(duration).setInterpolator(DECELERATE_INTERPOLATOR).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        alphaAnimating = false;
                        fadeInOnEnd = false;
                        finish();
                    }
                });
                return;
            }
            // Removal is checked first, so it wins over hiding when both are set.
            if (removeOnEnd) {
                final ViewParent p = view.getParent();
                if (p instanceof ViewGroup) {
                    ((ViewGroup) p).removeView(view);
                }
            } else if (hideOnEnd) {
                view.setVisibility(View.GONE);
            }
            // The end listener gets the view before release drops it.
            if (endListener != null) {
                endListener.onEnd(view);
            }
        }
        release();
    }

    @Override
    public void dispose() {
        release();
    }

    @Override
    public boolean isDisposed() {
        // Judged by the view field, which release clears, so a finished animator also counts as
        // disposed.
        return view == null;
    }

    public ViewSizeAnimator setAnimationEnabled(final boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
        return this;
    }

    /**
     * No listener is notified; the view keeps whatever size and alpha it had reached.
     */
    public void cancel() {
        cancelled = true;
        if (animator != null) {
            animator.cancel();
        }
        if (alphaAnimating && view != null) {
            view.animate().cancel();
        }
        release();
    }

    public ViewSizeAnimator setDuration(final int duration) {
        this.duration = duration;
        return this;
    }

    public ViewSizeAnimator fadeInLast() {
        this.fadeInOnEnd = true;
        return this;
    }

    public ViewSizeAnimator fadeOutBeforeResize() {
        this.fadeOutFirst = true;
        return this;
    }

    /**
     * An unset height reads as MATCH_PARENT; after measuring it returns the measured pixel height.
     */
    public int getTargetHeight() {
        return targetHeight != null ? targetHeight : ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public ViewSizeAnimator hideOnFinish() {
        this.hideOnEnd = true;
        return this;
    }

    public ViewSizeAnimator setTargetHeight(final int targetHeight) {
        this.targetHeight = targetHeight;
        return this;
    }

    public interface EndListener {
        void onEnd(View view);
    }

    public interface StartListener {
        void onStart(View view);
    }

    public interface UpdateListener {
        void onUpdate(ViewSizeAnimator sizer, View view, float progress, int width, int height);
    }

    public ViewSizeAnimator zeroHeight() {
        return setTargetHeight(0);
    }

    /**
     * Overrides the starting height read from the view, for example to grow from 0 although the
     * view is laid out taller.
     */
    public ViewSizeAnimator setStartHeight(final int height) {
        this.startHeight = height;
        return this;
    }

}
