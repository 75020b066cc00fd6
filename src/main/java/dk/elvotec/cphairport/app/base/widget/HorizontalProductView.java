/*
 * Shows a horizontally scrolling row of product cards over a loading layout. The nested
 * ProductAdapter creates one card per item by reflection from a card class with a public (Context)
 * constructor, optionally initializes it, and binds products by position. When the product list is
 * set, the adapter reports whether any items exist to this view's onEnabledChanged, which hides
 * the loader and runs a staggered scale-in once for the first items shown. Padding and spacing
 * come from styled attributes when the view is inflated.
 */
package dk.elvotec.cphairport.app.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melderel.Melderel;
import melderel.GravitySnapHelper;
import melderel.ViewUtils;

import app.ui.attrs.StyleableAttrs;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.recyclerview.SpacingItemDecoration;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import logging.Logger2;

import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;

public class HorizontalProductView extends FrameLayout implements BaseRecyclerAdapter.Listener {

    /**
     * Generic over the product type and the card widget that displays it; one card class serves
     * every item.
     */
    public static class ProductAdapter<TProduct, TCardView extends BaseCardWidget<TProduct>>
            extends BaseRecyclerAdapter<ProductAdapter.ProductViewHolder, BaseRecyclerAdapter.Listener> {

        /**
         * Called once on each newly created card, before it is wrapped in a view holder.
         */
        public interface CardInitializer<TProduct, TCardView extends BaseCardWidget<TProduct>> {
            void initialize(TCardView view);
        }

        public class ProductViewHolder extends BaseViewHolder {

            protected TCardView mCardView;

            public ProductViewHolder(TCardView itemView) {
                super(itemView);
                mCardView = itemView;
            }

            /**
             * Reads the product at the adapter position from the current list and hands it to the
             * card.
             */
            @Override
            public void bind(int position) {
                TProduct product = mProducts.get(position);

                mCardView.bindData(product);
            }
        }

        private final Class<? extends TCardView> mCardClass;
        private CardInitializer<TProduct, TCardView> mBinder;

        /**
         * Null until the first setProducts call, and getItemCount reports 0 until then.
         */
        private List<TProduct> mProducts;

        public ProductAdapter(Context context, Class<? extends TCardView> cardClass) {
            super(context);

            mCardClass = cardClass;
        }

        @Override
        public ProductViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            try {
                // The card class must have a public constructor taking only a Context; that
                // constructor is used for every card.
                Constructor<? extends TCardView> cardViewConstructor = mCardClass.getConstructor(Context.class);
                TCardView ttCardView = cardViewConstructor.newInstance(parent.getContext());
                if (mBinder != null) {
                    mBinder.initialize(ttCardView);
                }
                return new ProductViewHolder(ttCardView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException | InstantiationException e) {
                // Reflection errors are logged and then fall through to the exception below, so a
                // bad card class stops at the first item created.
                Logger2.logError(e);
            }
            throw new IllegalStateException(String.format("Could not instantiate CardView of type: %s", mCardClass.getSimpleName()));
        }

        public void setProducts(List<TProduct> products) {
            if (mProducts == null) {
                // The first list is copied and shown with a full refresh; later lists go through
                // updateList against the stored copy.
                mProducts = new ArrayList<>(products);
                notifyDataSetChanged();
            } else {
                updateList(mProducts, products, 0);
            }
            // An empty list reports false, so the host view still hides its loader.
            if (listener != null) {
                listener.onEnabledChanged(mProducts.size() > 0);
            }
        }

        public void setBinder(CardInitializer<TProduct, TCardView> binder) {
            mBinder = binder;
        }

        @Override
        public int getItemCount() {
            return mProducts != null ? mProducts.size() : 0;
        }
    }

    @BindView(R.id.horizontal_product_view_recycler_view)
    RecyclerView mRecyclerView;

    @BindView(R.id.horizontal_product_view_loading_layout)
    LoadingLayout mLoadingLayout;

    private boolean mHasAnimated = false;

    public HorizontalProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attributeSet) {
        LayoutInflater.from(context).inflate(R.layout.layout_horizontal_product_view, this, true);
        ButterKnife.bind(this, this);

        int padding = 0;
        int spacing = 0;

        if (attributeSet != null) {
            TypedArray array = context.obtainStyledAttributes(attributeSet, StyleableAttrs.horizontalProductViewAttrs);

            // Attribute index 0 gives the side padding and index 1 the spacing between items, both
            // 0 when missing.
            padding = array.getDimensionPixelSize(0, 0);
            spacing = array.getDimensionPixelSize(1, 0);

            array.recycle();
        }

        mRecyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The row's size does not depend on its adapter contents.
        mRecyclerView.setHasFixedSize(true);
        // Zero or negative values leave the decoration and padding off.
        if (spacing > 0) {
            mRecyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
        }
        if (padding > 0) {
            setProductPadding(padding);
        }
        setClipChildren(false);
    }

    public void attachSnapHelper() {
        if (mRecyclerView != null) {
            // Snaps the scroll so that an item lines up at the start edge.
            GravitySnapHelper snapHelper = new GravitySnapHelper(Gravity.START);
            snapHelper.attachToRecyclerView(mRecyclerView);
        }
    }

    @Override
    public void onEnabledChanged(boolean hasItems) {
        if (mLoadingLayout != null) {
            // The loading layout is hidden on every change, whether or not there are items.
            mLoadingLayout.hide();
        }

        // The entry animation runs only once and only when there are items to show.
        if (mRecyclerView != null && !mHasAnimated && hasItems) {
            ViewUtils.runWhenReady(mRecyclerView, new ViewUtils.AnimationCallback<RecyclerView>() {
                @Override
                public boolean isReady(RecyclerView view) {
                    // Waits until the RecyclerView has laid out at least one child, since the
                    // animation works on existing children.
                    return view.getChildCount() > 0;
                }

                @Override
                public void onReady(RecyclerView view) {
                    // Scales the visible cards in one after another with a step delay of 50 and a
                    // decelerating curve.
                    Melderel.scaleIn()
                            .setStepDelay(50)
                            .setInterpolator(new DecelerateInterpolator(1.5f))
                            .startWithGroups(view);
                }
            });
        }
        // Set even when hasItems is false, so an empty first report also uses up the one entry
        // animation.
        mHasAnimated = true;
    }

    public void setAdapter(ProductAdapter<?, ? extends BaseCardWidget<?>> adapter) {
        if (mRecyclerView != null) {
            mRecyclerView.setAdapter(adapter);
            // Hands this view to the adapter through setListener2 after the adapter is attached.
            adapter.setListener2(this);
        }
    }

    public void setLoadingColor(int color) {
        if (mLoadingLayout != null) {
            mLoadingLayout.setProgressColor(color);
        }
    }

    public void setProductPadding(int padding) {
        if (mRecyclerView != null) {
            // With padding above 0, clipping to padding is off so items scroll through the padded
            // edges; for example 16 gives 16 px left and right and no clip.
            mRecyclerView.setClipToPadding(padding <= 0);
            mRecyclerView.setPadding(padding, 0, padding, 0);
        }
    }
}
