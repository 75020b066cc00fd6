/*
 * Shows one shop category as a scrolling product list under a collapsing image header. initView
 * reads the category id and the single-category flag from the arguments and loads the category
 * through ShopCatalog. It then builds the header after the next layout and fetches products, and
 * the loading state ends only once both the header image and the product list have arrived.
 * Toolbar buttons open filter, sort and search screens, and filter and sort results come back
 * through onActivityResult, which reloads products. With several subcategories a tab strip mirrors
 * the list: tapping a tab scrolls the list, and scrolling moves the tab indicator and posts
 * impression analytics.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.common.adapter.OffsetLinearLayoutManager;
import dk.elvotec.cphairport.app.common.widget.HorizontalIndicatorRecyclerView;
import dk.elvotec.cphairport.app.shop.adapter.ShopCategoryAdapter;
import dk.elvotec.cphairport.app.shop.adapter.ShopCategoryTabsAdapter;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.shop.ShopCategory;
import dk.elvotec.cphairport.model.shop.ShopFilter;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.model.shop.ShopSort;
import dk.elvotec.cphairport.service.common.rest.APIError;

import java.util.ArrayList;
import java.util.List;

import animation.HeaderAnimator;

import api.ShopCatalog;

import categories.CategoryUtils;

import decoration.ListDividerDecoration;

import com.squareup.picasso.Callback;

import logging.Logger2;

import app.picker.Checkable;
import app.picker.FragmentCallbacks;
import app.picker.SortPickerFragment;

import melderel.ViewUtils;

/**
 * Acts as its own tab listener, as the FilterSortSource the product adapter reads the current sort
 * and filter from, and as a Checkable whose isChecked always answers true.
 */
public class ShopCategoryFragment extends BaseFragment<FragmentCallbacks> implements ShopCategoryTabsAdapter.OnCategorySelectedListener, ShopCategoryAdapter.FilterSortSource, Checkable {

    @BindView(R.id.content_view)
    ConstraintLayout mContentView;

    @BindView(R.id.toolbar_button_search)
    ImageButton mBtnSearch;

    @BindView(R.id.toolbar_button_filter)
    ImageButton mBtnFilter;

    @BindView(R.id.toolbar_button_sort)
    Button mBtnSort;

    @BindView(R.id.shop_category_header_image)
    ImageView mIVImage;

    @BindView(R.id.shop_category_header_icon)
    ImageView mIVIcon;

    @BindView(R.id.shop_category_header_title)
    TextView mTVTitle;

    @BindView(R.id.shop_category_header_categories_recycler_view)
    HorizontalIndicatorRecyclerView mRecyclerViewTabs;

    @BindView(R.id.shop_category_header_separator)
    View mSeparator;

    @BindView(R.id.recycler_view_background)
    View mRecyclerViewBackground;

    @BindView(R.id.toolbar_background)
    View mToolbarBackground;

    @BindView(R.id.shop_category_recycler_view)
    RecyclerView mRecyclerView;

    /**
     * These three pixel sizes feed the header scroll range in setupHeader and the scroll offset in
     * applyScrollOffset.
     */
    @BindDimen(R.dimen.image_header_height_large)
    int mHeaderHeight;

    @BindDimen(R.dimen.default_toolbar_height)
    int mToolbarHeight;

    @BindDimen(R.dimen.shop_category_tabs_height)
    int mCategoriesHeight;

    private ShopCategoryTabsAdapter tabsAdapter;

    private ShopCategoryAdapter categoryAdapter;

    private ShopCategory category;
    /**
     * Stays null until the first product load finishes, so isLoadingEnabled can use it as the
     * "products arrived" flag; it holds only subcategories that have at least one product.
     */
    private List<ShopCategory> subcategories;
    /**
     * The category whose impression was last handled, so repeated scroll events over the same
     * category don't move the indicator or post analytics again.
     */
    private ShopCategory lastImpressionCategory;
    private ShopSort sort = ShopSort.RELEVANCE;
    /**
     * Null means no filter is active; openFilter passes it on and the filter button icon follows
     * it.
     */
    private ShopFilter filter;

