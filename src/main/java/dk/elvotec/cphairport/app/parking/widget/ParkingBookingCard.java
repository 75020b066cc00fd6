/*
 * Shows one parking booking as an expandable home card. Binding a HomeCard fetches the booking
 * details from the parking repository, and the result passes through the base class's bind or
 * update entry point to bindDetails, which fills in the dates, reference, product, registration,
 * price, transfer, QR code and a one-marker map. When the car park has a travel time, loadNextBus
 * asks the API how many seconds remain until the next bus, and a one-second Handler countdown
 * ticks that value down and fetches again once it passes zero. The buttons open navigation or the
 * edit-booking page, resend the confirmation email, or ask before removing the card, and a swipe
 * asks the same way. bookingDetails is state shared by the button, QR and bus methods, so those
 * methods expect a load to have finished first.
 */
package dk.elvotec.cphairport.app.parking.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.LifecycleObserver;

import butterknife.BindView;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.base.fragment.BaseFragment;
import dk.elvotec.cphairport.app.base.widget.ExpandableCardWidget;
import dk.elvotec.cphairport.app.base.widget.LifecycleDelegate;
import dk.elvotec.cphairport.app.common.widget.LoadingLayout;
import dk.elvotec.cphairport.app.common.widget.map.CPHMapView;
import dk.elvotec.cphairport.app.common.widget.map.EmbeddedMapView;
import dk.elvotec.cphairport.app.common.widget.map.icongenerator.ParkingCarParkIconGenerator;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.app.home.view.HomeCardView;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.model.parking.ParkingBooking;
import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;
import dk.elvotec.cphairport.model.parking.ParkingCarPark;
import dk.elvotec.cphairport.model.parking.ParkingProduct;
import dk.elvotec.cphairport.model.parking.ParkingTransfer;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;
import dk.elvotec.cphairport.service.cphapi.response.GetNextBusResponse;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.QrCodeGenerator;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import logging.Logger2;

import app.map.MapCardView;

import mapquery.MapQuery;
import mapquery.MarkerGroup;

import org.joda.time.DateTime;

import app.parking2.ParkingBookingRepository;

import app.list.QrCodeProvider;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import app.translations.Translations;

/**
 * Serves as the home-card view, as a source of marker groups for the expanded map screen and as a
 * QR source. The expandable base class supplies bindData, updateData, mDisposables and the dismiss
 * calls used here.
 */
public class ParkingBookingCard extends ExpandableCardWidget<ParkingBookingDetails> implements HomeCardView, MapCardView, QrCodeProvider {
    @BindView(R.id.parking_booking_icon)
    TextView mTVIcon;
    @BindView(R.id.parking_booking_title)
    TextView mTVTitle;
    @BindView(R.id.parking_booking_date_arrival_text)
    TextView mTVArrivalDate;
    @BindView(R.id.parking_booking_date_departure_text)
    TextView mTVDepartureDate;
    @BindView(R.id.parking_booking_qr_code)
    ImageView mQRImageview;
    /**
     * Each Group toggles several views together; bindDetails sets the visibility of the QR, bus
     * and transfer groups on every bind.
     */
    @BindView(R.id.parking_booking_qr_code_group)
    Group mGroupQr;
    @BindView(R.id.parking_booking_expand_view)
    ViewGroup mExpandView;
    @BindView(R.id.parking_booking_reference_text)
    TextView mTVReservationNumber;
    @BindView(R.id.parking_booking_product_name_text)
    TextView mTVProductName;
    @BindView(R.id.parking_booking_registration_number_text)
    TextView mTVRegistrationNumber;
    @BindView(R.id.parking_booking_price_text)
    TextView mTVPrice;
    @BindView(R.id.parking_booking_bus_time_title)
    TextView mTVBusTitle;
    @BindView(R.id.parking_booking_bus_time_text)
    TextView mTVBusTime;
    @BindView(R.id.parking_card_bus_group)
    Group mGroupBus;
    @BindView(R.id.parking_booking_transfer_title)
    TextView mTVTravelType;
    @BindView(R.id.parking_booking_transfer_text)
    TextView mTVTravelFreq;
    @BindView(R.id.parking_booking_transfer_group)
    Group mGroupTransfer;
    @BindView(R.id.parking_booking_navigate_to_carpark)
    Button mBtnViewNavigateToCarpark;
    @BindView(R.id.parking_booking_edit_reservation)
    Button mBtnEditReservation;
    @BindView(R.id.parking_booking_remove_parking_card)
    Button mBtnRemoveFromHome;
    @BindView(R.id.parking_booking_resend_confirmation_email)
    Button mBtnResendConfirmationEmail;
    @BindView(R.id.parking_booking_show_more)
    Button mBtnShowMore;
    @BindView(R.id.parking_booking_expand_chevron)
    ImageView mIVExpandChevron;
    @BindView(R.id.parking_booking_loading_layout)
    LoadingLayout mLoadingLayout;
    @BindView(R.id.parking_booking_map)
    EmbeddedMapView mMapView;

