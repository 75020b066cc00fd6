/*
 * Snaps a horizontal RecyclerView so that the child nearest the list's center ends up centered,
 * and reports the chosen position to an optional listener. A scroll listener added in
 * attachToRecyclerView records which child was centered when a drag began. findTargetSnapPosition,
 * which SnapHelper calls on a fling, compares that recorded position with the child centered now
 * to pick a target, then clears the record. The scroller from createScroller and
 * calculateDistanceToFinalSnap move that target to the center. The listener and the fling path
 * share wasDragging and snapInProgress, so each drag leads to at most one listener call.
 */
package melderel;

import android.graphics.PointF;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import logging.Logger2;

/**
 * Snap helper that centers the items of a horizontally scrolling list, similar to
 * {@link androidx.recyclerview.widget.LinearSnapHelper}.
 *
 * Differences from LinearSnapHelper:<br>
 * - the speed factor can be changed while still using the velocity from the fling;<br>
 * - the target position is based on the view that was centered when dragging started:
 *   if it is still centered, the fling moves by one position in its direction,
 *   otherwise the scaled fling velocity is added to the distance already dragged;<br>
 * - {@link #wasDragging} is set when dragging starts and only reset once the list
 *   settles or becomes idle; the {@link OnSnapListener} is notified there only if no
 *   snap target has been chosen yet.
 */
public class CenterSnapHelper extends SnapHelper {
    public interface OnSnapListener {
        void onSnapPositionChanged(CenterSnapHelper helper, int selected);
    }

    /**
     * The list this helper is attached to; the smooth scroller takes its context from here.
     */
    private RecyclerView recyclerView;

    // Orientation helpers are lazily created per LayoutManager.
    private OrientationHelper orientationHelper;

    /**
     * Set when a drag starts and cleared at the next settling or idle state, so the end-of-drag
     * check runs once per drag.
     */
    private boolean wasDragging;
    private OnSnapListener listener;
    /**
     * False from the start of a drag until a target is chosen, either by a fling in
     * findTargetSnapPosition or by the idle/settling fallback; while it is true, the fallback does
     * not notify again.
     */
    private boolean snapInProgress;
    /**
     * Adapter position of the child that was centered when the current drag began, or -1 when none
     * is recorded; findTargetSnapPosition reads it and resets it.
     */
    private int pendingPosition = -1;

