/*
 * Gives each list item a bottom gap in getItemOffsets and paints a filled rectangle into it in
 * onDraw. Both methods ask hasDivider, so only items that get the gap get a line. The line
 * thickness is one dp rounded to whole pixels.
 */
package decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import dk.elvotec.cphairport.R;

/**
 * Draws a thin separator line below every list item except the last.
 */
public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;

    public ListDividerDecoration(Context context) {
        paint.setColor(ContextCompat.getColor(context, R.color.separator));
        paint.setStyle(Paint.Style.FILL);
        // One dp, at least one pixel. Density 0.75 rounds to 1, and density 2.625 rounds to 3.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Only the bottom is offset. Items without a divider get an empty rectangle, so they take
        // no extra space.
        outRect.set(0, 0, 0, hasDivider(position, state) ? height : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        // The line spans the content area between the horizontal paddings, not the full view
        // width.
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent.getChildAdapterPosition(child), state)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The top edge sits below the child's bottom margin and includes translationY, so the
            // line moves with the item during animations.
            int top = Math.round(child.getBottom() + params.bottomMargin + child.getTranslationY());
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }

    private static boolean hasDivider(int position, RecyclerView.State state) {
        // NO_POSITION covers views whose adapter position is unknown, for example while being
        // removed. With 5 items, only positions 0 to 3 get a line.
        return position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1;
    }
}
