package dk.elvotec.cphairport.app.base.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll view that reports every scroll change to its listeners and keeps track of whether the
 * content is idle, settling after a fling, or being dragged by the user.
 */
public class ListeningScrollView extends NestedScrollView {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_SETTLING = 1;
    public static final int SCROLL_STATE_DRAGGING = 2;

    /**
     * Time without a scroll change after which a settling scroll counts as idle.
     */
    private static final long IDLE_DELAY_MS = 100;

    public interface ScrollListener {

        void onScrollChanged(ListeningScrollView scrollView, int x, int oldX, int y, int oldY);

        /**
         * Called with SCROLL_STATE_DRAGGING after onScrollChanged when the user starts dragging
         * the content.
         */
        default void onScrolled(int scrollState) { }

    }

    private final List<ScrollListener> scrollListeners = new ArrayList<>();
    private ScrollListener onScrollListener;
    private int scrollState = SCROLL_STATE_IDLE;
    private boolean touching = false;

    private final Runnable idleRunnable = () -> {
        if (!touching) {
            scrollState = SCROLL_STATE_IDLE;
        }
    };

    public ListeningScrollView(Context context) {
        super(context);
    }

    public ListeningScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListeningScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the one listener that is told first about every scroll change; null removes it.
     */
    public void setOnScrollListener(ScrollListener listener) {
        onScrollListener = listener;
    }

    public void addScrollListener(ScrollListener listener) {
        if (listener != null && !scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void removeScrollListener(ScrollListener listener) {
        scrollListeners.remove(listener);
    }

    /**
     * @return one of SCROLL_STATE_IDLE, SCROLL_STATE_SETTLING or SCROLL_STATE_DRAGGING
     */
    public int getScrollState() {
        return scrollState;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                touching = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                if (scrollState == SCROLL_STATE_DRAGGING) {
                    // A fling may follow; the state turns idle once the scroll stops changing.
                    scrollState = SCROLL_STATE_SETTLING;
                    postIdleCheck();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        final boolean dragStarted = touching && scrollState != SCROLL_STATE_DRAGGING;
        if (touching) {
            scrollState = SCROLL_STATE_DRAGGING;
        } else {
            scrollState = SCROLL_STATE_SETTLING;
            postIdleCheck();
        }

        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(this, l, oldl, t, oldt);
        }

        // A copy, so a listener may remove itself while being notified.
        for (ScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScrollChanged(this, l, oldl, t, oldt);
            if (dragStarted) {
                listener.onScrolled(scrollState);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(idleRunnable);
        scrollState = SCROLL_STATE_IDLE;
        touching = false;
        super.onDetachedFromWindow();
    }

    private void postIdleCheck() {
        removeCallbacks(idleRunnable);
        postDelayed(idleRunnable, IDLE_DELAY_MS);
    }
}
