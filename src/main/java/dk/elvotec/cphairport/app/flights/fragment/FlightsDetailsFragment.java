/*
 * Shows one flight's details on a card that grows from a start position and height passed in the
 * arguments, keeps the details fresh by polling, and returns the user's choice of how to follow
 * the flight to the fragment that opened it. initView binds the flight and, once the card is laid
 * out, stores its starting offset. The size animators in startExitAnimation and
 * completeExitAnimation then move the card between that spot and the screen centre. Between
 * onResume and onPause an RxJava interval re-fetches the flight, and onDetailsLoaded rebinds the
 * views with each reply.
 */
package dk.elvotec.cphairport.app.flights.fragment;

import androidx.transition.AutoTransition;
import androidx.transition.Scene;
import androidx.transition.TransitionManager;
import io.reactivex.disposables.Disposable;
import app.flights.FlightRepository;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import melderel.ViewSizeAnimator;
import melderel.ViewUtils;

import butterknife.BindColor;
import butterknife.BindView;

import app.startup.AppConfig;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseBlurFragment;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.common.widget.font.CustomFontTextView;
import dk.elvotec.cphairport.app.flights.widget.FlightDetailsLayout;
import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.model.flights.FlightSubscription;
import dk.elvotec.cphairport.model.flights.FlightWithDetails;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.MathUtils;

import java.util.concurrent.TimeUnit;

import io.reactivex.SingleSource;
import io.reactivex.Observable;

import org.joda.time.DateTime;

import io.reactivex.android.schedulers.AndroidSchedulers;

import app.translations.Translations;

public class FlightsDetailsFragment extends BaseBlurFragment<BaseBlurFragment.BlurSource> {
    @BindView(R.id.flight_details_card)
    CardLayout mDetailsCard;

    @BindView(R.id.flight_details_btn_close)
    Button mBtnCloseDetails;

    @BindView(R.id.flight_details_icon)
    ImageView mIVDetailsFlightIcon;

    @BindView(R.id.flight_details_header_info)
    TextView mTVHeaderInfo;

    @BindView(R.id.flight_details_timestamp)
    TextView mTVTimestamp;

    @BindView(R.id.flight_details_details)
    FlightDetailsLayout mFlightDetailsLayout;

    @BindView(R.id.flight_details_subscribe_actions_label)
    TextView mTVSubscribeActionsLabel;

    @BindView(R.id.flight_details_subscribe_actions_departure)
    ViewGroup mLayoutDepartureActions;

    @BindView(R.id.flight_details_subscribe_actions_arrival)
    ViewGroup mLayoutArrivalActions;

    @BindView(R.id.flight_details_btn_subscribe_as_arrival)
    ViewGroup mBtnSubscribeAsArrival;

    @BindView(R.id.flight_details_btn_subscribe_as_pickup)
    ViewGroup mBtnSubscribeAsPickup;

    @BindView(R.id.flight_details_btn_subscribe_as_departure)
    ViewGroup mBtnSubscribeAsDeparture;

    @BindView(R.id.flight_details_btn_subscribe_as_transfer)
    ViewGroup mBtnSubscribeAsTransfer;

    @BindColor(R.color.cph_blue_action)
    int mColorBtnEnabled;

    @BindColor(R.color.cph_text_disabled)
    int mColorBtnDisabled;


    /**
     * Index passed in as "page"; -1 means none was given, and returnSelection adds "extra_page"
     * only when the value is 0 or more.
     */
    private int page = -1;
    /**
     * The card's starting top edge relative to its parent, and its starting height.
     * storeCardPosition sets both, they stay zero until then, and both animators read them.
     */
    private float cardTopOffset;
    private float cardHeight;

    private final Interpolator interpolator = new AccelerateDecelerateInterpolator();
    /**
     * Set when the opening size animation ends. onDetailsLoaded runs a layout transition only
     * after this, so a transition never starts while the card is still growing.
     */
    private boolean entryAnimationDone = false;

