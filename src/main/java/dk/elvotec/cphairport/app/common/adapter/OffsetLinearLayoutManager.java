/*
 * LinearLayoutManager whose smoothScrollToPosition uses one reused scroller that lands the target
 * item at the start of the list, shifted by a configurable pixel offset. setScrollOffset stores
 * the offset, and the inner scroller reads it when it computes the final vertical distance, so
 * whatever offset is set at that moment applies.
 */
package dk.elvotec.cphairport.app.common.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class OffsetLinearLayoutManager extends LinearLayoutManager
{
	/**
	 * Created once in the constructor and retargeted for every smooth scroll.
	 */
	private final OffsetSmoothScroller smoothScroller;

	private int scrollOffset;

	public OffsetLinearLayoutManager(Context context)
	{
		super(context);
		smoothScroller = new OffsetSmoothScroller(context);
	}

	@Override
	public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position)
	{
		smoothScroller.setTargetPosition(position);
		startSmoothScroll(smoothScroller);
	}

	private class OffsetSmoothScroller extends LinearSmoothScroller
	{
		OffsetSmoothScroller(Context context)
		{
			super(context);
		}

		@Override
		public PointF computeScrollVectorForPosition(int targetPosition)
		{
			// Delegates to the outer layout manager so the scroller knows which way to move while
			// the target is still off screen.
			return OffsetLinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
		}

		@Override
		public int calculateDyToMakeVisible(View view, int snapPreference)
		{
			// With start snapping, the base distance aligns the view's top with the list's padded
			// top, and adding the offset stops short of that. Example: a view at y 300 gives -300,
			// and an offset of 50 yields -250, leaving the view 50 px below the top.
			return super.calculateDyToMakeVisible(view, snapPreference) + scrollOffset;
		}

		/**
		 * -1 equals LinearSmoothScroller.SNAP_TO_START, which is what makes the offset measure
		 * from the top edge.
		 */
		@Override
		protected int getVerticalSnapPreference()
		{
			// Always snap the target view to the start.
			return -1;
		}
	}

	/**
	 * Positive values leave that many pixels above the target after a smooth scroll; negative
	 * values push it past the top.
	 */
	public void setScrollOffset(int offset)
	{
		scrollOffset = offset;
	}
}
