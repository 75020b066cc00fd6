package melderel;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;

import dk.elvotec.cphairport.util.Refreshable;

/**
 * Static view helpers: running code once a view has been laid out or on the next frame, positions
 * of a view relative to an ancestor, and visibility changes.
 */
public final class ViewUtils {

    private static final long VISIBILITY_FADE_DURATION = 200;

    private ViewUtils() {
    }

    /**
     * Callback for views that must reach a certain state before something runs. Waiting with
     * {@link #runWhenReady} asks {@link #isReady}, waiting with {@link #waitForLayout} asks
     * {@link #isSizeMatched}, after every layout pass until the answer is true.
     */
    public abstract static class AnimationCallback<T extends View> {

        public boolean isReady(T view) {
            return isSizeMatched(view);
        }

        public void onReady(T view) {
            onSizeMatched(view);
        }

        /** By default the view counts as matched once it has been laid out with a size. */
        public boolean isSizeMatched(T view) {
            return ViewCompat.isLaidOut(view) && view.getWidth() > 0 && view.getHeight() > 0;
        }

        /** Hook for callbacks waiting with {@link #waitForLayout}; ready-callbacks override onReady. */
        public void onSizeMatched(T view) {
        }
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    // Layout

    /**
     * Runs the refreshable once the view has been laid out: at once when it already is (and no
     * new layout is pending), otherwise after the next layout pass.
     */
    public static void runOnLayout(final View view, final Refreshable refreshable) {
        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested()) {
            refreshable.refresh();
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                removeListener(view, this);
                refreshable.refresh();
            }
        });
    }

    public static void runAfterLayout(View view, Refreshable refreshable) {
        runOnLayout(view, refreshable);
    }

    public static void runWhenLaidOut(View view, Refreshable refreshable) {
        runOnLayout(view, refreshable);
    }

    public static void afterLayout(View view, Refreshable refreshable) {
        runOnLayout(view, refreshable);
    }

    public static void whenLaidOut(View view, Refreshable refreshable) {
        runOnLayout(view, refreshable);
    }

    public static void addRefreshable(View view, Refreshable refreshable) {
        runOnLayout(view, refreshable);
    }

    /**
     * Runs the refreshable on the next animation frame of the view.
     */
    public static void runOnNextFrame(View view, final Refreshable refreshable) {
        ViewCompat.postOnAnimation(view, refreshable::refresh);
    }

    /**
     * Calls onReady once isReady answers true, checking now and after every layout pass.
     */
    public static <T extends View> void runWhenReady(final T view, final AnimationCallback<T> callback) {
        if (callback.isReady(view)) {
            callback.onReady(view);
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (callback.isReady(view)) {
                    removeListener(view, this);
                    callback.onReady(view);
                }
            }
        });
    }

    /**
     * Calls onSizeMatched once isSizeMatched answers true, checking now and after every layout pass.
     */
    public static <T extends View> void waitForLayout(final T view, final AnimationCallback<T> callback) {
        if (callback.isSizeMatched(view)) {
            callback.onSizeMatched(view);
            return;
        }
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (callback.isSizeMatched(view)) {
                    removeListener(view, this);
                    callback.onSizeMatched(view);
                }
            }
        });
    }

    private static void removeListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        ViewTreeObserver observer = view.getViewTreeObserver();
        if (observer.isAlive()) {
            observer.removeOnGlobalLayoutListener(listener);
        }
    }

    // Positions

    /**
     * The view's top in the coordinates of the given ancestor (sum of layout tops, without
     * translations or scroll).
     */
    public static int getOffsetTop(View view, ViewGroup ancestor) {
        int top = 0;
        View current = view;
        while (current != null && current != ancestor) {
            top += current.getTop();
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
        }
        return top;
    }

    /**
     * The view's top in the content coordinates of the given ancestor, e.g. the scroll position at
     * which the view's top is at the top of a scroll view.
     */
    public static float getRelativeTop(View view, ViewGroup ancestor) {
        return getOffsetTop(view, ancestor);
    }

    /**
     * The view's y in the coordinates of the given ancestor, translations included.
     */
    public static float getRelativeY(View view, ViewGroup ancestor) {
        return relativeY(view, ancestor);
    }

    public static float relativeX(View view, ViewGroup ancestor) {
        float x = 0;
        View current = view;
        while (current != null && current != ancestor) {
            x += current.getX();
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
            if (current != null && current != ancestor) {
                x -= current.getScrollX();
            }
        }
        return x;
    }

    public static float relativeY(View view, ViewGroup ancestor) {
        float y = 0;
        View current = view;
        while (current != null && current != ancestor) {
            y += current.getY();
            ViewParent parent = current.getParent();
            current = parent instanceof View ? (View) parent : null;
            if (current != null && current != ancestor) {
                y -= current.getScrollY();
            }
        }
        return y;
    }

    // Visibility

    /**
     * Sets the visibility of the views, fading them in or out when animate is true.
     */
    public static void setVisibilityAnimated(final int visibility, boolean animate, View... views) {
        for (final View view : views) {
            if (view == null) {
                continue;
            }
            view.animate().cancel();
            if (!animate || view.getVisibility() == visibility) {
                view.setAlpha(1f);
                view.setVisibility(visibility);
            } else if (visibility == View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
                view.animate().alpha(1f).setDuration(VISIBILITY_FADE_DURATION).start();
            } else {
                view.animate().alpha(0f).setDuration(VISIBILITY_FADE_DURATION)
                        .withEndAction(() -> {
                            view.setVisibility(visibility);
                            view.setAlpha(1f);
                        })
                        .start();
            }
        }
    }

    public static void hide(View... views) {
        for (View view : views) {
            if (view != null) {
                view.setVisibility(View.GONE);
            }
        }
    }
}
