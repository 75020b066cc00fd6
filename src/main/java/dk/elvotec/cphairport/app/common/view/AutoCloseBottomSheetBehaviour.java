/*
 * Bottom sheet behaviour that collapses an expanded sheet when the user taps outside its content.
 * Each intercepted event is fed to a gesture detector that reports only completed single taps. For
 * such a tap, the raw screen point is tested against the on-screen rectangles of the sheet's
 * children, or of the sheet itself when it is not a ViewGroup. An outside tap notifies the
 * optional AutoCloseListener, collapses the sheet and consumes the event; everything else is left
 * to BottomSheetBehavior.
 */
package dk.elvotec.cphairport.app.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class AutoCloseBottomSheetBehaviour<V extends View> extends BottomSheetBehavior<V> {

    private AutoCloseListener listener;
    /**
     * onTouchEvent returns true only for the ACTION_UP of a single tap, so drags and scrolls never
     * trigger a collapse.
     */
    private final GestureDetector gestureDetector;
    /**
     * Reused for every hit test, so no rectangle is allocated per event.
     */
    private final Rect visibleRect = new Rect();

    public AutoCloseBottomSheetBehaviour(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    private void collapseAndNotify(V child) {
        // The listener runs before setState, so it still sees the sheet expanded.
        if(listener != null) {
            listener.onAutoClose(child);
        }
        setState(STATE_COLLAPSED);
    }

    public void setAutoCloseListener(AutoCloseListener listener) {
        this.listener = listener;
    }

    // Collapses the expanded sheet when a tap lands outside its content
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        // Tap checks apply only in STATE_EXPANDED; in every other state the event goes straight to
        // super.onInterceptTouchEvent.
        if(getState() == STATE_EXPANDED) {
            if (this.gestureDetector.onTouchEvent(event)) {
                View content = child;
                if (content instanceof ViewGroup) {
                    boolean containsLocation = false;
                    ViewGroup contentGroup = (ViewGroup) content;
                    // Only direct children are tested, so a tap on the sheet's own padding or in
                    // the gap between two children counts as outside and collapses it. Example:
                    // with children spanning screen y 800–900 and 920–1000, a tap at y 910
                    // collapses the sheet.
                    for (int i = 0; i < contentGroup.getChildCount(); ++i) {
                        View child1 = contentGroup.getChildAt(i);
                        child1.getGlobalVisibleRect(visibleRect);
                        if (visibleRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                            containsLocation = true;
                            break;
                        }
                    }
                    if(containsLocation) {
                        return super.onInterceptTouchEvent(parent, child, event);
                    } else {
                        collapseAndNotify(child);
                        // Consuming the tap keeps it from reaching views under the sheet.
                        return true;
                    }
                } else {
                    content.getGlobalVisibleRect(visibleRect);
                    // An inside tap falls through to the final super call.
                    if(!visibleRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                        collapseAndNotify(child);
                        return true;
                    }
                }
            }
        }
        return super.onInterceptTouchEvent(parent, child, event);
    }

    public interface AutoCloseListener {
        void onAutoClose(View view);
    }
}