    /**
     * Host that shows dialogs and messages and starts activities; every use checks it for null, so
     * without it the remove, edit, navigate and resend-message paths do nothing visible.
     */
    private BaseFragment.FragmentListener fragmentListener;
    private LifecycleDelegate.LifecycleDelegateListener lifecycleDelegateListener;
    /**
     * Card currently shown; a null value hides the remove button, and dismissCard hard-dismisses
     * the card only when one is set.
     */
    private HomeCard homeCard;
    /**
     * Current details subscription; it is disposed before each new load so that an earlier, slower
     * response cannot overwrite newer details.
     */
    private Disposable detailsLoad;
    private ParkingBookingDetails bookingDetails;
    /**
     * Oval background for the icon text; it is created once in onInit and recoloured with the
     * product colour on every bind.
     */
    private GradientDrawable iconBackground;
    /**
     * Minute value last written to the bus time text; -1 never equals the minutes computed from a
     * non-negative second count, so the first setBusTime call with a non-negative count always
     * writes.
     */
    private int lastBusMinutes = -1;
    /**
     * Created on the constructing thread's looper, so the countdown ticks run on that thread and
     * can touch views.
     */
    private final Handler handler = new Handler();

    /**
     * Static, so all cards share one copy; onInit fills each template only while it is empty, so
     * the first card to initialise normally loads the translation for the rest.
     */
    private static String busTitleTemplate;
    private static String busTimeTemplate;

    /**
     * Stop and destination labels last written into the bus title; a successful bus response
     * compares against them to skip rewriting a title that has not changed.
     */
    private String busTerminalName;
    private String busStopName;
    /**
     * Set only when the car park has a travel time; arrivalTime decides which direction
     * loadNextBus queries.
     */
    private DateTime departureTime;
    private DateTime arrivalTime;

    public ParkingBookingCard(Context context) {
        super(context);
    }

    public void setFragmentListener(BaseFragment.FragmentListener fragmentListener) {
        this.fragmentListener = fragmentListener;
    }

    @Override
    public void setHomeListener(HomeFragment.HomeView homeListener) {
        setFragmentListener(homeListener);
    }

    @Override
    public QrCodeData getQrCodeData() {
        return new QrCodeData(bookingDetails.getBooking().getQrCode(),
                R.layout.layout_qr_parking, null);
    }

    @Override
    public View getQrCodeView() {
        return mQRImageview;
    }

    @Override
    public CPHAnalytics.Screen getQRCodeExpandScreen() {
        return null;
    }


    @Override
    public CPHAnalytics.Screen getMapExpandScreen() {
        return CPHAnalytics.Screen.PARKING_RESERVATION_SHOW_ON_MAP;
    }

    @Override
    public Observable<MarkerGroup> getMapExpandItems() {
        return mMapView.mapConfigChanges();
    }

    public CPHMapView getMapView() {
        return mMapView.getMapView();
    }

