/*
 * Draws a ConstraintLayout as a rounded, elevated card, with either a plain rounded background or
 * a background carrying a colored top strip. The constructor reads styled attributes, sets
 * elevation and padding, picks the background, and can install a SwipeDismissTouchListener whose
 * tap, cancel and end callbacks run the protected onDepress hooks first and the RotationalListener
 * second. Sizes and colors come from resources through static caches filled on first use and
 * shared by all instances. setTopStripColor and setDefaultCardBackground swap the two backgrounds
 * and move the top padding between a saved default and that default plus the strip's padding.
 * onDraw clips drawing to a rounded rectangle that is rebuilt only when the view's size changes.
 */
package dk.elvotec.cphairport.app.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import app.ui.attrs.StyleableAttrs;

import dk.elvotec.cphairport.R;

import gesture.SwipeDismissHelper;
import ui.gesture.SwipeDismissTouchListener;

public class CardLayout extends ConstraintLayout implements SwipeDismissTouchListener.DismissListener {

    /**
     * Callbacks from the depress touch listener, each run after the matching protected onDepress
     * hook.
     */
    public interface RotationalListener {

        void onCardDepressCancelled();

        void onCardDepressClick();

        void onCardDepressReset();

    }

    /**
     * Lazily filled resource caches shared by every instance: -1 means not loaded for the sizes,
     * and 0 for the colors, so a color resource that is really 0 is read again on each call.
     */
    private static int sColorCardDefault = 0;
    private static int sDefaultPadding = -1;
    private static float sCornerRadius = -1;
    private static int sTopStripHeight = -1;
    private static int sSupportStrokeWidth = -1;
    private static int sSupportStrokeColor = 0;
    private static float sElevation = -1;

    public CardLayout(Context context) {
        this(context, null, 0, 0);
    }

