/*
 * Coordinates parking product selection: a two-tab pager with a map page and a list page, plus a
 * container for the overlay product sheet. When the map child reports products, a new sheet
 * fragment replaces the container's content under the tag "product_list". The sheet's callbacks
 * come back here: offsets go to the map's setMapOffset, closing resets the map, and a hidden sheet
 * is removed by tag. A loader shows from initView until the first booking state that has a product
 * search result.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindDimen;
import butterknife.BindView;

import com.google.android.material.tabs.TabLayout;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.model.parking.ParkingBookingState;
import dk.elvotec.cphairport.model.parking.ParkingProductsSearchResult;
import dk.elvotec.cphairport.model.parking.ParkingStructuredProduct;
import dk.elvotec.cphairport.util.TabLayouts;

import logging.Logger2;

import app.parking.ParkingStructuredProductView;

import app.sections.PageFragmentAdapter;

import app.translations.Translations;

import java.io.Serializable;
import java.util.List;

public class ParkingProductSelectionRootFragment extends BaseFragment<ParkingStructuredProductView>
        implements ParkingProductSelectionMapFragment.ProductsListener,
        ParkingProductSelectionMapListFragment.ProductListHost {

    @BindView(R.id.parking_product_selection_tabs)
    TabLayout mTabs;

    @BindView(R.id.parking_product_selection_view_pager)
    ViewPager mPager;

    @BindView(R.id.parking_product_selection_map_list_fragment_container)
    FrameLayout mListFragmentContainer;

    @BindDimen(R.dimen.tab_margin)
    int mTabMargin;

    /**
     * Kept so getScreen can ask which page is current.
     */
    private ProductSelectionPagerAdapter pagerAdapter;

    /**
     * Receives the first state that has a search result; the state itself is unused and only the
     * loader is hidden.
     */
    private void onBookingStateChanged(ParkingBookingState parkingBookingState) {
        // hide loader
        hideLoadingIfNeeded();
    }

    /**
     * Does nothing when no sheet is present. Otherwise removal goes through a normal commit, so it
     * takes effect asynchronously.
     */
    private void removeProductList() {
        FragmentManager childFragmentManager = getChildFragmentManager();
        Fragment fragment = childFragmentManager.findFragmentByTag("product_list");
        if (fragment != null) {
            childFragmentManager.beginTransaction()
                    .remove(fragment)
                    .commit();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_parking_product_selection_root;
    }

    @Override
    protected void initView(View view, Context context, Bundle arguments, Bundle savedState) {
        pagerAdapter = new ProductSelectionPagerAdapter(getChildFragmentManager(), mPager);

        TabLayouts.setupWithViewPager(mTabs, mPager, mTabMargin);

        // The loader is turned on before subscribing. The filter plus firstOrError means only the
        // first matching state hides it, and later states do not reach this subscription. listener
        // must already be set here.
        setLoading3(true);
        ParkingStructuredProductView view1 = listener;
        disposables.add(view1.getState()
                .filter(ParkingBookingState::hasProductSearchResult)
                .firstOrError()
                .subscribe(this::onBookingStateChanged));
    }

    /**
     * Moves the map by the sheet's occluded height; ignored while the map page is not a child
     * fragment.
     */
    @Override
    public void onSheetOffset(float offsetPx) {
        ParkingProductSelectionMapFragment mapFragment =
                findChildFragment(ParkingProductSelectionMapFragment.class);

        if (mapFragment != null) {
            mapFragment.setMapOffset(offsetPx);
        }
    }

    @Override
    public void clearMapSelection() {
        ParkingProductSelectionMapFragment mapFragment =
                findChildFragment(ParkingProductSelectionMapFragment.class);

        if (mapFragment != null) {
            mapFragment.resetMap();
        }
    }

    /**
     * The map is reset and refreshed, and the sheet removed, only when the map page exists. The
     * list page is updated independently.
     */
    public void showSearchResult(ParkingProductsSearchResult searchResult) {
        ParkingProductSelectionMapFragment mapFragment =
                findChildFragment(ParkingProductSelectionMapFragment.class);

        if (mapFragment != null) {
            mapFragment.resetMap();
            mapFragment.showSearchResult(searchResult);
            removeProductList();
        }

        ParkingProductSelectionListFragment listFragment =
                findChildFragment(ParkingProductSelectionListFragment.class);

        if (listFragment != null) {
            listFragment.showSearchResult(searchResult);
        }
    }

    /**
     * Each call builds a fresh sheet and replaces the container's content, so at most one sheet is
     * shown. The Serializable cast and the reflective newInstance can both throw; either failure
     * is logged and no sheet is added. A null list passes the cast and reaches the sheet as null.
     */
    @Override
    public void onProductsChanged(List<ParkingStructuredProduct> products) {
        FragmentManager fragMan = getChildFragmentManager();
        try {
            ParkingProductSelectionMapListFragment fragment =
                    ParkingProductSelectionMapListFragment.class.newInstance();

            Bundle args = new Bundle();
            args.putSerializable("arg_products",
                    (Serializable) products);
            fragment.setArguments(args);

            fragMan.beginTransaction()
                    .replace(mListFragmentContainer.getId(), fragment, "product_list")
                    .commit();
        } catch (Exception e) {
            Logger2.error(e);
        }
    }

    /**
     * Reports the current page's screen when it is a BaseFragment, and otherwise falls back to
     * this fragment's own screen.
     */
    @Override
    public CPHAnalytics.Screen getScreen() {
        Fragment fragment =
                pagerAdapter != null ? pagerAdapter.getCurrentFragment() : null;

        return fragment instanceof BaseFragment ?
                ((BaseFragment) fragment).getScreen() :
                super.getScreen();
    }

    @Override
    public void onSheetHidden() {
        removeProductList();
    }

    /**
     * Has exactly two pages, with the map at index 0 and the list at index 1; titles and classes
     * must stay in step with getCount.
     */
    private static class ProductSelectionPagerAdapter extends PageFragmentAdapter {
        ProductSelectionPagerAdapter(FragmentManager fm, ViewPager pager) {
            super(fm, pager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Each tab title is resolved from a key string and a string resource through the
            // shared Translations instance.
            Translations translations = Translations.getInstance();
            switch (position) {
                case 0:
                    return translations.translateResource(
                            R.string.parking_product_selection_tab_map_key,
                            R.string.parking_product_selection_tab_map);

                case 1:
                    return translations.translateResource(
                            R.string.parking_product_selection_tab_list_key,
                            R.string.parking_product_selection_tab_list);
            }

            // Any position other than 0 or 1 throws, both here and in getPageClass.
            throw new IndexOutOfBoundsException();
        }

        @Override
        protected Class<? extends Fragment> getPageClass(int position) {
            switch (position) {
                case 0:
                    return ParkingProductSelectionMapFragment.class;
                case 1:
                    return ParkingProductSelectionListFragment.class;
            }

            throw new IndexOutOfBoundsException();
        }
    }
}
