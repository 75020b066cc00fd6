/*
 * Home-screen card for a subscribed flight, with a departure or arrival header, flight details, an
 * optional return-flight prompt and a list of itinerary steps. Binding or a payload update calls
 * loadCard, which chains repository calls to fetch the subscription, the flight with details and
 * the itinerary, then renders everything through bindDetails. The fields flightDetails and pricing
 * are set by that chain and read by the step adapter, its view holders and the prompt view.
 * Swiping the card away and tapping unsubscribe both open the same confirmation. The return prompt
 * is a child added to this constraint layout and chained below the show-more button.
 */
package dk.elvotec.cphairport.app.home.view;

import app.flights.FlightRepository;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.FirebaseAnalyticsHandler;
import dk.elvotec.cphairport.app.base.widget.ExpandableCardWidget;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;
import dk.elvotec.cphairport.app.flights.widget.FlightDetailsLayout;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import app.translations.Translations;
import melderel.TransitionHelper;
import melderel.ViewSizeAnimator;
import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.model.flights.FlightSubscription;
import dk.elvotec.cphairport.model.flights.FlightWithDetails;
import dk.elvotec.cphairport.model.home.HomeCard;
import model.itinerary.Itinerary;
import dk.elvotec.cphairport.model.travelplanner.BackgroundColor;
import dk.elvotec.cphairport.model.travelplanner.BlockType;
import dk.elvotec.cphairport.model.travelplanner.ItineraryItem;
import dk.elvotec.cphairport.util.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import flights.FlightDetailsProvider;

import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import logging.Logger2;

public class FlightSubscriptionCard extends ExpandableCardWidget<FlightWithDetails> implements HomeCardView {

    @BindView(R.id.mIVExpandChevron) ImageView mIVExpandChevron;
    @BindView(R.id.mIVIcon) ImageView mIVIcon;
    @BindView(R.id.mTVHeaderInfo) TextView mTVHeaderInfo;
    @BindView(R.id.mFlightDetailsLayout) FlightDetailsLayout mFlightDetailsLayout;
    @BindView(R.id.mLayoutItinerary) ViewGroup mLayoutItinerary;
    @BindView(R.id.mLayoutItinerarySteps) ViewGroup mLayoutItinerarySteps;
    @BindView(R.id.mVItineraryHighlight) View mVItineraryHighlight;
    @BindView(R.id.mRecyclerItinerarySteps) RecyclerView mRecyclerItinerarySteps;
    @BindView(R.id.mLoadingLayout) LoadingLayout mLoadingLayout;
    @BindView(R.id.mExpandView) ConstraintLayout mExpandView;
    @BindView(R.id.mBtnShowMore) Button mBtnShowMore;
    @BindView(R.id.mBtnShowEarlierSteps) Button mBtnShowEarlierSteps;
    @BindView(R.id.mBtnUnsubscribe) ImageButton mBtnUnsubscribe;
    @BindView(R.id.mBtnYesToAddReturn) TextView mBtnYesToAddReturn;
    @BindView(R.id.mBtnNoToAddReturn) TextView mBtnNoToAddReturn;
    /**
     * The attached bottom child, or null when none is attached. Only a ReturnFlightBottomView
     * counts as the prompt in ensureReturnFlightView and updateReturnFlight.
     */
    protected View returnFlightView;

    protected HomeFragment.HomeView listener;
    /**
     * Itinerary from the last completed load. Together with a subscription it enables the
     * itinerary section, and it is passed to step float values and click callbacks.
     */
    protected Itinerary pricing;
    /**
     * Null until the first load. It is set inside the load chain by fetchFlightDetails, before the
     * itinerary arrives.
     */
    protected FlightWithDetails flightDetails;
    /**
     * When false, hidden steps are left out of the list; the earlier-steps button toggles it.
     */
    private boolean showEarlierSteps = false;
    /**
     * Replaced on every rebuildItinerarySteps; updateHighlight reads its item list to map a
     * selected step to a position.
     */
    private ItineraryAdapter itineraryAdapter;
    /**
     * The latest load. It is disposed before a new load starts, so only the newest result reaches
     * onFlightLoaded.
     */
    private Disposable loadDisposable;