    private OffsetLinearLayoutManager layoutManager;

    /**
     * Set once the header image request has finished, whether it succeeded or failed, or right
     * away when there is no image URL.
     */
    private boolean imagesLoaded;
    /**
     * Read from the arguments before any loading starts; when true, only the category itself is
     * loaded and the tab strip is hidden and never filled.
     */
    private boolean singleCategory;

    /**
     * Kept in a field because Picasso holds a Target only weakly, so without this strong reference
     * the icon callback could be collected before the bitmap arrives.
     */
    private Target iconTarget;

    /**
     * Reloads all products for the current sort and filter, and is called again after every sort
     * or filter change; it does nothing until the category itself has loaded.
     */
    private void loadProducts() {
        if (category == null)
            return;

        setLoading3(true);

        // Old products are dropped first so a reload with a new sort or filter doesn't mix with
        // results already stored on the category tree.
        category.clearProductsRecursively();

        List<ShopCategory> categories;
        // Single mode loads just this category; otherwise the request covers every subcategory in
        // the tree.
        if (singleCategory) {
            categories = new ArrayList<>(1);
            categories.add(category);
        } else {
            categories = category.getRecursiveSubcategories();
        }

        ShopCatalog.getInstance().loadProductsForCategories(
                categories,
                sort,
                filter,
                ShopCart.getInstance().getDestinationInfo(),
                20,
                new ShopCatalog.ListCallback<ShopCategory>() {
                    @Override
                    public void onList(List<ShopCategory> list, int total) {
                        // The response can arrive after the view is gone, and the adapters and
                        // views below would then be unusable.
                        if (!isViewCreated())
                            return;

                        // Filter out subcategories without products
                        subcategories = new ArrayList<>();
                        for (ShopCategory category : list) {
                            if (category.getCurrentProductCount() > 0)
                                subcategories.add(category);
                        }

                        // The field is read through ShopCategoryFragment.this because the loop
                        // variable above and this local both shadow it.
                        ShopCategory category = ShopCategoryFragment.this.category;
                        CategoryUtils.process(category);

                        if (!singleCategory)
                            tabsAdapter.setCategories(subcategories);

                        categoryAdapter.setCategories(subcategories);

                        // Runs once right away so the tab indicator and impressions match the
                        // first screen of products before the user scrolls.
                        trackImpressions();
                        hideLoadingIfNeeded();
                    }

                    @Override
                    public boolean onError(APIError error) {
                        // A failed load leaves nothing to show, so the fragment closes itself.
                        popFragment();
                        return true;
                    }
                });
    }

    /**
     * The request code 561 here is the one onActivityResult matches to read the chosen filter
     * back.
     */
    private void openFilter() {
        if (listener != null && category != null) {
            listener.getHost().getNavigator()
                    .newTarget().fragment(ShopFilterFragment.class)
                    .forResult(this, 561)
                    .withString("arg_category-id", category.getId())
                    .withSerializable("arg_current-filter", filter);
        }
    }

    private void openSearch() {
        if (listener != null && category != null) {
            listener.getHost().getNavigator()
                    .newTarget().fragment(ShopSearchFragment.class)
                    .withString("arg_category-id", category.getId());
        }
    }

    /**
     * The request code 253 here is the one onActivityResult matches to read the chosen sort back.
     */
    private void openSort() {
        if (listener != null) {
            listener.getHost().getNavigator()
                    .newTarget().fragment(SortPickerFragment.class)
                    .forResult(this, 253)
                    .withSerializable("arg_current-sort", sort);
        }
    }

    /**
     * Always reloads, even when the filter is unchanged; a null filter clears filtering, and the
     * button icon switches between its two states.
     */
    private void applyFilter(ShopFilter filter) {
        this.filter = filter;

        int resId = filter != null ?
                2131231144 : 2131231145;
        mBtnFilter.setImageResource(resId);

        loadProducts();
    }