    /**
     * Pushes the details into every view. It runs for both first binds and updates, so each
     * section sets its visibility explicitly rather than relying on the previous state.
     */
    private void bindDetails(ParkingBookingDetails details, boolean update) {
        this.bookingDetails = details;
        ParkingBooking booking = details.getBooking();
        ParkingProduct product = details.getProduct();
        ParkingCarPark carPark = details.getCarPark();
        String registrationNumber = booking.getVehicleRegistrationNumber();

        boolean hasTravelTime = false;
        mTVIcon.setText(carPark.getName());
        iconBackground.setColor(product.getProductColor());

        mTVArrivalDate.setText(FormatUtils.formatShortDateTime(booking.getArrivalDate()));
        mTVDepartureDate.setText(FormatUtils.formatShortDateTime(booking.getDepartureDate()));
        mTVReservationNumber.setText(booking.getReference());

        mTVProductName.setText(product.getName());

        mTVRegistrationNumber.setText(TextUtils.isEmpty(registrationNumber)
                ? Translations.getInstance().translateResource(R.string.parking_reservation_card_registration_number_not_available_key, R.string.parking_reservation_card_registration_number_not_available)
                : registrationNumber);

        // Integer division by 100 drops the remainder: a total of 12950 shows as "129,-".
        mTVPrice.setText(String.format(Locale.getDefault(), "%d,-", booking.getTotalAmount() / 100));

        // Both groups start hidden so that rebinding to a car park without a bus or transfer does
        // not leave the previous booking's sections showing.
        mGroupBus.setVisibility(View.GONE);
        mGroupTransfer.setVisibility(View.GONE);

        // Only car parks with a travel time get the live next-bus section; loadNextBus reads
        // bookingDetails, which is assigned at the top of this method.
        if (carPark.hasTravelTime()) {
            hasTravelTime = true;
            arrivalTime = booking.getArrivalDate();
            departureTime = booking.getDepartureDate();
            mGroupBus.setVisibility(View.VISIBLE);

            loadNextBus();
        }

        List<ParkingTransfer> transfers = carPark.getTransfers();
        // Only the first transfer is shown; a null or empty list leaves the transfer group hidden.
        ParkingTransfer transfer = transfers == null || transfers.isEmpty() ? null :
                transfers.get(0);

        if (transfer != null) {
            mGroupTransfer.setVisibility(View.VISIBLE);

            // A method name of BUS in any letter case gets the bus title; every other name falls
            // back to the walking title.
            String title = transfer.getTransferMethodName().toUpperCase().equalsIgnoreCase("BUS") ?
                    Translations.getInstance().translateResource(R.string.parking_reservation_card_transfer_method_bus_key, R.string.parking_reservation_card_transfer_method_bus)
                    : Translations.getInstance().translateResource(R.string.parking_reservation_card_transfer_method_walking_key, R.string.parking_reservation_card_transfer_method_walking);
            mTVTravelType.setText(title);
            String transferTimeText = Translations.getInstance().translateKey(getResources().getString(R.string.parking_transfer_time_key), getResources().getString(R.string.parking_transfer_time));
            // The translated text keeps a [minutter] placeholder, which is replaced with the
            // transfer time string exactly as given.
            transferTimeText = transferTimeText.replace("[minutter]", transfer.getTransferTime());
            mTVTravelFreq.setText(transferTimeText);
        }

        // Removing needs a home card to hard-dismiss, so the button shows only when one is bound.
        mBtnRemoveFromHome.setVisibility(homeCard == null ? View.GONE : View.VISIBLE);

        String qrCode = booking.getQrCode();

        // A null or empty code hides the whole QR group; otherwise the bitmap is rebuilt at size
        // 300 on every bind.
        if (!TextUtils.isEmpty(qrCode)) {
            mGroupQr.setVisibility(View.VISIBLE);
            mQRImageview.setImageBitmap(QrCodeGenerator.createQrBitmap(qrCode, 300));
        } else {
            mGroupQr.setVisibility(View.GONE);
        }

        // A single clustered marker at the car park, tagged with the product colour and drawn by
        // the car-park icon generator.
        MarkerGroup markerGroup = MarkerGroup.create()
                .addMarker(MapQuery.create().setMarker(carPark.getName(), carPark.getLatitude(), carPark.getLongitude(), 0)
                        .setTag(product.getProductColor())
                        .setIconGenerator(ParkingCarParkIconGenerator.class))
                .setClustering(true)
                .setRadius(15f);
        // Posted so that the config is applied later on the UI thread; applyMapConfig checks
        // mMapView again because the bindings may be cleared before the posted action runs.
        mMapView.post(() -> applyMapConfig(markerGroup));

        // With a travel time, the loading layout is hidden instead when the next-bus request
        // answers, on either success or error.
        if (!hasTravelTime) {
            mLoadingLayout.hide();
        }
    }

