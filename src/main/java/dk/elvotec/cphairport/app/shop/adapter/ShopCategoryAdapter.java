/*
 * Lists shop categories as sections of product cards in a RecyclerView. setCategories decides how
 * many products each section shows at first and builds one CategorySection per category, keyed by
 * category id. While a category has more products than are shown, its last shown product is drawn
 * as a stack of overlapping cards and the section gets a "see more" footer. Tapping the footer
 * sends an expand payload to the stack row, which animates the cards into a column, caches their
 * images, reveals every loaded product, posts impression analytics and requests the next chunk.
 * Card taps go to the FilterSortSource listener.
 */
package dk.elvotec.cphairport.app.shop.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindDimen;
import butterknife.BindView;

import api.ShopCatalog;

import ui.gesture.DebouncedClickListener;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.shop.widget.ShopProductCard;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.shop.ShopCategory;
import dk.elvotec.cphairport.model.shop.ShopFilter;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.model.shop.ShopSort;
import dk.elvotec.cphairport.service.common.rest.APIError;

import adapter.ShopProductListener;

import logging.Logger2;

import app.sections.BaseViewHolder;
import app.sections.CardViewHolder;
import app.sections.SectionedAdapter;

import transitions.BatchAction;
import transitions.ConstraintBatch;
import transitions.ConstraintRunner;
import transitions.ContainerTarget;
import transitions.DefaultConstraintBatch;

