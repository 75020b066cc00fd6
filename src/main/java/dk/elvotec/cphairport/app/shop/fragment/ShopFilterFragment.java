/*
 * Lets the user narrow a shop category by its facets. It loads the category and its unfiltered
 * facets, then builds one card of switch rows per bucket facet and a two-handle snapping price
 * slider for the interval facet. A switch toggle or a slider snap changes currentFilter and calls
 * requestFilterUpdate; the reloaded filter goes to applyFilterState, which rebinds every card and
 * runs the queued constraint batches together in flushPendingUpdates. buildFacetCards needs both
 * the facet result and the measured slider geometry, so whichever of those two callbacks arrives
 * second calls it. applyFilter hands the chosen filter back to the target fragment and pops this
 * one.
 */
package dk.elvotec.cphairport.app.shop.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import melderel.Melderel;
import melderel.ViewUtils;
import api.ShopCatalog;
import butterknife.BindDimen;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.common.widget.ShowMoreButton;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.shop.ShopCategory;
import dk.elvotec.cphairport.model.shop.ShopFilter;
import dk.elvotec.cphairport.model.shop.ShopFilter.Facet;
import dk.elvotec.cphairport.model.shop.ShopFilter.Facet.Bucket;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.Refreshable;
import dk.elvotec.cphairport.util.TypefaceCache;

import transitions.AutoTransition;
import transitions.BatchAction;
import transitions.ConstraintBatch;
import transitions.ConstraintRunner;
import transitions.ContainerTarget;

import populater.BasePopulater;

import logging.Logger2;