    /**
     * Turns fling velocity into extra positions once the centered child has changed during the
     * drag; see findTargetSnapPosition.
     */
    private float flingFactor = 3;

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull final RecyclerView recyclerView, final int dx, final int dy) {
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            final RecyclerView.LayoutManager layoutManager = CenterSnapHelper.this.recyclerView.getLayoutManager();
            if (layoutManager == null) {
                return;
            }

            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    // Ends a drag. When no fling chose a target, snapInProgress is still false and
                    // the child nearest the center is reported instead; a slow drag released
                    // without a fling ends up here on IDLE.
                    if (wasDragging) {
                        wasDragging = false;
                        View finalView;
                        if (!snapInProgress) {
                            snapInProgress = true;
                            if (listener != null) {
                                finalView = findCenterView(layoutManager, getOrientationHelper(layoutManager));
                                if (finalView != null) {
                                    listener.onSnapPositionChanged(CenterSnapHelper.this, layoutManager.getPosition(finalView));
                                }
                            }
                        }
                    }
                    break;
                // A new drag resets the per-drag flags and remembers where it started, so a later
                // fling can tell whether the centered child moved.
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    snapInProgress = false;
                    wasDragging = true;
                    View finalView = findCenterView(layoutManager, getOrientationHelper(layoutManager));
                    if (finalView != null) {
                        pendingPosition = layoutManager.getPosition(finalView);
                    } else {
                        pendingPosition = -1;
                    }
                    break;
            }
        }
    };

    @Override
    public void attachToRecyclerView(@Nullable final RecyclerView recyclerView) {
        // Removes the listener from the previous list first, so only the current list updates this
        // helper's drag state.
        if (this.recyclerView != null) {
            this.recyclerView.removeOnScrollListener(scrollListener);
        }
        this.recyclerView = recyclerView;
        if (this.recyclerView != null) {
            this.recyclerView.addOnScrollListener(scrollListener);
        }
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // Only the x distance is filled in; y stays 0 because snapping is horizontal only.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            out[0] = distanceToCenter(layoutManager, targetView, getOrientationHelper(layoutManager));
        }
        return out;
    }

    @Nullable
    @Override
    protected RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        // Returns null for layout managers that cannot give a scroll direction; SnapHelper then
        // does not snap after a fling.
        return !(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) ? null : new LinearSmoothScroller(this.recyclerView.getContext()) {
            @Override
            protected void onTargetFound(@NonNull View targetView, @NonNull RecyclerView.State state, @NonNull Action action) {
                // Recomputes the distance from where the found view actually is, so the scroll
                // ends exactly centered and slows into place through the decelerate interpolator.
                int[] snapDistances = calculateDistanceToFinalSnap(recyclerView.getLayoutManager(), targetView);
                int dx = snapDistances[0];
                int dy = snapDistances[1];
                int time = this.calculateTimeForDeceleration(Math.max(Math.abs(dx), Math.abs(dy)));
                // A time of 0 means there is nothing left to move, so the default action is kept.
                if (time > 0) {
                    action.update(dx, dy, time, this.mDecelerateInterpolator);
                }

            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // 40 ms per inch, expressed per pixel: at 480 dpi a pixel takes 1/12 ms, so 600 px
                // take 50 ms.
                return 40.0F / (float) displayMetrics.densityDpi;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // Caps every scroll at 300 ms, so long snaps move faster instead of taking longer;
                // at 480 dpi, 6000 px would need 500 ms and is cut to 300.
                return Math.min(300, super.calculateTimeForScrolling(dx));
            }
        };
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        // SnapHelper uses this view when the list comes to rest to work out how far it still is
        // from the center.
        return findCenterView(layoutManager, getOrientationHelper(layoutManager));
    }

    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        // Returns -1, RecyclerView's no-position value, when there are no items, no child is
        // centered or that child has no adapter position; SnapHelper then does not snap from the
        // fling.
        int itemCount = layoutManager.getItemCount();
        if (itemCount == 0) {
            return -1;
        } else {
            View currentCenterView = findCenterView(layoutManager, getOrientationHelper(layoutManager));
            if (currentCenterView == null) {
                return -1;
            } else {
                int currentPosition = layoutManager.getPosition(currentCenterView);
                if (currentPosition == -1) {
                    return -1;
                } else {

                    int delta = 0;

                    // Determine the direction in which we want to snap
                    PointF vectorForEnd = null;
                    boolean forwardDirection = false;
                    // A layout manager whose vector toward the last item points to negative x or y
                    // lays items out in reverse, so the delta is flipped below to stay in adapter
                    // order.
                    if (layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider) {
                        vectorForEnd = ((RecyclerView.SmoothScroller.ScrollVectorProvider) layoutManager).computeScrollVectorForPosition(itemCount - 1);
                        if (vectorForEnd != null && (vectorForEnd.x < 0 || vectorForEnd.y < 0)) {
                            forwardDirection = true;
                        }
                    }

                    // Move by one item in the fling direction when the centered item did not change
                    if (velocityX != 0) {
                        delta = (int) Math.signum(velocityX);
                    }

                    // Without a recorded drag start, the current center counts as the start, so
                    // offset is 0 and only the one-step move applies.
                    int initialPosition =
                            (pendingPosition >= 0)
                                    ? pendingPosition
                                    : currentPosition;
                    pendingPosition = -1;
                    // How many positions the centered child moved during the drag.
                    int offset = currentPosition - initialPosition;

                    if (offset == 0) {
                        delta += offset;
                    } else {
                        // With flingFactor 3, velocityX 8000 gives (int)(0.0001 × 8000 × 3) = 2,
                        // so a drag from position 5 to 7 (offset 2) gives delta 4 and target 9;
                        // below 3334 px/s the extra term truncates to 0.
                        int correctedVelocityX = (int) (0.0001f * velocityX * flingFactor);
                        Logger2.d("%d", correctedVelocityX);
                        delta = (forwardDirection ? -offset : offset) + correctedVelocityX;
                    }

                    // In reverse layouts this flips the whole delta: a one-step +1 becomes -1, and
                    // in the offset branch -offset turns back into +offset while the velocity term
                    // changes sign.
                    if (forwardDirection) {
                        delta *= -1;
                    }

                    // The target is clamped into 0..itemCount-1; a target of 12 with 10 items
                    // becomes 9.
                    int target = initialPosition + delta;
                    if (target < 0) {
                        target = 0;
                    } else if (target >= itemCount) {
                        target = itemCount - 1;
                    }
                    // Marks the drag as resolved, so the settling state that follows does not
                    // report a second position.
                    snapInProgress = true;
                    if (listener != null) {
                        listener.onSnapPositionChanged(CenterSnapHelper.this, target);
                    }
                    return target;
                }
            }
        }
    }

    /**
     * Affects only the velocity term used after the centered child has moved; the one-step fling
     * does not use it.
     */
    public void setSpeedFactor(float factor) {
        flingFactor = factor;
    }

    public void setOnSnapListener(OnSnapListener listener) {
        this.listener = listener;
    }

    private int distanceToCenter(RecyclerView.LayoutManager layoutManager, View targetView, OrientationHelper helper) {
        // A child that starts at 100 px and is 200 px wide has its center at 200; in a 1000 px
        // list without padding the center is at 500, which gives -300.
        int childCenter = helper.getDecoratedStart(targetView) + helper.getDecoratedMeasurement(targetView) / 2;
        // With clipToPadding the center of the padded space is used; otherwise half of the
        // helper's end.
        int containerCenter = layoutManager.getClipToPadding()
                ? helper.getStartAfterPadding() + helper.getTotalSpace() / 2
                : helper.getEnd() / 2;
        // Positive when the child lies past the center; this is the distance the list has to
        // scroll.
        return childCenter - containerCenter;
    }

    private View findCenterView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        int childCount = layoutManager.getChildCount();
        if (childCount == 0) {
            return null;
        } else {
            View closestChild = null;
            int containerCenter = layoutManager.getClipToPadding()
                    ? helper.getStartAfterPadding() + helper.getTotalSpace() / 2
                    : helper.getEnd() / 2;
            int absClosest = Integer.MAX_VALUE;

            for (int i = 0; i < childCount; ++i) {
                View child = layoutManager.getChildAt(i);
                int childCenter = helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child) / 2;
                int absDistanceToCenter = Math.abs(childCenter - containerCenter);
                // Strict less-than keeps the earlier child when two are equally close.
                if (absDistanceToCenter < absClosest) {
                    absClosest = absDistanceToCenter;
                    closestChild = child;
                }
            }

            return closestChild;
        }
    }

    private OrientationHelper getOrientationHelper(RecyclerView.LayoutManager layoutManager) {
        // Rebuilt when the layout manager changes, because the helper measures through one
        // specific layout manager; it is always horizontal, whatever the list's orientation.
        if (orientationHelper == null || orientationHelper.getLayoutManager() != layoutManager) {
            orientationHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return orientationHelper;
    }
}