import app.translations.Translations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopCategoryAdapter extends SectionedAdapter<BaseViewHolder, ShopCategoryAdapter.FilterSortSource, ShopProduct,
        ShopCategoryAdapter.CategorySection> implements ShopProductCard.ProductCardListener
{

    /**
     * Every type that createItemViewHolder builds needs a distinct value here; any other type
     * makes it throw.
     */
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_ITEM_STACKED = 2;
    private static final int VIEW_TYPE_HEADER = 997;
    private static final int VIEW_TYPE_FOOTER = 998;

    /**
     * Used only by setCategories: with 2 categories each section shows max(10 - 2 + 1, 3) = 9
     * products, and from 8 categories up each shows 3.
     */
    private static final int MIN_PRODUCTS_PER_SECTION = 3;
    private static final int MAX_TOTAL_PRODUCTS = 10;

    /**
     * The stack row shows the last visible product plus at most LOAD_MORE_MINIMUM_PRODUCTS
     * following ones; each fetch after an expansion asks for LOAD_MORE_CHUNK_SIZE products.
     */
    private static final int LOAD_MORE_MINIMUM_PRODUCTS = 3;
    private static final int LOAD_MORE_CHUNK_SIZE = 20;

    /**
     * Sent with notifyItemChanged so the stack row animates instead of only rebinding.
     */
    private static final String PAYLOAD_EXPAND_SECTION = "exp";

    /**
     * Product images keyed by product id, filled when a stack finishes expanding and used once:
     * onBindCard removes each entry as it hands it to a card.
     */
    private final Map<String, Drawable> imageCache = new HashMap<>();
    /**
     * Resolved once when the adapter is built; the same resource serves as both key and fallback.
     */
    private final String seeMoreLabel = Translations.getInstance()
            .translateResource(R.string.shop_category_see_more_key, R.string.shop_category_see_more_key);
    /**
     * Null until setCategories runs, so every lookup that reads it needs setCategories first. A
     * duplicate category id leaves only the later section in the map.
     */
    private Map<String, CategorySection> sectionsByCategoryId;
    /**
     * Set at the top of setCategories and read by each CategorySection constructor, so it must be
     * assigned before any section is built.
     */
    private int productsPerSection;

    public ShopCategoryAdapter(Context context, FilterSortSource listener) {
        super(context, listener);
    }

    @Override
    protected boolean sectionHasConstantViewType(CategorySection section) {
        return false;
    }

    @Override
    protected boolean sortSections() {
        return false;
    }

    /**
     * Finds the row of the section's last visible product, which is the stack row; a negative
     * position, as when that product is not listed, leaves the section untouched. The payload
     * reaches ViewHolderItemStacked.bindPayloads, which starts the expand animation.
     */
    private void expandSection(CategorySection section) {
        int position = getPositionForItem(section.lastVisibleProduct);
        if (position >= 0) {
            notifyItemChanged(position, PAYLOAD_EXPAND_SECTION);
        }
    }

    /**
     * Runs when the expand animation ends. Example: with 9 shown, 20 loaded and 50 in total,
     * offset is 9 and displayCount becomes 20. Impressions then cover indices 9 to 19, and the
     * request asks for 20 more while passing the 20 already loaded.
     */
    private void loadMoreProducts(CategorySection section) {
        // Without a listener there is no sort or filter for the request, so nothing changes at
        // all.
        if (listener == null) return;

        int offset = section.displayCount;
        // The display count jumps to the number of products loaded so far, capped at the stored
        // total, and the last visible product moves with it.
        section.refreshDisplayCount();

        int toIndex = section.displayCount;

        List<ShopProduct> products = section.category.getProducts();

        // Guards subList, which throws for a negative start or for an end past the loaded list.
        if (offset >= 0 && toIndex <= products.size()) {
            CPHAnalytics.getInstance().post(AnalyticsEvents.taxFreeEvent(CPHAnalytics.Subject.PRODUCT, CPHAnalytics.Action.IMPRESSION)
                    .setProducts(AnalyticsEvents.productItems(products.subList(offset, toIndex)))
                    .setPlacement(AnalyticsEvents.productListPlacement(section.category)));
        }

        // The section is refilled with the whole loaded list, which the new display count now
        // covers.
        changeSection(section, products);

        // The request uses the listener's current sort and filter and the cart's destination.
        ShopCatalog.getInstance().loadCategoryProducts(section.category, listener.getSort(), listener.getFilter(),
                ShopCart.getInstance().getDestinationInfo(), LOAD_MORE_CHUNK_SIZE, section.category.getCurrentProductCount(),
                new ShopCatalog.ListCallback<ShopProduct>() {
                    @Override
                    public boolean onError(APIError apiError) {
                        // On failure the category keeps its products, the section keeps its
                        // widened display count, and no row is refreshed.
                        return true;
                    }

                    @Override
                    public void onList(List<ShopProduct> products, int size) {
                        // The new products are only appended to the category; the section's
                        // display count stays as it is, so they remain hidden until the next
                        // expansion.
                        section.category.addProducts(products);

                        // Rebinds the current stack row so it can fill its stack from the new
                        // products; bind leaves a stack unchanged while too few products are
                        // loaded.
                        ShopProduct lastProduct = section.lastVisibleProduct;
                        if (lastProduct != null) {
                            notifyItemChanged(getPositionForItem(lastProduct));
                        }
                    }
                }
        );
    }

    @Override
    public void onProductShowMore(ShopProductCard card, ShopProduct product) {
        listener.onProductDetails(product);
    }

    /**
     * Tapping a card adds the product through the listener rather than opening its details.
     */
    @Override
    public void onProductClick(ShopProductCard card, ShopProduct product) {
        listener.onProductAdd(product);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        BaseViewHolder holder = null;
        View view;
        Context context;

        // Header and footer come from layouts. Plain cards are built in code with this adapter as
        // their listener, and the stack row starts as an empty ConstraintLayout that
        // ViewHolderItemStacked.bind fills with cards.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                view = inflater.inflate(R.layout.cell_header_shop_category, parent, false);
                holder = new ViewHolderHeader(view);
                break;
            case VIEW_TYPE_FOOTER:
                view = inflater.inflate(R.layout.cell_footer_shop_category, parent, false);
                holder = new ViewHolderFooter(view);
                break;
            case VIEW_TYPE_ITEM:
                view = new ShopProductCard(parent.getContext(), this);
                holder = new ViewHolderProduct((ShopProductCard) view);
                break;
            case VIEW_TYPE_ITEM_STACKED:
                context = parent.getContext();
                ConstraintLayout stackContainer = new ConstraintLayout(context);
                holder = new ViewHolderItemStacked(stackContainer);
                break;
            default:
                throw new IllegalArgumentException(String.format("Unrecognized view type: %d", viewType));
        }

        return holder;
    }

    /**
     * Returns -1 when the category has no section.
     */
    public int getPositionOfCategory(ShopCategory category) {
        CategorySection section = sectionsByCategoryId.get(category.getId());
        if (section != null) {
            return getSectionPosition(section);
        }
        return -1;
    }

    /**
     * Returns null when the position maps to no section.
     */
    public ShopCategory getCategoryAt(int position) {
        CategorySection section = getSectionKey(position);
        return section == null ? null : section.category;
    }

    /**
     * Returns 0 for a category without a section.
     */
    public int getDisplayedProductCount(ShopCategory category) {
        CategorySection section = sectionsByCategoryId.get(category.getId());
        if (section != null) {
            return section.displayCount;
        }
        return 0;
    }

    @Override
    protected String getSectionHeader(CategorySection section) {
        return section.category.getTitle();
    }

    @Override
    protected int getSectionViewType(CategorySection section) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    protected int getSectionFooterViewType(CategorySection section, int itemCount) {
        return super.getSectionFooterViewType(section, itemCount);
    }

    @Override
    protected CategorySection getItemSectionKey(ShopProduct item) {
        ShopCategory category = item.getCategory();
        return sectionsByCategoryId.get(category.getId());
    }

    @Override
    protected int getViewTypeForItemInSection(ShopProduct item, CategorySection section) {
        if (item == section.lastVisibleProduct) {
            return VIEW_TYPE_ITEM_STACKED;
        }

        return VIEW_TYPE_ITEM;
    }

    @Override
    protected boolean sectionHasFooter(CategorySection section) {
        return !section.isFullyShown();
    }

    public void setCategories(List<ShopCategory> categories) {
        // The fewer categories there are, the more products each one shows initially
        productsPerSection = Math.max(MAX_TOTAL_PRODUCTS - categories.size() + 1, MIN_PRODUCTS_PER_SECTION);

        // The first display-count products of each category go to update in category order;
        // subList throws if a category has fewer products loaded than its display count.
        sectionsByCategoryId = new HashMap<>(categories.size());
        List<ShopProduct> sectionItems = new ArrayList<>();
        for (ShopCategory category : categories) {
            CategorySection section = new CategorySection(category);
            sectionsByCategoryId.put(category.getId(), section);
            sectionItems.addAll(category.getProducts().subList(0, section.displayCount));
        }
        update(sectionItems);
    }

    @Override
    protected boolean sortItemsInSection(CategorySection section) {
        return false;
    }

    /**
     * Supplies the sort and filter for load-more requests and receives product taps through
     * ShopProductListener.
     */
    public interface FilterSortSource extends ShopProductListener {
        ShopFilter getFilter();

        ShopSort getSort();
    }

    /**
     * Per-category display state. totalCount is the category's total, read once at construction,
     * and displayCount is how many products the section shows. lastVisibleProduct is the shown
     * product drawn as the stack, or null once nothing is hidden.
     */
    class CategorySection {
        ShopCategory category;
        ShopProduct lastVisibleProduct;
        int displayCount;
        int totalCount;

        CategorySection(ShopCategory category) {
            this.category = category;
            this.totalCount = category.getTotalProductCount();
            // Example: with productsPerSection 9, a category with 12 products shows 9 and one with
            // 2 shows 2.
            this.displayCount = Math.min(this.totalCount, productsPerSection);

            updateLastVisibleProduct();
        }

        private void updateLastVisibleProduct() {
            // With 12 in total and 9 shown, the product at index 8 becomes the stack product; with
            // 9 of 9 shown it is null.
            if (totalCount > displayCount) {
                lastVisibleProduct = category.getProducts().get(displayCount - 1);
            } else {
                lastVisibleProduct = null;
            }
        }

        boolean isFullyShown() {
            // Uses the category's current total rather than the stored totalCount.
            return displayCount == category.getTotalProductCount();
        }

        void refreshDisplayCount() {
            // Shows every product loaded so far but never more than the stored total; 25 loaded of
            // 22 gives 22.
            displayCount = category.getCurrentProductCount();
            if (displayCount > totalCount) {
                displayCount = totalCount;
            }
            updateLastVisibleProduct();
        }

        @SuppressLint("DefaultLocale")
        @Override
        public String toString() {
            return String.format("Category: %s, display: %d/%d", category.getTitle(), displayCount, totalCount);
        }
    }

    /**
     * The footer's root view is itself the button; a click expands the section at the holder's
     * current position.
     */
    class ViewHolderFooter extends BaseViewHolder {

        private Button button;

        ViewHolderFooter(View itemView) {
            super(itemView);
            button = (Button) itemView;
            button.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // The position is read at click time because the holder may since have been
                    // rebound to another section.
                    CategorySection section = getSectionKey(getAdapterPosition());
                    if (section != null) {
                        expandSection(section);
                    }
                }
            });
        }

        @Override
        public void bind(int position) {
            CategorySection section = getSectionKey(position);
            if (section != null) {
                button.setText(String.format("%s %s", seeMoreLabel, section.category.getTitle()));
            }
        }
    }

    class ViewHolderHeader extends BaseViewHolder {

        @BindView(R.id.shop_category_header_title) TextView mTVTitle;
        @BindView(R.id.shop_category_header_parent) TextView mTVParent;

        ViewHolderHeader(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(int index) {
            CategorySection section = getSectionKey(index);
            if (section != null) {
                ShopCategory parent = section.category.getParent();

                // A parent title shows only for a non-root parent; INVISIBLE rather than GONE
                // keeps the parent line's space either way.
                if (parent != null && !parent.isRoot()) {
                    mTVParent.setText(parent.getTitle());
                    mTVParent.setVisibility(View.VISIBLE);
                } else {
                    mTVParent.setVisibility(View.INVISIBLE);
                }

                mTVTitle.setText(section.category.getTitle());
            }
        }
    }

    /**
     * Row for a section's last visible product. That product and up to three following ones are
     * drawn as overlapping cards, one card wrapped in a FrameLayout per child of the
     * ConstraintLayout, and on expansion they are animated into a column.
     */
    class ViewHolderItemStacked extends BaseViewHolder {

        @BindDimen(R.dimen.shop_category_stack_spacing) int mStackSpacing;
        @BindDimen(R.dimen.card_list_spacing) int mCardSpacing;

        private ConstraintLayout stackContainer;

        ViewHolderItemStacked(ConstraintLayout view) {
            super(view);

            // Clipping is off so offset cards can draw outside their container, and focusability
            // lets bindPayloads move focus to this row.
            view.setClipChildren(false);
            view.setFocusableInTouchMode(true);
            view.setFocusable(true);
            view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            stackContainer = view;
        }

        @Override
        public void bind(int index) {
            CategorySection section = getSectionKey(index);
            if (section == null) return;

            // The last visible product is stacked on top of the following ones
            int start = section.displayCount - 1;
            // Example: displayCount 9 and totalCount 30 give start 8 and end 12, so the last
            // visible product plus three more. With totalCount 10 the end is 10 and only two cards
            // are stacked.
            int maxStackSize = LOAD_MORE_MINIMUM_PRODUCTS + 1;
            int end = Math.min(start + maxStackSize, section.totalCount);

            List<ShopProduct> products = section.category.getProducts();

            // If those products are not loaded yet, the row keeps its previous cards until a later
            // rebind, such as the one after a load finishes.
            if (end > products.size()) {
                return;
            }

            List<ShopProduct> stackedProducts = products.subList(start, end);
            int productCount = stackedProducts.size();
            int viewCount = stackContainer.getChildCount();
            // Child views are reused across binds: missing containers are added, and extra ones
            // are removed from the end, so the child count ends equal to productCount.
            if (viewCount < productCount) {
                for (int i = 0; i < productCount - viewCount; i++) {
                    ShopProductCard card = new ShopProductCard(context, ShopCategoryAdapter.this);

                    FrameLayout container = new FrameLayout(context);
                    // Each container gets a generated id so the ConstraintSet can address it.
                    container.setId(ViewCompat.generateViewId());
                    container.setClipChildren(false);

                    stackContainer.addView(container, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT));

                    container.addView(card, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                }
            } else if (viewCount > productCount){
                for (int i = viewCount - 1; i >= productCount; i--) {
                    stackContainer.removeViewAt(i);
                }
            }

            ConstraintSet constraints = new ConstraintSet();
            constraints.clone(stackContainer);

            for (int i = 0; i < productCount; i++) {
                ShopProduct product = stackedProducts.get(i);
                // Products fill the children in reverse: the first product, the last visible one,
                // goes into the last child, which draws above its siblings.
                int reverseIndex = productCount - i - 1;
                ViewGroup container = (ViewGroup) stackContainer.getChildAt(reverseIndex);
                ShopProductCard productCard = (ShopProductCard) container.getChildAt(0);

                productCard.bindData(product);

                int id = container.getId();
                // Bias 1.0 pins each card to the bottom of the parent, and the bottom margin lifts
                // it by reverseIndex stack spacings. With four cards the front card sits three
                // spacings up and the rearmost one sits at the bottom, so the cards behind peek
                // out below.
                constraints.centerVertically(id, ConstraintSet.PARENT_ID, ConstraintSet.TOP, 0,
                        ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, reverseIndex * mStackSpacing, 1.0F);

                constraints.constrainHeight(id, 0);
            }

            constraints.applyTo(stackContainer);
        }

        @Override
        public void bindPayloads(int position, List<Object> payloads) {
            for (Object payload : payloads) {
                // Only the expand payload is handled; any other payload is ignored.
                if (PAYLOAD_EXPAND_SECTION.equals(payload)) {
                    stackContainer.requestFocus();
                    // Posting runs the animation after the current bind call has returned, not
                    // inside it.
                    stackContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            animateStack();
                        }
                    });
                }
            }
        }

        /**
         * Replaces the overlapping layout with a packed vertical chain, top to bottom in product
         * order, with one card spacing below each card.
         */
        void animateStack() {
            ConstraintSet constraints = new ConstraintSet();
            constraints.clone(stackContainer);

            int count = stackContainer.getChildCount();
            int[] ids = new int[count];
            for (int i = 0; i < count; i++) {
                // The ids are taken from the last child backwards, so ids[0] is the front card,
                // the last visible product, and the chain follows catalog order.
                ids[i] = stackContainer.getChildAt(count - i - 1).getId();

                constraints.constrainHeight(ids[i], 0);
            }

            constraints.createVerticalChain(ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
                    ids, null, ConstraintSet.CHAIN_PACKED);

            for (int i = 0; i < count; i++) {
                constraints.setMargin(ids[i], ConstraintSet.BOTTOM, mCardSpacing);
            }

            // When the batch finishes, the images are cached and loadMoreProducts widens the
            // section; if the section can no longer be found, the action only logs.
            ConstraintBatch transition = new DefaultConstraintBatch();
            transition.addAction(new BatchAction() {
                @Override
                public void onFinished(ConstraintBatch batch) {
                    CategorySection section = getSectionKey(getAdapterPosition());
                    if (section != null) {
                        // Keep the loaded images so the expanded cards do not flicker
                        for (int i = 0; i < stackContainer.getChildCount(); i++) {
                            ShopProductCard card = (ShopProductCard) ((ViewGroup) stackContainer.getChildAt(i)).getChildAt(0);
                            ShopProduct product = card.getProduct();
                            Drawable drawable = card.getImageDrawable();
                            if (product != null && drawable != null) {
                                imageCache.put(product.getId(), drawable);
                            }
                        }

                        loadMoreProducts(section);
                    } else {
                        Logger2.error("Section not found");
                    }
                }
            });

            ConstraintRunner.start(new ContainerTarget(recyclerView), transition);

            constraints.applyTo(stackContainer);
        }
    }

    /**
     * Plain product card row: items come from the adapter, and any image cached during a stack
     * expansion is handed to the card once.
     */
    class ViewHolderProduct extends CardViewHolder<ShopProductCard, ShopProduct> {

        ViewHolderProduct(ShopProductCard cardView) {
            super(cardView);
        }

        @Override
        public void bind(int index) {
            Logger2.debug("Binding adapter position: %d, item: %s", getAdapterPosition(), getItem(index).getTitle());
            super.bind(index);
        }

        @Override
        protected ShopProduct getItem(int index) {
            return ShopCategoryAdapter.this.getItem(index);
        }

        @Override
        protected void onBindCard(ShopProductCard cardView, ShopProduct item) {
            // remove makes each cached image one-shot, so a later bind of the same product finds
            // no cached image.
            Drawable drawable = imageCache.remove(item.getId());
            if (drawable != null) {
                cardView.setPendingImage(drawable, item.getId());
            }
        }
    }
}
