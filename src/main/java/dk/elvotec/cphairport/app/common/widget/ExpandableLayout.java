/*
 * Adds expand and collapse on top of SlidingLayout by animating the view's width between its
 * laid-out width and its laid-out height. A collapse first fades out the registered child views
 * and then runs a CollapseTask kept in pendingAnimation, so a later call can cancel it. An expand
 * starts the size animation at once and fades the views back in when it ends. The state moves
 * through IS_* values while animating and DID_* values when the animator ends, and subclasses see
 * each change in onExpandStateChanged. When attached to a ListeningScrollView, scrolling can
 * collapse the layout, and it expands again near the bottom of the content or two seconds after
 * the collapse.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import melderel.Melderel;
import melderel.ViewSizeAnimator;
import melderel.ViewUtils;

import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.common.view.ExpandState;
import dk.elvotec.cphairport.util.Refreshable;

public abstract class ExpandableLayout extends SlidingLayout {
    private ViewSizeAnimator animator;
    private ExpandState expandState;
    private boolean expandOnScroll;
    /**
     * Recorded once on first layout by setExpanded, and -1 means not yet measured; it is also the
     * width of the collapsed layout.
     */
    private int height = -1;
    private int width = -1;
    private int expandDuration = 150;
    private final Handler handler = new Handler();
    private final Runnable expandRunnable = new Runnable() {
        @Override
        public void run() {
            setExpanded(true, true);
        }
    };
    private View[] expandViews;
    /**
     * The collapse currently waiting on the fade-out, kept so a newer setExpanded call can cancel
     * it.
     */
    CancelableTask pendingAnimation;

    /**
     * One-shot step that can be flagged as cancelled; each execute implementation checks the flag
     * itself.
     */
    protected abstract class CancelableTask {
        boolean cancelled = false;

        public abstract void execute();

        void cancel() {
            cancelled = true;
        }
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void cancelAnimations() {
        if (expandViews != null) {
            for (View v : expandViews)
                v.animate().cancel();
        }
    }

    /**
     * Runs task after the expand views fade out, or at once when there are no views or they are
     * already fully transparent.
     */
    private void animateViews(final boolean animated, final CancelableTask task) {
        if (expandViews == null || expandViews.length == 0) {
            task.execute();
            return;
        }

        cancelAnimations();

        if (animated) {
            // Fade length follows the remaining alpha, so alpha 0.6 gives a 60 ms fade and the
            // task runs at its end.
            int existingAlpha = (int) (expandViews[0].getAlpha() * 100);
            if (existingAlpha > 0) {
                Melderel.fadeOut().setDuration(existingAlpha).setEndVisibility(View.VISIBLE)
                        .setListener(new Melderel.AnimationEndListener() {
                            @Override
                            public void onAnimationEnd(View view, int pos, int count) {
                                // run the task once, after the last view
                                if (pos == count - 1)
                                    task.execute();
                            }
                        }).startWithViews(expandViews);
            } else {
                task.execute();
            }
        } else {
            for (View v : expandViews)
                v.setAlpha(0f);
            task.execute();
        }
    }

    /**
     * Expanding targets the recorded width and collapsing targets the recorded height, so the
     * collapsed layout is as wide as it is tall. The DID_* state and the fade-in only happen when
     * the animator reports its end.
     */
    final void animateExpansion(final boolean expand, final boolean animated) {
        animator = ViewSizeAnimator.forView(this).setAnimationEnabled(animated).setDuration(expandDuration)
                .setTargetWidth(expand ? width : height).setEndListener(new ViewSizeAnimator.EndListener() {
                    @Override
                    public void onEnd(View view) {
                        animator = null;
                        setExpandState(expand ? ExpandState.DID_EXPAND : ExpandState.DID_COLLAPSE);

                        if (expand)
                            fadeInViews(animated);
                    }
                });
    }

    private void setExpandState(ExpandState state) {
        if (state != expandState) {
            ExpandState previous = expandState;
            expandState = state;
            onExpandStateChanged(state, previous);
        }
    }

    protected void cancelAutoCollapse() {
        handler.removeCallbacks(expandRunnable);
    }

    public void attachToScrollView(ListeningScrollView scrollView, final int thresholdPx) {
        if (scrollView != null) {
            final View firstChild = scrollView.getChildAt(0);
            final int verticalPadding = scrollView.getPaddingTop() + scrollView.getPaddingBottom();
            scrollView.addScrollListener(new ListeningScrollView.ScrollListener() {
                @Override
                public void onScrollChanged(ListeningScrollView scrollView, int x, int oldX, int y, int oldY) {
                    // Remaining distance to the bottom: for a child of 1000 px, y 500, viewport
                    // 480 and no padding it is 20, so the layout expands when thresholdPx is above
                    // 20. Otherwise it collapses, but only while the scroll state is non-zero.
                    if (firstChild != null && firstChild.getHeight() - y - scrollView.getHeight() + verticalPadding < thresholdPx)
                        setExpanded(true, true);
                    else if (scrollView.getScrollState() != 0)
                        collapseOnScroll();
                }
            });
        }
    }

    protected void onExpandStateChanged(ExpandState state, ExpandState old) {
    }

    protected void fadeInViews(boolean animated) {
        if (expandViews != null && expandViews.length != 0) {
            if (animated) {
                // Fade length equals the missing alpha in hundredths, so alpha 0.25 gives 75 ms.
                int alpha = (int) ((1f - expandViews[0].getAlpha()) * 100);
                if (alpha > 0) {
                    Melderel.fadeIn().skipStartState().setDuration(alpha).startWithViews(expandViews);
                }
            } else {
                for (View v : expandViews)
                    v.setAlpha(1f);
            }
        }
    }

    public void collapseOnScroll() {
        if (expandOnScroll) {
            setExpanded(false, true);
            // Each new call runs setExpanded first, which removes the earlier post, so the
            // two-second timer restarts on every collapse caused by scrolling.
            handler.postDelayed(expandRunnable, 2000);
        }
    }

    public void setExpanded(final boolean expand, final boolean animated) {
        cancelAutoCollapse();

        // Until the first layout has recorded a size, the whole call is put off and repeated once
        // the view is laid out.
        if (width <= 0) {
            ViewUtils.runWhenLaidOut(this, new Refreshable() {
                @Override
                public void refresh() {
                    height = getHeight();
                    width = getWidth();
                    setExpanded(expand, animated);
                }
            });
            return;
        }

        ExpandState es = expandState;
        // Drops requests that are already met: a finished state in any case, and a running
        // animation only when this call is animated too, so a call without animation can jump past
        // a running animation.
        if (es != null && (expand && (es == ExpandState.DID_EXPAND || animated && es == ExpandState.IS_EXPANDING)
                || !expand && (es == ExpandState.DID_COLLAPSE || animated && es == ExpandState.IS_COLLAPSING)))
            return;

        // A call without animation leaves the state unchanged until the animator's end sets DID_*.
        if (animated)
            setExpandState(expand ? ExpandState.IS_EXPANDING : ExpandState.IS_COLLAPSING);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        // A collapse still waiting on its fade is cancelled and its fades are stopped, so it
        // cannot shrink the layout after this call.
        if (pendingAnimation != null) {
            pendingAnimation.cancel();
            pendingAnimation = null;
            cancelAnimations();
        }
        if (!expand) {
            ExpandableLayout.this.animateViews(animated, pendingAnimation = new CollapseTask(this, animated));
        } else
            animateExpansion(true, animated);
    }

    public ExpandState getExpandState() {
        return expandState;
    }

    public void setExpandDuration(int duration) {
        expandDuration = duration;
    }

    public void setExpandOnScroll(boolean expandOnScroll) {
        this.expandOnScroll = expandOnScroll;
    }

    public void setExpandViews(View... views) {
        this.expandViews = views;
    }
}