    private Disposable subscription;
    private Flight flight;
    /**
     * Time shown as the last update: taken from the "timestamp" argument, otherwise the moment
     * initView ran, and afterwards the start of each poll request.
     */
    private DateTime timestamp = null;

    @Override
    protected boolean shouldDeferExit() {
        return true;
    }

    @Override
    protected boolean isOverlayTappable() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_flight_details;
    }

    @Override
    public CPHAnalytics.Screen getScreen() {
        return CPHAnalytics.Screen.FLIGHTS_DETAILS;
    }

    @Override
    protected void initView(View v, Context ctx, Bundle args, Bundle savedInstanceState) {
        // Kept invisible until the size animation, which fades the card in, takes over.
        mDetailsCard.setVisibility(View.INVISIBLE);

        mBtnCloseDetails.setOnClickListener(this::onCloseClicked);

        mTVSubscribeActionsLabel.setText(Translations.getInstance().translateResource(
                R.string.flight_details_follow_text_key,
                R.string.flight_details_follow_text));
        bindActionButton(
                mBtnSubscribeAsDeparture,
                Translations.getInstance().translateResource(R.string.flight_details_follow_departure_normal_key,
                        R.string.flight_details_follow_departure_normal),
                R.drawable.ic_icon_flights_departures,
                this::onDepartureClicked);
        bindActionButton(
                mBtnSubscribeAsTransfer,
                Translations.getInstance().translateResource(R.string.flight_details_follow_departure_transfer_key,
                        R.string.flight_details_follow_departure_transfer),
                R.drawable.ic_icon_flights_transfer,
                this::onTransferClicked);
        bindActionButton(
                mBtnSubscribeAsArrival,
                Translations.getInstance().translateResource(R.string.flight_details_follow_arrival_normal_key,
                        R.string.flight_details_follow_arrival_normal),
                R.drawable.ic_icon_flights_arrivals,
                this::onArrivalClicked);
        bindActionButton(
                mBtnSubscribeAsPickup,
                Translations.getInstance().translateResource(R.string.flight_details_follow_arrival_pickup_key,
                        R.string.flight_details_follow_arrival_pickup),
                R.drawable.ic_icon_flights_pickup,
                this::onPickupClicked);

        if (args != null) {
            flight = (Flight) args.getSerializable("flight");
            page = args.getInt("page", -1);

            // The start position and height arrive as ints and are widened to float for the
            // animation math; "y0" is in screen coordinates, which storeCardPosition converts.
            final float topY = args.getInt("y0");
            final float h = args.getInt("h0");

            mIVDetailsFlightIcon.setImageResource(flight.getDirection() == Flight.Direction.DEPARTURE ?
                    R.drawable.ic_icon_flights_departures : R.drawable.ic_icon_flights_arrivals);

            // A departure shows the departure and transfer buttons, and an arrival shows the
            // arrival and pickup buttons; a direction that is neither hides both groups.
            mLayoutDepartureActions.setVisibility(
                    flight.getDirection() == Flight.Direction.DEPARTURE ? View.VISIBLE : View.GONE);

            mLayoutArrivalActions.setVisibility(
                    flight.getDirection() == Flight.Direction.ARRIVAL ? View.VISIBLE : View.GONE);

            mFlightDetailsLayout.bindFlight(flight);

            // Layout and adjust Y position
            ViewUtils.runOnLayout(mDetailsCard, () -> storeCardPosition(topY, h));

            timestamp = (DateTime) args.getSerializable("timestamp");
        }

        if (timestamp == null) {
            timestamp = DateTime.now();
        }

        updateTimestamp();
    }

    @Override
    protected void startExitAnimation() {
        // Grows the card from the stored start height to its content height over 400 ms while
        // fading it in and moving it by the update listener; the end listener marks the entry as
        // done.
        disposables.add(ViewSizeAnimator.forView(mDetailsCard)
                .setDuration(400)
                .setInterpolator(interpolator)

                // set "from" state & animate to measured height
                .setStartHeight((int) cardHeight)
                .wrapHeight()

                .fadeIn()

                .setUpdateListener((animator, view, progress, startY, endY) -> {
                    applyEnterCardPosition(animator, view, progress, startY, endY);

                }).setEndListener((view) -> onEntryAnimationEnd(view)));
    }

    private void onEntryAnimationEnd(View view) {
        entryAnimationDone = true;
    }

    @Override
    protected void completeExitAnimation() {
        // The current Y is captured before animating, because the update listener moves the card
        // and needs a fixed starting point.
        final int y = (int) mDetailsCard.getY();

        // hide from this position
        disposables.add(ViewSizeAnimator.forView(mDetailsCard)
                .setDuration(400)
                .setInterpolator(interpolator)

                // animate back to the initial card height
                .setTargetHeight((int) cardHeight)

                .fadeOut()

                .setUpdateListener((animator, view, progress, startY, endY) ->
                        applyExitCardPosition(y, animator, view, progress, startY, endY)));
    }

    private void applyEnterCardPosition(ViewSizeAnimator animator, View view, float progress, int startY, int endY) {
        // Centres the card for its final height. With a 1000 px container and a 400 px target,
        // startingY is 500 - 200 = 300. The Y is then interpolated by progress between
        // cardTopOffset and that value. Here this.view is the fragment's root, not the animated
        // view parameter.
        final float startingY = this.view.getHeight() * 0.5f - animator.getTargetHeight() * 0.5f;
        view.setY(MathUtils.lerp(progress, cardTopOffset, startingY));
    }

    private void applyExitCardPosition(int cardTopOffset, ViewSizeAnimator animator, View view, float progress, int startY, int endY) {
        // The parameter cardTopOffset is the Y captured when the exit began and shadows the field;
        // this.cardTopOffset is the stored start offset.
        view.setY(MathUtils.lerp(progress, cardTopOffset, this.cardTopOffset));
    }

    private void onCloseClicked(View view) {
        // Clicked directly, immediately close fragment
        popFragment();
    }

    private void onPickupClicked(View view) {
        returnSelection(flight, FlightSubscription.TravelType.PICKUP);
    }

    private void onArrivalClicked(View view) {
        returnSelection(flight, FlightSubscription.TravelType.ARRIVAL);
    }

    private void onDepartureClicked(View view) {
        returnSelection(flight, FlightSubscription.TravelType.DEPARTURE);
    }

    private void onTransferClicked(View view) {
        returnSelection(flight, FlightSubscription.TravelType.TRANSFER);
    }

    private void bindActionButton(ViewGroup layout, String text, int icon, View.OnClickListener listener) {
        // Each action layout must contain an icon child and a text child with these ids; the casts
        // fail if the types differ.
        final ImageView iconView = (ImageView) layout.findViewById(R.id.flight_details_action_icon);
        final CustomFontTextView textView = (CustomFontTextView) layout.findViewById(R.id.flight_details_action_text);

        iconView.setImageResource(icon);
        textView.setText(text);
        layout.setOnClickListener(listener);
    }

    private void storeCardPosition(float topY, float h) {
        if (mDetailsCard != null) {
            int[] loc = new int[2];
            ((View) mDetailsCard.getParent()).getLocationOnScreen(loc);
            // Converts the screen-space top edge into the parent's coordinates. For example, a top
            // of 600 with the parent at 200 on screen gives an offset of 400.
            cardTopOffset = topY - loc[1];
            cardHeight = h;

            // Called only after the offset and height are stored, because both animations read
            // them.
            requestExit();
        }
    }

    private void returnSelection(Flight result, FlightSubscription.TravelType travelType) {
        // The result goes straight to the target fragment's onActivityResult with the target
        // request code; without a target fragment, the click does nothing.
        final Fragment fragment = getTargetFragment();

        if (fragment != null) {
            final int resultCode = Activity.RESULT_OK;

            Intent intent = new Intent();
            intent.putExtra("extra_selected_flight", result);
            intent.putExtra("extra_selected_travel_type", travelType);

            if (page >= 0) {
                intent.putExtra("extra_page", page);
            }

            // Loading stays on after the result is sent; dismissDetails is the public way to turn
            // it off again.
            setLoading3(true);

            fragment.onActivityResult(getTargetRequestCode(), resultCode, intent);
        }
    }

    private void subscribeToDetails() {
        // dispose of old subscription
        if (subscription != null) {
            // Disposing first keeps a repeated onResume from starting a second polling loop.
            subscription.dispose();
        }

        // The first tick fires at once and then one fires every timeoutSeconds. Each tick starts a
        // fresh fetch, and results are moved to the main thread before they touch views. An error
        // reaches handleError and ends the stream, so polling starts again only with the next
        // subscribeToDetails call.
        final long interval = AppConfig.getInstance().timeoutSeconds;
        // Only DEPARTURE maps to DEPARTURE; every other direction is fetched as ARRIVAL.
        final FlightSubscription.TravelType type = flight.getDirection() == Flight.Direction.DEPARTURE ?
                FlightSubscription.TravelType.DEPARTURE : FlightSubscription.TravelType.ARRIVAL;

        subscription = Observable
                .interval(0, interval, TimeUnit.SECONDS)
                .flatMapSingle(ref -> fetchFlightDetails(type, ref))
                .map(request -> request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onDetailsLoaded, (e) -> handleError(this, e));
    }

    private static void handleError(FlightsDetailsFragment frag, Throwable t) {
        frag.reportError(t);
    }


    private SingleSource<FlightWithDetails> fetchFlightDetails(FlightSubscription.TravelType type, Long tick) {
        // Records when the request was issued, not when its reply arrives; onDetailsLoaded then
        // displays this value.
        timestamp = DateTime.now();
        return FlightRepository.getInstance().getFlightWithDetails(flight.getFlightId(), type);
    }

    private void onDetailsLoaded(FlightWithDetails details) {
        // A reply can arrive after the view is destroyed, when the bound fields are null.
        if (!isViewCreated()) {
            return;
        }

        // Bind flight (since it may have changed)
        flight = details.flight;

        // set info
        mTVHeaderInfo.setText(details.notification.getBody());

        // update timestamp
        updateTimestamp();

        // Rebind details
        mFlightDetailsLayout.bindFlight(flight);

        // Animate, if entry animation finished
        if (entryAnimationDone) {
            // Going to a Scene built on the card's parent with an AutoTransition animates the size
            // and position changes caused by the rebinding above.
            TransitionManager
                    .go(new Scene((ViewGroup)
                                    mDetailsCard.getParent()),
                            new AutoTransition());
        }
    }

    private void updateTimestamp() {
        if (timestamp != null) {
            final String time = FormatUtils.formatShortTime(timestamp);
            final String day = FormatUtils.formatShortDate(timestamp);
            // Only the language code "da", in any letter case, gives the Danish label. The text
            // reads like "Updated <date>, <time>" using the FormatUtils short formats.
            final String updated = AppConfig.getInstance().language.equalsIgnoreCase("da") ?
                    "Opdateret" : "Updated";

            mTVTimestamp.setText(String.format("%s %s, %s", updated, day, time));
        }
    }

    public void dismissDetails() {
        // Turns off the loading state that returnSelection switches on.
        setLoading3(false);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Polling restarts on each resume and is disposed in onPause, so it runs only while the
        // fragment is resumed.
        subscribeToDetails();
    }

    @Override
    public void onPause() {
        if (subscription != null) {
            subscription.dispose();
        }
        super.onPause();
    }
}
