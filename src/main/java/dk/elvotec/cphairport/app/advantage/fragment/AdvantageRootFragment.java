/*
 * Hosts the membership pages as two tabs, info and FAQ, in a ViewPager with a tab strip. Child
 * pages report scroll progress through onProgress, which drives the tab indicator colour. On each
 * page selection the selected page is asked to report again through onComplete if it implements
 * ProgressCallbacks; otherwise progress is set to 1. The analytics screen comes from the current
 * page when it is a BaseFragment, or from the base class otherwise.
 */
package dk.elvotec.cphairport.app.advantage.fragment;

import app.sections.PageFragmentAdapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import app.fragment.AboutView;
import app.fragment.FragmentCallback;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.common.widget.CPHTabLayout;
import dk.elvotec.cphairport.util.TabLayouts;

import com.jakewharton.rxbinding3.viewpager.RxViewPager;

import fragment.ProgressCallbacks;

import app.translations.Translations;

public class AdvantageRootFragment extends BaseFragment<FragmentCallback> implements AboutView, ProgressCallbacks.ProgressListener {

    private TabAdapter pagerAdapter;

    // tab index per class
    private final int infoTab = 0;
    /**
     * These constant indices serve as case labels in TabAdapter and must stay in step with
     * getCount's value of 2.
     */
    private final int faqTab = 1;

    @BindView(R.id.pager) ViewPager mPager;
    @BindView(R.id.sliding_tabs) CPHTabLayout mTabs;

    public AdvantageRootFragment() {
        super();
    }

    /**
     * Selecting a page that does not implement ProgressCallbacks, such as FAQ, gives full
     * indicator progress of 1.0. Going back to the info page restores its own scroll progress.
     */
    private void onPageSelected(Integer index) {
        if (pagerAdapter != null) {
            Fragment fragment = pagerAdapter.findFragment(index);
            if (fragment instanceof ProgressCallbacks) {
                ((ProgressCallbacks) fragment).onComplete();
            } else {
                onProgress(1.0f);
            }
        }
    }

    private void setTabProgress(float progress) {
        // mTabs is null once the views are unbound, so late progress calls are ignored.
        if (mTabs != null) {
            mTabs.setTabIndicatorColorProgress(progress);
        }
    }

    @Override
    protected void onBackRequested() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_advantage_root;
    }

    @Override
    public CPHAnalytics.Screen getScreen() {
        // get current fragment
        Fragment current = null;
        if (pagerAdapter != null) {
            current = pagerAdapter.getCurrentFragment();
        }
        if (current instanceof BaseFragment) {
            return ((BaseFragment) current).getScreen();
        }
        return super.getScreen();
    }

    @Override
    public void onProgress(float progress) {
        setTabProgress(progress);
    }

    @Override
    protected void initView(View source, Context context, Bundle savedInstanceState, Bundle animations) {
        // With only two pages, an offscreen limit of 2 keeps both fragments alive, so findFragment
        // can return either one and the info page keeps its scroll state.
        mPager.setOffscreenPageLimit(2);
        pagerAdapter = new TabAdapter(getChildFragmentManager(), mPager);

        disposables.add(RxViewPager.pageSelections(mPager).subscribe(index -> onPageSelected(index)));

        TabLayouts.setupWithViewPager(mTabs, mPager, (int) getResources().getDimension(R.dimen.tab_margin));
        // Starts at 0 to match the info page before any scrolling.
        setTabProgress(0.0f);
    }

    /**
     * Maps positions 0 and 1 to page classes and translated titles; any other position gets null.
     */
    private class TabAdapter extends PageFragmentAdapter {

        TabAdapter(FragmentManager fm, ViewPager pager) {
            super(fm, pager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Translations t = Translations.getInstance();
            switch (position) {
                case faqTab:
                    return t.translateResource(R.string.advantage_tab_faq_key, R.string.advantage_tab_faq);
                case infoTab:
                    return t.translateResource(R.string.advantage_tab_info_key, R.string.advantage_tab_info);
            }

            return null;
        }

        @Override
        protected Class<? extends Fragment> getPageClass(int position) {
            switch (position) {
                case infoTab:
                    return AdvantageInfoFragment.class;
                case faqTab:
                    return AdvantageFAQFragment.class;
            }
            return null;
        }
    }
}