    /**
     * Ticks once per second: while seconds remain it refreshes the text and reposts itself, and
     * once the count drops below zero it fetches the next bus instead of reposting. Example: from
     * 61 seconds the text reads 1 minute until the tick that reaches 59, then 0.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            busSecondsLeft--;

            if (busSecondsLeft < 0) {
                loadNextBus();
            } else {
                setBusTime(busSecondsLeft);
                handler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    /**
     * Seconds until the next bus; each successful next-bus response sets it and countdownRunnable
     * decrements it.
     */
    private int busSecondsLeft;

    /**
     * Asks before removing. The first callback removes the card for good, and the second calls
     * cancelDismiss so that a swiped-away card returns.
     */
    private void showRemoveDialog() {
        if (fragmentListener != null) {
            String title = Translations.getInstance().translateResource(R.string.parking_reservation_card_remove_title_key, R.string.parking_reservation_card_remove_title);
            String text = Translations.getInstance().translateResource(R.string.parking_reservation_card_remove_text_key, R.string.parking_reservation_card_remove_text);
            fragmentListener.showDialog(title,
                    text, true,
                    this::dismissCard, () -> dismissCardAction(this));
        }
    }

    /**
     * The one-second delay matches the one-second decrement in countdownRunnable.
     */
    private void scheduleCountdown() {
        handler.postDelayed(countdownRunnable, 1000);
    }

    private void cancelCountdown() {
        handler.removeCallbacks(countdownRunnable);
    }

    /**
     * Starts a fresh details fetch for the given card: it stops any running countdown, re-enables
     * swipe-to-dismiss, disposes the previous fetch so only the latest result is applied, and
     * tracks the new fetch in mDisposables. homeCard must be non-null because its content id is
     * read.
     */
    private void loadBookingDetails(HomeCard homeCard, boolean update) {
        this.homeCard = homeCard;

        cancelCountdown();

        setSwipeDismissEnabled(true);

        if (detailsLoad != null) {
            detailsLoad.dispose();
        }
        detailsLoad = ParkingBookingRepository.getInstance().getBookingDetails(homeCard.getContentId())
                .subscribe(details -> applyLoadedDetails(update, details));
        mDisposables.add(detailsLoad);
    }

    /**
     * update is true when the call comes from canUpdateWithPayloads and false when it comes from
     * bind, and the flag picks the base class's update or first-bind entry point.
     */
    private void applyLoadedDetails(boolean update, ParkingBookingDetails details) {
        if (update) {
            updateData(details, Collections.emptyList());
        } else {
            bindData(details);
        }
    }

    /**
     * Requires bookingDetails to be set. busFrom is the query sent to the API, while the stop and
     * destination labels only fill in the title. A null arrivalTime takes the car-park-side
     * branch. Example: with arrival at 10:00 and now at 13:30, the time is past 13:00, so the
     * terminal-side branch runs.
     */
    private void loadNextBus() {
        ParkingCarPark carPark = bookingDetails.getCarPark();
        String busFrom;
        String stopName;
        String destinationName;

        cancelCountdown();

        // More than three hours after arrival the bus goes from the terminal side to the car park
        if (arrivalTime != null && DateTime.now().isAfter(arrivalTime.plusHours(3))) {
            // P1 is matched case-insensitively and gets its own stop text and origin; every other
            // car park uses the generic terminals text.
            if (carPark.getName().equalsIgnoreCase("P1")) {
                stopName = Translations.getInstance().translateKey(getResources().getString(R.string.parking_reservation_card_next_bus_terminals_p1_key), getResources().getString(R.string.parking_reservation_card_next_bus_terminals_p1));
                busFrom = "Hilton";
            } else {
                stopName = Translations.getInstance().translateKey(getResources().getString(R.string.parking_reservation_card_next_bus_terminals_key), getResources().getString(R.string.parking_reservation_card_next_bus_terminals));
                busFrom = "Terminal 3";
            }

            destinationName = carPark.getName();
        } else {
            busFrom = carPark.getName();
            stopName = carPark.getName();
            destinationName = Translations.getInstance().translateKey(getResources().getString(R.string.parking_reservation_card_next_bus_terminals_key), getResources().getString(R.string.parking_reservation_card_next_bus_terminals));
        }

        // Final copies so the anonymous callback can capture them.
        final String stopLabel = stopName;
        final String destinationLabel = destinationName;

        CPHApiManager.getInstance().getNextBus(busFrom, new CPHApiManager.ApiCallback<GetNextBusResponse>() {
            @Override
            public void onSuccess(GetNextBusResponse result) {
                busSecondsLeft = result.getSeconds();

                // The title is rebuilt only when the stop or destination changed since the last
                // success; the null check covers a response that arrives after unbind has cleared
                // the views.
                if (mTVBusTitle != null && (!stopLabel.equals(busStopName) || !destinationLabel.equals(busTerminalName))) {
                    String busTitleText = busTitleTemplate.replace("[TO]", destinationLabel);
                    // [TO] and [BUSSTOP_NAME] are filled in first, then the whole title is
                    // upper-cased.
                    busTitleText = busTitleText.replace("[BUSSTOP_NAME]", stopLabel).toUpperCase();
                    mTVBusTitle.setText(busTitleText);
                    busTerminalName = destinationLabel;
                    busStopName = stopLabel;
                }

                setBusTime(busSecondsLeft);
                // Restarts the per-second countdown; when it runs out, countdownRunnable calls
                // loadNextBus again, so the fetch repeats for as long as the card keeps ticking.
                scheduleCountdown();
                mLoadingLayout.hide();
            }

            // On failure no countdown is scheduled, so the bus time stays as last shown until
            // another load; the loading layout is still hidden.
            @Override
            public boolean onError(APIError error) {
                Logger2.error("Error updating bus time");
                mLoadingLayout.hide();
                return false;
            }
        });
    }

