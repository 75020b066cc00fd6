/*
 * Connects OnboardingVideoActivity's annotated fields to its inflated layout. The constructor
 * looks up each view by id in source, stores it in the activity and reads the margin dimension,
 * and unbind clears the view fields again. unbind may run only once, because a second call throws.
 */
package dk.elvotec.cphairport.app.main.activity;

import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.view.TextAnimator;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;
import dk.elvotec.cphairport.app.common.widget.ViewPagerIndicator;
import dk.elvotec.cphairport.app.common.widget.font.CustomFontButton;

import butterknife.internal.Utils;

public class OnboardingVideoActivity_ViewBinding implements Unbinder {
    private OnboardingVideoActivity target;

    public OnboardingVideoActivity_ViewBinding(OnboardingVideoActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if source lacks the id or if the view has a different
        // type; the quoted field name appears in that error message.
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.onboarding_root_view, "field 'mRootView'", ConstraintLayout.class);
        target.mLoadingLayout = Utils.findRequiredViewAsType(source, R.id.onboarding_loading_layout, "field 'mLoadingLayout'", LoadingLayout.class);
        target.mBtnClose = Utils.findRequiredViewAsType(source, R.id.onboarding_btn_close, "field 'mBtnClose'", ImageButton.class);
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.onboarding_view_pager, "field 'mViewPager'", ViewPager.class);
        target.mViewPagerIndicator = Utils.findRequiredViewAsType(source, R.id.onboarding_view_pager_indicator, "field 'mViewPagerIndicator'", ViewPagerIndicator.class);
        target.mTextAnimator = Utils.findRequiredViewAsType(source, R.id.onboarding_text_animator, "field 'mTextAnimator'", TextAnimator.class);
        target.mBtnContinue = Utils.findRequiredViewAsType(source, R.id.onboarding_btn_continue, "field 'mBtnContinue'", CustomFontButton.class);
        // getDimensionPixelSize turns the dimension into whole pixels, which updateContinueButton
        // passes as a margin.
        target.mBottomMargin = source.getContext().getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin);
    }

    @Override
    public void unbind() {
        // Clearing target before the fields means a repeated call stops at the null check with an
        // exception instead of touching the activity again.
        OnboardingVideoActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // mBottomMargin is a primitive and holds no view, so it is left as it is.
        target.mRootView = null;
        target.mLoadingLayout = null;
        target.mBtnClose = null;
        target.mViewPager = null;
        target.mViewPagerIndicator = null;
        target.mTextAnimator = null;
        target.mBtnContinue = null;
    }
}
