/*
 * Top-level parking screen with two tabs, booking and existing bookings, shown in a view pager
 * tied to a custom tab layout. Back requests are passed to the host callback's onClose. Progress
 * updates recolour the tab indicator. getScreen reports the current page's screen when that page
 * is a BaseFragment.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindDimen;
import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.common.widget.CPHTabLayout;
import dk.elvotec.cphairport.util.TabLayouts;

import app.fragment.AboutView;
import app.fragment.FragmentCallback;

import fragment.ProgressCallbacks;

import app.sections.PageFragmentAdapter;

import app.translations.Translations;

public class ParkingRootFragment extends BaseFragment<FragmentCallback>
        implements AboutView, ProgressCallbacks.ProgressListener {
    /**
     * Fixed at 0 and 1 by the constructor. The pager adapter compares positions against these
     * fields for both titles and page classes.
     */
    private final int bookTabIndex;
    private final int bookingsTabIndex;
    @BindView(R.id.pager)
    ViewPager mPager;
    @BindView(R.id.sliding_tabs)
    CPHTabLayout mTabs;
    @BindDimen(R.dimen.tab_margin)
    int mTabMargin;
    private ParkingPagerAdapter pagerAdapter;

    public ParkingRootFragment() {
        bookTabIndex = 0;
        bookingsTabIndex = 1;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_parking_root;
    }

    @Override
    protected void initView(View view, Context context, Bundle arguments, Bundle savedState) {
        // Pages are created as children of this fragment through its child fragment manager.
        pagerAdapter = new ParkingPagerAdapter(getChildFragmentManager(), mPager);

        TabLayouts.setupWithViewPager(mTabs, mPager, mTabMargin);
    }

    @Override
    protected void onBackRequested() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    public CPHAnalytics.Screen getScreen() {
        Fragment fragment =
                pagerAdapter != null ? pagerAdapter.getCurrentFragment() : null;

        return fragment instanceof BaseFragment ?
                ((BaseFragment) fragment).getScreen() :
                super.getScreen();
    }

    @Override
    public void onProgress(float progress) {
        if (mTabs != null) {
            mTabs.setTabIndicatorColorProgress(progress);
        }
    }

    /**
     * Not static, so it can read the tab index fields of the enclosing fragment.
     */
    private class ParkingPagerAdapter extends PageFragmentAdapter {
        ParkingPagerAdapter(FragmentManager fm, ViewPager pager) {
            super(fm, pager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Translations translations = Translations.getInstance();

            if (position == bookTabIndex) {
                return translations.translateResource(R.string.parking_tab_book_key,
                        R.string.parking_tab_book);
            } else if (position == bookingsTabIndex) {
                return translations.translateResource(R.string.parking_tab_bookings_key,
                        R.string.parking_tab_bookings);
            }

            // An unknown position yields no title here, while getPageClass throws for the same
            // position.
            return null;
        }

        @Override
        protected Class<? extends Fragment> getPageClass(int position) {
            if (position == bookTabIndex) {
                return ParkingFrontFragment.class;
            } else if (position == bookingsTabIndex) {
                return ParkingBookingsFragment.class;
            }

            throw new IndexOutOfBoundsException();
        }
    }
}