    /**
     * These click handlers are method references wired up in onInit.
     */
    private void onRemoveClick(View v) {
        showRemoveDialog();
    }

    private void onNavigateClick(View v) {
        openNavigation();
    }

    private void onEditClick(View v) {
        openManageBooking();
    }

    private void onResendClick(View v) {
        resendConfirmationEmail();
    }

    private void showResentToast() {
        if (fragmentListener != null) {
            fragmentListener.showMessage(Translations.getInstance().translateResource(R.string.parking_reservation_card_confirmation_email_resent_key, R.string.parking_reservation_card_confirmation_email_resent));
        }
    }

    /**
     * Swallows resend failures, so a failed resend shows no message.
     */
    private static void ignoreError(Throwable thrw) {
    }

    /**
     * Runs from a posted Runnable, so the views may have been unbound by then; a null map view
     * skips the update.
     */
    private void applyMapConfig(MarkerGroup markerGroup) {
        if (mMapView != null) {
            mMapView.setMapConfig(markerGroup);
        }
    }

    /**
     * Stops the countdown first so that no tick or bus fetch outlives the removed card, then
     * dismisses the view and, when one is bound, the home card itself.
     */
    private void dismissCard() {
        cancelCountdown();
        dismiss();
        if (homeCard != null) {
            homeCard.hardDismiss();
        }
    }

    @Override
    public LifecycleObserver getLifecycleObserver() {
        // Returns the embedded map's lifecycle handler, or null once the views are unbound.
        return mMapView != null ? mMapView.getLifecycleHandler() : null;
    }

    @Override
    public void setLifecycleDelegateListener(LifecycleDelegate.LifecycleDelegateListener listener) {
        this.lifecycleDelegateListener = listener;
    }

    @Override
    protected View getExpandView() {
        return mExpandView;
    }

    @Override
    protected boolean shouldAddPadding() {
        return false;
    }

    /**
     * Minutes come from busSecondsLeft by integer division: 125 seconds gives 2, which holds until
     * the count drops to 119. The text changes only when the minute value differs from
     * lastBusMinutes, so per-second ticks rewrite it at most once a minute.
     */
    private void setBusTime(int seconds) {
        int minutes = busSecondsLeft / 60;

        if (minutes != lastBusMinutes && mTVBusTime != null) {
            // The shared template's [minutter] placeholder receives the minute number.
            String busTimeText = busTimeTemplate.replace("[minutter]", String.valueOf(minutes));
            mTVBusTime.setText(busTimeText);
            lastBusMinutes = minutes;
        }
    }

    /**
     * A swipe does not remove the card directly; it opens the same confirmation as the remove
     * button.
     */
    @Override
    public void onSwipeDismiss(View view) {
        showRemoveDialog();
    }

