/*
 * Shows a row of dot views, one per ViewPager page, and keeps the selected dot in step with the
 * pager. Each dot's background is a StateListDrawable that fades over 200 ms between a filled oval
 * in the selected colour and an unselected oval, which is either outlined or filled depending on
 * the style attribute. setupWithViewPager sizes the row from the adapter count, selects the
 * current item and registers for page changes. After that, onPageSelected moves the selection.
 * Colours, size, spacing and stroke come from styled attributes, with resource defaults when they
 * are absent.
 */
package dk.elvotec.cphairport.app.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.ui.attrs.StyleableAttrs;

import dk.elvotec.cphairport.R;

public class ViewPagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * -1 means no dot is selected; it is reset to -1 when dots are removed.
     */
    private int selectedIndex = -1;
    private ViewPager viewPager;
    private int indicatorStyle;
    private int selectedColor;
    private int unselectedColor;
    private int indicatorSize;
    private int indicatorSpacing;
    private int strokeWidth;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        final Resources res = context.getResources();

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.viewPagerIndicatorAttrs);

            // Indexes follow the order of StyleableAttrs.viewPagerIndicatorAttrs: 0 selected
            // colour, 1 unselected colour, 2 size, 3 spacing, 4 stroke width, 5 style.
            indicatorStyle = a.getInt(5, 0);
            selectedColor = a.getColor(0, ContextCompat.getColor(context, R.color.indicator_default_color_selected));
            unselectedColor = a.getColor(1, ContextCompat.getColor(context, R.color.indicator_default_color_unselected));
            indicatorSize = a.getDimensionPixelSize(2, res.getDimensionPixelSize(R.dimen.indicator_default_size));
            indicatorSpacing = a.getDimensionPixelSize(3, res.getDimensionPixelSize(R.dimen.indicator_default_spacing));
            strokeWidth = a.getDimensionPixelSize(4, res.getDimensionPixelSize(R.dimen.indicator_default_stroke_width));
            a.recycle();
        } else {
            indicatorStyle = 0;
            selectedColor = ContextCompat.getColor(context, R.color.indicator_default_color_selected);
            unselectedColor = ContextCompat.getColor(context, R.color.indicator_default_color_unselected);
            indicatorSize = res.getDimensionPixelSize(R.dimen.indicator_default_size);
            indicatorSpacing = res.getDimensionPixelSize(R.dimen.indicator_default_spacing);
            strokeWidth = res.getDimensionPixelSize(R.dimen.indicator_default_stroke_width);
        }

        // The layout preview shows three dots with the first one selected.
        if (isInEditMode()) {
            setSize(3);
            setSelection(0);
        }
    }

    private void updateFromAdapter() {
        // With no pager or no adapter the size is 0, which removes every dot.
        setSize(viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0);
    }

    /**
     * position must be below getChildCount(), since it indexes an existing dot.
     */
    private void setSelection(int position) {
        if (position != selectedIndex) {
            if (selectedIndex >= 0)
                getChildAt(selectedIndex).setSelected(false);
            getChildAt(position).setSelected(true);
            selectedIndex = position;
        }
    }

    private void setSize(int size) {
        final Context context = getContext();
        final int childCount = getChildCount();
        int diff = size - childCount;

        // Shrinking clears the selection first because the selected dot may be among those
        // removed, and -diff dots are then taken off the front of the row.
        if (diff < 0) {
            if (selectedIndex >= 0) {
                getChildAt(selectedIndex).setSelected(false);
                selectedIndex = -1;
            }
            removeViews(0, -diff);
        } else {
            // Growing appends new dots at the end, and the existing dots and the selection stay as
            // they are.
            for (int i = 0; i < diff; i++) {
                View child = new View(context);

                StateListDrawable backgroundState = new StateListDrawable();
                backgroundState.setEnterFadeDuration(200);
                backgroundState.setExitFadeDuration(200);

                GradientDrawable shapeSelected = new GradientDrawable();
                shapeSelected.setShape(GradientDrawable.OVAL);
                shapeSelected.setColor(selectedColor);

                GradientDrawable shapeUnselected = new GradientDrawable();
                shapeUnselected.setShape(GradientDrawable.OVAL);
                // Style 0 gives an outline ring of strokeWidth and style 1 a filled dot; any other
                // value leaves the unselected oval with neither stroke nor fill.
                switch (indicatorStyle) {
                    case 0:
                        shapeUnselected.setStroke(strokeWidth, unselectedColor);
                        break;
                    case 1:
                        shapeUnselected.setColor(unselectedColor);
                        break;
                }

                backgroundState.addState(new int[]{android.R.attr.state_selected}, shapeSelected);
                // The empty state set matches every state, so it is added after the selected one,
                // which is tried first.
                backgroundState.addState(new int[]{}, shapeUnselected);

                child.setBackground(backgroundState);

                addView(child, new LinearLayout.LayoutParams(indicatorSize, indicatorSize));
            }
        }

        // Spacing is split between neighbours, and the outer sides of the two end dots get none.
        // For example, spacing 9 gives 4 px per side and 8 px between dots, because integer
        // division drops the odd pixel.
        final int halfSpace = indicatorSpacing / 2;
        for (int i = 0; i < size; i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            lp.leftMargin = i > 0 ? halfSpace : 0;
            lp.rightMargin = i < size - 1 ? halfSpace : 0;
            child.setLayoutParams(lp);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        setSelection(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void setupWithViewPager(ViewPager viewPager) {
        // Detaches from any earlier pager so only one pager drives the dots.
        if (this.viewPager != null)
            this.viewPager.removeOnPageChangeListener(this);
        this.viewPager = viewPager;

        updateFromAdapter();

        // Skips the selection when the current item has no dot, such as with an empty adapter.
        if (this.viewPager.getCurrentItem() < getChildCount())
            setSelection(this.viewPager.getCurrentItem());
        this.viewPager.addOnPageChangeListener(this);
    }
}
