/*
 * Keeps parking bookings for the app. It calls the parking web API, stores the returned booking
 * details in a local database through a DAO and in an in-memory map keyed by GUID, and hands
 * results to callers as RxJava Singles and Completables. Most public methods follow one path: call
 * the API client, pass the result through a shared error transformer, log, then either persist the
 * details or copy them into a ParkingBookingState. The singleton reloads active bookings when it
 * is built and on session events of type 1, and refreshActiveBookings pushes updated lists to
 * subscribers of a subject. Checkout runs in two steps: startPayment prepares the payment and
 * builds the order summary, then completePayment polls the payment status and stores the final
 * booking.
 */
package app.parking2;


import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import timber.log.Timber;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import kotlin.text.StringsKt;
import io.reactivex.functions.Function;
import org.reactivestreams.Publisher;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.text.TextUtils;

import api.ApiClients;
import api.ParkingApiClient;
import app.startup.AppConfig;
import app.parking.service.ParkingService2;
import app.dao.ParkingBookingDao;
import app.idp.IdpBackend;
import app.translations.Translations;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.data.room.CPHDatabase;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.model.checkout.BamboraPaymentInfo;
import dk.elvotec.cphairport.model.checkout.CheckoutAnalyticsInfo;
import dk.elvotec.cphairport.model.checkout.CheckoutState;
import dk.elvotec.cphairport.model.checkout.CheckoutSummary;
import dk.elvotec.cphairport.model.parking.Parking;
import dk.elvotec.cphairport.model.parking.ParkingBooking;
import dk.elvotec.cphairport.model.parking.ParkingBookingDetails;
import dk.elvotec.cphairport.model.parking.ParkingBookingState;
import dk.elvotec.cphairport.model.parking.ParkingContent;
import dk.elvotec.cphairport.model.parking.ParkingCountry;
import dk.elvotec.cphairport.model.parking.ParkingLicensePlate;
import dk.elvotec.cphairport.model.parking.ParkingProduct;
import dk.elvotec.cphairport.model.parking.ParkingProductsSearchResult;
import dk.elvotec.cphairport.model.parking.ParkingService;
import dk.elvotec.cphairport.model.parking.ParkingServicesSearchResult;
import dk.elvotec.cphairport.model.parking.ParkingStructuredProduct;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;
import dk.elvotec.cphairport.service.common.error.CPHError;
import dk.elvotec.cphairport.service.parking.error.ParkingSvcErrorBody;
import dk.elvotec.cphairport.service.parking.request.ParkingAddServiceRequest;
import dk.elvotec.cphairport.service.parking.request.ParkingPersonalInformation;
import dk.elvotec.cphairport.service.parking.request.ParkingReserveRequest;
import dk.elvotec.cphairport.service.parking.response.InitiatePaymentResponse;
import dk.elvotec.cphairport.service.parking.response.ParkingPagedBookingsResponse;
import dk.elvotec.cphairport.util.Amounts;

import errors.ErrorMappers;
import errors.ErrorTransformers;

import okhttp3.ResponseBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;
import io.reactivex.CompletableSource;
import io.reactivex.CompletableTransformer;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import org.joda.time.DateTime;
import org.joda.time.base.BaseDateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import io.reactivex.functions.Consumer;

public class ParkingBookingRepository {
    /**
     * Both values are read once from the AppConfig singleton, when the class is loaded. They are
     * passed as the first and last arguments of most API calls below, so a later change to the
     * config is not seen here.
     */
    private static final String apiKey = AppConfig.getInstance().language;
    private static final String channel = AppConfig.getInstance().platform;
    /**
     * Turns every arrival or departure time into the text that requests need, using the pattern
     * set in the constructor; see formatDateTime.
     */
    private final DateTimeFormatter dateTimeFormatter;

    /**
     * In-memory cache of booking details keyed by GUID. Only persistBooking writes to it, so every
     * path that persists a booking also fills it. getBookingDetails and serializeActiveBookings
     * read it. Entries are replaced but never removed in this class.
     */
    private final Map<String, ParkingBookingDetails> bookingsByGuid;
    /**
     * Keeps the subscription started by loadActiveBookings as a disposable.
     */
    private final CompositeDisposable subscriptions;

    /**
     * Null until the first successful getCountries call. After that it holds the list, and
     * getCountries returns it without a network request.
     */
    private List<ParkingCountry> countries;
    /**
     * Null until the first successful getContent call. After that it is returned directly.
     */
    private ParkingContent content;

    /**
     * Assigned once by getInstance while the class lock is held.
     */
    private static ParkingBookingRepository instance = null;
    /**
     * Emits the refreshed active bookings each time refreshActiveBookings succeeds. As a
     * PublishSubject it has no starting value, and a subscriber sees only the lists emitted after
     * it subscribed.
     */
    private final PublishSubject<List<ParkingBookingDetails>> bookingsSubject;

    /**
     * The constructor is private, so instances come only from getInstance. Besides setting up
     * fields, it starts work: if a user is already signed in, it starts loadActiveBookings at
     * once, and it subscribes to later session events.
     */
    @SuppressLint({"SimpleDateFormat", "CheckResult"})
    private ParkingBookingRepository() {
        bookingsByGuid = new HashMap<>();
        subscriptions = new CompositeDisposable();
        bookingsSubject = PublishSubject.create();
        // The pattern keeps minutes and uses a 24-hour clock, so seconds and any zone information
        // are dropped from values passed to formatDateTime.
        dateTimeFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");

        // Make sure the repository is informed about changes to the logged in user, so it can reload
        // existing bookings for the user.
        final IdpBackend idpBackend = IdpBackend.getInstance();
        if (idpBackend.isLoggedIn()) {
            loadActiveBookings();
        }
        // Events that arrive after construction go to onSessionChanged.
        idpBackend.getEvents().subscribe(this::onSessionChanged);
    }

    /**
     * Lazily creates the single shared repository. The check and the creation both run under the
     * class lock, so concurrent first calls still get one instance, and the constructor's initial
     * load runs only once.
     */
    public static ParkingBookingRepository getInstance() {
        synchronized (ParkingBookingRepository.class) {
            if (ParkingBookingRepository.instance == null) {
                ParkingBookingRepository.instance = new ParkingBookingRepository();
            }
            return instance;
        }
    }

    /**
     * Only events whose type equals 1 start a reload. All other event types are ignored.
     */
    private void onSessionChanged(IdpBackend.LoginEvent loginEvent) {
        if (loginEvent.type == 1) {
            loadActiveBookings();
        }
    }