    private void applySort(ShopSort sort) {
        // Choosing the sort that is already active changes nothing and skips the reload.
        if (sort != this.sort) {
            this.sort = sort;

            updateSortTitle();

            loadProducts();
        }
    }

    /**
     * Needs measured views, which is why it runs from a layout callback: the image size requests
     * and the tab height in the scroll range would be zero before layout.
     */
    private void setupHeader() {
        Context context = getContext();
        if (isViewCreated() && context != null) {

            if (singleCategory)
                mRecyclerViewTabs.setVisibility(View.GONE);

            mTVTitle.setText(category.getTitle());

            // The width is rounded to the nearest hundred pixels for the URL, for example a width
            // of 1080 gives 1080 / 100 = 10.8, rounded to 11, so 1100 is requested, while the
            // actual decode size stays the view's own size.
            int resizeWidth = Math.round((float) mIVImage.getWidth() / 100) * 100;
            String url = category.getBackgroundUrl(resizeWidth);
            if (url != null) {
                Picasso
                        .get()
                        .load(url)
                        .resize(mIVImage.getWidth(), mIVImage.getHeight())
                        .centerCrop()
                        .onlyScaleDown()
                        .into(mIVImage, new Callback() {
                            @Override
                            public void onSuccess() {
                                imagesLoaded = true;
                                hideLoadingIfNeeded();
                            }

                            @Override
                            public void onError(Exception e) {
                                // Failure also counts as loaded so a missing image can't leave the
                                // loading state on for good.
                                imagesLoaded = true;
                                hideLoadingIfNeeded();
                            }
                        });
            } else {
                imagesLoaded = true;
                hideLoadingIfNeeded();
            }

            String iconUrl = category.getIconUrl();
            if (iconUrl != null) {
                iconTarget = new Target() {
                    @Override
                    public void onBitmapFailed(Exception errorException, Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }

                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        Context context = getContext();
                        if (context != null) {
                            Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
                            // SRC_IN keeps the bitmap's shape but paints every visible pixel
                            // white.
                            drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                            // The view may already be unbound when the bitmap arrives.
                            if (mIVIcon != null)
                                mIVIcon.setImageDrawable(drawable);
                        }
                    }
                };

                Picasso
                        .get()
                        .load(iconUrl)
                        .into(iconTarget);
            }

            HeaderAnimator animator = new HeaderAnimator(mRecyclerView);
            // The collapse range is the header height minus the toolbar, and minus the tab strip
            // when it is shown; for example header 300, toolbar 56 and tabs 48 give yMax 196, so
            // the fades below start at 98.
            float yMax = mHeaderHeight - mToolbarHeight;
            if (!singleCategory)
                yMax -= mRecyclerViewTabs.getHeight();
            AccelerateDecelerateInterpolator interpolator = new AccelerateDecelerateInterpolator();
            animator
                    .forView(mRecyclerViewBackground)
                    .to(mHeaderHeight)
                    .translate();
            animator
                    .forView(mSeparator)
                    .to(mHeaderHeight)
                    .translate();
            animator
                    .forView(mToolbarBackground)
                    .to(yMax)
                    .translate();
            // The toolbar background fades in over the second half of the range while the icon,
            // title and image fade out over the same half.
            animator
                    .forView(mToolbarBackground)
                    .from(yMax * 0.5f)
                    .to(yMax)
                    .fadeIn(1)
                    .interpolator(interpolator);
            animator
                    .forView(mIVIcon)
                    .to(yMax)
                    .translate()
                    .parallax(0.4f);
            animator
                    .forView(mIVIcon)
                    .from(yMax * 0.5f)
                    .to(yMax)
                    .fadeOut(1.0f)
                    .interpolator(interpolator);
            animator
                    .forView(mTVTitle)
                    .to(yMax)
                    .translate()
                    .parallax(0.45f);
            animator
                    .forView(mTVTitle)
                    .from(yMax * 0.5f)
                    .to(yMax)
                    .fadeOut(1)
                    .interpolator(interpolator);
            animator
                    .forView(mIVImage)
                    .to(yMax)
                    .translate()
                    .parallax(0.5f);
            animator
                    .forView(mIVImage)
                    .from(yMax * 0.5f)
                    .to(yMax)
                    .fadeOut(1)
                    .interpolator(interpolator);
            // The snap offset sits at the halfway point, the same place the fades begin.
            animator.setSnapOffset(yMax / 2.0f);

            if (!singleCategory) {
                animator
                        .forView(mRecyclerViewTabs)
                        .to(yMax)
                        .translate()
                        .offset(View.VISIBLE);
            }

            // The recycler is handed to the host here and handed back through attachRecycler in
            // onDestroyView.
            if (listener != null) {
                listener.setupRecycler(mRecyclerView);
            }
        }
    }

    private void updateSortTitle() {
        if (mBtnSort != null) {
            mBtnSort.setText(ShopCategory.getSortTitle(sort));
        }
    }

    /**
     * Picks the product row treated as "current" from the visible range, moves the tab indicator
     * to its category, and posts a product impression for that category.
     */
    private void trackImpressions() {
        if (!isViewCreated())
            return;

        // When nothing is laid out this is negative, and the position >= 0 check below skips the
        // rest.
        int position = layoutManager.findLastVisibleItemPosition();

        // Use the middle of the visible range unless we are close to the end of the list
        if (position < categoryAdapter.getItemCount() - 2) {
            // For example, first visible 3 and last visible 9 in a list of 20 give 9 < 18, so the
            // position becomes 9 - round(6 / 2.0) = 6; in the last two rows the last visible
            // position is kept, so the final categories can still become current.
            position -= Math.round((position - layoutManager.findFirstVisibleItemPosition()) / 2.0f);
        }

        if (position >= 0) {
            // Find the subcategory we currently view and update the tabbar indicator position
            ShopCategory category = categoryAdapter.getCategoryAt(position);
            if (category != null && category != lastImpressionCategory) {
                int index = tabsAdapter.indexOfCategory(category);
                mRecyclerViewTabs.setIndicatorPosition(index);
                lastImpressionCategory = category;

                // Send impression tracking if this category is not fully displayed
                int visibleCount = category.getCurrentProductCount();
                int displayedCount = categoryAdapter.getDisplayedProductCount(category);
                // The analytics event lists only the first displayedCount products, and it is sent
                // only when some but not all of the category's current products are shown.
                if (displayedCount > 0 && displayedCount < visibleCount) {
                    CPHAnalytics.getInstance().post(
                            AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.PRODUCT, CPHAnalytics.Action.IMPRESSION)
                                    .setProducts(AnalyticsEvents.productItems(category.getProducts().subList(0, displayedCount)))
                                    .setPlacement(AnalyticsEvents.productListPlacement(category))
                    );
                }
            }
        }
    }

    private void onSortClick(View v) {
        openSort();
    }

    private void onFilterClick(View v) {
        openFilter();
    }

    private void onSearchClick(View v) {
        openSearch();
    }

    /**
     * The offset is minus half the list height plus the toolbar and tab heights; for example
     * height 1600, toolbar 56 and tabs 48 give -800 + 56 + 48 = -696, with integer division on the
     * half.
     */
    private void applyScrollOffset() {
        View view = mRecyclerView;
        if (view != null) {
            int offset = -view.getHeight()
                    / 2
                    + mToolbarHeight
                    + mCategoriesHeight;
            layoutManager.setScrollOffset(offset);
        }
    }

    @Override
    protected boolean shouldShowLoadingOnCreate() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_shop_category;
    }

    @Override
    protected boolean isLoadingEnabled() {
        // Loading counts as finished only when both the header image and the product list have
        // arrived, in either order.
        Logger2.d("isLoadFinished %b %b", imagesLoaded, subcategories != null);
        return imagesLoaded && subcategories != null;
    }

    @Override
    protected void initView(View view, Context context, Bundle bundle, Bundle savedState) {

        mRecyclerView.setItemAnimator(null);

        layoutManager = new OffsetLinearLayoutManager(context);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new ListDividerDecoration(context));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // In single mode there is no tab strip, so there is nothing to track.
                if (!singleCategory)
                    trackImpressions();
            }
        });

        categoryAdapter = new ShopCategoryAdapter(context, this);
        mRecyclerView.setAdapter(categoryAdapter); // setup in loadProducts()

        tabsAdapter = new ShopCategoryTabsAdapter(this);
        mRecyclerViewTabs.setAdapter(tabsAdapter); // setup in loadProducts()

        mBtnSort.setOnClickListener(v -> onSortClick(v));
        mBtnFilter.setOnClickListener(v -> onFilterClick(v));
        mBtnSearch.setOnClickListener(v -> onSearchClick(v));

        if (bundle != null) {
            String categoryId = bundle.getString("arg_category_id", null);
            // The flag must be set before loadCategory is called, because both setupHeader and
            // loadProducts read it.
            singleCategory = bundle.getBoolean("arg_single_category", false);
            if (categoryId != null) {
                ShopCatalog.getInstance().loadCategory(categoryId, new ShopCatalog.ListCallback<ShopCategory>() {

                    private void refreshHeader() {
                        setupHeader();
                    }

                    @Override
                    public void onList(List<ShopCategory> list, int total) {
                        // An empty result leaves the category null, so loadProducts and the header
                        // never run and the loading state stays on.
                        if (list.size() > 0) {
                            category = list.get(0);
                            if (mContentView != null) {
                                // The header waits for the next layout of the content view because
                                // setupHeader reads view sizes.
                                ViewUtils.runOnLayout(mContentView, () -> refreshHeader());
                            }
                            loadProducts();
                        }
                    }

                    @Override
                    public boolean onError(APIError error) {
                        popFragment();
                        return true;
                    }
                });
            }
        }

        updateSortTitle();

        // We need the view measured before we can work with the layout
        ViewUtils.runOnLayout(mRecyclerView, () -> applyScrollOffset());
    }

    @Override
    public void onDestroyView() {
        // Gives back the recycler handed out in setupHeader through setupRecycler.
        if (listener != null) {
            listener.attachRecycler(mRecyclerView);
        }

        super.onDestroyView();
    }

    @Override
    public void onProductDetails(ShopProduct product) {
        if (listener != null) {
            listener.showError(product.getId());
        }
    }

    @Override
    public void onProductAdd(ShopProduct product) {
        if (listener != null) {
            listener.showTitle(product.getId());
        }
    }

    /**
     * Called when a tab is tapped; a negative position means the category isn't in the list, so no
     * scroll happens.
     */
    @Override
    public void onCategorySelected(ShopCategory category) {
        if (categoryAdapter != null) {
            int position = categoryAdapter.getPositionOfCategory(category);
            if (position >= 0) {
                mRecyclerView.smoothScrollToPosition(position);
            }
        }
    }

    @Override
    public void onEnabledChanged(boolean enabled) {
    }

    @Override
    public boolean isChecked() {
        return true;
    }

    /**
     * The request codes match those used in openFilter and openSort, and a cancelled result keeps
     * the current sort and filter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 561:
                if (resultCode == Activity.RESULT_OK) {
                    // A null filter extra goes on to applyFilter and clears filtering.
                    ShopFilter filter = (ShopFilter) data.getSerializableExtra("result_filter");
                    applyFilter(filter);
                }
                break;
            case 253:
                if (resultCode == Activity.RESULT_OK) {
                    ShopSort sort = (ShopSort) data.getSerializableExtra("selected_sort");
                    applySort(sort);
                }
                break;
        }
    }

    /**
     * The product adapter reads the current filter and sort through these two getters.
     */
    @Override
    public ShopFilter getFilter() {
        return filter;
    }

    @Override
    public ShopSort getSort() {
        return sort;
    }
}
