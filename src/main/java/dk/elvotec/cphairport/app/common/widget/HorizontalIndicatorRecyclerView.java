/*
 * Shows a horizontal list of items with a bar under the selected one that slides and resizes to
 * fit it. Selection goes through setIndicatorPosition(int). A visible target animates the bar at
 * once, while a target at or past an edge is smooth-scrolled into view and, if off screen, kept
 * pending until the scroll listener finds its view. Scrolling shifts the bar by the negated scroll
 * delta so it stays under its item, and each animation frame adds only the change since the last
 * frame, so both moves combine. Nothing is selected until the first layout pass reports a child
 * with a non-zero width.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.attrs.StyleableAttrs;

import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;

import dk.elvotec.cphairport.util.MathUtils;

public class HorizontalIndicatorRecyclerView extends FrameLayout {
    /**
     * Adapter base whose view holders bind by position and turn a tap into onItemClick with the
     * holder's current adapter position.
     */
    static public abstract class IndicatorAdapter<TViewHolder extends IndicatorAdapter.ItemViewHolder> extends RecyclerView.Adapter<TViewHolder> {

        public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
            public ItemViewHolder(View itemView) {
                super(itemView);
                // Items stay dimmed until they are selected.
                itemView.setAlpha(0.7f);
                ButterKnife.bind(this, itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        // getAdapterPosition is negative (RecyclerView.NO_POSITION) while the
                        // holder has no settled position, such as during removal, so such taps are
                        // dropped.
                        if (position >= 0) {
                            onItemClick(position);
                        }
                    }
                });
            }

            protected abstract void bindItem(int position);

            protected abstract void onItemClick(int position);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(TViewHolder holder, int position) {
            // Binding is left wholly to the holder, so subclasses only create holders and report a
            // count.
            holder.bindItem(position);
        }

    }

    /**
     * Horizontal, non-reversed linear layout whose smooth scrolls reuse one scroller that snaps
     * the target as snapPreference says.
     */
    private class SmoothLayoutManager extends LinearLayoutManager {
        private final RecyclerView.SmoothScroller smoothScroller;

        private class SnapPreferenceScroller extends LinearSmoothScroller {

            SnapPreferenceScroller(Context context) {
                super(context);
            }

            @Override
            protected int getHorizontalSnapPreference() {
                // Read when the scroll runs, so the value set just before smoothScrollToPosition
                // applies; until set it is 0, which equals LinearSmoothScroller.SNAP_TO_ANY.
                return snapPreference;
            }

            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                // Delegates to the enclosing layout manager, which gives the direction toward the
                // target position.
                return SmoothLayoutManager.this.computeScrollVectorForPosition(targetPosition);
            }
        }

        SmoothLayoutManager(Context context) {
            super(context, RecyclerView.HORIZONTAL, false);
            smoothScroller = new SnapPreferenceScroller(context);
        }

        /**
         * @param snapPreference A value between SNAP_TO_START, SNAP_TO_ANY or SNAP_TO_END. If you
         *                       are unsure then use ANY.
         */
        @SuppressWarnings("SameParameterValue")
        void setSnapPreference(int snapPreference) {
            this.snapPreference = snapPreference;
        }

        @Override
        public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            // One scroller instance is retargeted for every call rather than creating a new one
            // each time.
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }

        private int snapPreference;
    }

    /**
     * Adapter position now selected; -1 means none, so the first call with 0 is not taken as a
     * repeat.
     */
    private int currentPosition = -1;
    private IndicatorAdapter<?> adapter;
    private SmoothLayoutManager layoutManager;
    @BindView(R.id.recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.indicator) View mIndicator;
    private boolean hasLaidOut = false;
    /**
     * Position whose view is awaited after a scroll; a negative value means nothing is pending.
     */
    private int pendingPosition;
    private ValueAnimator animator;
    /**
     * Translation already applied by the running animation, so each frame moves the bar only by
     * the difference.
     */
    private float lastOffset;
    /**
     * These animation targets are set in setIndicatorPosition(View) and read on each frame by
     * updateIndicator.
     */
    private float travelDistance;
    private float startWidth;
    private float widthRange;
    /**
     * Inset in pixels kept between the bar and each side of the item's content.
     */
    private int indicatorMargin;
    /**
     * View now drawn at full alpha, dimmed again when another is selected.
     */
    private View selectedView;

    public HorizontalIndicatorRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        View.inflate(context, R.layout.horizonal_indicator_recycler_view, this);
        ButterKnife.bind(this, this);

        if (attrs != null) {
            // Attribute indexes: 0 color, 1 height, 2 vertical offset, 3 margin.
            TypedArray ta = getContext().obtainStyledAttributes(attrs, StyleableAttrs.horizontalIndicatorRecyclerView);
            int indicatorHeight = ta.getDimensionPixelSize(1, 0);
            // Height and color are applied only when set and non-zero, otherwise the layout's own
            // values stay; a color of 0 cannot be chosen this way.
            if (indicatorHeight > 0) {
                ViewGroup.LayoutParams layout = mIndicator.getLayoutParams();
                layout.height = indicatorHeight;
                mIndicator.setLayoutParams(layout);
            }

            int indicatorColor = ta.getColor(0, 0);
            if (indicatorColor != 0) {
                mIndicator.setBackgroundColor(indicatorColor);
            }

            int indicatorOffset = ta.getDimensionPixelSize(2, 0);
            // A positive offset lifts the bar up by that many pixels.
            mIndicator.setY(mIndicator.getY() - indicatorOffset);

            indicatorMargin = ta.getDimensionPixelSize(3, 0);

            ta.recycle();
        }

        mRecyclerView.setHasFixedSize(true);
        layoutManager = new SmoothLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        // scrollListener is a field initializer, which runs before the constructor body, so it is
        // already set here.
        mRecyclerView.addOnScrollListener(scrollListener);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // A recycled view may carry another item's alpha, so match it to the item it now shows.
                boolean selected = mRecyclerView.getChildAdapterPosition(view) == currentPosition;
                view.setAlpha(selected ? 1f : 0.7f);
                if (selected) {
                    // Keeps the dimming in setIndicatorPosition(View) pointed at the view that now
                    // shows the selection.
                    selectedView = view;
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    private void updateIndicator(float time) {
        // time is the interpolated fraction from 0 to 1. Example with travelDistance 100: at 0.3
        // the bar moves 30 and lastOffset becomes 30; at 0.8 it moves 80 − 30 = 50, for 80 in all.
        float translateBy = travelDistance * time;
        // Width comes from MathUtils.lerp over startWidth and widthRange at this fraction and is
        // written to the layout params on every frame.
        float width = MathUtils.lerp(time, startWidth, widthRange);
        translateIndicator(translateBy - lastOffset);
        setIndicatorWidth(width);
        lastOffset = translateBy;
    }

    private void onScrolled(int translateBy) {
        // The caller passes the negated scroll, so when content moves 20px left the bar moves 20px
        // left too.
        translateIndicator(translateBy);

        if (pendingPosition >= 0) {
            // Child index is the offset from the first visible position; getChildAt returns null
            // while the target is not yet laid out, so the check repeats on later scroll events
            // until it appears.
            int itemPosition = pendingPosition - layoutManager.findFirstVisibleItemPosition();
            View v = mRecyclerView.getChildAt(itemPosition);
            if (v != null) {
                setIndicatorPosition(v);
                pendingPosition = -1;
            }
        }
    }

    private void translateIndicator(float translateBy) {
        float indicatorX = mIndicator.getX();
        mIndicator.setX(indicatorX + translateBy);
    }

    private void setIndicatorWidth(float width) {
        ViewGroup.LayoutParams lp = mIndicator.getLayoutParams();
        lp.width = (int)width;
        mIndicator.setLayoutParams(lp);
    }

    private final Interpolator interpolator = new DecelerateInterpolator();

    private final TypeEvaluator<Float> widthEvaluator = new TypeEvaluator<Float>() {
        @Override
        public Float evaluate(float fraction, Float startValue, Float endValue) {
            // The evaluator serves as a per-frame hook: it drives the bar from the fraction, and
            // the value it returns is not used elsewhere.
            updateIndicator(fraction);
            return fraction;
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only horizontal movement matters; dy is ignored.
            HorizontalIndicatorRecyclerView.this.onScrolled(-dx);
        }
    };

    @SuppressWarnings("unused")
    public View getIndicator() {
        return mIndicator;
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setAdapter(IndicatorAdapter adapter) {
        mRecyclerView.setAdapter(this.adapter = adapter);
        // Until this listener fires, setIndicatorPosition(int) ignores every call.
        mRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Check that the recycler view has actually been laid out
                if (mRecyclerView != null && mRecyclerView.getChildCount() > 0 && mRecyclerView.getChildAt(0).getWidth() > 0) {
                    // Removed once the check passes so the initial selection of position 0 happens
                    // only once.
                    mRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    hasLaidOut = true;
                    setIndicatorPosition(0);
                }
            }
        });
    }

    public void setIndicatorPosition(int position) {
        if (!hasLaidOut) {
            // We need to wait until the recycler view is laid out before we can do anything.
            return;
        }

        if (position == currentPosition) {
            return; // Already at position
        }

        if (adapter == null || position >= adapter.getItemCount()) {
            return; // Invalid position
        }

        currentPosition = position;
        // Clears any earlier pending target so a later scroll does not move the bar to a position
        // that is no longer selected.
        pendingPosition = -1;

        int firstItem = layoutManager.findFirstVisibleItemPosition();
        int lastItem = layoutManager.findLastVisibleItemPosition();
        // Index of the target among the recycler view's children, counting from the first visible
        // one.
        int relativePosition = position - firstItem;

        if (position >= firstItem && position <= lastItem) {
            // The requested position is currently visible so we can quickly move the indicator.
            setIndicatorPosition(mRecyclerView.getChildAt(relativePosition));
        }

        // Visible includes partly shown items, so an edge item is animated to at once and also
        // scrolled fully into view. Example with first 3 and last 6: position 6 animates now and
        // scrolls with SNAP_TO_END; position 8 scrolls with SNAP_TO_END and waits; position 1
        // scrolls with SNAP_TO_START and waits.
        if (position <= firstItem || position >= lastItem) {
            // The requested position is at or beyond an edge, so scroll it into view, snapping to
            // the end when moving forward and to the start when moving back.
            layoutManager.setSnapPreference(position > firstItem ? LinearSmoothScroller.SNAP_TO_END : LinearSmoothScroller.SNAP_TO_START);
            mRecyclerView.smoothScrollToPosition(position);

            if (position < firstItem || position > lastItem) {
                // We'll wait for the callback before moving the indicator.
                pendingPosition = position;
            }
        }
    }

    private void setIndicatorPosition(View view) {
        // Adds this layout's left padding to the child's x, which is relative to the recycler
        // view, and skips the child's left padding so the bar lines up with its content.
        float newLeft = view.getX() + view.getPaddingLeft() + this.getPaddingLeft();
        float newWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();

        if (animator != null) {
            // A running animation stops where it is; the new one measures its travel from the
            // bar's current x, so the bar does not jump.
            animator.cancel();
        }

        animator = new ValueAnimator();
        // Reset because the new animation counts its translation from zero.
        lastOffset = 0;

        // Example: child x 120 with left padding 8 and layout padding 16 gives newLeft 144; with
        // the bar at x 40 and margin 4, travel is 108 and the bar ends at 148, while a 100px child
        // with 8px side padding gives 84 and a target width of 76.
        travelDistance = newLeft - mIndicator.getX() + indicatorMargin;
        startWidth = mIndicator.getWidth();
        widthRange = newWidth - indicatorMargin * 2;
        // Animates 0 to 1 over 200 ms with deceleration; only the fraction matters, and it reaches
        // the bar through widthEvaluator.
        animator.setObjectValues(0f, 1f);
        animator.setDuration(200);
        animator.setInterpolator(interpolator);
        animator.setEvaluator(widthEvaluator);
        animator.start();

        // The alpha swap happens at once, not over the animation.
        if (selectedView != null) {
            selectedView.setAlpha(0.7f);
        }
        view.setAlpha(1f);
        selectedView = view;
    }
}