    public FlightSubscriptionCard(Context context) {
        super(context);
    }

    @Override
    protected boolean shouldStartExpanded() {
        return true;
    }

    @Override
    public void bind(HomeCard data) {
        // A fresh bind clears the dismiss state, then loads without the swipe flag, so the result
        // goes through onBindData without animation.
        resetDismiss();
        loadCard(data, false);
    }

    @Override
    protected View getExpandView() {
        return mExpandView;
    }

    @Override
    protected int getLayout() {
        return R.layout.card_flight_subscription;
    }

    @Override
    public boolean isCardSwipeDismissible() {
        return true;
    }

    @Override
    protected void onBindData(FlightWithDetails data) {
        bindDetails(data, false);
    }

    /**
     * Does nothing without a listener. Confirming dismisses the card and then removes the flight;
     * cancelling calls cancelDismiss on this card.
     */
    protected void confirmUnsubscribe() {
        if (listener != null) {
            String message = Translations.getInstance()
                    .translateResource(R.string.flights_unsubscribe_text_key, R.string.flights_unsubscribe_text);

            listener.showConfirm(message, true, this::dismissAndOpen, () -> cancelCardDismiss(this));
        }
    }

    /**
     * Hands the current flight to the listener's onRemoveFlight. Nothing happens unless both a
     * listener and loaded details exist.
     */
    protected void openFlightDetails() {
        if (listener != null && flightDetails != null) {
            listener.onRemoveFlight(flightDetails.flight);
        }
    }

    @Override
    protected void onUpdateData(FlightWithDetails oldData, FlightWithDetails newData, List<Object> payloads) {
        bindDetails(newData, true);
    }

