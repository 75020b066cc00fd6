/*
 * Runs a paged, full-screen onboarding: a ViewPager shows one looping video page per raw resource
 * in videoResIds, while a TextAnimator shows the translated caption for the selected page.
 * Captions come from Translations. If they have not loaded when the screen opens, a loading layout
 * is shown and onTranslationsUpdated fills the texts later. onPageSelected keeps texts,
 * currentPage and the continue button in step, sliding the button in on the last page and out
 * again when the user leaves it. Back is ignored, so the screen ends only through the close or
 * continue button, and both mark onboarding complete before finishing.
 */
package dk.elvotec.cphairport.app.main.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.base.BaseActivity;

import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.common.view.TextAnimator;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;
import dk.elvotec.cphairport.app.common.widget.ViewPagerIndicator;
import dk.elvotec.cphairport.app.common.widget.font.CustomFontButton;
import dk.elvotec.cphairport.app.main.fragment.OnboardingVideoPageFragment;

import androidx.transition.AutoTransition;
import androidx.transition.Scene;
import androidx.transition.TransitionManager;

import app.idp.OnboardingState;

import app.translations.Translations;

public class OnboardingVideoActivity extends BaseActivity implements Translations.TranslationListener, ViewPager.OnPageChangeListener {

    @BindView(R.id.onboarding_root_view) ConstraintLayout mRootView;
    @BindView(R.id.onboarding_loading_layout) LoadingLayout mLoadingLayout;
    @BindView(R.id.onboarding_btn_close) ImageButton mBtnClose;
    @BindView(R.id.onboarding_view_pager) ViewPager mViewPager;
    @BindView(R.id.onboarding_view_pager_indicator) ViewPagerIndicator mViewPagerIndicator;
    @BindView(R.id.onboarding_text_animator) TextAnimator mTextAnimator;
    @BindView(R.id.onboarding_btn_continue) CustomFontButton mBtnContinue;

    /**
     * Bottom margin in pixels for the continue button while it is shown; the generated binding
     * fills it.
     */
    @BindDimen(R.dimen.activity_vertical_margin) int mBottomMargin;

    /**
     * Captions by page index, built by loadTexts; null until translations have loaded.
     */
    private String[] texts;
    private int[] videoResIds;
    /**
     * Index of the previously selected page, which lets onPageSelected tell entering the last page
     * from leaving it; -1 until onCreate reads the pager's current item.
     */
    private int currentPage = -1;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Lets the layout extend under the status bar while keeping the insets stable as the
        // system bars show or hide.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        setContentView(R.layout.activity_onboarding_video);
        // Fills the @BindView fields; every view access below depends on this running after
        // setContentView.
        ButterKnife.bind(this);

        // Set video resource ids
        videoResIds = new int[]{
                R.raw.onboarding_01_tax_free,
                R.raw.onboarding_02_parking, R.raw.onboarding_03_dining_shopping,
                R.raw.onboarding_04_flights
        };

        // ViewPager setup
        mViewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
        mViewPager.addOnPageChangeListener(this);
        mViewPagerIndicator.setupWithViewPager(mViewPager);
        // Reading the current item after the adapter is attached seeds currentPage, normally 0,
        // before any page change arrives.
        currentPage = mViewPager.getCurrentItem();

        // Text setup
        if (Translations.getInstance().didLoad()) {
            // Translations are ready, so the captions are set at once and the loading layout is
            // skipped.
            loadTexts();
            mLoadingLayout.setVisibility(View.GONE);
        } else {
            // onTranslationsUpdated will load the captions and hide the loading layout once
            // translations arrive.
            Translations.getInstance().addListener(this);
            mLoadingLayout.setVisibility(View.VISIBLE);
        }

