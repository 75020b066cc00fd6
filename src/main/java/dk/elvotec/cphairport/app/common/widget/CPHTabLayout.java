/*
 * Tab layout whose selected-tab indicator colour can be blended between a start and an end colour.
 * The constructor reads both colours from the cphTabLayout styled attributes, and
 * setTabIndicatorColorProgress recolours the indicator from a fraction.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;

import com.google.android.material.tabs.TabLayout;

import app.ui.attrs.StyleableAttrs;
import dk.elvotec.cphairport.util.MathUtils;

public class CPHTabLayout extends TabLayout {

    private int mStartColor;
    private int mEndColor;
    private ArgbEvaluator mArgbEval;

    /**
     * Blends with an ArgbEvaluator that is created on first call. A progress of 0 gives
     * mStartColor, 1 gives mEndColor, and values in between interpolate each ARGB channel.
     */
    public void setTabIndicatorColorProgress(float saturatedOffset) {
        if (mArgbEval == null) {
            mArgbEval = new ArgbEvaluator();
        }
        float progress = MathUtils.saturate(saturatedOffset);
        Integer colorUpdate = (Integer) mArgbEval.evaluate(progress, mStartColor, mEndColor);
        setSelectedTabIndicatorColor(colorUpdate);
    }

    public CPHTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CPHTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(new ContextThemeWrapper(context, defStyleAttr), attrs, defStyleAttr);
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, StyleableAttrs.cphTabLayout,
                0, defStyleAttr);
        // Index 1 is the start colour and index 0 the end colour, both defaulting to 0. A start
        // colour of 0 leaves the indicator as styled, skipping the check below.
        mStartColor = styledAttributes.getColor(1, 0);
        mEndColor = styledAttributes.getColor(0, 0);

        if (mStartColor != 0) {
            setSelectedTabIndicatorColor(mStartColor);
        }
        styledAttributes.recycle();
    }

}
