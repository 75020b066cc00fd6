package melderel;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

public class GravitySnapHelper extends androidx.recyclerview.widget.m_2 {

    private int gravity;
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;
    private boolean reverseLayout = false;

    // LEFT and RIGHT are treated as START and END
    @SuppressLint("RtlHardcoded")
    public GravitySnapHelper(int gravity) {
        this.gravity = gravity;
        if (gravity == Gravity.LEFT) {
            this.gravity = Gravity.START;
        } else if (gravity == Gravity.RIGHT) {
            this.gravity = Gravity.END;
        }
    }

    /**
     * Helpers are created for the first layout manager passed and reused afterwards, even for a
     * different one.
     */
    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.a(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.c(layoutManager);
        }
        return verticalHelper;
    }

    private int distanceToEnd(View targetView, OrientationHelper helper) {
        int childEnd, containerEnd;
        // With reverseLayout, the end distance uses the same calls that distanceToStart uses
        // otherwise.
        if(reverseLayout) {
            childEnd = helper.g(targetView);
            containerEnd = helper.n();
        } else {
            childEnd = helper.d(targetView);
            containerEnd = helper.i();
        }

        return childEnd - containerEnd;
    }

    private int distanceToStart(View targetView, OrientationHelper helper) {
        // Together with distanceToEnd's reversed branch, both distances give g(targetView) - n()
        // when reverseLayout is set.
        if(reverseLayout) {
            return distanceToEnd(targetView, helper);
        } else {
            return helper.g(targetView) - helper.n();
        }
    }

    private View findStartView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int firstChild = ((LinearLayoutManager) layoutManager).i2();
            // No child position means no snap target.
            if (firstChild == RecyclerView.NO_POSITION) {
                return null;
            }
            View child = layoutManager.H(firstChild);
            if (helper.g(child) + helper.e(child)/2 <= helper.o()) {
                return child;
            } else {
                // Returns null when b2() is 0, instead of stepping back to firstChild - 1.
                if (((LinearLayoutManager) layoutManager).b2() == 0) {
                    return null;
                }
                return layoutManager.H(firstChild - 1);
            }
        }
        return super.h(layoutManager);
    }

    private View findEndView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            int lastChild = ((LinearLayoutManager) layoutManager).f2();
            if (lastChild == RecyclerView.NO_POSITION) {
                return null;
            }
            View child = layoutManager.H(lastChild);
            if (helper.d(child) >= helper.e(child)/2 && helper.d(child) > 0) {
                return child;
            } else {
                if (((LinearLayoutManager) layoutManager).g2() == layoutManager.e() - 1) {
                    return null;
                }
                return layoutManager.H(lastChild + 1);
            }
        }
        return super.h(layoutManager);
    }

    @Override
    public void b(RecyclerView recyclerView) {
        super.b(recyclerView);
    }

    /**
     * Returns {horizontal, vertical}, and each entry stays 0 when its condition fails. START and
     * TOP measure to the start edge; every other gravity measures to the end edge.
     */
    @Override
    public int[] c(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager.p()) {
            if (gravity == Gravity.START) {
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager));
            } else {
                out[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager));
            }
        } else {
            out[0] = 0;
        }

        if (layoutManager.q()) {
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
     * findStartView. Other gravities and other layout managers fall back to super.h.
     */
    @Override
    public View h(RecyclerView.LayoutManager layoutManager) {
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
        return super.h(layoutManager);
    }
}
