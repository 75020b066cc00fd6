package app.sections;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import dk.elvotec.cphairport.app.base.fragment.BaseFragment;

import logging.Logger2;

/**
 * A generic adapter implementation that makes it easy to reuse a ViewPager for handling page fragments.
 */
public abstract class PageFragmentAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    private final FragmentManager fragmentManager;
    private final ViewPager viewPager;
    /**
     * -1 means no page has been selected yet. The first selection skips deselection and passes -1
     * as the previous position.
     */
    private int selectedPosition = -1;
    /**
     * Together with notifyOnPageChange, this flag decides whether onPageSelected calls
     * trackScreen.
     */
    private boolean notifyFirstPage = true;
    private boolean notifyOnPageChange = true;


    /**
     * Implementing this interface will allow a fragment to be notified when it's selected state changes.
     */
    public interface PageListener {

        /**
         * Page was selected
         *
         * @param previousPosition the page that was previously selected
         */
        void onPageSelected(int previousPosition);


        /**
         * Page was deselected
         *
         * @param nextPosition page that was selected
         */
        void onPageDeselected(int nextPosition);
    }


    /**
     * Create a new pager with a given fragment manager and associated view pager.
     *
     * @param fragmentManager the fragment manager
     * @param viewPager       the view pager
     */
    public PageFragmentAdapter(FragmentManager fragmentManager, ViewPager viewPager) {
        // Only the current page's fragment is resumed; the other pages are held at a lower
        // lifecycle state.
        super(fragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.fragmentManager = fragmentManager;
        this.viewPager = viewPager;
        // The constructor wires itself into the pager, so creating the adapter is enough to
        // install it.
        viewPager.setAdapter(this);
        viewPager.addOnPageChangeListener(this);
        // The pager does not report its initial page as selected. Posting the call defers it until
        // the page fragments have been added, so findFragment can locate them.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                dispatchInitialPage();
            }
        });
    }


    private void dispatchInitialPage() {
        onPageSelected(viewPager.getCurrentItem());
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }


    @Override
    public void onPageSelected(int position) {
        // The old page is told it was deselected before the new page is told it was selected.
        if (selectedPosition >= 0) {
            Fragment lastFragment = findFragment(selectedPosition);
            if (lastFragment instanceof PageListener) {
                PageListener listener = (PageListener) lastFragment;
                listener.onPageDeselected(position);
            }
        }
        Fragment newFragment = findFragment(position);
        if (newFragment != null) {
            if (newFragment instanceof PageListener) {
                PageListener listener = (PageListener) newFragment;
                listener.onPageSelected(selectedPosition);
            }
            // Screen tracking is skipped for the very first page unless notifyFirstPage is set.
            if (newFragment instanceof BaseFragment && notifyOnPageChange && (selectedPosition >= 0 || notifyFirstPage)) {
                ((BaseFragment) newFragment).trackScreen();
            }
        }
        // The position is updated even when no fragment is found for it.
        selectedPosition = position;
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // not used in this implementation
    }


    /**
     * Called by the interface when it wants a non-null fragment.
     *
     * @param position the page position
     * @return the fragment, which should never be null.
     */
    @Override
    public Fragment getItem(int position) {
        Class<? extends Fragment> pageFragmentClass = getPageClass(position);
        if (pageFragmentClass == null) {
            throw new IllegalArgumentException(String.format("Fragment class was null for page %d (%s)", position, getClass().getName()));
        }
        Fragment fragment;
        try {
            // Requires a public no-argument constructor. Any failure is logged and rethrown as a
            // RuntimeException, because this method must never return null.
            fragment = pageFragmentClass.newInstance();
            Bundle args = getPageArguments(position);
            if (args != null) {
                fragment.setArguments(args);
            }
        } catch (Exception e) {
            Logger2.error(e, "Could not instantiate page fragment for page %d (%s)", position, getClass().getName());
            throw new RuntimeException(e);
        }
        return fragment;
    }


    /**
     * Find a pager fragment with the given page number. The resulting fragment may be null if it was never created.
     *
     * @param page the page
     * @return the matching fragment (or null if not found)
     */
    @SuppressLint("DefaultLocale")
    public Fragment findFragment(int page) {
        Fragment fragment = null;
        if (fragmentManager != null) {
            // Relies on the tag format FragmentPagerAdapter gives its fragments, which uses
            // getItemId; by default that is the position.
            fragment = fragmentManager.findFragmentByTag(String.format("android:switcher:%d:%d", viewPager.getId(), page));
        }
        return fragment;
    }


    public Fragment getCurrentFragment() {
        return findFragment(viewPager.getCurrentItem());
    }


    /**
     * Get the arguments for a fragment to be created.
     * Note: Override this if you wish to add default arguments.
     *
     * @param page the page to create
     * @return the bundle
     */
    protected Bundle getPageArguments(int page) {
        return null;
    }


    /**
     * Return the fragment class that is used to create the page.
     *
     * @param page the page
     * @return the class for the fragment
     */
    protected abstract Class<? extends Fragment> getPageClass(int page);
}
