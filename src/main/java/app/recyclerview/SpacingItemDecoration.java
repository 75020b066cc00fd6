/*
 * Spaces RecyclerView items evenly on top, left and right, and adds bottom spacing only to the
 * last item, so gaps between items are not doubled.
 */
package app.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

  private final int spacing;
  private final boolean includeEdges;

  public SpacingItemDecoration(int spacing) {
    this(spacing, false);
  }

  public SpacingItemDecoration(int spacing, boolean includeEdges) {
    this.spacing = spacing;
    this.includeEdges = includeEdges;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
    int position = parent.getChildAdapterPosition(view);

    // When the flag is set, the first item gets no top, left or right spacing
    if (position == 0 && includeEdges) {
      outRect.top = 0;
      outRect.right = 0;
      outRect.left = 0;
    } else {
      outRect.top = spacing;
      outRect.right = spacing;
      outRect.left = spacing;

      // Example: spacing 8 with 5 items and the flag off gives positions 0 to 3 a bottom of 0 and
      // position 4 a bottom of 8.
      if (position == state.getItemCount() - 1) {
        outRect.bottom = spacing;
      } else {
        outRect.bottom = 0;
      }
    }
  }
}