    @Override
    public void bind(HomeCard item) {
        // Clears any earlier dismiss state and collapses without animation before loading, so the
        // card starts closed.
        resetDismiss();
        collapseAnimated(false);
        loadBookingDetails(item, false);
    }

    @Override
    protected int getLayout() {
        return R.layout.card_parking_booking;
    }

    @Override
    protected void onBindData(ParkingBookingDetails data) {
        super.onBindData(data);
        bindDetails(data, false);
    }

    @Override
    protected void onUpdateData(ParkingBookingDetails oldData, ParkingBookingDetails newData, List<Object> payloads) {
        bindDetails(newData, true);
    }

    /**
     * Always accepts the update: it reloads the details with update=true and returns true whatever
     * the payloads hold.
     */
    @Override
    public boolean canUpdateWithPayloads(HomeCard item, List<Object> payloads) {
        loadBookingDetails(item, true);
        return true;
    }

    /**
     * Second dialog callback; it undoes a pending swipe dismissal.
     */
    private static void dismissCardAction(ParkingBookingCard card) {
        card.cancelDismiss();
    }

    /**
     * Expects the bound views to exist, since mTVIcon and the buttons are used directly.
     */
    @Override
    protected void onInit(Context context) {
        super.onInit(context);

        iconBackground = new GradientDrawable();
        iconBackground.setShape(GradientDrawable.OVAL);
        mTVIcon.setBackground(iconBackground);

        setShowMoreButton(mBtnShowMore);
        setChevron(mIVExpandChevron);

        // The static templates are filled only when empty, so a later card reuses the text already
        // loaded.
        if (TextUtils.isEmpty(busTitleTemplate)) {
            busTitleTemplate = Translations.getInstance().translateKey(getResources().getString(R.string.parking_terminal_bus_title_key),
                    getResources().getString(R.string.parking_terminal_bus_title));
        }

        if (TextUtils.isEmpty(busTimeTemplate)) {
            busTimeTemplate = Translations.getInstance().translateKey(getResources().getString(R.string.parking_transfer_time_key),
                    getResources().getString(R.string.parking_transfer_time));
        }

        mBtnRemoveFromHome.setOnClickListener(this::onRemoveClick);
        // Probes for the maps app by package; if no activity handles the probe intent, the
        // navigate button is hidden, so openNavigation is reachable only when the probe found a
        // handler.
        Intent locationIntent = new Intent(Intent.ACTION_VIEW);
        locationIntent.setPackage("com.google.android.apps.maps");
        if (locationIntent.resolveActivity(context.getPackageManager()) != null) {
            mBtnViewNavigateToCarpark.setOnClickListener(this::onNavigateClick);
        }
        else {
            mBtnViewNavigateToCarpark.setVisibility(GONE);
        }

        mBtnEditReservation.setOnClickListener(this::onEditClick);
        mBtnResendConfirmationEmail.setOnClickListener(this::onResendClick);
    }

    /**
     * Reads bookingDetails, so it needs a finished load; the repository builds the edit URL from
     * the reference and email, and the URL is logged at debug level before it is opened.
     */
    private void openManageBooking() {
        String reference = bookingDetails.getBooking().getReference();
        String email = bookingDetails.getBooking().getEmail();
        Uri editBookingUri = ParkingBookingRepository.getInstance().buildEditBookingUri(reference, email);

        Logger2.debug("Manage booking url: %s", editBookingUri);

        if (fragmentListener != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, editBookingUri);
            fragmentListener.startActivityForResult(intent, 3812);
        }
    }

    /**
     * The navigation target is the car park's own URI, bound to the same maps package that onInit
     * probed for.
     */
    private void openNavigation() {
        if (fragmentListener != null) {
            ParkingCarPark carPark = bookingDetails.getCarPark();

            if (carPark != null) {
                Uri uri = carPark.getNavigateUri();
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.google.android.apps.maps");
                fragmentListener.startActivity(intent);
            }
        }
    }

    /**
     * The resend is keyed by the details' guid; nothing happens before the details load, success
     * shows a message through the host, and errors are dropped.
     */
    private void resendConfirmationEmail() {
        if (bookingDetails != null) {
            String guid = bookingDetails.getGuid();
            mDisposables.add(ParkingBookingRepository.getInstance().resendConfirmationByGuid(guid)
                    .subscribe(this::showResentToast, ParkingBookingCard::ignoreError));
        }
    }
}
