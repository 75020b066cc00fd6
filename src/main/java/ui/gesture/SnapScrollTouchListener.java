/*
 * Moves a view along one axis as the user drags it, then snaps it to evenly spaced intervals
 * between scroll bounds. onTouch passes move deltas to scrollBy, which moves the view and reports
 * snap index changes, and a release animates to the nearest interval. computeSnapIndex and snapTo
 * convert between position and index using startOffset, snapSize and snapOffset. scrollTo clamps
 * every move to the allowed interval range. Snapping does nothing until intervals are configured.
 */
package ui.gesture;

import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.util.HashSet;
import java.util.Set;

import melderel.ViewUtils;

public class SnapScrollTouchListener implements View.OnTouchListener {
    private static final Interpolator interpolator = new DecelerateInterpolator();
    private final View view;
    private final int orientation;
    private final float density;
    /**
     * Captured once. During a drag it is asked not to intercept touches.
     */
    private ViewParent parentView;
    private int startOffset;
    private int endOffset;
    private int scrollRange;
    private int snapIntervalCount;
    private int snapSize;
    /**
     * A snapRatio share of the view's size along the axis. It is added to the position, so that
     * point of the view decides which interval it is in.
     */
    private int snapOffset;
    private int lastTouchPosition;
    private int lastViewPosition;
    /**
     * A value of -1 in either limit means unbounded. scrollTo then clamps to startOffset or
     * endOffset instead.
     */
    private int minSnapInterval;
    private int maxSnapInterval;
    private int currentSnapInterval;
    private int lastSnapIndex;
    private Set<SnapChangeListener> snapListeners;
    private Set<ScrollListener> scrollListeners;
    private boolean animateOnSnap;
    private float snapRatio;