    public CardLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0, 0);
    }

    public CardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * All shorter constructors end here, so the attribute, padding, background and touch setup
     * below runs for every instance.
     */
    public CardLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        boolean usePadding = true;
        boolean hasDepress = true;
        int topStripColor = 0;

        if (attrs != null) {
            // Index 2 controls automatic padding, index 0 the depress listener and index 1 the
            // strip color; a missing attribute keeps the default set above.
            TypedArray array = context.obtainStyledAttributes(attrs, StyleableAttrs.cardLayoutAttrs);
            usePadding = array.getBoolean(2, usePadding);
            hasDepress = array.getBoolean(0, hasDepress);
            topStripColor = array.getColor(1, topStripColor);
            array.recycle();
        }

        // Only fills in an elevation when none came from XML or a style, so an explicit value
        // wins.
        if (getElevation() == 0) {
            setElevation(elevation());
        }
        // ViewGroups skip onDraw by default, and the rounded clip in onDraw depends on it being
        // called.
        setWillNotDraw(false);
        // Together with setClipChildren(false), lets children draw outside the padding and bounds.
        setClipToPadding(false);
        setClipChildren(false);

        // Both the attribute and the shouldAddPadding hook must allow it; for example, a padding
        // resource of 16 px gives 16 on all four sides.
        if (usePadding && shouldAddPadding()) {
            int padding = padding();
            setPadding(padding, padding, padding, padding);
        }
        // A strip color of 0, the default when the attribute is missing, selects the plain rounded
        // background.
        if (topStripColor != 0) {
            setTopStripColor(topStripColor);
        } else {
            setDefaultCardBackground();
        }

        // The card, including its clip, is rendered into a hardware layer.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (hasDepress) {
            // Created only when depress is enabled; without it the swipe methods below return
            // early and getRotationalDepressTouchListener returns null.
            mRotationalDepressTouchListener = new SwipeDismissTouchListener(this) {

                @Override
                public void cancelGesture() {
                    onDepressCancelled();
                    if (mRotationalListener != null) {
                        mRotationalListener.onCardDepressCancelled();
                    }
                }

                @Override
                public void handleTap() {
                    onDepressClick();
                    if (mRotationalListener != null) {
                        mRotationalListener.onCardDepressClick();
                    }
                }

                @Override
                public void endGesture() {
                    onDepressReset();
                    if (mRotationalListener != null) {
                        mRotationalListener.onCardDepressReset();
                    }
                }
            };
            setOnTouchListener(mRotationalDepressTouchListener);
        }
    }

    /**
     * Plain rounded background, built once and reused whenever the strip is removed.
     */
    private GradientDrawable mCardBackground;
    /**
     * Strip background and its colored layer 0, loaded and mutated on the first non-zero
     * setTopStripColor.
     */
    private LayerDrawable mTopStrippedBackground;
    private GradientDrawable mTopStrip;
    /**
     * Top padding while the strip is showing, equal to mDefaultTopPadding plus the strip layer's
     * own top padding.
     */
    private int mTopStrippedTopPadding;
    private int mDefaultTopPadding;
    /**
     * Strip color now applied, or 0 when the plain background is showing.
     */
    private int mCurrentTopStripColor;

    /**
     * Size that mClipPath was last built for; -1 forces a build on the first draw.
     */
    private float mWidth = -1, mHeight = -1;
    private Path mClipPath;

    private RotationalListener mRotationalListener;
    private SwipeDismissTouchListener mRotationalDepressTouchListener;

    /**
     * Enables or disables dismiss depending on whether it is permitted.
     *
     * @param isEnabled If true dismiss will be permitted.
     */
    public void setSwipeDismissEnabled(boolean isEnabled) {
        // Without a depress listener (depress disabled in XML) swipe dismiss can't be turned on.
        if (mRotationalDepressTouchListener == null) {
            return;
        }
        mRotationalDepressTouchListener.setDismissEnabled(isEnabled);
        // Registers this card each time, so onSwipeDismiss receives the dismissal.
        mRotationalDepressTouchListener.setOnDismissListener(this);
    }

    /**
     * Resets this cards swipe.
     */
    public void resetSwipeDismiss(boolean shouldAnimate) {
        // Does nothing when the card has no depress listener.
        if (mRotationalDepressTouchListener == null) return;
        mRotationalDepressTouchListener.restore(shouldAnimate);
    }

    protected void setDefaultCardBackground() {
        // avoid creating a lot of unnecessary drawables...
        if (mCardBackground == null) {
            mCardBackground = createCardBackground();
        }
        setBackground(mCardBackground);

        // Restores the top padding only when a strip was active, using the value saved before
        // strip padding was added; for example, 16 px stripped to 20 px goes back to 16 px.
        if (mCurrentTopStripColor != 0) {
            mCurrentTopStripColor = 0;
            setPadding(getPaddingLeft(), mDefaultTopPadding, getPaddingRight(), getPaddingBottom());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Rebuilds the path only on a size change, so drawing at a stable size allocates nothing.
        if (width != mWidth || height != mHeight) {
            mWidth = width;
            mHeight = height;
            if (mClipPath == null) {
                mClipPath = new Path();
            } else {
                mClipPath.reset();
            }

            RectF rect = new RectF(0, 0, width, height);
            float cornerRadius = cornerRadius();
            mClipPath.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        }
        // The rounded clip is applied before super.onDraw, so content drawn after it on this
        // canvas is cut to the card's corners.
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
    }

    @Override
    public void onSwipeDismiss(View rawView) {
        // Handing the dismissal to SwipeDismissHelper with the raw view.
        SwipeDismissHelper.applyDismiss(this, rawView);
    }

    public SwipeDismissTouchListener getRotationalDepressTouchListener() {
        return mRotationalDepressTouchListener;
    }

    /**
     * Hooks for subclasses, called before the RotationalListener gets the same event.
     */
    protected void onDepressClick() {
        // do nothing by default.
    }

    protected void onDepressReset() {
        // do nothing by default.
    }

    protected void onDepressCancelled() {
        // do nothing by default.
    }

    /**
     * Sets the top stripped color.
     *
     * @param color The color or Color.TRANSPARENT to remove.
     */
    public void setTopStripColor(int color) {
        // fast path
        if (color == 0) {
            setDefaultCardBackground();
            return;
        }
        // fast path
        if (mCurrentTopStripColor == color) {
            return;
        }

        // Without a context the drawable can't be loaded, so the call leaves the current
        // background.
        Context context = getContext();
        if (context == null) {
            return;
        }
        // lets hope it's initiated on main thread, so we don't have to check that.
        if (mTopStrippedBackground == null) {
            // Loaded once per instance; mutate() gives this card its own drawable state, so
            // setColor on the strip doesn't change other users of the same resource.
            mTopStrippedBackground = (LayerDrawable) ContextCompat.getDrawable(context,
                    R.drawable.card_top_stripped);
            if (mTopStrippedBackground != null) {
                mTopStrippedBackground = (LayerDrawable) mTopStrippedBackground.mutate();
                mTopStrip = (GradientDrawable) mTopStrippedBackground.getDrawable(0);
            }
            // Saves the top padding as it is on first load; setDefaultCardBackground later
            // restores this value.
            mDefaultTopPadding = getPaddingTop();
            Rect padding = new Rect();
            mTopStrip.getPadding(padding);
            mTopStrippedTopPadding = mDefaultTopPadding + padding.top;
        }
        mTopStrip.setColor(color);
        // Side and bottom padding are read before setBackground, which can apply the drawable's
        // own padding, and are then put back explicitly.
        int left = getPaddingLeft();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        setBackground(mTopStrippedBackground);
        setPadding(left, mTopStrippedTopPadding, right, bottom);
        // Recorded last so the same-color fast path and setDefaultCardBackground see the strip as
        // active.
        mCurrentTopStripColor = color;
    }

    /**
     * Removes the top strip (if any color), and the default background of this CardView
     * is set instead.
     */
    public void removeTopStrip() {
        setDefaultCardBackground();
    }

    /**
     * Whether padding() should be added as the padding of this CardView during
     * the constructor execution. If this is false padding() is not added.
     *
     * @return True if padding should be automatically added to this CardView.
     */
    protected boolean shouldAddPadding() {
        return true;
    }

    /**
     * Uses the shared corner radius and card color, matching the clip path drawn in onDraw.
     */
    private GradientDrawable createCardBackground() {

        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(cornerRadius());
        background.setColor(cardColor());

        return background;
    }

    protected int cardColor() {
        // Looked up once for all instances through the first card's context.
        if (sColorCardDefault == 0) {
            sColorCardDefault = ContextCompat.getColor(getContext(), R.color.background_card_default);
        }
        return sColorCardDefault;
    }

    protected int supportStrokeWidth() {
        // The sizes below are cached the same way: the first call reads the resource and later
        // calls return the static value.
        if (sSupportStrokeWidth < 0) {
            sSupportStrokeWidth = getResources().getDimensionPixelSize(R.dimen.card_support_stroke_width);
        }
        return sSupportStrokeWidth;
    }

    protected int supportStrokeColor() {
        if (sSupportStrokeColor == 0) {
            sSupportStrokeColor = ContextCompat.getColor(getContext(), R.color.black_opacity_10);
        }
        return sSupportStrokeColor;
    }

    protected float cornerRadius() {
        if (sCornerRadius < 0) {
            sCornerRadius = getResources().getDimension(R.dimen.card_corner_radius);
        }
        return sCornerRadius;
    }

    protected int topStripHeight() {
        if (sTopStripHeight < 0) {
            sTopStripHeight = getResources().getDimensionPixelSize(R.dimen.card_top_strip_height);
        }
        return sTopStripHeight;
    }

    protected int padding() {
        if (sDefaultPadding < 0) {
            sDefaultPadding = getResources().getDimensionPixelSize(R.dimen.card_default_padding);
        }
        return sDefaultPadding;
    }

    protected float elevation() {
        if (sElevation < 0) {
            sElevation = getResources().getDimension(R.dimen.card_elevation);
        }
        return sElevation;
    }

    /**
     * Sets the padding of this CardLayout to padding();
     */
    public void setDefaultPadding() {
        // Resets all four sides, including a top padding raised by a top strip.
        int padding = padding();
        setPadding(padding, padding, padding, padding);
    }

    /**
     * Sets RotationalListener of this CardLayout.
     *
     * @param rotationalListener The listener.
     */
    public void setRotationalListener(RotationalListener rotationalListener) {
        // Null clears the listener; the touch callbacks check for null before calling it.
        this.mRotationalListener = rotationalListener;
    }
}
