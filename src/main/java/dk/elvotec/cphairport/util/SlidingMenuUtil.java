/*
 * Slides each menu view in from the left, or back out, while a drawer moves, acting as the
 * drawer's listener. Slide and close callbacks feed onSlide, which compares the offset with the
 * previous one to tell opening from closing and starts animations staggered by index. A per-view
 * state map, shared with the animation end actions, lets a reversal requested mid-animation wait
 * as a pending state until the current animation ends.
 */
package dk.elvotec.cphairport.util;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;

import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.common.widget.font.CustomFontTextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Animates the views of a sliding drawer menu in and out while the drawer slides.
 */
public class SlidingMenuUtil implements DrawerLayout.DrawerListener {

    //region Private enums

    // Controlling animation state
    private enum AnimationState {
        HIDDEN,
        ANIMATING_IN,
        ANIMATING_OUT,
        /**
         * PENDING_IN and PENDING_OUT mark a running animation whose end action should turn it
         * around in the other direction.
         */
        PENDING_IN,
        PENDING_OUT,
        VISIBLE
    }

    //endregion

    //region Member variables

    private final Interpolator overshootInterpolator = new OvershootInterpolator(1.10f);
    private final Interpolator accelerateInterpolator = new AccelerateInterpolator();

    /**
     * Offset from the previous slide callback; its difference from the current offset gives the
     * slide direction.
     */
    private float lastOffset;
    private float slideDistance;
    private View views[];
    /**
     * Only views that are enabled when hideAll runs get an entry here. onSlide switches on the
     * entry of each enabled view, so a view enabled later without an entry is skipped until the
     * next hideAll.
     */
    private Map<View, AnimationState> states;
    private int selectedIndex = -1;

    //endregion

    //region ADT

    public SlidingMenuUtil(View[] views, float slideDistance) {
        this.views = views;
        for (View v : views) {
            v.setSelected(false);
        }
        this.slideDistance = slideDistance;

        this.states = new HashMap<>(getViewCount());

        // Needs states to exist first; it makes every enabled view invisible and parks it at
        // translationX -slideDistance.
        hideAll();
        lastOffset = 0.0f;
    }

    //endregion

    //region Private methods

    private void animateIn(final View view, int delay) {
        states.put(view, AnimationState.ANIMATING_IN);
        // A cancelled ViewPropertyAnimator animation does not run its end action, so the replaced
        // animation cannot overwrite the state set above.
        view.animate().cancel();
        view.animate().translationX(0).setStartDelay(delay).setDuration(300).setInterpolator(overshootInterpolator).withEndAction(new Runnable() {
            @Override
            public void run() {
                // Example: the drawer starts closing while this view slides in, onSlide marks it
                // PENDING_OUT, and here it heads straight back out with no delay.
                if (states.get(view) == AnimationState.PENDING_OUT) {
                    animateOut(view, 0);
                } else {
                    states.put(view, AnimationState.VISIBLE);
                }
            }
        });
    }

    private void animateOut(final View view, int delay) {
        states.put(view, AnimationState.ANIMATING_OUT);
        view.animate().cancel();
        view.animate().translationX(-slideDistance).setStartDelay(delay).setDuration(300).setInterpolator(accelerateInterpolator).withEndAction(new Runnable() {
            @Override
            public void run() {
                // A reopen during this slide-out, marked PENDING_IN, turns the view around at
                // once.
                if (states.get(view) == AnimationState.PENDING_IN) {
                    animateIn(view, 0);
                } else {
                    states.put(view, AnimationState.HIDDEN);
                }
            }
        });
    }

    private void onSlide(float offset) {
        if (offset == 0) {
            hideAll();
        } else {
            float deltaOffset = offset - lastOffset;

            int count = getViewCount();
            for (int i = 0; i < count; ++i) {
                View v = getView(i);
                AnimationState state = states.get(v);
                if (v.isEnabled() && state != null) {
                    // Opening past the halfway point; VISIBLE and ANIMATING_IN views need nothing.
                    if (deltaOffset > 0 && offset > 0.5f) {
                        switch (state) {
                            case HIDDEN:
                                v.setVisibility(View.VISIBLE);
                                // Staggers by index: view 3 starts 3 * 40 = 120 ms after the
                                // callback.
                                animateIn(v, i * 40);
                                break;
                            case ANIMATING_OUT:
                                states.put(v, AnimationState.PENDING_IN);
                                break;
                            case PENDING_OUT:
                                // Drops the queued reversal, so the running slide-in ends in
                                // VISIBLE.
                                states.put(v, AnimationState.ANIMATING_IN);
                                break;
                        }
                    } else if (deltaOffset < 0 && offset < 0.9f) {
                        switch (state) {
                            case VISIBLE:
                                animateOut(v, i * 40);
                                break;
                            case ANIMATING_IN:
                                states.put(v, AnimationState.PENDING_OUT);
                                break;
                            case PENDING_IN:
                                states.put(v, AnimationState.ANIMATING_OUT);
                                break;
                        }
                    }
                }
            }
        }
        // Stored even for offset 0, so the next slide measures its direction from the closed
        // position.
        lastOffset = offset;
    }

    private void hideAll() {
        for (View v : views) {
            if (v.isEnabled()) {
                v.setVisibility(View.INVISIBLE);
                // Cancelling keeps a pending end action from overwriting HIDDEN afterwards.
                v.animate().cancel();
                states.put(v, AnimationState.HIDDEN);
                // Parks the view where animateOut would leave it, so the next animateIn slides
                // from the same start.
                v.setTranslationX(-slideDistance);
            }
        }
    }

    //endregion

    //region Accessors and Mutators

    public View getView(int index) {
        if (index >= 0 && index < getViewCount()) {
            return views[index];
        }
        return null;
    }

    public void setSelectedIndex(int selectedIndex) {

        if (this.selectedIndex != selectedIndex) {
            // Out-of-range indices, -1 included, are ignored, so this cannot clear the current
            // selection.
            if (selectedIndex >= 0 && selectedIndex < getViewCount()) {

                if (this.selectedIndex >= 0) {
                    views[this.selectedIndex].setSelected(false);
                }

                views[selectedIndex].setSelected(true);
                this.selectedIndex = selectedIndex;
            }
        }
    }

    public int getViewCount() {
        return views.length;
    }

    //endregion

    //region Public methods

    /**
     * Refresh the text of every child of the menu layout
     *
     * @param slidingMenu layout whose children are CustomFontTextViews
     */
    public void applyFontToChildren(LinearLayout slidingMenu) {
        // Every child is cast to CustomFontTextView; a child of any other type throws
        // ClassCastException.
        for (int i = 0; i < slidingMenu.getChildCount(); ++i) {
            (((CustomFontTextView) slidingMenu.getChildAt(i))).refreshText();
        }
    }

    //endregion

    //region Overrides

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        onSlide(slideOffset);
    }

    @Override
    public void onDrawerClosed(View view) {
        // Routes a close through the zero case of onSlide, so views reset and lastOffset returns
        // to 0.
        onSlide(0.0f);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    @Override
    public void onDrawerOpened(View view) {
        CPHAnalytics.getInstance().post(AnalyticsEvents.screenView(CPHAnalytics.Screen.MENU));
        // onSlide() handles animating the items in
    }


    //endregion
}
