/*
 * A ConstraintLayout base whose subclass supplies a layout through getLayout; the constructor
 * inflates it into the view, binds ButterKnife fields, calls onInflated and then clears the
 * selection without animation. Changes are reported to one SelectionListener, and setExpanded
 * animates the height while keeping at most one animator alive.
 */
package dk.elvotec.cphairport.app.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import melderel.ViewSizeAnimator;

public class SelectableLayout<TSelection> extends ConstraintLayout {
    private int index;
    protected TSelection selection;
    private boolean expanded = true;
    private SelectionListener listener;
    private ViewSizeAnimator animation;

    /**
     * Clears the reference when an animation ends, so a later setExpanded does not cancel one that
     * has already finished.
     */
    private ViewSizeAnimator.EndListener animationListener = new ViewSizeAnimator.EndListener() {
        @Override public void onEnd(View view) {
            animation = null;
        }
    };

    public interface SelectionListener {
        void onSelectionChanged(SelectableLayout view, Object selection, boolean value);
    }

    /**
     * Zero means nothing is inflated, and ButterKnife binding and onInflated are skipped as well.
     */
    protected int getLayout() { return 0; }

    public SelectableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int res = this.getLayout();
        if (res != 0) {
            LayoutInflater.from(context).inflate(res, this, true);
            ButterKnife.bind(this, this);
            onInflated(context, attrs);
        }
        // Called from the constructor, so a subclass override runs before that subclass's own
        // field initializers.
        setSelection(null, false);
    }

    public int getIndex() {
        return index;
    }

    public void setCallback(SelectionListener listener) {
        this.listener = listener;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isExpanded() {
        return expanded;
    }

    /**
     * The flag passed on is true exactly when the selection is non-null, so null reports a
     * deselection.
     */
    protected void notifySelected(TSelection selection) {
        if (this.listener != null)
            this.listener.onSelectionChanged(this, selection, selection != null);
    }

    protected void onInflated(Context context, AttributeSet attrs) { }

    public void setSelection(TSelection selection, boolean animated) {
        this.selection = selection;
    }

    public void setExpanded(boolean value, boolean animated) {
        // Starts true, so expanding a fresh view does nothing; any running animation is cancelled
        // before it is replaced.
        if (value != expanded) {
            if (animation != null) {
                animation.cancel();
            }
            animation = ViewSizeAnimator.forView(this)
                    .setAnimationEnabled(animated)
                    .setEndListener(animationListener);
            // Expanding grows to wrap height and then fades in; collapsing fades out, shrinks to
            // zero height and hides the view at the end.
            if (value) {
                animation.wrapHeight().fadeInLast();
            } else {
                animation.zeroHeight().hideOnFinish().fadeOutBeforeResize();
            }
            expanded = value;
        }
    }
}