    /**
     * Rebuilds local data from the server for a signed-in user. It asks for page 1 of bookings
     * starting seven days before now, sorted by arrival time, then flattens the page and keeps the
     * active bookings. Each kept booking is fetched again by GUID, which also persists it and
     * fills the in-memory cache. The collected list is only logged; the chain is kept in
     * subscriptions and no caller receives the result.
     */
    private void loadActiveBookings() {
        // The sign-in check is repeated here, so a call from any path does nothing when no user is
        // signed in.
        if (IdpBackend.getInstance().isLoggedIn()) {
            subscriptions.add(apiService()
                    .getBookings(apiKey, 1, DateTime.now().minusDays(7), "arrivalDateTime", true, channel)
                    .compose(errorHandlingTransformer())
                    .toObservable()
                    .flatMapIterable(ParkingPagedBookingsResponse::getBookings)
                    .filter(ParkingBookingRepository::isBookingActive)
                    .flatMapSingle(this::reloadBooking)
                    .toList()
                    .doOnSubscribe(ParkingBookingRepository::logCheckingHistory)
                    .doOnSuccess(ParkingBookingRepository::logActiveBookingsFound)
                    .subscribe());
        }
    }

    /**
     * Looks up a licence plate through the API. Errors pass through the shared error transformer,
     * and nothing is cached or persisted.
     */
    public Single<ParkingLicensePlate> searchLicensePlate(String licensePlateNr) {
        return apiService()
                .lookupLicensePlate(licensePlateNr)
                .compose(errorHandlingTransformer())
                .doOnSubscribe(ParkingBookingRepository::logPlateLookupStart)
                .doOnSuccess(ParkingBookingRepository::logPlateLookupSuccess);
    }