import ui.gesture.SnapScrollTouchListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShopFilterFragment extends BaseShopFragment<BaseBlurFragment.BlurSource> implements
    SnapScrollTouchListener.SnapChangeListener, SnapScrollTouchListener.ScrollListener {

    private ShopCategory category;
    /**
     * Result of loading facets with no filter. It is compared by identity with currentFilter to
     * decide whether the reset button shows and whether a filter is returned.
     */
    private ShopFilter defaultFilter;
    /**
     * Starts as the filter passed in the arguments, or as defaultFilter when none was passed, and
     * is replaced by each successfully reloaded filter.
     */
    private ShopFilter currentFilter;
    /**
     * Facet behind the price slider; setupPriceSlider assigns it and the slider callbacks write
     * its lower and upper intervals.
     */
    private Facet intervalFacet;

    /**
     * Set by any applied state or failed reload; applyFilter reports a result only when it is
     * true.
     */
    private boolean filterChanged = false;
    private LayoutInflater inflater;
    private Typeface priceTypeface;
    private Typeface centsTypeface;

    @BindDimen(R.dimen.shop_filter_price_slider_bulb_size) int mBulbSize;
    @BindDimen(R.dimen.card_list_spacing) int mCardListSpacing;
    @BindDimen(R.dimen.default_spacing_half) int mPriceSpacing;

    @BindView(R.id.toolbar_button_apply) Button mBtnApply;
    @BindView(R.id.toolbar_button_reset) Button mBtnReset;

    @BindView(R.id.filter_container) LinearLayout mContainer;

    @BindView(R.id.filter_price_interval_card) CardLayout mCardPriceFacet;
    @BindView(R.id.filter_price_interval_bar) View mPriceIntervalBar;
    @BindView(R.id.filter_price_interval_bar_background) View mPriceIntervalBarBackground;
    @BindView(R.id.filter_price_interval_slider_lower) ImageView mPriceIntervalSliderLower;
    @BindView(R.id.filter_price_interval_slider_upper) ImageView mPriceIntervalSliderUpper;
    @BindView(R.id.filter_price_interval_price_lower) TextView mTVPriceIntervalLower;
    @BindView(R.id.filter_price_interval_price_upper) TextView mTVPriceIntervalUpper;

    private SnapScrollTouchListener lowerSlider;
    private SnapScrollTouchListener upperSlider;
    /**
     * Horizontal extent of the bar background, measured after layout and given to both sliders as
     * their scroll bounds.
     */
    private int sliderMinX;
    private int sliderMaxX;

    /**
     * Left margin of the first bulb and right margin of the last, computed in initView's
     * after-layout callback so that the end bulbs are centred on the ends of the bar background.
     */
    private int sliderMargin;

    /**
     * Bucket-facet cards keyed by facet key, so that applyFilterState can find the card for each
     * facet of a reloaded filter.
     */
    private final Map<String, FacetCardView> facetViews = new HashMap<>();

    /**
     * Pool of bucket rows detached from any card, keyed by bucket title and shared by every card.
     */
    private final Map<String, BucketPopulater> recycledBuckets = new HashMap<>();

    /**
     * Bulb cache that only grows; setBulbCount decides how many of its bulbs are attached.
     */
    private final List<View> bulbViews = new ArrayList<>();
    /**
     * -1 matches no real count, so the first setBulbCount call always runs.
     */
    private int visibleBulbCount = -1;

    /**
     * Animation batches queued by cards during a rebind; flushPendingUpdates runs them in one
     * transition and then empties the set.
     */
    private final Set<ConstraintBatch.ConstraintUpdate> pendingUpdates = new HashSet<>();


    //~: Logic

    private void applyFilter() {
        // With no change the fragment just closes, and the target receives nothing.
        if (filterChanged) {
            Fragment target = getTargetFragment();
            if (target != null) {
                Intent data = new Intent();
                // Identity check: when the selection is the untouched default, RESULT_OK is sent
                // without a filter extra.
                if (currentFilter != defaultFilter) {
                    data.putExtra("result_filter", currentFilter);
                }
                target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
        }
        popFragment();
    }

    private boolean hasSliders() { return lowerSlider != null && upperSlider != null; }

    /**
     * Prefers the pooled row that last showed a bucket with the same title, then any pooled row in
     * the map's iteration order, and inflates a new one only when the pool is empty;
     * obtainBucketView rebinds the returned row with setItem.
     */
    private BucketPopulater obtainBucketPopulater(Bucket bucket) {
        if (!recycledBuckets.isEmpty()) {
            if (recycledBuckets.containsKey(bucket.getTitle())) {
                return recycledBuckets.remove(bucket.getTitle());
            } else {
                // Reuse any recycled populater
                String toRecycle = recycledBuckets.keySet().iterator().next();
                return recycledBuckets.remove(toRecycle);
            }
        } else {
            return new BucketPopulater(inflater, bucket);
        }
    }

    /**
     * Appends at most one new bulb per call, so index is expected to be no larger than the current
     * cache size. Each bulb gets a generated id so that constraint sets can refer to it.
     */
    private View getBulbView(int index) {
        if (index >= bulbViews.size()) {
            View bulbView = new View(getContext());
            bulbView.setId(ViewCompat.generateViewId());
            bulbView.setBackgroundResource(R.drawable.selector_shop_filter_price_slider_bulb);
            bulbView.setLayoutParams(new ConstraintLayout.LayoutParams(
                                         mBulbSize, mBulbSize));
            bulbViews.add(bulbView);
        }
        return bulbViews.get(index);
    }

    /**
     * Does nothing once the view is gone, since callers include network callbacks that may return
     * later.
     */
    private void applyFilterState(ShopFilter filter, Facet mutatedFacet) {
        if (!isViewCreated()) { return; }

        filterChanged = true;

        // Called with the previous filter before that filter is dropped.
        filter.applyState(currentFilter);
        currentFilter = filter;

        for (Facet facet : filter.getFacets()) {
            // The facet the user just changed is matched by key, because the reloaded filter holds
            // new facet objects.
            boolean mutatingFacet = mutatedFacet != null && facet.getKey().equals(mutatedFacet.getKey());

            if (facet.getBuckets() != null) {
                FacetCardView facetCard = facetViews.get(facet.getKey());
                if (facetCard != null) {
                    // The card being touched only refreshes its existing rows in place, so rows do
                    // not reorder or re-animate under the user; other cards are rebuilt with
                    // bindFacet.
                    if (mutatingFacet) {
                        facetCard.updateFacet(facet);
                    } else {
                        facetCard.bindFacet(facet);
                    }
                }
            } else if (facet.getIntervals() != null) {
                // A slider the user just moved keeps its snap state: only the reference is
                // swapped, so later snaps write into the new facet. Any other interval facet is
                // laid out again with animation.
                if (mutatingFacet) {
                    intervalFacet = facet;
                } else {
                    setupPriceSlider(facet, true);
                }
            }
        }

        // Runs the scale-in batches that bindFacet queued above.
        flushPendingUpdates();

        // Reset hides only when the default object itself is shown, which is what resetFilter
        // passes.
        if (filter == defaultFilter) {
            Melderel.scaleOut().startWithViews(mBtnReset);
        } else {
            Melderel.scaleIn().skipStartState().startWithViews(mBtnReset);
        }

        // The first applied change swaps the close button for the apply button.
        if (mBtnApply.getVisibility() != View.VISIBLE) {
            Melderel.scaleIn().startWithViews(mBtnApply);
            Melderel.scaleOut().startWithViews(mBtnClose);
        }
    }

    /**
     * Combining the queued updates into one AutoTransition on the container lets all cards animate
     * together; clearing afterwards makes each queued batch run once.
     */
    private void flushPendingUpdates() {
        final ConstraintBatch batch = new AutoTransition();
        for (ConstraintBatch.ConstraintUpdate update : pendingUpdates) { batch.addUpdate(update); }
        ConstraintRunner.run(new ContainerTarget(mContainer), batch);
        pendingUpdates.clear();
    }

    /**
     * Returns early without a context or a view. Otherwise loading is hidden and the content is
     * marked ready, even when the filter has no facets.
     */
    private void buildFacetCards(ShopFilter filter) {
        Context context = getContext();
        if (context == null || !isViewCreated()) { return; }

        for (Facet facet : filter.getFacets()) {
            if (facet.getBuckets() != null) {
                FacetCardView facetCard = new FacetCardView(context);
                facetCard.setId(ViewCompat.generateViewId());
                facetViews.put(facet.getKey(), facetCard);

                // Insert before the last child of the container
                LinearLayout.LayoutParams margins = new LinearLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                margins.bottomMargin = mCardListSpacing;
                // Cards are inserted at index childCount - 1, so the container's last child stays
                // below every card.
                mContainer.addView(facetCard, mContainer.getChildCount() - 1, margins);

                facetCard.setupFacet(facet);
            } else if (facet.getIntervals() != null) {
                setupPriceSlider(facet, false);
            }
        }

        hideLoadingIfNeeded();
        onContentReady();
    }

    /**
     * Resets both filter objects, then applies the default, which marks the filter changed and
     * hides the reset button.
     */
    private void resetFilter() {
        defaultFilter.reset();
        currentFilter.reset();
        applyFilterState(defaultFilter, null);
    }

    /**
     * Attaches the first count bulbs to the price card and detaches the rest while keeping them
     * cached. Example: with 6 cached and count 4, bulbs 4 and 5 are removed; with count 8, bulbs 6
     * and 7 are created and added.
     */
    private void setBulbCount(int count) {
        if (count == visibleBulbCount) { return; }

        visibleBulbCount = count;
        int max = Math.max(count, bulbViews.size());

        for (int bulbIndex = 0; bulbIndex < max; bulbIndex++) {
            View bulbView = getBulbView(bulbIndex);
            if (bulbIndex < count) {
                if (bulbView.getParent() == null) { mCardPriceFacet.addView(bulbView); }
            } else {
                if (bulbView.getParent() != null) { mCardPriceFacet.removeView(bulbView); }
            }
        }
    }

    /**
     * Bulb i marks the boundary before trimmed interval i, so n intervals need n + 1 bulbs: bulb 0
     * stands for no lower bound and bulb n for no upper bound. Example: 3 intervals give 4 bulbs,
     * and null lower and upper intervals put the handles on bulbs 0 and 3. Must run after
     * initSliders, because it configures both sliders.
     */
    private void setupPriceSlider(Facet facet, boolean animate) {
        final Context context = getContext();
        if (!isViewCreated() || context == null) { return; }

        intervalFacet = facet;

        List<Facet.Interval> intervals = facet.getTrimmedIntervals();
        Facet.Interval lowerInterval = facet.getLowerInterval();
        Facet.Interval upperInterval = facet.getUpperInterval();

        int stepCount = intervals.size();
        // With no intervals the slider is left as it was.
        if (stepCount == 0) { return; }
        int bulbCount = stepCount + 1;

        setBulbCount(bulbCount);

        int lowerIndex = lowerInterval != null ? lowerInterval.getTrimmedIndex() : 0;
        int upperIndex = upperInterval != null ? upperInterval.getTrimmedIndex() : stepCount;

        int[] viewIds = new int[bulbCount];

        int barViewId = mPriceIntervalBar.getId();
        int barBgViewId = mPriceIntervalBarBackground.getId();
        int facetViewId = mCardPriceFacet.getId();
        ConstraintSet constraints = new ConstraintSet();
        constraints.clone(mCardPriceFacet);

        for (int bulbIndex = 0; bulbIndex < bulbCount; bulbIndex++) {
            View bulbView = getBulbView(bulbIndex);
            viewIds[bulbIndex] = bulbView.getId();
            constraints.centerVertically(bulbView.getId(), barBgViewId);

            // Initialize enabled state by step position
            boolean enabled = bulbIndex >= lowerIndex && bulbIndex <= upperIndex;
            bulbView.setEnabled(enabled);
        }
        // Spreads the bulbs from the card's left side (1, ConstraintSet.LEFT) to its right side
        // (2, ConstraintSet.RIGHT); applyBulbMargins then holds the first and last bulbs off the
        // edges.
        constraints.createHorizontalChain(facetViewId, 1, facetViewId, 2, viewIds, null, ConstraintSet.CHAIN_SPREAD_INSIDE);

        // The bar runs from the lower bulb's left side to the upper bulb's right side, inset by
        // half a bulb, so its ends sit at the two bulbs' centres.
        constraints.connect(
            barViewId, 1,
            getBulbView(lowerIndex).getId(), 1,
            (int) (mBulbSize / 2f)
        );
        constraints.connect(
            barViewId, 2,
            getBulbView(upperIndex).getId(), 2,
            (int) (mBulbSize / 2f)
        );

        constraints.applyTo(mCardPriceFacet);

        applyBulbMargins(bulbCount);

        // The bounds passed, 0 to stepCount - 1 for the lower handle and 1 to stepCount for the
        // upper, match the index ranges that updateLowerLabel and updateUpperLabel accept. animate
        // is true only when a reload reconfigures the slider.
        lowerSlider.setSnapConfig(stepCount, 0, stepCount - 1, lowerIndex, animate);
        upperSlider.setSnapConfig(stepCount, 1, stepCount, upperIndex, animate);

        updateLowerLabel(lowerIndex);
        updateUpperLabel(upperIndex);
    }

    private void onLowerIntervalChanged(int newIndex, int oldIndex) {
        boolean isMin = newIndex == 0; // Index 0 means no lower bound
        // Any non-zero position maps to the trimmed interval at that index.
        intervalFacet.setLowerInterval(
            !isMin
            ? intervalFacet.getTrimmedIntervals().get(newIndex)
            : null);

        // When nothing is active, the reload path resets everything, so the bulbs and the bar are
        // not touched here.
        if (currentFilter.isActive()) {
            // Walks the bulbs between the old and new index. Example: moving from 1 to 3 disables
            // bulbs 1 and 2; moving from 3 to 1 enables them again.
            int start = Math.min(newIndex, oldIndex);
            int end = Math.max(newIndex, oldIndex);
            for (int i = start; i < end; i++) {
                // Bulbs where the index is smaller than the newIndex should not be enabled.
                // Those larger than oldIndex should remain enabled.
                getBulbView(i).setEnabled(i >= newIndex);
            }
            int newIndexViewId = getBulbView(newIndex).getId();

            ConstraintSet updatedConstraint = new ConstraintSet();
            updatedConstraint.clone(mCardPriceFacet);
            // Moves the bar's left end to the new lower bulb's centre.
            updatedConstraint.connect(
                mPriceIntervalBar.getId(), 1,
                newIndexViewId, 1, (int) (mBulbSize / 2f));
            updatedConstraint.applyTo(mCardPriceFacet);
        }

        requestFilterUpdate(intervalFacet);
    }

    private void onUpperIntervalChanged(int newIndex, int oldIndex) {
        List<Facet.Interval> intervals = intervalFacet.getTrimmedIntervals();
        boolean isMax = newIndex == intervals.size(); // The last index means no upper bound
        intervalFacet.setUpperInterval(isMax ? null : intervals.get(newIndex));

        if (currentFilter.isActive()) {
            // Walks from one bulb below the lower of the two indices through the higher one,
            // enabling those up to newIndex. Example: moving from 3 to 2 enables bulbs 1 and 2 and
            // disables bulb 3.
            int start = Math.min(newIndex, oldIndex) - 1;
            int end = Math.max(newIndex, oldIndex);
            for (int i = start; i <= end; i++) {
                // Bulbs less than or equal to the newIndex should be enabled.
                // Those larger than oldIndex should remain disabled.
                getBulbView(i).setEnabled(i <= newIndex);
            }
            int newIndexViewId = getBulbView(newIndex).getId();

            ConstraintSet updatedConstraint = new ConstraintSet();
            updatedConstraint.clone(mCardPriceFacet);
            // Moves the bar's right end to the new upper bulb's centre.
            updatedConstraint.connect(
                mPriceIntervalBar.getId(), 2,
                newIndexViewId, 2, (int) (mBulbSize / 2f));
            updatedConstraint.applyTo(mCardPriceFacet);
        }

        requestFilterUpdate(intervalFacet);
    }

    @SuppressLint("ClickableViewAccessibility") // The sliders handle touch interaction themselves
    private void initSliders() {
        // Needs measured layout, so it is called from the after-layout callback in initView.
        sliderMinX = (int) mPriceIntervalBarBackground.getX();
        sliderMaxX = sliderMinX + mPriceIntervalBarBackground.getWidth();

        lowerSlider = new SnapScrollTouchListener(mPriceIntervalSliderLower, 0);
        upperSlider = new SnapScrollTouchListener(mPriceIntervalSliderUpper, 0);

        lowerSlider.setScrollBounds(sliderMinX, sliderMaxX);
        upperSlider.setScrollBounds(sliderMinX, sliderMaxX);

        mPriceIntervalSliderLower.setOnTouchListener(lowerSlider);
        mPriceIntervalSliderUpper.setOnTouchListener(upperSlider);

        // The fragment receives both snap and scroll events from each handle and tells them apart
        // by the tag argument.
        lowerSlider.addSnapListener(this);
        lowerSlider.addScrollListener(this);
        upperSlider.addSnapListener(this);
        upperSlider.addScrollListener(this);

        // If the facets have already arrived, the cards are built now; otherwise the facet
        // callback in initView builds them once hasSliders is true.
        if (defaultFilter != null) {
            buildFacetCards(currentFilter);
        }
    }

    /**
     * Reloads only while some selection is active; with nothing selected it resets to the default
     * without a network call. The mutated facet is passed on to applyFilterState so its card
     * updates in place.
     */
    private void requestFilterUpdate(Facet mutatedFacet) {
        if (currentFilter.isActive()) {
            ShopCatalog.getInstance().loadFacets(
                category,
                currentFilter,
                ShopCart.getInstance().getDestinationInfo(),
                new ShopCatalog.FacetsCallback<ShopFilter>() {
                    @Override
                    public void onSuccess(ShopFilter filter) { applyFilterState(filter, mutatedFacet); }

                    @Override
                    public boolean onError(APIError error) {
                        if (isViewCreated()) {
                            // The user's selection is already in currentFilter, so keep it applicable.
                            filterChanged = true;
                            if (mBtnApply.getVisibility() != View.VISIBLE) {
                                Melderel.scaleIn().startWithViews(mBtnApply);
                                Melderel.scaleOut().startWithViews(mBtnClose);
                            }
                        }
                        return true;
                    }
                });
        } else {
            resetFilter();
        }
    }

    /**
     * Only the two end bulbs get sliderMargin, so with the spread-inside chain they sit inset in
     * the card and the other bulbs spread out between them.
     */
    private void applyBulbMargins(int bulbCount) {
        for (int index = 0; index < bulbCount; index++) {
            View bulbView = getBulbView(index);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) bulbView.getLayoutParams();
            lp.leftMargin = index == 0 ? sliderMargin : 0;
            lp.rightMargin = index == bulbCount - 1 ? sliderMargin : 0;
            bulbView.setLayoutParams(lp);
        }
    }

    /**
     * Centres the lower label under its handle, then clamps it between the card's left padding and
     * a point that keeps mPriceSpacing clear of the upper label. Example: a 60 px label under a
     * handle centred at 30 px would start at 0, so with padding 16 it is moved to 16.
     */
    private void positionLowerLabel() {
        if (!isViewCreated()) {
            return;
        }

        int preferredX = (int) (mPriceIntervalSliderLower.getX() + mPriceIntervalSliderLower.getWidth() / 2f -
                                mTVPriceIntervalLower.getWidth() / 2f);

        int minX = mCardPriceFacet.getPaddingLeft();
        int maxX = (int) mTVPriceIntervalUpper.getX() - mTVPriceIntervalLower.getWidth() - mPriceSpacing;

        int finalX = preferredX;
        if (finalX < minX) { finalX = minX; }
        else if (finalX > maxX) { finalX = maxX; }

        mTVPriceIntervalLower.setX(finalX);
    }

    /**
     * Lower position i shows the minimum of trimmed interval i. Positioning is posted to run after
     * the text update, since the clamp uses the label's width.
     */
    private void updateLowerLabel(int stepIndex) {
        Facet.Interval interval = intervalFacet.getTrimmedIntervals().get(stepIndex);
        mTVPriceIntervalLower.setText(FormatUtils.formatPrice(
            priceTypeface, centsTypeface, interval.getMin(), ShopCart.getInstance().getCurrency()));

        mTVPriceIntervalLower.post(new Runnable() {
            @Override
            public void run() {
                positionLowerLabel();
            }
        });
    }

    /**
     * Mirror of positionLowerLabel: clamps the upper label between a point mPriceSpacing to the
     * right of the lower label and the card's right padding edge.
     */
    private void positionUpperLabel() {
        if (!isViewCreated()) {
            return;
        }

        int preferredX = (int) (mPriceIntervalSliderUpper.getX() + mPriceIntervalSliderUpper.getWidth() / 2f -
                                mTVPriceIntervalUpper.getWidth() / 2f);

        int minX = (int) (mTVPriceIntervalLower.getX() + mTVPriceIntervalLower.getWidth() + mPriceSpacing);
        int maxX = mCardPriceFacet.getWidth() - mCardPriceFacet.getPaddingRight() - mTVPriceIntervalUpper.getWidth();

        int finalX = preferredX;
        if (finalX < minX) { finalX = minX; }
        else if (finalX > maxX) { finalX = maxX; }

        mTVPriceIntervalUpper.setX(finalX);
    }

    /**
     * Position n, the interval count, has no upper bound, so the last interval is shown instead:
     * its maximum when it is not the open-ended interval, otherwise its minimum with a trailing
     * "+". Any other position shows the minimum of the interval that starts there. Example: with 4
     * intervals, position 4 and an open-ended last interval show that interval's minimum followed
     * by "+".
     */
    private void updateUpperLabel(int stepIndex) {
        List<Facet.Interval> intervals = intervalFacet.getTrimmedIntervals();
        boolean isMax = stepIndex == intervals.size();
        if (isMax) { stepIndex--; }
        Facet.Interval interval = intervals.get(stepIndex);

        boolean maxInterval = interval.isMaxInterval();
        int centsValue = isMax && !maxInterval
                         ? interval.getMax()
                         : interval.getMin();

        // The cast requires formatPrice to return a SpannableStringBuilder, since "+" may be
        // appended to it.
        SpannableStringBuilder label = (SpannableStringBuilder) FormatUtils.formatPrice(
                                           priceTypeface, centsTypeface, centsValue, ShopCart.getInstance().getCurrency());
        if (isMax && maxInterval) { label.append("+"); }
        mTVPriceIntervalUpper.setText(label);

        mTVPriceIntervalUpper.post(new Runnable() {
            @Override
            public void run() {
                positionUpperLabel();
            }
        });
    }


    @Override
    protected boolean shouldShowLoadingOnCreate() { return false; }

    @Override
    public void onScrolled(SnapScrollTouchListener tag, int offset, int delta, boolean byUser) {
        // The label of the handle that moved is placed first, because each label's clamp reads the
        // other label's current x.
        if (tag == lowerSlider) {
            positionLowerLabel();
            positionUpperLabel();
        } else if (tag == upperSlider) {
            positionUpperLabel();
            positionLowerLabel();
        }
    }

    @Override
    protected void initView(View rootView, Context context, Bundle args, Bundle savedInstanceState) {
        inflater = LayoutInflater.from(context);
        priceTypeface = TypefaceCache.getRegular(context);
        centsTypeface = TypefaceCache.getBold(context);

        // Loading stays on until buildFacetCards or an error callback hides it.
        setLoading(true);

        String rootCategoryID = args.getString("arg_category-id");

        // A filter passed in is restored with setupReferences before it is used.
        currentFilter = (ShopFilter) args.getSerializable("arg_current-filter");
        if (currentFilter != null) {
            currentFilter.setupReferences();
            mBtnReset.setVisibility(View.VISIBLE);
        }

        // Loads the root category, then its facets with a null filter, which gives the unfiltered
        // default.
        ShopCatalog.getInstance().loadCategory(rootCategoryID, new ShopCatalog.ListCallback<ShopCategory>() {
            @Override
            public void onList(List<ShopCategory> list, int itemsCount) {
                // With an empty category list nothing more is loaded here.
                if (list.size() > 0) {
                    category = list.get(0);
                    ShopCatalog.getInstance().loadFacets(
                        category,
                        null,
                        ShopCart.getInstance().getDestinationInfo(),
                        new ShopCatalog.FacetsCallback<ShopFilter>() {
                            @Override
                            public void onSuccess(ShopFilter result) {
                                if (!isViewCreated()) { return; }

                                defaultFilter = result;
                                // Without a passed filter, the default object itself becomes
                                // current, so the identity checks treat the selection as
                                // untouched.
                                if (currentFilter == null) {
                                    currentFilter = defaultFilter;
                                } else {
                                    Melderel.scaleIn().startWithViews(mBtnReset);
                                }
                                // Cards wait for initSliders when the slider geometry is not
                                // measured yet.
                                if (hasSliders()) {
                                    buildFacetCards(currentFilter);
                                }
                            }

                            @Override
                            public boolean onError(APIError error) {
                                if (isViewCreated()) { hideLoadingIfNeeded(); }
                                return true;
                            }
                        });
                }
            }

            @Override
            public boolean onError(APIError error) {
                if (isViewCreated()) { hideLoadingIfNeeded(); }
                return true;
            }
        });

        mContainer.setVisibility(View.INVISIBLE);

        // Apply and reset start hidden and fully transparent; applyFilterState and the facet
        // callback bring them in through the Melderel scale-in calls.
        mBtnApply.setVisibility(View.GONE);
        mBtnApply.setAlpha(0f);
        mBtnApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter();
            }
        });

        mBtnReset.setVisibility(View.GONE);
        mBtnReset.setAlpha(0f);
        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFilter();
            }
        });

        // Runs once the bar background is laid out, since its x position is needed.
        ViewUtils.runAfterLayout(mPriceIntervalBarBackground, new Refreshable() {
            @Override
            public void refresh() {
                // Example: padding 16, background x 40 and bulb size 24 give 40 - 12 - 16 = 12, so
                // the first bulb's centre lands at x 40.
                int listStart = mCardPriceFacet.getPaddingLeft();
                // The left margin of the first bulb
                sliderMargin = (int) (mPriceIntervalBarBackground.getX() - mBulbSize / 2f - listStart);
                initSliders();
            }
        });
    }

    @Override
    public void onSnapPositionChanged(SnapScrollTouchListener tag, int newIndex, int oldIndex, int offset) {
        // Each snap limits the other handle so that at least one step stays between them. Example:
        // the lower handle snapping to 2 keeps the upper handle at 3 or above.
        if (tag == lowerSlider) {
            upperSlider.setMinSnapInterval(newIndex + 1);
            onLowerIntervalChanged(newIndex, oldIndex);
        } else if (tag == upperSlider) {
            lowerSlider.setMaxSnapInterval(newIndex - 1);
            onUpperIntervalChanged(newIndex, oldIndex);
        }
    }

    @Override
    protected void startExitAnimation() {
        Melderel.scaleIn()
            .setStepDelay(40)
            .excludeViews(
                mBtnApply, mBtnReset)
            .startWithGroups(
                (ViewGroup) mToolbar,
                mContainer);
    }

    @Override
    protected void completeExitAnimation() {
        Melderel.scaleOut()
            .setStepDelay(40)
            .reverse()
            .setEndVisibility(View.INVISIBLE)
            .startWithGroups(
                (ViewGroup) mToolbar,
                mContainer);
    }

    @Override
    protected boolean shouldDeferExit() { return true; }

    @Override
    protected int getLayoutRes() { return R.layout.fragment_shop_filter; }


    //~: SnapChangeListener

    @Override
    public void onSnapIndexChanged(SnapScrollTouchListener tag, int index) {
        // Only the label text follows these index changes; the filter itself changes in
        // onSnapPositionChanged.
        if (tag == lowerSlider) {
            updateLowerLabel(index);
        } else if (tag == upperSlider) {
            updateUpperLabel(index);
        }
    }


    //~: Classes

    class FacetCardView extends LinearLayout {

        @BindView(R.id.filter_facet_bucket_container) ConstraintLayout mBucketContainer;
        @BindView(R.id.filter_facet_header) TextView mTVTitle;
        @BindView(R.id.filter_facet_show_more) ShowMoreButton mBtnShowMore;

        /**
         * Facet last bound; onToggleShowMore reads its bucket list.
         */
        private Facet facet;
        /**
         * Whether rows past the first five are shown; bindFacet keeps this state across reloads.
         */
        private boolean expanded = false;
        private boolean showAll = false;

        /**
         * Rows currently attached to this card, keyed by bucket title.
         */
        private Map<String, BucketPopulater> bucketPopulaters = new HashMap<>();

        public FacetCardView(Context context) {
            super(context);
            // Inflates the facet layout into this view itself, then binds its fields.
            inflate(context, R.layout.cell_shop_filter_facet, this);
            ButterKnife.bind(this);
        }

        @OnClick(R.id.filter_facet_show_more)
        void onBtnShowMore() { onToggleShowMore(); }

        private void clearBuckets() {
            // Moves every attached row into the shared pool, where obtainBucketPopulater can hand
            // it to any card.
            mBucketContainer.removeAllViews();

            recycledBuckets.putAll(bucketPopulaters);
            bucketPopulaters.clear();
        }

        private BucketPopulater obtainBucketView(Bucket bucket) {
            // A row already attached under the same title is reused before the pool is tried;
            // either way it is rebound to the given bucket.
            BucketPopulater bucketView = bucketPopulaters.containsKey(bucket.getTitle())
                                         ? bucketPopulaters.get(bucket.getTitle())
                                         : obtainBucketPopulater(bucket);

            bucketView.setItem(bucket);

            return bucketView;
        }

        private void addBucketView(BucketPopulater bucketView) {
            bucketPopulaters.put(bucketView.getItem().getTitle(), bucketView);

            // A width of 0 lets the constraints from applyBucketConstraints decide the width.
            mBucketContainer.addView(
                bucketView.view,
                new ConstraintLayout.LayoutParams(
                    0,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        private void onToggleShowMore() {
            // The first five rows stay attached in both states, so expanding adds only rows from
            // index 5 onward and collapsing removes only those. The show-more button is visible
            // only when there are more than five buckets, which keeps buckets.size() - 5 positive
            // when collapsing.
            expanded = !expanded;

            List<Bucket> buckets = facet.getBuckets();
            final int[] ids = new int[expanded ? buckets.size() : 5];
            if (expanded) {
                for (int i = 0; i < buckets.size(); i++) {
                    BucketPopulater bucketView = obtainBucketView(buckets.get(i));
                    if (i >= 5) {
                        addBucketView(bucketView);
                    }
                    ids[i] = bucketView.view.getId();
                }
                mBtnShowMore.showLess();
            } else {
                for (int i = 0; i < buckets.size(); i++) {
                    Bucket bucket = buckets.get(i);
                    if (i < 5) {
                        // Collapsing expects the first five titles to still be attached.
                        ids[i] = bucketPopulaters.get(bucket.getTitle()).view.getId();
                    } else {
                        BucketPopulater bucketView = bucketPopulaters.remove(bucket.getTitle());
                        // Recycle populaters removed from the hierarchy
                        recycledBuckets.put(bucket.getTitle(), bucketView);
                    }
                }

                mBucketContainer.removeViews(5, buckets.size() - 5);
                mBtnShowMore.showMore();
            }

            applyBucketConstraints(ids);
            pendingUpdates.add(new BatchAction() {
                @Override
                public void onRun(ConstraintBatch batch) {
                    // Arrays.copyOfRange pads with 0 when ids has fewer than seven entries, so the
                    // first seven rows, or all of them, are left out of the animation.
                    Melderel melderel = Melderel.scaleIn()
                        .setStepDelay(10)
                        .excludeIds(Arrays.copyOfRange(ids, 0, 7));
                    // Collapsing plays the same animation in reverse.
                    if (!expanded) {
                        melderel.reverse();
                    }
                    melderel.startWithGroups(mBucketContainer);
                }
            });
            // This card's batch runs right away, together with anything other cards had queued.
            flushPendingUpdates();
        }

        private void applyBucketConstraints(int[] ids) {
            // One row is centred in the container; several form a packed vertical chain between
            // its top and bottom; with no ids only the clone is applied again.
            ConstraintSet constraints = new ConstraintSet();
            constraints.clone(mBucketContainer);
            for (int id : ids) {
                constraints.centerHorizontally(id, ConstraintSet.PARENT_ID);
            }
            if (ids.length == 1) {
                constraints.centerVertically(ids[0], ConstraintSet.PARENT_ID);
            } else if (ids.length > 1) {
                constraints.createVerticalChain(
                    ConstraintSet.PARENT_ID, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM,
                    ids, null, ConstraintSet.CHAIN_PACKED);
            }
            constraints.applyTo(mBucketContainer);
        }

        private void bindFacet(Facet facet) {
            // Rebuilds the rows for a reloaded facet. Old views are recorded first so the scale-in
            // animation skips rows already on screen, even when the pool hands the same row back
            // for the same title.
            final List<View> oldViews = new ArrayList<>();
            for (BucketPopulater v : bucketPopulaters.values()) { oldViews.add(v.view); }

            clearBuckets();

            int size = facet.getBuckets().size();
            boolean shouldShowMore = false;
            // More than five buckets show the button and, unless the card is expanded, only the
            // first five rows.
            if (size > 5) {
                shouldShowMore = true;
                if (!expanded) {
                    size = 5;
                }
            }

            final int[] ids = new int[size];
            for (int i = 0; i < size; i++) {
                BucketPopulater bucketView = obtainBucketView(facet.getBuckets().get(i));
                addBucketView(bucketView);
                ids[i] = bucketView.view.getId();
            }

            mBtnShowMore.setVisibility(shouldShowMore ? VISIBLE : GONE);
            showAll = shouldShowMore;

            applyBucketConstraints(ids);
            // Queued rather than run, so applyFilterState's flush animates all cards in one
            // transition.
            pendingUpdates.add(new BatchAction() {
                @Override
                public void onRun(ConstraintBatch batch) {
                    Melderel.scaleIn()
                        .setStepDelay(10)
                        .excludeViewCollection(oldViews)
                        .startWithGroups(mBucketContainer);
                }
            });

            this.facet = facet;
        }

        //~ Public

        public void updateFacet(Facet facet) {
            // Only rows whose titles are already attached are rebound; a bucket with a new title
            // gets no row until the next bindFacet.
            this.facet = facet;

            for (Bucket bucket : facet.getBuckets()) {
                if (bucketPopulaters.containsKey(bucket.getTitle())) {
                    bucketPopulaters.get(bucket.getTitle()).setItem(bucket);
                }
            }
        }

        void setupFacet(Facet facet) {
            // First build of the card: sets the header and attaches up to five rows; the show-more
            // button appears when there are more.
            Logger2.d("Setting up facet: %s", facet.toString());
            this.facet = facet;
            mTVTitle.setText(facet.getTitle());

            List<Bucket> buckets = facet.getBuckets();
            int size = buckets.size();

            if (size > 5) {
                showAll = true;
                size = 5;
            }
            final int[] ids = new int[size];
            mBtnShowMore.setVisibility(showAll ? VISIBLE : GONE);

            for (int i = 0; i < size; i++) {
                BucketPopulater bucketView = obtainBucketPopulater(buckets.get(i));
                addBucketView(bucketView);
                ids[i] = bucketView.view.getId();
            }

            applyBucketConstraints(ids);
        }
    }

    /**
     * Row for one bucket, showing its title, its count and a switch; a user toggle writes the
     * bucket's active flag and reloads the facets.
     */
    class BucketPopulater extends BasePopulater<Bucket> implements CompoundButton.OnCheckedChangeListener {

        @BindView(R.id.filter_bucket_title) TextView mTVTitle;
        @BindView(R.id.filter_bucket_quantity) TextView mTVQuantity;
        @BindView(R.id.filter_bucket_switch) Switch mSwitch;

        BucketPopulater(LayoutInflater inflater, Bucket bucket) {
            super(inflater, R.layout.cell_shop_filter_bucket, bucket);
            // A generated id lets the card's constraint sets reference this row.
            view.setId(ViewCompat.generateViewId());

            mSwitch.setOnCheckedChangeListener(this);
        }

        //~ BasePopulater

        private int lastQuantity = -1;
        /**
         * Set while bindBucket changes the switch, so that onCheckedChanged can skip programmatic
         * changes.
         */
        private boolean suppressListener = false;

        @SuppressLint("DefaultLocale")
        @Override
        protected void bindBucket(Context context, Bucket bucket) {
            mTVTitle.setText(bucket.getTitle());

            int quantity = bucket.getQuantity();
            // The count text is rewritten only when it changes; lastQuantity starts at -1, so the
            // first bind always writes it.
            if (quantity != lastQuantity) {
                mTVQuantity.setText(String.format("(%d)", quantity));
                lastQuantity = quantity;
            }

            boolean active = bucket.isActive();
            // Without the suppress flag, setChecked here would fire onCheckedChanged and start
            // another reload on every rebind.
            if (active != mSwitch.isChecked()) {
                suppressListener = true;
                mSwitch.setChecked(active);
                suppressListener = false;
            }
        }

        //~: CompoundButton.OnCheckedChangeListener

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The bucket's own facet is passed as the mutated one, so its card refreshes rows in
            // place instead of rebuilding.
            if (!suppressListener) {
                getItem().setActive(isChecked);

                requestFilterUpdate(getItem().getFacet());
            }
        }
    }
}
