/*
 * Snaps a RecyclerView so that the settled item lines up with one edge chosen by gravity, instead
 * of the center used by LinearSnapHelper. findSnapView picks the item to align, with custom logic
 * for LinearLayoutManager. calculateDistanceToFinalSnap turns that item into a scroll offset along
 * each axis the layout manager can scroll. The two OrientationHelpers are created lazily and
 * cached, so each stays bound to the layout manager it was first built with.
 */
package melderel;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GravitySnapHelper extends androidx.recyclerview.widget.LinearSnapHelper {

    private int gravity;
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;
    private boolean reverseLayout = false;

    // LEFT and RIGHT are treated as START and END
    @SuppressLint("RtlHardcoded")
    public GravitySnapHelper(int gravity) {
        // Values other than LEFT and RIGHT are stored as given.
        this.gravity = gravity;
        if (gravity == Gravity.LEFT) {
            this.gravity = Gravity.START;
        } else if (gravity == Gravity.RIGHT) {
            this.gravity = Gravity.END;
        }
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Positive means the list must scroll forward. A child whose decorated end is 1100 in a
     * container ending at 1080 after padding gives 20.
     */
    private int distanceToEnd(View targetView, OrientationHelper helper) {
        int childEnd, containerEnd;
        if(reverseLayout) {
            childEnd = helper.getDecoratedStart(targetView);
            containerEnd = helper.getStartAfterPadding();
        } else {
            childEnd = helper.getDecoratedEnd(targetView);
            containerEnd = helper.getEndAfterPadding();
        }

        return childEnd - containerEnd;
    }

    /**
     * With reverseLayout set, start alignment measures the same way as end alignment.
     */
    private int distanceToStart(View targetView, OrientationHelper helper) {
        if(reverseLayout) {
            return distanceToEnd(targetView, helper);
        } else {
            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
    }

    /**
     * Begins at the last visible position. If that child's midpoint fits within the total space it
     * is returned. For example, with a space of 1000, start 900 and size 300, the midpoint 1050
     * does not fit, so the previous position is chosen.
     */
    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int firstChild = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
            if (firstChild == RecyclerView.NO_POSITION) {
                return null;
            }
            View child = layoutManager.findViewByPosition(firstChild);
            if (helper.getDecoratedStart(child) + helper.getDecoratedMeasurement(child)/2 <= helper.getTotalSpace()) {
                return child;
            } else {
                // When the first item is already completely visible, null means no snap happens,
                // so the list can rest at its start.
                if (((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition() == 0) {
                    return null;
                }
                return layoutManager.findViewByPosition(firstChild - 1);
            }
        }
        return super.findSnapView(layoutManager);
    }

    /**
     * Begins at the first visible position. A child is kept when at least half of it, and some of
     * it, is on screen. With end 120 and size 300, 120 is below 150, so the next position is
     * chosen.
     */
    private View findEndView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int lastChild = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            if (lastChild == RecyclerView.NO_POSITION) {
                return null;
            }
            View child = layoutManager.findViewByPosition(lastChild);
            if (helper.getDecoratedEnd(child) >= helper.getDecoratedMeasurement(child)/2 && helper.getDecoratedEnd(child) > 0) {
                return child;
            } else {
                // When the last item is completely visible, null means no snap happens, so the
                // list can rest at its end.
                if (((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
                    return null;
                }
                return layoutManager.findViewByPosition(lastChild + 1);
            }
        }
        return super.findSnapView(layoutManager);
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) {
        super.attachToRecyclerView(recyclerView);
    }

    /**
     * The horizontal axis compares gravity with START and the vertical axis with TOP; any other
     * value aligns to the end. out[0] is the x distance and out[1] the y distance, and either is 0
     * when that axis cannot scroll.
     */
    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            if (gravity == Gravity.START) {
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
            } else {
                out[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager));
            }
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            if (gravity == Gravity.TOP) {
                out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager));
            } else {
                out[1] = distanceToEnd(targetView, getVerticalHelper(layoutManager));
            }
        } else {
            out[1] = 0;
        }
        return out;
    }

    /**
     * The pairing is crossed: TOP and START use findEndView, while BOTTOM and END use
     * findStartView. Other gravities and other layout managers fall back to super.findSnapView.
     */
    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof LinearLayoutManager) {
            if (gravity == Gravity.TOP) {
                return findEndView(layoutManager, getVerticalHelper(layoutManager));
            }
            if (gravity == Gravity.BOTTOM) {
                return findStartView(layoutManager, getVerticalHelper(layoutManager));
            }
            if (gravity == Gravity.START) {
                return findEndView(layoutManager, getHorizontalHelper(layoutManager));
            }
            if (gravity == Gravity.END) {
                return findStartView(layoutManager, getHorizontalHelper(layoutManager));
            }
        }
        return super.findSnapView(layoutManager);
    }
}