    public SnapScrollTouchListener(View view, int orientation) {
        this.snapIntervalCount = 0;
        this.currentSnapInterval = -1;
        this.minSnapInterval = this.maxSnapInterval = this.currentSnapInterval;
        this.lastSnapIndex = -1;
        this.animateOnSnap = true;
        this.snapRatio = 0.5F;
        if (orientation >= 0 && orientation <= 1) {
            this.view = view;
            this.orientation = orientation;
            this.density = ViewUtils.getDensity(view.getContext());
            this.parentView = view.getParent();

            // The view usually has no size yet. The offset is recomputed before the first draw
            // with a nonzero width or height, then the listener removes itself. Returning true
            // lets that draw proceed.
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    if (view.getWidth() > 0 || view.getHeight() > 0) {
                        view.getViewTreeObserver().removeOnPreDrawListener(this);
                        setSnapRatio(snapRatio);
                    }
                    return true;
                }
            });
        } else {
            throw new IllegalArgumentException("Orientation must be one of DragListener.ORIENTATION_HORIZONTAL or DragListener.ORIENTATION_VERTICAL");
        }
    }

    /**
     * Rounds the position to the nearest index. It returns -1 without intervals and 0 when the
     * range is smaller than the count. With snapSize 300 and pos 460, 460 / 300 is 1 and the
     * remainder 160 exceeds 150, so the result is 2. A negative pos truncates toward zero and is
     * never rounded up.
     */
    private int computeSnapIndex() {
        int snapIndex = -1;
        if (this.snapIntervalCount > 0) {
            // snapSize is derived lazily and cleared by setSnapConfig and updateScrollBounds: a
            // range of 900 over 3 intervals gives 300.
            if (this.snapSize == 0) {
                this.snapSize = this.scrollRange / this.snapIntervalCount;
            }

            if (this.snapSize == 0) {
                return 0;
            }

            int pos = this.getScrollPosition() - this.startOffset + this.snapOffset;
            snapIndex = pos / this.snapSize;
            if (pos % this.snapSize > this.snapSize / 2) {
                ++snapIndex;
            }
        }

        return snapIndex;
    }

    private int getScrollPosition() {
        float pos;
        switch (this.orientation) {
            case 0:
                pos = this.view.getX();
                break;
            case 1:
                pos = this.view.getY();
                break;
            default:
                return -1;
        }

        return (int) pos;
    }

    /**
     * The duration in milliseconds is the pixel distance times density, so 200 px at density 2
     * takes 400 ms.
     */
    private int distanceToDuration(int distance) {
        return (int) ((float) Math.abs(distance) * 1.0F * this.density);
    }

    private void notifySnapIndexChanged(int index) {
        if (this.snapListeners != null) {
            for (SnapChangeListener snapListener : this.snapListeners) {
                snapListener.onSnapIndexChanged(this, index);
            }
        }

    }

    private void notifySnapPositionChanged(int index, int prevIndex, int position) {
        if (this.snapListeners != null) {
            for (SnapChangeListener snapListener : this.snapListeners) {
                snapListener.onSnapPositionChanged(this, index, prevIndex, position);
            }
        }

    }

    private void notifyScrolled(int position, int delta, boolean byUser) {
        if (this.scrollListeners != null) {
            for (ScrollListener scrollListener : this.scrollListeners) {
                scrollListener.onScrolled(this, position, delta, byUser);
            }
        }

    }

    /**
     * A drag step moves at once with byUser true. A new snap index is reported only when it
     * differs from lastSnapIndex.
     */
    private void scrollBy(int delta) {
        this.scrollTo(this.getScrollPosition() + delta, false, true);
        int snapIndex = this.computeSnapIndex();
        if (snapIndex != this.lastSnapIndex) {
            this.lastSnapIndex = snapIndex;
            this.notifySnapIndexChanged(snapIndex);
        }

    }

    /**
     * Clamps the position to the interval range shifted back by snapOffset. With startOffset 0,
     * snapSize 300, limits 1 and 3 and snapOffset 50, the position stays within 250 to 850. The
     * move is applied either at once with one notification, or as an animation that reports each
     * frame.
     */
    private void scrollTo(int position, boolean smooth, final boolean notify) {
        int start = this.minSnapInterval >= 0 ? this.minSnapInterval * this.snapSize + this.startOffset : this.startOffset;
        int end = this.maxSnapInterval >= 0 ? this.maxSnapInterval * this.snapSize + this.startOffset : this.endOffset;
        if (position < start - this.snapOffset) {
            position = start - this.snapOffset;
        } else if (position > end - this.snapOffset) {
            position = end - this.snapOffset;
        }

        if (smooth) {
            this.view.animate().cancel();
            ViewPropertyAnimator animator = this.view.animate().setInterpolator(interpolator);
            int duration = 0;
            switch (this.orientation) {
                case 0:
                    animator.x(position);
                    duration = distanceToDuration(position - (int) this.view.getX());
                    break;
                case 1:
                    animator.y(position);
                    duration = distanceToDuration(position - (int) this.view.getY());
            }

            // The frame listener is set only when scroll listeners exist. The second value is the
            // position measured from startOffset plus snapOffset.
            if (this.scrollListeners != null && !this.scrollListeners.isEmpty()) {
                animator.setUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int pos = getScrollPosition();
                        notifyScrolled(pos, pos + snapOffset - startOffset, notify);
                    }
                });
            }

            animator.setDuration(duration);
        } else {
            switch (this.orientation) {
                case 0:
                    this.view.setX(position);
                    break;
                case 1:
                    this.view.setY(position);
            }

            this.notifyScrolled(position, position + this.snapOffset - this.startOffset, notify);
        }

    }

    /**
     * Works as the inverse of computeSnapIndex: index 2, snapSize 300, startOffset 0 and
     * snapOffset 50 give position 550. The index is recorded even when animateOnSnap leaves the
     * view in place. The scroll it causes reports byUser false.
     */
    private void snapTo(int index, boolean smooth, boolean notify) {
        if (this.snapIntervalCount > 0) {
            if (this.snapSize == 0) {
                this.snapSize = this.scrollRange / this.snapIntervalCount;
            }

            int prev = this.currentSnapInterval;
            this.currentSnapInterval = index;
            this.lastSnapIndex = index;
            int position = index * this.snapSize + this.startOffset - this.snapOffset;
            if (this.animateOnSnap) {
                this.scrollTo(position, smooth, false);
            }

            if (notify) {
                this.notifySnapPositionChanged(this.lastSnapIndex, prev, position);
            }
        }

    }

    private void snapToNearest(boolean smooth, boolean notify) {
        this.snapTo(this.computeSnapIndex(), smooth, notify);
    }

    /**
     * Both listener sets are HashSets made on first use. Adding a listener twice has no effect,
     * and the call order is undefined.
     */
    public void addScrollListener(ScrollListener scrollListener) {
        if (this.scrollListeners == null) {
            this.scrollListeners = new HashSet<>();
        }

        this.scrollListeners.add(scrollListener);
    }

    public void addSnapListener(SnapChangeListener snapListener) {
        if (this.snapListeners == null) {
            this.snapListeners = new HashSet<>();
        }

        this.snapListeners.add(snapListener);
    }

    /**
     * With width 200 and ratio 0.5 the offset is 100. It then jumps to the nearest interval
     * without animation or callbacks. Before layout the size reads 0, so the pre-draw listener
     * repeats the call.
     */
    public void setSnapRatio(float ratio) {
        this.snapRatio = ratio;
        switch (this.orientation) {
            case 0:
                this.snapOffset = (int) ((float) view.getWidth() * ratio);
                break;
            case 1:
                this.snapOffset = (int) ((float) view.getHeight() * ratio);
        }

        this.snapToNearest(false, false);
    }

    /**
     * Codes 0 to 3 are MotionEvent's down, up, move and cancel. Returning true keeps the whole
     * gesture with this view.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        int touchPos;
        int viewPos;
        switch (this.orientation) {
            case 0:
                touchPos = (int) event.getX();
                viewPos = (int) view.getX();
                break;
            case 1:
                touchPos = (int) event.getY();
                viewPos = (int) view.getY();
                break;
            default:
                touchPos = 0;
                viewPos = 0;
        }

        // The touch position is relative to the view, so the view's own movement is added back in
        int deltaTouch = touchPos - this.lastTouchPosition;
        int deltaView = viewPos - this.lastViewPosition;
        switch (action) {
            // Stopping a running snap lets the drag start from where the view is now.
            case 0:
                this.view.animate().cancel();
                if (this.parentView != null) {
                    this.parentView.requestDisallowInterceptTouchEvent(true);
                }
                break;
            case 2:
                this.scrollBy(deltaTouch + deltaView);
                break;
            case 1:
            case 3:
                this.snapToNearest(true, true);
                if (this.parentView != null) {
                    this.parentView.requestDisallowInterceptTouchEvent(false);
                }
                break;
        }

        // These are stored on every event, including down, so the first move measures from the
        // down position.
        this.lastTouchPosition = touchPos;
        this.lastViewPosition = viewPos;
        return true;
    }

    /**
     * min is stored before max is checked, so a rejected max leaves the new min in place.
     */
    public void setSnapIntervalRange(int min, int max) {
        if (min > max) {
            throw new IllegalArgumentException("Min snap interval must be <= max snap interval");
        } else {
            this.setMinSnapInterval(min);
            this.setMaxSnapInterval(max);
        }
    }

    public void setMinSnapInterval(int min) {
        if (min < 0) {
            throw new IllegalArgumentException("Min snap interval must be >= 0");
        } else {
            this.minSnapInterval = min;
        }
    }

    /**
     * Checked against the current snapIntervalCount, which is why setSnapConfig sets the count
     * first.
     */
    public void setMaxSnapInterval(int max) {
        if (max > this.snapIntervalCount) {
            throw new IllegalArgumentException("Max snap interval must be <= snapIntervals");
        } else {
            this.maxSnapInterval = max;
        }
    }

    /**
     * Throws before changing anything if the current interval lies outside min and max. It does
     * nothing when no value differs. Clearing snapSize makes snapTo derive it from the new count,
     * and the snap sends no callbacks.
     */
    public void setSnapConfig(int snapIntervals, int minSnapInterval, int maxSnapInterval, int currentSnapInterval, boolean smooth) {
        if (currentSnapInterval >= minSnapInterval && currentSnapInterval <= maxSnapInterval) {
            if (snapIntervals != this.snapIntervalCount || minSnapInterval != this.minSnapInterval || maxSnapInterval != this.maxSnapInterval || currentSnapInterval != this.currentSnapInterval) {
                this.snapIntervalCount = snapIntervals;
                this.snapSize = 0;
                this.setSnapIntervalRange(minSnapInterval, maxSnapInterval);
                this.snapTo(currentSnapInterval, smooth, false);
            }

        } else {
            throw new IllegalArgumentException("Current snap interval must must be >= min && <= max");
        }
    }

    public void setScrollBounds(int start, int end) {
        this.updateScrollBounds(start, end, false);
    }

    /**
     * Drops the cached snapSize. It re-snaps without callbacks, animated if asked, only when
     * intervals exist.
     */
    public void updateScrollBounds(int start, int end, boolean animate) {
        this.startOffset = start;
        this.endOffset = end;
        this.scrollRange = this.endOffset - this.startOffset;
        this.snapSize = 0;
        if (this.snapIntervalCount > 0) {
            this.snapToNearest(animate, false);
        }

    }

    /**
     * onSnapPositionChanged comes from a notifying snapTo, such as a release. onSnapIndexChanged
     * comes from drag steps.
     */
    public interface SnapChangeListener {
        void onSnapPositionChanged(SnapScrollTouchListener listener, int index, int prevIndex, int position);

        void onSnapIndexChanged(SnapScrollTouchListener listener, int index);
    }

    public interface ScrollListener {
        void onScrolled(SnapScrollTouchListener listener, int position, int delta, boolean byUser);
    }
}
