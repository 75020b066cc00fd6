/*
 * Base for panels that sit against the parent's bottom edge and slide in from below it or out past
 * it. The constructor inflates the subclass layout into itself, binds views with ButterKnife and
 * then calls onAttributesRead. applyVisibility combines the requested visibility with canShow and
 * an optional VisibilityOverride, and remembers the request for refreshVisibility. Once the view
 * is laid out it moves the view to its y position, using an overshoot curve when showing and an
 * anticipate curve when hiding.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.ButterKnife;

import melderel.ViewUtils;
import dk.elvotec.cphairport.util.Refreshable;

public abstract class SlidingLayout extends ConstraintLayout {
    public interface VisibilityOverride {
        boolean allowVisibility(SlidingLayout widget);
    }

    private static final Interpolator overshootInterpolator = new OvershootInterpolator();
    private static final Interpolator anticipateInterpolator = new AnticipateInterpolator();
    private boolean initialized = false;
    private boolean wasVisible = true;
    private boolean requestedVisible = true;
    private VisibilityOverride visibilityOverride;

    public SlidingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        int layout = getLayout();
        // A layout id of 0 means the subclass supplies no layout to inflate.
        if (layout != 0) {
            inflate(context, layout, this);
        }

        ButterKnife.bind(this);

        onAttributesRead(context, attrs);
    }

    protected abstract int getLayout();

    public void setVisibilityOverride(VisibilityOverride override) {
        this.visibilityOverride = override;
    }

    protected boolean canShow() {
        return true;
    }

    protected void onAttributesRead(Context context, AttributeSet attrs) {
    }

    public void applyVisibility(boolean show, final boolean animated) {
        boolean actualShow = show;
        if (show) {
            if (!canShow())
                actualShow = false;
            else {
                VisibilityOverride visOverride = visibilityOverride;
                if (visOverride != null && !visOverride.allowVisibility(this))
                    actualShow = false;
            }
        }
        requestedVisible = show;
        // The first call always positions the view; later calls return when the effective
        // visibility has not changed.
        if (!initialized)
            initialized = true;
        else if (actualShow == wasVisible)
            return;

        wasVisible = actualShow;
        requestedVisible = show;

        final boolean shown = actualShow;

        // A GONE view takes no space in layout, while INVISIBLE lets layout run so the height used
        // below is known.
        if (getVisibility() == View.GONE)
            setVisibility(View.INVISIBLE);

        ViewUtils.runWhenLaidOut(this, new Refreshable() {
            @Override
            public void refresh() {
                View parent = (View) getParent();
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();

                // Shown puts the bottom edge bottomMargin above the parent's bottom, and hidden
                // puts the top edge bottomMargin below it. For a parent of 800, view of 100 and
                // margin of 16, shown gives y 684 and hidden gives y 816.
                int y = shown ? parent.getHeight() - getHeight() - lp.bottomMargin :
                        parent.getHeight() + lp.bottomMargin;

                if (animated) {
                    setVisibility(View.VISIBLE);
                    animate().cancel();
                    animate().y(y).setDuration(300).setInterpolator(shown ? overshootInterpolator : anticipateInterpolator)
                            .withEndAction(shown ? null : new Runnable() {
                                @Override
                                public void run() {
                                    setVisibility(View.INVISIBLE);
                                }
                            });
                } else {
                    setY(y);
                    setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Re-checks canShow and the override against the last requested state.
     */
    public void refreshVisibility(boolean animated) {
        applyVisibility(requestedVisible, animated);
    }
}