    @Override
    protected void onInit(Context context) {
        super.onInit(context);

        // The loading layout covers the card until bindDetails has filled in the content, which
        // then hides it.
        mLoadingLayout.setVisibleAnimated(false);

        bindShowMoreButton(mBtnShowMore, this::onShowMoreClicked);
        setChevron(mIVExpandChevron);
        mBtnUnsubscribe.setOnClickListener(this::onUnsubscribeClicked);
        mRecyclerItinerarySteps.setHasFixedSize(true);
        // The highlight bar depends on the laid-out top of the selected step's row, so it is
        // repositioned after every completed layout pass.
        mRecyclerItinerarySteps.setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public void onLayoutCompleted(RecyclerView.State state) {
                super.onLayoutCompleted(state);
                updateHighlight();
            }
        });
        mBtnShowEarlierSteps.setOnClickListener(this::onShowEarlierClicked);
    }

    @Override
    public void onSwipeDismiss(View view) {
        confirmUnsubscribe();
    }

    /**
     * Renders loaded data: an icon by direction, the notification body as the header, flight
     * details, the return prompt and the itinerary. The flight and its notification must be
     * non-null.
     */
    protected void bindDetails(FlightWithDetails flight, boolean animate) {
        mIVIcon.setImageResource(flight.flight.getDirection() == Flight.Direction.DEPARTURE ? R.drawable.ic_icon_flights_departures
                : R.drawable.ic_icon_flights_arrivals);
        mTVHeaderInfo.setText(flight.notification.getBody());
        mFlightDetailsLayout.bindFlight(flight.flight);

        // The prompt is added only when missing. Otherwise an attached prompt is removed at once,
        // without animation.
        boolean showReturnFlight = shouldShowReturnFlight();
        if (showReturnFlight) {
            ensureReturnFlightView();
        } else {
            updateReturnFlight(false);
        }

        if (hasItinerary()) {
            List<ItineraryItem> steps = getItinerarySteps();

            // The button shows only when the first step is hidden. For example, steps [hidden A,
            // B] show it, while [A, B] or an empty list hide it.
            if (steps.size() > 0 && steps.get(0).isHidden()) {
                mBtnShowEarlierSteps.setVisibility(View.VISIBLE);
            } else {
                mBtnShowEarlierSteps.setVisibility(View.GONE);
            }

            rebuildItinerarySteps();

            mLayoutItinerary.setVisibility(View.VISIBLE);
        } else {
            mLayoutItinerary.setVisibility(View.GONE);
        }

        mLoadingLayout.hide();

        if (animate) {
            animateLayoutChanges();
        }
    }

    @Override
    public boolean canUpdateWithPayloads(HomeCard newItem, List<Object> payloads) {
        // Every payload update restarts the load with the swipe flag, so a card that already has
        // details animates through onUpdateData. It always reports true.
        loadCard(newItem, true);

        return true;
    }

    @Override
    public void setHomeListener(HomeFragment.HomeView listener) {
        this.listener = listener;
    }

    @Override
    protected boolean shouldAddPadding() {
        return false;
    }

    /**
     * Picks one of the itinerary's two tabs by travel type: DEPARTURE or ARRIVAL use tab one, and
     * any other type uses tab two. Without a subscription the list is empty. flightDetails must be
     * set, and pricing must be too whenever a subscription exists.
     */
    private List<ItineraryItem> getItinerarySteps() {
        FlightSubscription subscription = flightDetails.subscription;

        if (subscription == null) {
            return Collections.emptyList();
        }

        FlightSubscription.TravelType travelType = subscription.getTravelType();

        if (travelType == FlightSubscription.TravelType.DEPARTURE ||
                travelType == FlightSubscription.TravelType.ARRIVAL) {
            return pricing.getTabOneContentItems();
        } else {
            return pricing.getTabTwoContentItems();
        }
    }

    /**
     * Places the highlight bar 16 dp above the saved top of the last visible step whose first
     * background is selected. It hides the bar when no step qualifies.
     */
    private void updateHighlight() {
        List<ItineraryItem> items = itineraryAdapter.items != null ? itineraryAdapter.items :
                Collections.emptyList();

        // With an empty list there is no step to highlight, so the highlight is hidden at once.
        if (items.isEmpty()) {
            mVItineraryHighlight.setVisibility(View.GONE);
            return;
        }

        // -1 means no selected step was found.
        int selectedPosition = -1;

        // Search backwards for the last selected step
        for (int i = items.size() - 1; i >= 0; i--) {
            ItineraryItem item = items.get(i);
            List<BackgroundColor> backgrounds = item.getBackgrounds();

            if (!backgrounds.isEmpty() && backgrounds.get(0).isSelected()) {
                selectedPosition = i;
                break;
            }
        }

        if (selectedPosition != -1) {
            // A null holder means that position has no laid-out row, and the bar then keeps its
            // previous margin and visibility.
            ItineraryAdapter.ItineraryViewHolder holder = (ItineraryAdapter.ItineraryViewHolder) mRecyclerItinerarySteps
                    .findViewHolderForAdapterPosition(selectedPosition);

            if (holder != null) {
                // The cast requires the highlight's parent to give it RelativeLayout params.
                ViewGroup.MarginLayoutParams params =
                        (RelativeLayout.LayoutParams) mVItineraryHighlight.getLayoutParams();

                // For example, if 16 dp converts to 32 px and the row's saved top is 200, the top
                // margin becomes 168.
                params.setMargins(0, holder.getSavedTop() - DisplayUtils.dpToPx(getContext(), 16),
                        0, 0);

                mVItineraryHighlight.setLayoutParams(params);
                mVItineraryHighlight.setVisibility(View.VISIBLE);
            }
        } else {
            mVItineraryHighlight.setVisibility(View.GONE);
        }
    }

    /**
     * Null details, an arrival, or a return flight marked dismissed in the info all hide the
     * prompt.
     */
    protected boolean shouldShowReturnFlight() {
        return flightDetails != null &&
                flightDetails.flight.getDirection() == Flight.Direction.DEPARTURE &&
                !flightDetails.info.isDismissedReturnFlight();
    }

    /**
     * With true, the prompt collapses to zero height, fades, and is removed when the animation
     * ends; onReturnDismissed then clears the field and re-anchors the layout. With false, an
     * attached prompt is removed at once and the layout is re-anchored without levels.
     */
    protected void toggleReturnFlight(boolean shouldAdd) {
        if (shouldAdd) {
            ViewSizeAnimator.forView(returnFlightView)
                    .zeroHeight()
                    .fadeOut()
                    .removeViewOnEnd()
                    .setEndListener(this::onReturnDismissed);
        } else if (returnFlightView != null) {
            removeView(returnFlightView);
            returnFlightView = null;
            applyReturnTransition(false);
        }
    }

    /**
     * Keeps a single bottom child: any earlier one is removed first. ConstraintSet addresses views
     * by id, so a child without one gets a generated id.
     */
    protected void addReturnView(View child, boolean animate) {
        if (child.getId() == View.NO_ID) {
            child.setId(ViewCompat.generateViewId());
        }

        if (returnFlightView != null) {
            removeView(returnFlightView);
        }

        returnFlightView = child;

        // MATCH_CONSTRAINT width lets the child span between the horizontal constraints set below.
        addView(child, new ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_CONSTRAINT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT));

        ConstraintSet set = new ConstraintSet();

        // The clone is taken after addView so it contains the new child. The child is then
        // centered and chained vertically between the show-more button and the parent.
        set.clone(this);
        set.centerHorizontally(child.getId(), ConstraintSet.PARENT_ID);
        set.addToVerticalChain(child.getId(), mBtnShowMore.getId(), ConstraintSet.PARENT_ID);

        if (animate) {
            animateLayoutChanges();
        }

        set.applyTo(this);
    }

    private void updateReturnFlight(boolean animate) {
        // Only an attached prompt is removed; other bottom children stay.
        if (returnFlightView instanceof ReturnFlightBottomView) {
            toggleReturnFlight(animate);
        }
    }

    private void ensureReturnFlightView() {
        // Skips creation when a prompt is already attached, so repeated binds keep the same view.
        if (!(returnFlightView instanceof ReturnFlightBottomView)) {
            Context context = getContext();

            if (context == null) {
                return;
            }

            addReturnView(new ReturnFlightBottomView(context), false);
        }
    }

    /**
     * End listener of the collapse animation; by this point the animator has removed the view.
     */
    private void onReturnDismissed(View view) {
        returnFlightView = null;
        applyReturnTransition(true);
    }

    private void applyReturnTransition(boolean shouldAdd) {
        TransitionHelper.apply(this, (constraintSet, options) -> {
            applyReturnLayout(shouldAdd, constraintSet, options);
        });
    }

    /**
     * TransitionHelper supplies the constraint set and options. The show-more button's bottom is
     * pinned to the parent's bottom, which takes the place of its chain link to the removed
     * prompt.
     */
    private void applyReturnLayout(boolean shouldAdd, ConstraintSet constraintSet,
                                   TransitionHelper.Options options) {
        options.useLevels = shouldAdd;
        constraintSet.connect(mBtnShowMore.getId(), ConstraintSet.BOTTOM,
                ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM);
    }

    /**
     * Loads in three stages, each feeding the next: subscription, flight with details, then
     * itinerary. flightDetails changes mid-chain, and pricing changes only at the end.
     */
    private void loadCard(HomeCard data, boolean fromSwipe) {
        String flightId = data.getContentId();

        // A card without a content id logs an error and keeps its current content.
        if (TextUtils.isEmpty(flightId)) {
            Logger2.logError("Flight card had no flight id");

            return;
        }

        // Runs on first load or when the card now shows a different flight: the old return prompt
        // is cleared and the loading layout covers the card without animation.
        if (flightDetails == null || !TextUtils.equals(flightId, flightDetails.flight.getFlightId())) {
            toggleReturnFlight(false);
            mLoadingLayout.setVisibleAnimated(false);
        }

        // Captured before the chain overwrites flightDetails, so onFlightLoaded can tell a first
        // load (null) from an update.
        FlightWithDetails oldState = flightDetails;

        if (loadDisposable != null) {
            loadDisposable.dispose();
        }

        loadDisposable = FlightRepository.getInstance()
                .findSubscription(flightId)
                .flatMapSingle(subscription -> loadItinerary(flightId, subscription))
                .subscribe(pricing -> onFlightLoaded(fromSwipe, oldState, pricing));
        mDisposables.add(loadDisposable);
    }

    /**
     * A swipe-flag load of a card that already had details animates through onUpdateData, with
     * null payloads. Every other load binds through onBindData. For example, a bind gives
     * fromSwipe false, so onBindData runs.
     */
    private void onFlightLoaded(boolean fromSwipe, FlightWithDetails old, Itinerary pricing) {
        this.pricing = pricing;

        if (fromSwipe && old != null) {
            onUpdateData(old, flightDetails, null);
        } else {
            onBindData(flightDetails);
        }
    }

    private SingleSource<Itinerary> loadItinerary(String flightId, FlightSubscription subscription) {
        return FlightRepository.getInstance()
                .getFlightWithDetails(flightId, subscription.getTravelType())
                .flatMap(flight -> fetchFlightDetails(flightId, flight));
    }

    /**
     * Stores the details as a side effect before requesting the itinerary, which uses that
     * flight's direction.
     */
    private SingleSource<Itinerary> fetchFlightDetails(String flightId, FlightWithDetails details) {
        this.flightDetails = details;

        return FlightDetailsProvider.getInstance().getItinerary(flightId,
                details.flight.getDirection());
    }

    /**
     * flightDetails must be non-null, because it is dereferenced here.
     */
    private boolean hasItinerary() {
        return pricing != null && flightDetails.subscription != null;
    }

    /**
     * Only logs analytics, with the button's current label as the detail.
     */
    private void onShowMoreClicked() {
        if (flightDetails != null && flightDetails.subscription != null) {
            FirebaseAnalyticsHandler.logTravelPlannerInteraction(getContext(), flightDetails.subscription.getTravelType(),
                    FirebaseAnalyticsHandler.TravelPlannerInteraction.BUTTON_CLICK,
                    mBtnShowMore.getText().toString());
        }
    }

    private void onUnsubscribeClicked(View view) {
        if (flightDetails != null && flightDetails.subscription != null) {
            FirebaseAnalyticsHandler.logTravelPlannerInteraction(getContext(), flightDetails.subscription.getTravelType(),
                    FirebaseAnalyticsHandler.TravelPlannerInteraction.BUTTON_CLICK,
                    "Unsubscribe");
        }

        confirmUnsubscribe();
    }

    private void onShowEarlierClicked(View view) {
        // The adapter is rebuilt before the highlight update, so positions refer to the new list.
        showEarlierSteps = !showEarlierSteps;

        rebuildItinerarySteps();
        updateHighlight();

        mBtnShowEarlierSteps.setSelected(showEarlierSteps);
        // The label switches to hide while earlier steps are shown and back to show otherwise.
        mBtnShowEarlierSteps.setText(showEarlierSteps
                ? Translations.getInstance().translateResource(R.string.tp_hideEarlierSteps_key, R.string.tp_hideEarlierSteps)
                : Translations.getInstance().translateResource(R.string.tp_showEarlierSteps_key, R.string.tp_showEarlierSteps));

        if (flightDetails != null && flightDetails.subscription != null) {
            FirebaseAnalyticsHandler.logTravelPlannerInteraction(getContext(), flightDetails.subscription.getTravelType(),
                    FirebaseAnalyticsHandler.TravelPlannerInteraction.BUTTON_CLICK,
                    mBtnShowEarlierSteps.getText().toString());
        }
    }

    /**
     * The card is dismissed first, then the listener is told.
     */
    private void dismissAndOpen() {
        dismiss();
        openFlightDetails();
    }

    /**
     * Used as the confirmation's cancel callback to undo the pending swipe dismissal.
     */
    private static void cancelCardDismiss(FlightSubscriptionCard card) {
        card.cancelDismiss();
    }

    /**
     * Parking steps are always dropped, and hidden steps are dropped unless showEarlierSteps is
     * set. For example, [hidden A, parking B, C] gives [C], or [A, C] with earlier steps shown. An
     * empty result hides the steps section.
     */
    private void rebuildItinerarySteps() {
        List<ItineraryItem> steps = getItinerarySteps();
        List<ItineraryItem> visibleItems = new ArrayList<>();

        for (ItineraryItem i : steps) {
            if (i.getType() == BlockType.PARKING) {
                continue;
            } else if (i.isHidden() && !showEarlierSteps) {
                continue;
            }

            visibleItems.add(i);
        }

        if (visibleItems.isEmpty()) {
            mLayoutItinerarySteps.setVisibility(View.GONE);
        } else {
            mLayoutItinerarySteps.setVisibility(View.VISIBLE);
        }

        mRecyclerItinerarySteps.setAdapter(itineraryAdapter = new ItineraryAdapter(visibleItems));
    }

    /**
     * Binds rows from a fixed list and reads the card's current flightDetails and pricing at bind
     * time.
     */
    class ItineraryAdapter extends RecyclerView.Adapter<ItineraryAdapter.ItineraryViewHolder> {
        private final List<ItineraryItem> items;

        public ItineraryAdapter(List<ItineraryItem> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(ItineraryViewHolder holder, int position) {
            ItineraryItem item = items.get(position);

            holder.getTitleView().setText(item.getTitle());
            holder.getSubtitleView().setText(item.fillSubtitleTemplate(flightDetails.flight));

            TextView tagView = holder.getTagView();
            // A null float value hides the tag. INVISIBLE keeps its space, so rows stay aligned.
            String floatValue = item.makeFloatValue(pricing, flightDetails.flight, flightDetails.details);

            tagView.setText(floatValue);

            if (floatValue != null) {
                tagView.setVisibility(View.VISIBLE);
            } else {
                tagView.setVisibility(View.INVISIBLE);
            }

            ImageView alertView = holder.getAlertView();

            // The alert mark shows only for a non-empty icon value and keeps its space when
            // hidden.
            if (item.getIcon() == null || item.getIcon().isEmpty()) {
                alertView.setVisibility(View.INVISIBLE);
            } else {
                alertView.setVisibility(View.VISIBLE);
            }

            // Stores the adapter position so a click can find its item.
            holder.itemView.setTag(position);

            // The connector line under the last row is hidden, which ends the step chain.
            if (position == getItemCount() - 1) {
                holder.getLineView().setVisibility(View.GONE);
            } else {
                holder.getLineView().setVisibility(View.VISIBLE);
            }
        }

        @Override
        public ItineraryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.cell_itinerary_step, parent, false);

            return new ItineraryViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class ItineraryViewHolder extends RecyclerView.ViewHolder {
            private final TextView titleView;
            private final TextView subtitleView;
            private final TextView tagView;
            private final ImageView lineView;
            private final ImageView alertView;
            /**
             * The row's top within the list, refreshed on every layout change and read by
             * updateHighlight.
             */
            private int savedTop;

            public ItineraryViewHolder(View itemView) {
                super(itemView);

                titleView = itemView.findViewById(R.id.itinerary_step_title);
                subtitleView = itemView.findViewById(R.id.itinerary_step_subtitle);
                tagView = itemView.findViewById(R.id.itinerary_step_tag);
                lineView = itemView.findViewById(R.id.itinerary_step_line);
                alertView = itemView.findViewById(R.id.itinerary_step_alert);

                itemView.setOnClickListener(v -> onStepClicked(itemView, v));
                itemView.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                    onLayoutChanged(v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);
                });
            }

            /**
             * Looks the item up by the tag set in onBindViewHolder. Nothing happens without a
             * listener.
             */
            private void onStepClicked(View itemView, View v) {
                if (listener != null) {
                    int position = (Integer) v.getTag();
                    ItineraryItem item = items.get(position);
                    listener.onItineraryClicked(flightDetails, pricing, item, itemView);

                    if (flightDetails != null && flightDetails.subscription != null) {
                        FirebaseAnalyticsHandler.logTravelPlannerInteraction(getContext(), flightDetails.subscription.getTravelType(),
                                FirebaseAnalyticsHandler.TravelPlannerInteraction.FOLD_OPEN,
                                titleView.getText().toString());
                    }
                }
            }

            private void onLayoutChanged(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                savedTop = v.getTop();
            }

            public ImageView getAlertView() {
                return alertView;
            }

            public ImageView getLineView() {
                return lineView;
            }

            public TextView getSubtitleView() {
                return subtitleView;
            }

            public TextView getTagView() {
                return tagView;
            }

            public TextView getTitleView() {
                return titleView;
            }

            public int getSavedTop() {
                return savedTop;
            }
        }
    }

    /**
     * Yes/No prompt about following the return flight, added at the bottom of the card.
     * ButterKnife.bind fills its buttons and background color through the binding class.
     */
    class ReturnFlightBottomView extends ConstraintLayout {
        @BindColor(R.color.background_card_gray) int mBackgroundColor;
        @BindView(R.id.return_flight_button_yes) Button mBtnYes;
        @BindView(R.id.return_flight_button_no) Button mBtnNo;

        public ReturnFlightBottomView(Context context) {
            super(context);

            View.inflate(context, R.layout.layout_flight_subscription_subview_return_flight, this);

            // Must run before the color and buttons are used below.
            ButterKnife.bind(this, this);
            setBackgroundColor(mBackgroundColor);

            mBtnYes.setOnClickListener(this::onYesClicked);
            mBtnNo.setOnClickListener(this::onNoClicked);
        }

        /**
         * Hands the current flight to the listener's onFlightDetails, then logs with the button's
         * label.
         */
        private void onYesClicked(View v) {
            if (listener != null && flightDetails != null) {
                listener.onFlightDetails(flightDetails.flight);

                if (flightDetails != null && flightDetails.subscription != null) {
                    FirebaseAnalyticsHandler.logTravelPlannerInteraction(getContext(),
                            flightDetails.subscription.getTravelType(),
                            FirebaseAnalyticsHandler.TravelPlannerInteraction.BUTTON_CLICK,
                            String.format("Follow return flight: %s", mBtnYes.getText().toString()));
                }
            }
        }

        /**
         * Saves the flight's info through the repository, even without a listener, and animates
         * the prompt away.
         */
        private void onNoClicked(View v) {
            if (flightDetails != null) {
                mDisposables.add(FlightRepository.getInstance()
                        .saveFlightInfo(flightDetails.flight)
                        .subscribe());
            }

            toggleReturnFlight(true);

            if (flightDetails != null && flightDetails.subscription != null) {
                FirebaseAnalyticsHandler.logTravelPlannerInteraction(getContext(),
                        flightDetails.subscription.getTravelType(),
                        FirebaseAnalyticsHandler.TravelPlannerInteraction.BUTTON_CLICK,
                        String.format("Follow return flight: %s", mBtnNo.getText().toString()));
            }
        }
    }
}