    /**
     * Stores details in two places. The in-memory map is written as soon as this method is called,
     * while the database insert runs only when the returned Completable is subscribed, on the io
     * scheduler, with completion delivered on the main thread. A second call with the same GUID
     * replaces the map entry.
     */
    public Completable persistBooking(ParkingBookingDetails bookingDetails) {
        bookingsByGuid.put(bookingDetails.getGuid(), bookingDetails);
        return database().insertParkingBooking(bookingDetails)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ParkingBookingRepository::logPersisting)
                .doOnComplete(ParkingBookingRepository::logPersistComplete);
    }

    /**
     * Reads every stored booking from the database and keeps those whose booking reports itself
     * active. The server is not contacted; refreshActiveBookings does that. An empty database
     * gives an empty list, not an error.
     */
    public Single<List<ParkingBookingDetails>> getActiveBookings() {
        return fetchAllBookings()
                .toObservable()
                .flatMapIterable(ParkingBookingRepository::asIterable)
                .filter(ParkingBookingRepository::isActiveBookingFilter)
                .toList()
                .doOnSuccess(ParkingBookingRepository::logActiveBookingCount);
    }

    /**
     * Runs the database read on the io scheduler and delivers the result on the main thread. The
     * DAO result is used as a Single, so each subscription yields one snapshot rather than ongoing
     * updates.
     */
    public Single<List<ParkingBookingDetails>> fetchAllBookings() {
        return database().observeParkingBookings()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(ParkingBookingRepository::logQueryingBookings)
                .doOnSuccess(ParkingBookingRepository::logBookingCount);
    }

    /**
     * Removes one variant of a selected service from the booking on the server. The variant is
     * identified by the booking GUID, the service product id and the variant's offer-line item id.
     * The server's updated details replace those in the given state, which is mutated and
     * returned. The result is not persisted locally. The analytics event is posted before the map
     * step.
     */
    public Single<ParkingBookingState> removeService(
            ParkingBookingState parkingBookingState,
            ParkingBookingDetails.SelectedService selectedService,
            ParkingBookingDetails.SelectedService.Variant selectedVariant) {
        return apiService()
                .removeService(
                        apiKey,
                        parkingBookingState.getBookingDetails().getGuid(),
                        selectedService.getProduct().getId(),
                        selectedVariant.getOfferLine().getItemId(),
                        channel
                )
                .compose(errorHandlingTransformer())
                .doOnSubscribe(ParkingBookingRepository::logRemovingService)
                .doOnSuccess(ParkingBookingRepository::logServiceRemoved)
                .doOnSuccess(bookingDetails -> trackServiceRemoved(selectedService, selectedVariant, bookingDetails))
                .map(bookingDetails -> parkingBookingState.setBookingDetails(bookingDetails));
    }

    /**
     * Asks the server to resend the confirmation for a booking GUID. After service error bodies
     * are mapped, every error of the service error type gets its user message replaced with the
     * translated failure text, whatever its status code. That text is translated when this method
     * is called, not when the error occurs.
     */
    public Completable resendConfirmationByGuid(String bookingGuid) {
        return apiService()
                .resendConfirmationByGuid(apiKey, bookingGuid, channel)
                .compose(serviceErrorMapper())
                .doOnError(errorHandlerForReference(
                        Translations.getInstance().translateResource(
                                R.string.parking_reservation_card_confirmation_email_failed_key,
                                R.string.parking_reservation_card_confirmation_email_failed)))
                .doOnSubscribe(response -> logResendByGuid(bookingGuid, response))
                .doOnComplete(ParkingBookingRepository::logEmailResent);
    }

    /**
     * Same flow as resendConfirmationByGuid, but keyed by the booking's email address.
     */
    public Completable resendConfirmationByEmail(String bookingEmail) {
        return apiService()
                .resendConfirmationByEmail(apiKey, bookingEmail, channel)
                .compose(serviceErrorMapper())
                .doOnError(errorHandlerForReference(
                        Translations.getInstance().translateResource(
                                R.string.parking_reservation_card_confirmation_email_failed_key,
                                R.string.parking_reservation_card_confirmation_email_failed)))
                .doOnSubscribe(response -> logResendByEmail(bookingEmail, response))
                .doOnComplete(ParkingBookingRepository::logEmailResentByEmail);
    }

    /**
     * Builds the reservation request from the chosen product and the state. It holds the product
     * id, two fields left null, the campaign code, the formatted arrival and departure (a null
     * time stays null), the show-original-price flag and the product's result object. The request
     * is built when this method is called, so later changes to the state are not sent even if
     * subscription happens afterwards.
     */
    public Single<ParkingBookingState> reserveProduct(ParkingStructuredProduct selectedProduct, ParkingBookingState parkingBookingState) {
        final ParkingReserveRequest reserveRequest = new ParkingReserveRequest(
                selectedProduct.getProduct().getId(),
                null,
                null,
                parkingBookingState.getCampaignCode(),
                formatDateTime(parkingBookingState.getDateTimeArrival()),
                formatDateTime(parkingBookingState.getDateTimeDeparture()),
                selectedProduct.getResult().isShowOriginalPrice(),
                selectedProduct.getResult()
        );

        // On success, the server's booking details replace those in the state and an add-product
        // analytics event is posted. This method does not persist the reservation.
        return apiService()
                .reserve(apiKey, reserveRequest, channel)
                .compose(errorHandlingTransformer())
                .doOnSubscribe(response -> logReserving(reserveRequest, response))
                .doOnSuccess(ParkingBookingRepository::logReserveSuccess)
                .doOnSuccess(bookingDetails -> ParkingBookingRepository.trackProductAdded(selectedProduct, bookingDetails))
                .map(bookingDetails -> parkingBookingState.setBookingDetails(bookingDetails));
    }

    /**
     * Runs the product search and the content lookup together and waits for both; if either fails,
     * the zipped Single fails. When content is already cached, only the search goes to the
     * network. mergeSearchResults then writes the combined result into the state.
     */
    public Single<ParkingBookingState> searchProductsWithContent(ParkingBookingState state) {
        return Single.zip(
                searchParkingProducts(state),
                getContent(),
                new ProductSearchBundle.BundleCombiner()
        ).map(bundle -> mergeSearchResults(state, bundle));
    }

    /**
     * Searches the services available for the booking already held in the state. The result is
     * stored in that same state object, which is then returned.
     */
    public Single<ParkingBookingState> searchServices(ParkingBookingState parkingBookingState) {
        return searchParkingServices(parkingBookingState.getBookingDetails())
                .map(searchResult -> parkingBookingState.setServicesSearchResult(searchResult));
    }

    /**
     * Re-fetches every locally stored active booking from the server, one request per booking;
     * each fetch also persists the fresh copy. The collected list is logged and then emitted on
     * bookingsSubject. flatMapSingle does not keep input order, so the list follows completion
     * order. A single failed request fails the whole refresh, and nothing is emitted.
     */
    public Single<List<ParkingBookingDetails>> refreshActiveBookings() {
        return getActiveBookings()
                .toObservable()
                .flatMapIterable(ParkingBookingRepository::asIterableOf)
                .flatMapSingle(this::refreshBooking)
                .toList()
                .doOnSubscribe(ParkingBookingRepository::logUpdatingActive)
                .doOnSuccess(ParkingBookingRepository::logBookingsUpdated)
                .doOnSuccess(bookingsSubject::onNext);
    }

    /**
     * Gets one booking by GUID from the server and persists it to the database and the cache. It
     * emits the same details once the insert completes, so a failed insert fails the whole Single.
     */
    public Single<ParkingBookingDetails> fetchBookingByGuid(String bookingGuid) {
        return apiService()
                .getBooking(apiKey, bookingGuid, channel)
                .compose(errorHandlingTransformer())
                .flatMap(this::persistAndReloadBooking)
                .doOnSubscribe(response -> logUpdatingBooking(bookingGuid, response))
                .doOnSuccess(ParkingBookingRepository::logBookingFound);
    }

    /**
     * Fetches and persists each GUID through fetchBookingByGuid. The requests run concurrently and
     * results arrive in completion order. An empty input list gives an empty result, and a GUID
     * listed twice is fetched twice.
     */
    public Single<List<ParkingBookingDetails>> fetchBookingsByGuids(List<String> bookingGuids) {
        return Observable.fromIterable(bookingGuids)
                .flatMapSingle(this::fetchBookingByGuid)
                .toList()
                .doOnSubscribe(details -> logUpdatingBookings(bookingGuids, details))
                .doOnSuccess(ParkingBookingRepository::logUpdateComplete);
    }

    /**
     * Exposed as an Observable so callers can only listen. Lists arrive only from
     * refreshActiveBookings.
     */
    public Observable<List<ParkingBookingDetails>> getBookingsSubject() {
        return bookingsSubject;
    }

    /**
     * Adds the chosen offer line of a service to the booking on the server, using the booking's
     * own arrival and departure dates. The server's returned details replace those in the state.
     * The request and the booking details are captured when this method is called.
     */
    public Single<ParkingBookingState> addService(
            ParkingBookingState parkingBookingState,
            ParkingService selectedService,
            ParkingService.OfferLine selectedOfferLine) {
        final ParkingBookingDetails bookingDetails = parkingBookingState.getBookingDetails();
        // The third constructor argument is always 1 here.
        final ParkingAddServiceRequest request = new ParkingAddServiceRequest(
                selectedService.getId(),
                selectedOfferLine.getId(),
                1,
                bookingDetails.getBooking().getArrivalDate(),
                bookingDetails.getBooking().getDepartureDate());

        return apiService()
                .addService(
                        apiKey,
                        bookingDetails.getGuid(),
                        request,
                        channel
                )
                .compose(errorHandlingTransformer())
                .doOnSubscribe(response -> logAddingService(response))
                .doOnSuccess(ParkingBookingRepository::logServiceAdded)
                .doOnSuccess(bookingDetails2 -> trackServiceAdded(selectedService, selectedOfferLine, bookingDetails2))
                .map(bookingDetails2 -> parkingBookingState.setBookingDetails(bookingDetails2));
    }

    /**
     * Second half of checkout. It polls the payment status for the booking's GUID until the server
     * reports it completed. It then fetches the booking, persists it, puts it into the state and
     * posts the checkout-complete event, which also resets notifications. If polling ends with a
     * non-pending error, the booking is never fetched.
     */
    public Single<ParkingBookingState> completePayment(ParkingBookingState parkingBookingState) {
        final String bookingGuid = parkingBookingState.getBookingDetails().getGuid();
        // andThen subscribes to getBooking only after awaitPaymentStatus has completed.
        return awaitPaymentStatus(bookingGuid)
                .andThen(apiService().getBooking(apiKey, bookingGuid, channel))
                .flatMap(this::persistAndReload)
                .map(bookingDetails -> parkingBookingState.setBookingDetails(bookingDetails))
                .doOnSuccess(ParkingBookingRepository::trackCheckoutComplete);
    }

    /**
     * First half of checkout. defer postpones createPaymentRequest until subscription, so every
     * subscription prepares and initiates the payment again. The gateway URL it yields goes to
     * buildCheckoutState together with the state.
     */
    public Single<CheckoutState<ParkingBookingState, BamboraPaymentInfo>> startPayment(ParkingBookingState parkingBookingState) {
        return Single.defer(() -> createPaymentRequest(parkingBookingState)).map(
                paymentResponse -> buildCheckoutState(parkingBookingState, paymentResponse)
        );
    }

    /**
     * Builds the link for editing a booking. A translated string supplies the template, chosen by
     * the testServer flag, and plain text replacement fills its placeholders. A null email is
     * treated as an empty string, so the email placeholder is removed rather than replaced by
     * text.
     */
    public Uri buildEditBookingUri(String bookingReference, String bookingEmail) {
        final String emailToUse = bookingEmail == null ? "" : bookingEmail;
        final Translations translations = Translations.getInstance();
        final String rawUrlString = AppConfig.getInstance().testServer ? translations.translateResource(
                R.string.parking_reservation_edit_booking_url_uat_key,
                R.string.parking_reservation_edit_booking_url_uat)
                : translations.translateResource(
                        R.string.parking_reservation_edit_booking_url_prod_key,
                        R.string.parking_reservation_edit_booking_url_prod);
        // Every occurrence of the placeholder is replaced, and the reference is inserted
        // unchanged.
        String urlString = rawUrlString.replace("[BOOKING_REFERENCE]", bookingReference);
        // The email is percent-encoded except for the at sign. For example, a space becomes %20
        // while @ stays literal.
        urlString = urlString.replace("[EMAIL]", Uri.encode(emailToUse, "@"));

        return Uri.parse(urlString);
    }

    /**
     * Searches a fresh search result for the product whose id equals the id of the previously
     * chosen product. Categories and products are scanned in order, and the first match is
     * returned. Returns null when nothing matches, so callers must handle that case.
     */
    public ParkingStructuredProduct findMatchingProduct(ParkingStructuredProduct selectedProduct, ParkingProductsSearchResult searchResult) {
        for (ParkingProductsSearchResult.Category category : searchResult.getCategories()) {
            for (ParkingStructuredProduct product : category.getProducts()) {
                if (product.getProduct().getId() == selectedProduct.getProduct().getId()) {
                    Timber.d("Found matching product");
                    return product;
                }
            }
        }
        Timber.e("No matching product found");
        return null;
    }

    /**
     * Writes each cached active booking as (guid,departureSeconds,lastActionSeconds), joined by
     * commas, with no outer brackets. Bookings missing the booking object, the GUID or either time
     * are skipped, and an empty cache gives an empty string. Only the in-memory map is read, so
     * bookings stored only in the database do not appear. Entry order follows HashMap order, which
     * is unspecified.
     */
    @SuppressLint("DefaultLocale")
    public String serializeActiveBookings() {
        final StringBuilder builder = new StringBuilder();
        // The values are copied into a list so the indexed loop walks a fixed snapshot.
        final List<ParkingBookingDetails> bookings = new ArrayList<>(bookingsByGuid.values());
        for (int i = 0; i < bookings.size(); i++) {
            final ParkingBookingDetails bookingDetails = bookings.get(i);
            final ParkingBooking booking = bookingDetails.getBooking();
            if (booking != null && booking.isActive()) {
                final String guid = booking.getGuid();
                final BaseDateTime endTime = booking.getDepartureDate();
                final BaseDateTime lastActionTime = booking.getLastActionDate();
                if (!TextUtils.isEmpty(guid) && endTime != null && lastActionTime != null) {
                    // A comma is written before each entry except the first one written.
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    // Times are epoch milliseconds divided by 1000, which truncates the fraction.
                    // For example, GUID g with a departure at 7,000 ms and a last action at 3,500
                    // ms gives (g,7,3).
                    builder.append("(").append(String.format("%s,%d,%d", guid, endTime.getMillis() / 1000, lastActionTime.getMillis() / 1000)).append(")");
                }
            }
        }
        return builder.toString();

    }

    /**
     * Returns the cached details when present, without a network call, so they may be older than
     * the server's copy. On a miss it fetches from the server, which persists the result and fills
     * the cache for the next call.
     */
    public Single<ParkingBookingDetails> getBookingDetails(String bookingGuid) {
        final ParkingBookingDetails cachedDetails = bookingsByGuid.get(bookingGuid);
        if (cachedDetails != null) {
            return Single.just(cachedDetails);
        }

        return fetchBookingByGuid(bookingGuid);
    }

    /**
     * Looks up a booking by reference and email and persists it. The error transformer is applied
     * after the persist step, so errors from that step also pass through it. A service error with
     * status 404 gets the translated not-found message; other codes keep their message.
     */
    public Single<ParkingBookingDetails> findBookingByReference(String bookingReference, String bookingEmail) {
        return apiService()
                .findBooking(apiKey, bookingReference, bookingEmail, channel)
                .flatMap(this::persistFoundBooking)
                .compose(errorHandlingTransformer())
                .doOnError(errorHandlerForCode(404,
                        Translations.getInstance()
                                .translateResource(
                                        R.string.parking_find_booking_reference_not_found_key,
                                        R.string.parking_find_booking_reference_not_found)))
                .doOnSubscribe(response -> logBookingLookup(bookingReference, bookingEmail, response))
                .doOnSuccess(ParkingBookingRepository::logBookingFoundByReference);
    }

    /**
     * Serves the cached list once one has been loaded; otherwise it fetches the list and caches it
     * on success. Two calls made before the first fetch succeeds both go to the network. A failed
     * fetch leaves the cache null, so a later call tries again.
     */
    public Single<List<ParkingCountry>> getCountries() {
        if (countries != null) {
            return Single.just(countries);
        }

        return apiService()
                .getCountries(apiKey, channel)
                .compose(errorHandlingTransformer())
                .doOnSuccess(this::setCountries);
    }

    /**
     * Same caching as getCountries. The content comes from a separate service singleton, and only
     * apiKey is passed.
     */
    public Single<ParkingContent> getContent() {
        if (content != null) {
            return Single.just(content);
        }

        return ParkingService2.getInstance()
                .service()
                .getParkingContent(apiKey)
                .compose(errorHandlingTransformer())
                .doOnSubscribe(ParkingBookingRepository::logLoadingContent)
                .doOnSuccess(ParkingBookingRepository::logContentFound)
                .doOnSuccess(this::setContent);
    }

    /**
     * Loads one page of the user's bookings sorted by arrival time, with no start time.
     * loadActiveBookings, by contrast, passes a time seven days back. Pages are neither persisted
     * nor cached.
     */
    public Single<ParkingPagedBookingsResponse> getBookingsPage(int pageNumber) {

        return apiService()
                .getBookings(
                        apiKey,
                        pageNumber,
                        null,
                        "arrivalDateTime",
                        true,
                        channel
                )
                .compose(errorHandlingTransformer())
                // Answers on the main thread after the caller has kept the request (the paging
                // list clears its pending request when it ends).
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(response -> logLoadingPage(pageNumber, response))
                .doOnSuccess(ParkingBookingRepository::logUserBookings);
    }

    /**
     * Saves the found details and then emits that same object, so the caller receives exactly what
     * was stored.
     */
    private SingleSource<ParkingBookingDetails> persistFoundBooking(ParkingBookingDetails details) {
        return persistBooking(details).toSingleDefault(details);
    }

    private static void logBookingFoundByReference(ParkingBookingDetails details) {
        Timber.d("Found booking");
    }

    private static void logBookingFound(ParkingBookingDetails bookingDetails) {
        Timber.d("Found booking");
    }

    /**
     * Counts every stored booking, active or not.
     */
    private static void logBookingCount(List<ParkingBookingDetails> bookingDetails) {
        Timber.d("Found %d booking(s)", bookingDetails.size());
    }

    private static void logQueryingBookings(Disposable response) {
        Timber.d("Querying all bookings...");
    }

    private static void logActiveBookingCount(List<ParkingBookingDetails> activeBookings) {
        Timber.d("Found %d active booking(s)", activeBookings.size());
    }

    private static void logLoadingContent(Disposable response) {
        Timber.d("Getting parking content...");
    }

    private static void logContentFound(ParkingContent parkingContent) {
        Timber.d("Successfully found parking content");
    }

    /**
     * Turns a reserved booking and a payment reference into checkout data. That data holds payment
     * info with accept, cancel and callback URLs, two columns of customer details, one suborder of
     * priced lines, and the total. paymentId receives the gateway URL produced by
     * createPaymentRequest. The state must already hold personal information and booking details
     * with a booking, product, parking info and car park, because each of these is used directly.
     */
    private static CheckoutState<ParkingBookingState, BamboraPaymentInfo> buildCheckoutState(ParkingBookingState parkingBookingState, String paymentId) {
        // Setup
        final ParkingPersonalInformation personalInformation = parkingBookingState.getPersonalInformation();
        final AppConfig appConfig = AppConfig.getInstance();
        final ParkingBookingDetails bookingDetails = parkingBookingState.getBookingDetails();
        final ParkingBooking booking = bookingDetails.getBooking();
        final String bookingGuid = booking.getGuid();

        // Setup payment info
        final Currency currentCurrency = Currency.DKK;
        // The booking GUID is passed to String.format, with each configured URL used as the format
        // string.
        final BamboraPaymentInfo paymentInfo = new BamboraPaymentInfo(
                paymentId,
                booking.getId(),
                booking.getTotalAmount(),
                currentCurrency,
                String.format(appConfig.paymentAcceptUrl, bookingGuid),
                String.format(appConfig.paymentCancelUrl, bookingGuid),
                String.format(appConfig.paymentCallbackUrl, bookingGuid),
                personalInformation.getPhoneCountryCode(),
                personalInformation.getPhone(),
                personalInformation.getEmail()
        );
        final Translations translations = Translations.getInstance();

        // Booking info
        List<CheckoutSummary.InfoItem> leftInfoItems = new ArrayList<>();
        // The phone value gets a leading plus only if neither the phone number nor the country
        // code already starts with one. For example, code 45 and phone 12345678 give +4512345678.
        List<CheckoutSummary.InfoItem> rightInfoItems = new ArrayList<>();
        {
            // Date from
            final DateTime arrivalDate = booking.getArrivalDate();
            // In the translated date format, [dato] and [tid] are replaced with the locale's short
            // date and short time of the arrival.
            leftInfoItems.add(new CheckoutSummary.InfoItem(
                    translations.translateResource(
                            R.string.parking_payment_summary_date_from_title_key,
                            R.string.parking_payment_summary_date_from_title
                    ),
                    translations.translateResource(
                            R.string.parking_payment_summary_date_format_key,
                            R.string.parking_payment_summary_date_format
                    ).replace("[dato]", DateTimeFormat.shortDate().print(arrivalDate)
                    ).replace("[tid]", DateTimeFormat.shortTime().print(arrivalDate))
            ));
            // Date to
            final DateTime departureDate = booking.getDepartureDate();
            // Same formatting as the arrival item, applied to the departure.
            rightInfoItems.add(new CheckoutSummary.InfoItem(
                    translations.translateResource(
                            R.string.parking_payment_summary_date_to_title_key,
                            R.string.parking_payment_summary_date_to_title
                    ),
                    translations.translateResource(
                            R.string.parking_payment_summary_date_format_key,
                            R.string.parking_payment_summary_date_format
                    ).replace("[dato]", DateTimeFormat.shortDate().print(departureDate)
                    ).replace("[tid]", DateTimeFormat.shortTime().print(departureDate))
            ));
            // Name
            leftInfoItems.add(new CheckoutSummary.InfoItem(
                    translations.translateResource(
                            R.string.parking_payment_summary_name_title_key,
                            R.string.parking_payment_summary_name_title
                    ),
                    String.format("%s %s", personalInformation.getFirstName(), personalInformation.getLastName())
            ));
            // Phone
            rightInfoItems.add(new CheckoutSummary.InfoItem(
                    translations.translateResource(
                            R.string.parking_payment_summary_phone_title_key,
                            R.string.parking_payment_summary_phone_title
                    ),
                    String.format("%s%s%s",
                            (personalInformation.getPhone().startsWith("+")
                                    || String.valueOf(personalInformation.getPhoneCountryCode()).startsWith("+") ? "" : "+"),
                            personalInformation.getPhoneCountryCode(), personalInformation.getPhone())
            ));
            // Email
            leftInfoItems.add(new CheckoutSummary.InfoItem(
                    translations.translateResource(
                            R.string.parking_payment_summary_email_title_key,
                            R.string.parking_payment_summary_email_title
                    ),
                    personalInformation.getEmail()
            ));
            // Postal
            rightInfoItems.add(new CheckoutSummary.InfoItem(
                    translations.translateResource(
                            R.string.parking_payment_summary_postal_title_key,
                            R.string.parking_payment_summary_postal_title
                    ),
                    String.format("%s %s\n%s",
                            personalInformation.getPostcode(),
                            personalInformation.getTown(),
                            personalInformation.getCountry())
            ));
            // Registration number
            leftInfoItems.add(new CheckoutSummary.InfoItem(
                    translations.translateResource(
                            R.string.parking_payment_summary_vehicle_reg_title_key,
                            R.string.parking_payment_summary_vehicle_reg_title
                    ),
                    personalInformation.getVehicleRegistrationNumber()
            ));
        }

        // Order info
        List<CheckoutSummary.Suborder> suborders = new ArrayList<>();
        {
            // General/filler data
            List<CheckoutSummary.OrderLine> orderLines = new ArrayList<>();
            // The product supplies the first line's title, and the parking info supplies its
            // price.
            final ParkingProduct product = bookingDetails.getProduct();
            final Parking parkingInfo = bookingDetails.getParking();

            // Chooses the base price line. With a promotion code and a positive saving, the
            // original amount is shown and the saving becomes a separate negative line; for
            // example, an original amount of 500 and a saving of 50 give lines of 500 and -50.
            // Otherwise, member pricing or a parking upgrade uses the current amount, and any
            // other case uses the original amount with no discount line.
            int calculatedPrice, discountOffset = 0;
            if (!TextUtils.isEmpty(booking.getPromotionCode()) && booking.getPromotionSaving() > 0) {
                calculatedPrice = parkingInfo.getOriginalAmount();
                discountOffset = -booking.getPromotionSaving();
            } else if (booking.isUseMemberPrice()) {
                calculatedPrice = parkingInfo.getAmount();
            } else {
                if (parkingInfo.isParkingUpgrade()) {
                    calculatedPrice = parkingInfo.getAmount();
                } else {
                    calculatedPrice = parkingInfo.getOriginalAmount();
                }
            }

            // The int price is converted with Amounts.toCents, with quantity 1.
            orderLines.add(new CheckoutSummary.OrderLinePrice(
                    product.getName(),
                    1,
                    Amounts.toCents(calculatedPrice),
                    currentCurrency));
            // Services/upgrades
            for (ParkingBookingDetails.SelectedService selectedService : bookingDetails.getSelectedServices()) {
                // Each variant of each selected service becomes its own line, titled with the
                // service name and the offer-line name.
                final ParkingService serviceProduct = selectedService.getProduct();
                for (ParkingBookingDetails.SelectedService.Variant variant : selectedService.getVariants()) {
                    final String title = String.format("%s %s", serviceProduct.getName(), variant.getOfferLine().getName());
                    // The decimal amount is multiplied by 100 and rounded to an int. For example,
                    // 12.5 becomes 1250 and 49.0 becomes 4900.
                    final int priceInCents = (int) Math.round(variant.getPriceOffer().getOriginalAmount() * 100.0);
                    orderLines.add(new CheckoutSummary.OrderLinePrice(
                            title,
                            1,
                            priceInCents,
                            currentCurrency)
                    );
                }
            }

            // Discount
            if (discountOffset < 0) {
                // This is reached only when the promotion branch set a negative offset. The title
                // is the promotion name if the code is valid, otherwise the generic translated
                // discount text.
                final String discountTitle = booking.isValidPromotionCode() ? booking.getPromotionName() : translations.translateResource(
                        R.string.parking_payment_summary_price_discount_key,
                        R.string.parking_payment_summary_price_discount
                );
                orderLines.add(new CheckoutSummary.OrderLinePrice(
                        discountTitle,
                        1,
                        Amounts.toCents(discountOffset),
                        currentCurrency));
            }

            // Refund guarantee.
            if (!product.hideRefundGuarantee()) {
                // Unless the product hides it, a text line without a price marks the refund
                // guarantee as included.
                final String guaranteeTitle = translations.translateResource(
                        R.string.parking_payment_summary_refund_guarantee_key,
                        R.string.parking_payment_summary_refund_guarantee);
                final String includedText = translations.translateResource(
                        R.string.parking_payment_summary_included_key,
                        R.string.parking_payment_summary_included);
                orderLines.add(new CheckoutSummary.OrderLineText(
                        guaranteeTitle,
                        1,
                        includedText
                ));
            }

            // Add the lines to the order details.
            final CheckoutSummary.Suborder orderSummary = new CheckoutSummary.Suborder(bookingDetails.getCarPark().getName(), orderLines);
            // The suborder total is the booking's total amount, not a sum of the lines above.
            orderSummary.setTotal(booking.getTotalAmount());
            suborders.add(orderSummary);
        }

        // Build summary.
        final CheckoutSummary summary = new CheckoutSummary(booking.getTotalAmount(), Currency.DKK, leftInfoItems, rightInfoItems, suborders, null, null);
        // The summary total also uses the booking total, and the top price display is turned off.
        summary.setShowTopPrice(false);
        // The checkout state carries the summary, the payment info, the booking state passed in,
        // the payment screen's activity class and the analytics screens for the summary and
        // payment steps.
        return new CheckoutState<>(
                summary,
                paymentInfo,
                parkingBookingState,
                ParkingPaymentActivity.class,
                new CheckoutAnalyticsInfo(CPHAnalytics.Screen.PARKING_BOOKING_ORDER_SUMMARY, CPHAnalytics.Screen.PARKING_BOOKING_PAYMENT));
    }

    /**
     * Mutates the search result held in the bundle. Products with a promotion code applied get the
     * global promotion name as banner text. Products whose car park maps to a content id get the
     * matching content product attached. The search result and content are then stored in the
     * given state, which is returned.
     */
    private static ParkingBookingState mergeSearchResults(ParkingBookingState state, ProductSearchBundle bundle) {
        final ParkingProductsSearchResult.Globals searchGlobals = bundle.searchResult.getGlobals();
        for (ParkingProductsSearchResult.Category category : bundle.searchResult.getCategories()) {
            for (ParkingStructuredProduct product : category.getProducts()) {
                if (product.isPromotionCodeApplied()) {
                    product.setPromotionBannerText(searchGlobals.getPromotionName());
                }
                // A null result means the car park has no content mapping; TextUtils.isEmpty
                // covers both null and empty.
                final String carParkId = categoryForCarPark(product);
                if (!TextUtils.isEmpty(carParkId)) {
                    product.setContentProduct(bundle.content.findParkingProduct(carParkId));
                }
            }
        }
        state.setProductSearchResult(bundle.searchResult);
        state.setParkingContent(bundle.content);
        return state;

    }

    /**
     * Carries the two zipped results into mergeSearchResults. BundleCombiner is the zip function.
     */
    private static class ProductSearchBundle {
        ProductSearchBundle(ParkingProductsSearchResult searchResult, ParkingContent parkingContent) {
            this.searchResult = searchResult;
            this.content = parkingContent;
        }
        private final ParkingProductsSearchResult searchResult;
        private final ParkingContent content;

        static class BundleCombiner implements BiFunction<ParkingProductsSearchResult, ParkingContent, ProductSearchBundle> {
            @Override
            public ProductSearchBundle apply(ParkingProductsSearchResult searchResult, ParkingContent parkingContent) {
                return new ProductSearchBundle(searchResult, parkingContent);
            }
        }
    }

    /**
     * Maps the product's car park to the product id used to look it up in the parking content.
     *
     * @param product the product whose car park is mapped
     * @return the content product id, or null if the car park is unknown
     */
    private static String categoryForCarPark(ParkingStructuredProduct product) {
        String carParkId = product.getCarParkName();
        // Matches exact car park names only, so a name that differs in spacing or case returns
        // null. P6 is the only case that also depends on the product name.
        switch (carParkId) {
            case "P9":
            case "P11":
            case "P12":
                return "standard";

            case "P5":
            case "P10":
                return "standardplus";

            case "P15":
            case "P17":
            case "P19":
                return "budget";

            case "P3":
            case "P4":
            case "P7":
            case "P4 S":
            case "P8":
                return "direct";

            // For P6, one exact product name maps to its own content id; every other P6 product
            // maps like the direct car parks.
            case "P6":
                if ("We Park You Fly".equals(product.getProduct().getName())) {
                    return "weparkyoufly";
                } else {
                    return "direct";
                }
            // Unknown car parks leave the product without attached content.
            default:
                return null;
        }
    }

    private static void logProductSearchStart(Disposable response) {
        Timber.d("Parking product search initiated...");
    }

    private static void logProductSearchSuccess(ParkingProductsSearchResult searchResult) {
        Timber.d("Parking product search successful: %s", searchResult);
    }

    private static void logPlateLookupStart(Disposable response) {
        Timber.d("License Plate Lookup initiated...");
    }

    private static void logPlateLookupSuccess(ParkingLicensePlate licensePlate) {
        Timber.d("License Plate Lookup successful: %s", licensePlate);
    }

    private static void logServicesSearchStart(Disposable response) {
        Timber.d("Parking services search initiated...");
    }

    private static void logServicesSearchSuccess(ParkingServicesSearchResult servicesSearchResult) {
        Timber.d("Parking services search successful: %s", servicesSearchResult);
    }

    private static void logPersisting(Disposable response) {
        Timber.d("Persisting booking...");
    }

    private static void logPersistComplete() {
        Timber.d("Persist complete");
    }

    private static void logUpdatingActive(Disposable response) {
        Timber.d("Updating active bookings...");
    }

    private static void logBookingsUpdated(List<ParkingBookingDetails> updatedBookings) {
        Timber.d("Updated %d booking(s)", updatedBookings.size());
    }

    private static void logUpdatingBookings(List<String> bookingGuids, Disposable response) {
        Timber.d("Updating %d booking(s)...", bookingGuids.size());
    }

    private static void logUpdateComplete(List<ParkingBookingDetails> fetchedBookings) {
        Timber.d("Update complete");
    }

    private static void logAddingService(Disposable response) {
        Timber.d("Adding service...");
    }

    private static void logRemovingService(Disposable response) {
        Timber.d("Removing service...");
    }

    private static void logServiceAdded(ParkingBookingDetails bookingDetails) {
        Timber.d("Successfully added service to booking: %s", bookingDetails);
    }

    private static void logServiceRemoved(ParkingBookingDetails bookingDetails) {
        Timber.d("Successfully removed service from booking: %s", bookingDetails);
    }

    private static void logCheckingHistory(Disposable response) {
        Timber.d("Checking user parking history...");
    }

    /**
     * Besides logging, this resets notifications through the API manager every time the startup
     * reload succeeds.
     */
    private static void logActiveBookingsFound(List<ParkingBookingDetails> bookings) {
        Timber.d("Found %d active bookings in user parking history", bookings.size());
        CPHApiManager.getInstance().resetNotifications();
    }

    private static void logPaymentPrepared() {
        Timber.d("Prepare for payment successful");
    }

    /**
     * Requires getBooking to be non-null; isActiveBookingFilter has the same requirement.
     */
    private static boolean isBookingActive(ParkingBookingDetails booking) {
        return booking.getBooking().isActive();
    }

    private static void logLoadingPage(int pageNumber, Disposable response) {
        Timber.d("Loading user parking list page %d", pageNumber);
    }

    private static void logUserBookings(ParkingPagedBookingsResponse response) {
        Timber.d("Found user parking list: %s", response);
    }

    private static boolean isActiveBookingFilter(ParkingBookingDetails details) {
        return details.getBooking().isActive();
    }

    /**
     * Returns the list unchanged so flatMapIterable can emit its items; asIterableOf does the
     * same.
     */
    private static Iterable<ParkingBookingDetails> asIterable(List<ParkingBookingDetails> bookings) {
        return bookings;
    }

    private static Iterable<ParkingBookingDetails> asIterableOf(List<ParkingBookingDetails> bookings) {
        return bookings;
    }

    /**
     * The returned booking details are unused; the event carries only the service and the offer
     * line.
     */
    private static void trackServiceAdded(ParkingService service, ParkingService.OfferLine offerLine, ParkingBookingDetails bookingDetails) {
        CPHAnalytics.getInstance().post(
                AnalyticsEvents.parkingEvent(CPHAnalytics.Subject.PRODUCT, CPHAnalytics.Action.ADD)
                        .setProduct(AnalyticsEvents.parkingServiceItem(service, offerLine)));
    }

    private static void trackServiceRemoved(ParkingBookingDetails.SelectedService selectedService, ParkingBookingDetails.SelectedService.Variant selectedVariant, ParkingBookingDetails resultBookingDetails) {
        CPHAnalytics.getInstance()
                .post(
                        AnalyticsEvents.parkingEvent(CPHAnalytics.Subject.PRODUCT, CPHAnalytics.Action.REMOVE)
                                .setProduct(AnalyticsEvents.parkingServiceItem(
                                        selectedService.getProduct(),
                                        selectedVariant.getOfferLine())
                                ));
    }

    private static void trackProductAdded(ParkingStructuredProduct product, ParkingBookingDetails bookingDetails) {
        CPHAnalytics.getInstance()
                .post(
                        AnalyticsEvents.parkingEvent(CPHAnalytics.Subject.PRODUCT, CPHAnalytics.Action.ADD)
                                .setProduct(AnalyticsEvents.structuredParkingItem(product)));
    }

    /**
     * Resets notifications, then posts the checkout-complete event built from the final state.
     */
    private static void trackCheckoutComplete(ParkingBookingState state) {
        CPHApiManager.getInstance().resetNotifications();
        CPHAnalytics.getInstance().post(AnalyticsEvents.parkingEvent(CPHAnalytics.Subject.CHECKOUT, CPHAnalytics.Action.COMPLETE)
                .setProduct(AnalyticsEvents.parkingBookingStateEvent(state)));
    }

    private static void logUpdatingBooking(String bookingGuid, Disposable r) {
        Timber.d("Updating booking with guid: %s...", bookingGuid);
    }

    private static void logReserving(ParkingReserveRequest reserveRequest, Disposable response) {
        Timber.d("Reserving: %s...", reserveRequest);
    }

    private static void logReserveSuccess(ParkingBookingDetails result) {
        Timber.d("Reserve successful: %s", result);
    }

    private static void logEmailResent() {
        Timber.d("Confirmation email resent");
    }

    private static void logResendByEmail(String bookingEmail, Disposable response) {
        Timber.d("Resending confirmation email for booking with email %s...", bookingEmail);
    }

    private static void logResendByGuid(String bookingGuid, Disposable response) {
        Timber.d("Resending confirmation email for booking with guid %s...", bookingGuid);
    }

    private static void logEmailResentByEmail() {
        Timber.d("Confirmation email resent");
    }

    /**
     * Applies the shared error conversion for this service's error body type. It is generic so it
     * fits every Single in the class.
     */
    private <T> SingleTransformer<T, T> errorHandlingTransformer() {
        return ErrorTransformers.forErrorBody(ParkingSvcErrorBody.class);
    }

    private void setCountries(List<ParkingCountry> countryList) {
        countries = countryList;
    }

    private void setContent(ParkingContent parkingContent) {
        content = parkingContent;
    }

    /**
     * Stores the details, then emits the same object once the insert completes.
     */
    private SingleSource<ParkingBookingDetails> persistAndReloadBooking(ParkingBookingDetails bookingDetails) {
        return persistBooking(bookingDetails).toSingleDefault(bookingDetails);
    }

    /**
     * Used by the startup reload. It re-fetches by GUID, which also persists the booking.
     */
    private SingleSource<ParkingBookingDetails> reloadBooking(ParkingBookingDetails bookingDetails) {
        return fetchBookingByGuid(bookingDetails.getGuid());
    }

    /**
     * Used by refreshActiveBookings. It re-fetches by GUID, which also persists the booking.
     */
    private SingleSource<ParkingBookingDetails> refreshBooking(ParkingBookingDetails bookingDetails) {
        return fetchBookingByGuid(bookingDetails.getGuid());
    }

    /**
     * The client is looked up on every call rather than held in a field.
     */
    private ParkingApiClient apiService() {
        return ApiClients.getInstance().service();
    }

    /**
     * Returns a consumer that sets the user message only on service errors whose status code
     * equals code.
     */
    private Consumer<Throwable> errorHandlerForCode(final int code, final String errorMessage) {
        return error -> applyErrorCodeToError(code, errorMessage, error);
    }

    /**
     * Unlike errorHandlerForCode, this sets the message on every service error, whatever its code.
     */
    private Consumer<Throwable> errorHandlerForReference(final String error) {
        return error1 -> applyReferenceToError(error, error1);
    }

    /**
     * Errors of any other type are left unchanged.
     */
    private static void applyErrorCodeToError(int code, String jt_errorMessage, Throwable error) {
        if (error instanceof CPHError) {
            CPHError cphError = (CPHError) error;
            if (cphError.getStatusCode() == code) {
                cphError.setUserMessage(jt_errorMessage);
            }
        }
    }

    private static void applyReferenceToError(String errorString, Throwable error) {
        if (error instanceof CPHError) {
            CPHError cphError = (CPHError) error;
            cphError.setUserMessage(errorString);
        }
    }

    private static void logBookingLookup(String bookingReference, String bookingEmail, Disposable response) {
        Timber.d("Getting booking with reference: %s, email: %s...", bookingReference, bookingEmail);
    }

    /**
     * The DAO is fetched from the database singleton on every call.
     */
    private ParkingBookingDao database() {
        return CPHDatabase.getInstance().getParkingDao();
    }

    /**
     * A null date returns null, so an optional time is sent as null rather than as text.
     */
    private String formatDateTime(org.joda.time.DateTime date) {
        if (date != null) {
            return dateTimeFormatter.print(date);
        }
        return null;
    }

    /**
     * Searches products for the state's formatted arrival and departure times and its campaign
     * code.
     */
    private Single<ParkingProductsSearchResult> searchParkingProducts(ParkingBookingState state) {
        return apiService()
                .searchProducts(
                        apiKey,
                        formatDateTime(state.getDateTimeArrival()),
                        formatDateTime(state.getDateTimeDeparture()),
                        state.getCampaignCode(),
                        channel
                )
                .compose(errorHandlingTransformer())
                .doOnSubscribe(response -> logProductSearchStart(response))
                .doOnSuccess(result -> logProductSearchSuccess(result));
    }

    /**
     * Uses the dates stored on the booking, not the dates requested in the state.
     */
    private Single<ParkingServicesSearchResult> searchParkingServices(ParkingBookingDetails bookingDetails) {

        return apiService()
                .searchServices(
                        apiKey,
                        bookingDetails.getGuid(),
                        bookingDetails.getProductId(),
                        formatDateTime(bookingDetails.getBooking().getArrivalDate()),
                        formatDateTime(bookingDetails.getBooking().getDepartureDate()),
                        channel
                )
                .compose(errorHandlingTransformer())
                .doOnSubscribe(response -> logServicesSearchStart(response))
                .doOnSuccess(result -> logServicesSearchSuccess(result));
    }

    /**
     * Polls the payment status for the GUID. Each response becomes either completion or a pending
     * error. PaymentStatusRetry waits two seconds and resubscribes while the status is pending. No
     * retry count is set here, so polling stops only on completion, on another error, or on
     * disposal. The error mapper comes after the retry, so it sees only the errors that end
     * polling.
     */
    private Completable awaitPaymentStatus(String bookingGuid) {
        return apiService()
                .getPaymentStatus(bookingGuid)
                .flatMapCompletable(result -> mapPaymentStatus(bookingGuid, result))
                .retryWhen(new PaymentStatusRetry())
                .compose(serviceErrorMapper());
    }

    /**
     * The body is read as text, and one pair of surrounding double quotes is removed if both are
     * present, so a quoted body becomes its bare value. Only the exact text Completed counts as
     * done; any other text, including an empty body, counts as pending.
     */
    private static CompletableSource mapPaymentStatus(String bookingGuid, ResponseBody paymentStatusResponse) throws IOException {
        String status = StringsKt.removeSurrounding(paymentStatusResponse.string(), "\"");
        Timber.d("Payment status for guid %s: %s", bookingGuid, status);
        if ("Completed".equals(status)) {
            return Completable.complete();
        }
        // The status text becomes the exception message. PaymentStatusRetry recognises this
        // exception type.
        return Completable.error(new PaymentPendingException(status));
    }

    /**
     * Marks a status that is still pending so the retry logic can tell it apart from real
     * failures.
     */
    private static class PaymentPendingException extends Throwable {
        PaymentPendingException(String status) {
            super(status);
        }
    }

    /**
     * The Completable counterpart of errorHandlingTransformer, used for calls that return no body.
     */
    private CompletableTransformer serviceErrorMapper() {
        return ErrorMappers.forErrorBody(ParkingSvcErrorBody.class);
    }

    // Retries the payment status check every two seconds while the payment is still pending.
    private static class PaymentStatusRetry implements Function<Flowable<Throwable>, Publisher<Long>> {
        /**
         * A pending error becomes a two-second timer, and when it fires, retryWhen resubscribes to
         * the status call. Any other error is re-emitted, which stops retrying and fails the
         * Completable.
         */
        private static Publisher delayFor(Throwable throwable) {
            if (throwable instanceof PaymentPendingException) {
                return Flowable.timer(2000, TimeUnit.MILLISECONDS);
            }
            return Flowable.error(throwable);
        }

        @Override
        public Publisher<Long> apply(Flowable<Throwable> errorStream) {
            // flatMap handles every error the source emits, so each pending result schedules one
            // more attempt.
            return errorStream.flatMap(error -> delayFor(error));
        }
    }

    /**
     * Used by completePayment. It stores the final booking and emits it after the insert
     * completes.
     */
    private SingleSource<ParkingBookingDetails> persistAndReload(ParkingBookingDetails details) {
        return persistBooking(details).toSingleDefault(details);
    }

    /**
     * Prepares the payment with the state's personal information. Only if that completes does it
     * initiate the payment and emit the gateway URL from the response. Both calls share one client
     * instance and the same GUID, and a failed preparation means initiation never runs.
     */
    private SingleSource<String> createPaymentRequest(ParkingBookingState state) {
        final ParkingApiClient apiClient = apiService();
        final String bookingGuid = state.getBookingDetails().getGuid();
        return apiClient
                .preparePayment(
                        apiKey,
                        bookingGuid,
                        state.getPersonalInformation(),
                        channel
                )
                .compose(serviceErrorMapper())
                .doOnComplete(ParkingBookingRepository::logPaymentPrepared)
                .andThen(
                        apiClient
                                .initiatePayment(
                                        apiKey,
                                        bookingGuid,
                                        channel
                                )
                                .compose(errorHandlingTransformer())
                                .map(InitiatePaymentResponse::getPaymentGatewayUrl)
                                .doOnSuccess(ParkingBookingRepository::logPaymentGatewayUrl)
                );
    }

    private static void logPaymentGatewayUrl(String paymentUrl) {
        Timber.d("Payment gateway url: %s", paymentUrl);
    }
}
