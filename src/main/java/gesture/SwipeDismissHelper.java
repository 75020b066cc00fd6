package gesture;

import android.view.View;
import android.view.ViewParent;

import dk.elvotec.cphairport.app.base.widget.CardLayout;
import ui.gesture.SwipeDismissTouchListener;

/**
 * Hands a swipe-dismiss of a card layout on to the widget that holds it: the nearest ancestor that
 * listens for dismissals decides what happens to the card. Without one the card slides back.
 */
public final class SwipeDismissHelper {

    private SwipeDismissHelper() {
    }

    public static void applyDismiss(CardLayout card, View rawView) {
        ViewParent parent = card.getParent();
        while (parent != null) {
            if (parent instanceof SwipeDismissTouchListener.DismissListener) {
                ((SwipeDismissTouchListener.DismissListener) parent).onSwipeDismiss(rawView);
                return;
            }
            parent = parent.getParent();
        }
        card.resetSwipeDismiss(true);
    }
}