        // Close button / continue
        View.OnClickListener dismissListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissOnboarding();
            }
        };
        // First-time users get no close button, so their only way out is the continue button,
        // which appears only on the last page.
        if (!OnboardingState.getInstance().isOnboarded()) {
            // No close button the first time the onboarding is displayed
            mBtnClose.setVisibility(View.GONE);
        } else {
            mBtnClose.setOnClickListener(dismissListener);
        }
        mBtnContinue.setOnClickListener(dismissListener);
        // Starts with the button parked below the screen, without animation.
        updateContinueButton(false, false);
    }

    @Override
    public void onBackPressed() {
        // Ignore back press
    }

    @Override
    protected CPHAnalytics.Screen getAnalyticsScreen() {
        return CPHAnalytics.Screen.ONBOARDING;
    }

    @Override
    public void onTranslationsUpdated() {
        loadTexts();
        if (mLoadingLayout != null) mLoadingLayout.hide();
        if (mBtnContinue != null) mBtnContinue.refreshText();
        // If the user reached the last page before the captions loaded, onPageSelected skipped the
        // show step because texts was null, so the button is shown here instead.
        if (mViewPager.getCurrentItem() == texts.length - 1) updateContinueButton(true, true);
    }

    /**
     * Marking completion first means that the next time onboarding opens, it shows the close
     * button.
     */
    private void dismissOnboarding() {
        OnboardingState.getInstance().markOnboardingComplete();
        finish();
    }

    /**
     * Builds one caption per key in onboarding_text_keys, using the entry at the same index in
     * onboarding_text as the fallback for translateKey. The second array must have at least as
     * many entries as the first, and there must be a caption for the pager's current page.
     */
    private void loadTexts() {
        final String[] textKeys = getResources().getStringArray(R.array.onboarding_text_keys);
        final String[] textResources = getResources().getStringArray(R.array.onboarding_text);
        texts = new String[textKeys.length];
        for (int i = 0; i < textKeys.length; i++) {
            texts[i] = Translations.getInstance().translateKey(textKeys[i], textResources[i]);
        }
        mTextAnimator.setText(texts[mViewPager.getCurrentItem()]);
    }

    private void updateContinueButton(boolean showButton, boolean animate) {
        if (mBtnContinue == null || mRootView == null) return;

        // Edits a copy of the root's current constraints and then applies it, so only the continue
        // button's vertical anchoring changes.
        final ConstraintSet cs = new ConstraintSet();
        cs.clone(mRootView);
        final int viewId = mBtnContinue.getId();
        if (showButton) {
            // Show button
            cs.clear(viewId, ConstraintSet.TOP);
            // Shown: the button's bottom sits mBottomMargin pixels above the parent's bottom edge.
            cs.connect(viewId, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, mBottomMargin);
        } else {
            // Hide button
            cs.clear(viewId, ConstraintSet.BOTTOM);
            // Hidden: the button's top is pinned to the parent's bottom edge, which places it just
            // outside the visible area.
            cs.connect(viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
        }

        // Starting the transition before applyTo lets AutoTransition animate the constraint change
        // instead of jumping to it.
        if (animate) TransitionManager.go(new Scene(mRootView), new AutoTransition());
        cs.applyTo(mRootView);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Captions may still be missing or fewer than the pages; in that case only currentPage is
        // updated.
        if (mTextAnimator != null && texts != null && position < texts.length) {
            mTextAnimator.setText(texts[position]);

            // With four captions, moving from page 3 to page 2 hides the button, moving from 2 to
            // 3 shows it, and moving from 1 to 2 leaves it as it is.
            if (position < texts.length - 1 && currentPage == texts.length - 1) {
                updateContinueButton(false, true);
            } else if (position == texts.length - 1 && currentPage < texts.length - 1) {
                updateContinueButton(true, true);
            }
        }
        currentPage = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Creates one OnboardingVideoPageFragment per entry in videoResIds and passes it that page's
     * raw video id; with the ids set in onCreate there are four pages.
     */
    class PageAdapter extends FragmentStatePagerAdapter {

        PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return videoResIds.length;
        }

        @Override
        public Fragment getItem(int position) {
            return OnboardingVideoPageFragment.newInstance(videoResIds[position]);
        }
    }
}
