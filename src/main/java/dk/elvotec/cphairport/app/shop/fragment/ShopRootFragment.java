/*
 * Hosts the shop section as a tabbed ViewPager with two pages, ShopFrontFragment and
 * ShopOrdersFragment, plus a search button that opens ShopSearchFragment through the listener's
 * navigation. initView builds the pager adapter on the child fragment manager, attaches the tabs
 * and subscribes to selection changes; a change from 1 to 2 may show the cart's pending alert.
 * Back requests close the section through the listener.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

import app.picker.Checkable;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.fragment.SelectionChange;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.util.TabLayouts;
import app.fragment.AboutView;
import app.fragment.FragmentCallback;
import app.sections.PageFragmentAdapter;
import app.translations.Translations;

public class ShopRootFragment extends BaseFragment<FragmentCallback> implements AboutView, Checkable {

    @BindView(R.id.shop_view_pager) ViewPager mViewPager;
    @BindView(R.id.toolbar_tabs) TabLayout mTabLayout;
    @BindView(R.id.toolbar_button_search) ImageButton mBtnSearch;

    /**
     * Created in initView with the child fragment manager, so the page fragments belong to this
     * fragment.
     */
    private ShopPagerAdapter pagerAdapter;

    /**
     * Back goes to the listener's onClose; with no listener it is ignored.
     */
    @Override
    protected void onBackRequested() {
        if (listener != null) {
            listener.onClose();
        }
    }

    @Override
    protected void initView(View view, Context context, Bundle savedInstanceState, Bundle arguments) {
        mViewPager = view.findViewById(R.id.shop_view_pager);
        mTabLayout = view.findViewById(R.id.toolbar_tabs);
        mBtnSearch = view.findViewById(R.id.toolbar_button_search);
        pagerAdapter = new ShopPagerAdapter(getChildFragmentManager(), mViewPager);
        // The cast applies before the multiplication, so a dimension of 8.5 px truncates to 8 and
        // gives an offset of 16.
        int optimalOffset = (int) getResources().getDimension(R.dimen.tab_margin_small) * 2;
        TabLayouts.setupWithViewPager(mTabLayout, mViewPager, optimalOffset);
        mBtnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap does nothing.
                if (listener != null) {
                    listener.getHost().getNavigator().getNavigation().open(ShopSearchFragment.class);
                }
            }
        });
        // Reacts to every selection change. The subscription is kept in disposables.
        disposables.add(observeState().subscribe(state1 -> showPendingCartAlert(state1)));
    }

    @Override
    protected boolean shouldTrackScreen() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shop_root;
    }

    @Override
    public boolean isChecked() {
        return true;
    }


    /**
     * Acts only on a change from selection 1 to selection 2. The alert is shown when the cart has
     * one and a listener exists, and only then is the cart told it was shown.
     */
    private void showPendingCartAlert(SelectionChange selection) {
        if (selection.current == 2 && selection.previous == 1) {
            String alert = ShopCart.getPendingCartAlert();
            if (alert != null && listener != null) {
                listener.showMessage(alert);
                ShopCart.didShowAdvantageCartAlert();
            }
        }
    }

    // Private classes
    // -------------------------------------------------------------------------------------------

    private class ShopPagerAdapter extends PageFragmentAdapter {

        ShopPagerAdapter(FragmentManager fm, ViewPager pager) {
            super(fm, pager);
        }

        /**
         * Fixed at two pages, so getPageTitle and getPageClass both cover exactly positions 0 and
         * 1.
         */
        @Override
        public int getCount() {
            return 2;
        }

        @SuppressLint("DefaultLocale")
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
            case 0:
                return Translations.getInstance().translateResource(R.string.shop_front_tab_shopping_key, R.string.shop_front_tab_shopping);
            case 1:
                return Translations.getInstance().translateResource(R.string.shop_front_tab_orders_key, R.string.shop_front_tab_orders);
            default:
                // Positions outside 0 and 1 throw. The message formats the position with the
                // default locale, which the annotation permits.
                throw new IllegalArgumentException(String.format("Invalid page for shop pager adapter: %d", position));
            }
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected Class<? extends Fragment> getPageClass(int position) {
            // Position 0 maps to ShopFrontFragment and position 1 to ShopOrdersFragment, in the
            // same order as the titles above.
            switch (position) {
            case 0:
                return ShopFrontFragment.class;
            case 1:
                return ShopOrdersFragment.class;
            default:
                throw new IllegalArgumentException(String.format("Invalid page for shop pager adapter: %d", position));
            }
        }
    }

}
