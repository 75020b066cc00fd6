/*
 * Shows a list of parking products in a bottom sheet that overlays a map, with a drag handle row
 * on top. The parent fragment acts as host: it receives the sheet's pixel offset while the sheet
 * slides, a request to clear the map selection when the sheet closes, and a notice once the sheet
 * is fully collapsed. initView reads the products from the arguments, builds the adapter and hides
 * both views. It then waits for a layout with a real product row before posting setupBottomSheet.
 * setupBottomSheet installs the sheet callbacks, makes the list visible and expands it. Back
 * presses, auto-close and a downward settle all lead to collapseSheet.
 */
package dk.elvotec.cphairport.app.parking.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindDimen;
import butterknife.BindView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.common.view.AutoCloseBottomSheetBehaviour;
import dk.elvotec.cphairport.app.common.widget.CircleView;
import dk.elvotec.cphairport.model.parking.ParkingStructuredProduct;

import melderel.Melderel;

import decoration.ListDividerDecoration;

import app.parking.ParkingStructuredProductView;

import parking.ParkingProductAdapter;

import app.sections.BaseRecyclerAdapter;
import app.sections.BaseViewHolder;
import app.sections.PlainViewHolder;

import java.util.List;

public class ParkingProductSelectionMapListFragment
        extends BaseFragment<ParkingStructuredProductView> implements BaseRecyclerAdapter.Listener {

    @BindView(R.id.parking_product_list)
    RecyclerView mProductsRecyclerView;

    @BindView(R.id.toolbar)
    View mToolbar;

    /**
     * Set in onAttach only when the parent fragment implements the interface, and cleared in
     * onDetach, so every use is null-checked.
     */
    private ProductListHost host;
    /**
     * Assigned in initView and read by the collapse, show and setup steps.
     */
    private AutoCloseBottomSheetBehaviour<RecyclerView> bottomSheet;

    /**
     * Fades the toolbar out and resets the map before collapsing. The host's onSheetHidden is
     * reached later, through the STATE_COLLAPSED callback.
     */
    private void collapseSheet() {
        Melderel.fadeOut().startWithViews(mToolbar);

        if (host != null) {
            host.clearMapSelection();
        }

        if (bottomSheet != null) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    /**
     * Does nothing once the view is gone, which matters because it runs from a posted runnable.
     * The fade-in listener routes to onMapCameraMoved, and the sheet is then expanded.
     */
    private void showSheet() {
        if (!isViewCreated()) {
            return;
        }
        onShowStarted(false);

        Melderel.fadeIn()
                .setListener((view1, left, top) -> onMapCameraMoved(view1, left, top))
                .startWithViews(mToolbar);

        if (bottomSheet != null) {
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * The view and coordinates are ignored; each call just forwards to onHideFinished(false).
     */
    private void onMapCameraMoved(View shy, int left, int top) {
        onHideFinished(false);
    }

    /**
     * Posting defers the collapse until after the behaviour's current event handling, so the state
     * change is not made from inside the auto-close callback.
     */
    private void collapseSheetLater(View child) {
        child.post(this::collapseSheet);
    }

    /**
     * The listener is the base fragment's callback; the false flag is passed through unchanged.
     */
    private void selectProduct(ParkingStructuredProduct product) {
        if (listener != null) {
            listener.showProduct(product, false);
        }
    }

    private void bookProduct(ParkingStructuredProduct product) {
        if (listener != null) {
            listener.showProductDetails(product);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_parking_product_selection_map_list;
    }

    @Override
    protected void initView(View view, Context context, Bundle arguments, Bundle savedState) {
        // The "arg_products" key must match the one the root fragment uses in onProductsChanged.
        // The list can be null, in which case the adapter gets null and no click streams are
        // subscribed.
        List<ParkingStructuredProduct> products =
                (List<ParkingStructuredProduct>) arguments.getSerializable("arg_products");

        ParkingProductAdapter adapter = new Adapter(context, this);
        adapter.setProducts(products);

        if (products != null) {
            // Both subscriptions go into disposables, so they are released with the fragment's
            // other streams.
            disposables.add(adapter.getClickEvents().subscribe(this::selectProduct));
            disposables.add(adapter.getDetailsEvents().subscribe(this::bookProduct));
        }

        mProductsRecyclerView.setAdapter(adapter);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // Stacking from the end anchors the rows to the bottom edge, next to where the sheet
        // rises.
        layoutManager.setStackFromEnd(true);
        mProductsRecyclerView.setLayoutManager(layoutManager);
        mProductsRecyclerView.addItemDecoration(new ListDividerDecoration(context));

        // BottomSheetBehavior.from throws if the list's layout params carry no bottom sheet
        // behaviour. The cast then requires that behaviour to be an AutoCloseBottomSheetBehaviour.
        bottomSheet =
                (AutoCloseBottomSheetBehaviour<RecyclerView>) BottomSheetBehavior.from(mProductsRecyclerView);
        // This initial collapse happens before any callback is installed, so it does not reach the
        // STATE_COLLAPSED branch that would notify the host.
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);

        mToolbar.setVisibility(View.INVISIBLE);
        mProductsRecyclerView.setVisibility(View.INVISIBLE); // we'll show the sheet later

        // Runs on every layout pass until the list holds more than one child. With the handle at
        // position 0, that means at least one product row is laid out. If there are no products,
        // only the handle appears, the count stays at 1 and the sheet is never set up.
        mProductsRecyclerView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    private void scheduleSheetSetup() {
                        setupBottomSheet();
                    }

                    @Override
                    public void onGlobalLayout() {
                        if (mProductsRecyclerView != null
                                && mProductsRecyclerView.getChildCount() > 1) {
                            // Removed before posting, so setup is scheduled only once even if more
                            // layout passes follow.
                            mProductsRecyclerView.getViewTreeObserver()
                                    .removeOnGlobalLayoutListener(this);
                            mProductsRecyclerView.post(this::scheduleSheetSetup);
                        }
                    }
                });
    }

    /**
     * The callback below must be installed before showSheet expands the sheet, so that the slide
     * and state events of that first expansion are observed.
     */
    private void setupBottomSheet() {
        if (bottomSheet != null) {
            bottomSheet.setAutoCloseListener(this::collapseSheetLater);
            bottomSheet.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                // Per-callback state: the previous offset and direction drive the settle check,
                // and expanded stops offset reporting after the first full expansion.
                private float lastSlideOffset;
                private float lastAppliedOffset;
                private boolean expanded = false;
                private boolean collapseTriggered = false;
                private int slideDirection = 0; // -1 = collapsing, 0 = unchanged, 1 = expanding

                @Override
                public void onSlide(View bottomSheet, float v) {
                    // The sign of the change gives the direction. For example, moving from 0.8 to
                    // 0.6 gives -1, meaning collapsing.
                    slideDirection = (int) Math.signum(v - lastSlideOffset);
                    lastSlideOffset = v;

                    // Reporting stops for good once STATE_EXPANDED has set expanded, because
                    // nothing in this callback sets it back to false.
                    if (!expanded && mProductsRecyclerView != null
                            && mProductsRecyclerView.getChildCount() > 0) {
                        float h = mProductsRecyclerView.getHeight();
                        // Measures how much of the list's height lies below the top of the first
                        // row. For example, with a height of 800, a first child at y 500 and the
                        // list at y 0, the occlusion is 300. The result is clamped to the range 0
                        // to 800.
                        float occlusion = h - mProductsRecyclerView.getChildAt(0).getY()
                                - mProductsRecyclerView.getY();
                        float offsetInPixles = Math.min(h, Math.max(0, occlusion));

                        // Skips the host call when the clamped value has not changed since the
                        // last dispatch.
                        if (offsetInPixles != lastAppliedOffset) {
                            dispatchSheetOffset(offsetInPixles);
                            lastAppliedOffset = offsetInPixles;
                        }
                    }
                }

                @SuppressLint("SwitchIntDef")
                @Override
                public void onStateChanged(View view, int state) {
                    switch (state) {
                        case BottomSheetBehavior.STATE_SETTLING:
                            // A downward settle before reaching full expansion closes the sheet.
                            // collapseTriggered keeps this to one call until the next
                            // STATE_EXPANDED resets it.
                            if (!collapseTriggered && lastSlideOffset < 1.f
                                    && slideDirection < 0) { // only once per expansion, while moving down
                                collapseTriggered = true;
                                collapseSheet();
                            }
                            break;

                        case BottomSheetBehavior.STATE_EXPANDED:
                            expanded = true;
                            collapseTriggered = false;
                            break;

                        case BottomSheetBehavior.STATE_COLLAPSED:
                            // The root host removes this fragment here, and the list is hidden in
                            // case it still draws before removal.
                            if (host != null) {
                                host.onSheetHidden();
                            }
                            if (mProductsRecyclerView != null) {
                                mProductsRecyclerView.setVisibility(View.INVISIBLE);
                            }
                            break;
                    }
                }
            });
        }

        // The list was made invisible in initView and becomes visible only now that the callbacks
        // are in place.
        if (mProductsRecyclerView != null) {
            mProductsRecyclerView.setVisibility(View.VISIBLE);
        }

        showSheet();
    }

    /**
     * Forwards the occlusion in pixels; with no host the value is dropped.
     */
    private void dispatchSheetOffset(float px) {
        if (host != null) {
            host.onSheetOffset(px);
        }
    }

    @Override
    public boolean handleBack() {
        collapseSheet();
        return true;
    }

    @Override
    protected void onBackRequested() {
        collapseSheet();
    }

    /**
     * The host is taken from the parent fragment, not the activity, so this fragment must be added
     * through a parent's child fragment manager to get callbacks.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        Fragment parent = getParentFragment();
        if (parent instanceof ProductListHost) {
            host = (ProductListHost) parent;
        }
    }

    @Override
    public void onDetach() {
        host = null;
        super.onDetach();
    }

    @Override
    public void onEnabledChanged(boolean enabled) {

    }

    @Override
    public boolean isTransitionAnimated() {
        return true;
    }

    /**
     * Implemented in this document by the selection root fragment, which maps these calls to the
     * map child fragment and to removal of this list.
     */
    public interface ProductListHost {
        void clearMapSelection();

        void onSheetOffset(float px);

        void onSheetHidden();
    }

    /**
     * Puts the handle at position 0 as view type 3 and reports one offset row to the base adapter.
     */
    static class Adapter extends ParkingProductAdapter {
        Adapter(Context context, BaseRecyclerAdapter.Listener listener) {
            super(context, listener);
        }

        @Override
        protected BaseViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Every other view type is left to the base product adapter.
            if (viewType == 3) { // handle row
                return new HandleViewHolder(parent.getContext());
            }
            return super.createItemViewHolder(parent, viewType);
        }

        @Override
        protected int getOffsetCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return 3;
            }
            return super.getItemViewType(position);
        }

        /**
         * Builds its view in code: a full-width frame with a CircleView handle centred at the
         * bottom. The colour and size come from the generated binding's resource lookups.
         */
        static class HandleViewHolder extends PlainViewHolder {
            @BindColor(R.color.white)
            int mHandleColor;

            @BindDimen(R.dimen.list_handle_width)
            int mHandleWidth;
            @BindDimen(R.dimen.list_handle_height)
            int mHandleHeight;

            HandleViewHolder(Context context) {
                super(new FrameLayout(context));
                FrameLayout frame = (FrameLayout) itemView;
                // RecyclerView.LayoutParams are used because the frame becomes a direct item of
                // the RecyclerView.
                frame.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

                View v = new CircleView(context);
                v.setBackgroundColor(mHandleColor);

                FrameLayout.LayoutParams params =
                        new FrameLayout.LayoutParams(mHandleWidth, mHandleHeight);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

                frame.addView(v, params);
            }
        }
    }
}
