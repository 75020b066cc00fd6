/*
 * Connects a TabLayout to a ViewPager or ViewPager2, then waits until the tab views exist and
 * restyles them. Each tab is shrunk to its content, neighbouring tabs are separated by the given
 * padding, each label is set in the bold font from TypefaceCache, and the whole strip is made
 * wrap-content and centred horizontally.
 */
package dk.elvotec.cphairport.util;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

public abstract class TabLayouts {

    /**
     * The titles array must hold an entry for every pager position, or the lookup throws
     * ArrayIndexOutOfBoundsException.
     */
    private static void setTabTitle(String[] tabTitles, TabLayout.Tab tab, int position) {
        tab.setText(tabTitles[position]);
    }

    private static void applySpacing(TabLayout tabs, int padding) {
        // The TabLayout's first child is required to be a LinearLayout that holds one LinearLayout
        // per tab; otherwise these casts throw ClassCastException.
        ViewGroup vg = (LinearLayout) tabs.getChildAt(0);
        int tabCount = vg.getChildCount();
        for (int j = 0; j < tabCount; j++) {
            ViewGroup vgTab = (LinearLayout) vg.getChildAt(j);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) vgTab.getLayoutParams();
            // Each side gets half the padding, so two adjacent tabs end up a full padding apart.
            // With padding 20, a middle tab gets 10 on both sides, the first tab gets 0 on the
            // left and the last tab 0 on the right, which keeps the outer edges flush.
            int marginLeft = padding / 2;
            int marginRight = marginLeft;
            if (j == 0)
                marginLeft = 0;
            else if (j == tabCount-1)
                marginRight = 0;
            layoutParams.setMargins(marginLeft, 0, marginRight, 0);
            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            vgTab.setLayoutParams(layoutParams);

            // Only the first TextView in a tab is made bold, then the search stops.
            for (int i = 0; i < vgTab.getChildCount(); i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(TypefaceCache.getBold(tabs.getContext()));
                    break;
                }
            }
        }

        ViewGroup.LayoutParams layoutParams = tabs.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Centring is applied only when the parent is a FrameLayout or a LinearLayout. Under any
        // other parent type, only the width change takes effect.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
        }
        else if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER_HORIZONTAL;
        }
    }

    /**
     * Modifies the layout of the tabs so that they are evenly spaced with the specified padding
     */
    public static void applySpacingWhenLaidOut(TabLayout tabs, int padding) {
        // Posting defers the work to a later pass of the view's message queue. By then the tabs
        // created by the pager setup exist as child views.
        tabs.post(() -> applySpacing(tabs, padding));
    }

    public static void setupWithViewPager(TabLayout tabs, ViewPager viewPager, int padding) {
        tabs.setupWithViewPager(viewPager);
        applySpacingWhenLaidOut(tabs, padding);
    }

    public static void setupWithViewPager2(TabLayout tabs, ViewPager2 viewPager, int padding, String[] tabTitles) {
        // The mediator calls back once per adapter position to label each tab from tabTitles.
        TabLayoutMediator mediator = new TabLayoutMediator(tabs, viewPager, (tab, position) -> setTabTitle(tabTitles, tab, position));
        // Attaching creates the tabs. It has to happen before the posted spacing runs so that
        // there are tab views to adjust.
        mediator.attach();
        applySpacingWhenLaidOut(tabs, padding);
    }

}
