/*
 * Fetches, combines and caches flight data from three sources: a Solr search endpoint for flight
 * lists, the flight REST API for details, notifications and push subscriptions, and a local Room
 * table of FlightInfo rows. Every search builds its query with FlightsQueryBuilder and sends it
 * through searchFlights, while getFlightWithDetails zips five sources into one FlightWithDetails.
 * The subscription list fetched from the API is cached in a field. Subscribe and unsubscribe clear
 * that cache after they succeed, so the next getSubscriptions call fetches again.
 */
package app.flights;

import schedulers.SchedulerProvider;

import android.text.TextUtils;

import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.analytics.CPHAnalytics.Action;
import dk.elvotec.cphairport.analytics.CPHAnalytics.Subject;
import dk.elvotec.cphairport.data.room.CPHDatabase;
import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.model.flights.FlightDetails;
import dk.elvotec.cphairport.model.flights.FlightInfo;
import dk.elvotec.cphairport.model.flights.FlightNotification;
import dk.elvotec.cphairport.model.flights.FlightSubscription;
import dk.elvotec.cphairport.model.flights.FlightSubscription.TravelType;
import dk.elvotec.cphairport.model.flights.FlightType;
import dk.elvotec.cphairport.model.flights.FlightWithDetails;
import dk.elvotec.cphairport.model.flights.FlightsFilter;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;
import dk.elvotec.cphairport.service.common.error.CPHNotFoundError;
import dk.elvotec.cphairport.service.common.solr.SOLRRequest;
import dk.elvotec.cphairport.service.common.solr.SOLRResponse;
import dk.elvotec.cphairport.service.flights.request.SubscribeFlightRequest;
import dk.elvotec.cphairport.service.flights.response.FlightSubscriptionsResponse;
import dk.elvotec.cphairport.util.OptionalValue;

import app.push.MarketingCloudManager;

import app.startup.AppConfig;

import logging.Logger2;

import io.reactivex.disposables.Disposable;



import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Maybe;
import io.reactivex.Single;
import io.reactivex.SingleSource;

import org.joda.time.DateTime;

import retrofit2.HttpException;

public class FlightRepository {

  /**
   * Created lazily, guarded by the class lock in getInstance.
   */
  private static FlightRepository instance;

  /**
   * Result of the last successful getSubscriptions fetch; null means not yet loaded or cleared by
   * clearSubscriptionCache. It is written from the success callback and read at the start of
   * getSubscriptions.
   */
  private List<FlightSubscription> subscriptions;

  private FlightRepository() {
  }

  public static FlightRepository getInstance() {
    synchronized (FlightRepository.class) {
      if (instance == null) {
        instance = new FlightRepository();
      }
      return instance;
    }
  }

  /**
   * Looked up from the SolrSearchClient singleton on each call rather than stored.
   */
  private SolrService getSolrService() {
    return SolrSearchClient.getInstance().service();
  }

  public Completable saveFlightInfo(Flight flight) {
    // The insert runs on SchedulerProvider.db() (Room refuses the main thread); completion is
    // signalled on the main thread.
    return Single.fromCallable(() -> createFlightInfo(flight))
        .flatMapCompletable(flightInfo -> insertFlightInfo(flightInfo))
        .subscribeOn(SchedulerProvider.db())
        .observeOn(SchedulerProvider.main());
  }

  /**
   * Deferred so the query, including the default "today" date from applyFilter, is built at
   * subscribe time rather than when this method is called; a re-subscribed Single therefore uses
   * the current date.
   */
  public Single<List<Flight>> getArrivals(FlightsFilter filter) {
    return Single.defer(() -> searchArrivals(filter));
  }

  public Single<List<Flight>> getDepartures(FlightsFilter filter) {
    return Single.defer(() -> searchDepartures(filter));
  }

  /**
   * Searches by id without the field list, so full documents come back, and takes the first flight
   * in the list. An empty result is turned into a CPHNotFoundError instead of an empty Maybe.
   */
  public Single<Flight> getFlightById(String flightId) {
    return Single.defer(() -> searchFlightById(flightId)).toObservable()
        .flatMapIterable(flights -> toFlightIterable(flights))
        .firstElement()
        .switchIfEmpty(Single.error(CPHNotFoundError::new));
  }

  /**
   * Reads the local FlightInfo row for the id. If the DAO Maybe completes empty, a new
   * FlightInfo(flightId, false) is emitted instead, so a flight that was never saved still yields
   * a value; saveFlightInfo stores rows with true.
   */
  public Single<FlightInfo> getFlightInfo(String flightId) {
    return CPHDatabase.getInstance()
        .getFlightDao()
        .observeFlight(flightId)
        .doOnSubscribe(disposable -> logFetchingInfo(flightId, disposable))
        .doOnSuccess(flightInfo -> logFoundInfo(flightInfo))
        .doOnComplete(() -> logNoInfoFound())
        .subscribeOn(SchedulerProvider.dbRead())
        .switchIfEmpty(Single.just(new FlightInfo(flightId, false)));
  }

  /**
   * Any error, network errors included, is logged and then replaced by FlightNotification.DEFAULT.
   * This Single therefore does not fail, and a missing notification cannot fail the zip in
   * getFlightWithDetails.
   */
  public Single<FlightNotification> getFlightNotification(String flightId,
      TravelType travelType) {
    return getFlightService().getFlightNotification(flightId, AppConfig.getInstance().language,
        travelType)
        .doOnSubscribe(disposable -> logFetchingNotification(flightId, disposable))
        .doOnError(throwable -> logNotificationError(throwable))
        .doOnSuccess(notification -> logFoundNotification(notification))
        .onErrorResumeNext(throwable -> fallbackNotification(throwable))
        .subscribeOn(SchedulerProvider.io());
  }

  /**
   * Emits the first subscription whose flight id equals the given one, or completes empty.
   * TextUtils.equals treats two nulls as equal. It goes through getSubscriptions, so the cached
   * list is used when set.
   */
  public Maybe<FlightSubscription> findSubscription(String flightId) {
    return getSubscriptions()
        .toObservable()
        .flatMapIterable(subscriptions -> toSubscriptionIterable(subscriptions))
        .filter(subscription -> matchesFlightId(flightId, subscription))
        .firstElement();
  }

  /**
   * When the cache is set, the list is returned without a network call; the check happens when
   * this method is called, not on subscribe. Otherwise the list is fetched by device UUID. A 404
   * or 500 becomes an empty list, and because setSubscriptions runs after the fallback, that empty
   * list is cached too, so no refetch happens until the cache is cleared.
   */
  public Single<List<FlightSubscription>> getSubscriptions() {
    // Copied to a local so the null check and the return see the same reference.
    List<FlightSubscription> subscriptions = this.subscriptions;
    if (subscriptions != null) {
      return Single.just(subscriptions);
    }
    return getFlightService().getFlightSubscriptions(CPHApiManager.getInstance().getUuid())
        .map(FlightSubscriptionsResponse::getSubscriptions)
        .onErrorResumeNext(throwable -> subscriptionsFallback(throwable))
        .subscribeOn(SchedulerProvider.io())
        .doOnSubscribe(disposable -> logFetchingSubscriptions(disposable))
        .doOnSuccess(subscription -> logFoundSubscriptions(subscription))
        .doOnError(throwable -> logSubscriptionsError(throwable))
        .doOnSuccess(sub -> setSubscriptions(sub));
  }

  /**
   * Single.zip emits once every source has produced one value and fails as soon as any one fails.
   * The notification and info sources fall back to defaults and a missing subscription becomes
   * OptionalValue.empty(). A not-found flight, a failed details call, or a subscription error
   * other than 404/500 still fails the whole result.
   */
  public Single<FlightWithDetails> getFlightWithDetails(String flightId,
      TravelType travelType) {
    return Single.zip(getFlightById(flightId), fetchFlightDetails(flightId),
        getFlightNotification(flightId, travelType), getFlightInfo(flightId),
        fetchSubscriptionOptional(flightId), new FlightWithDetailsFactory());
  }

  public Completable refreshSubscriptions() {
    // Fills the cache when it is empty; when the cache is already set it completes at once without
    // refetching.
    return getSubscriptions().ignoreElement();
  }

  public Completable deleteFlightInfo(Flight flight) {
    // Once the row is gone, getFlightInfo reports the flight as unsaved.
    return CPHDatabase.getInstance()
        .getFlightDao()
        .deleteFlight(flight.getFlightId())
        .doOnSubscribe(disposable -> logDeletingFlightInfo(flight, disposable))
        .subscribeOn(SchedulerProvider.db())
        .observeOn(SchedulerProvider.main());
  }

  public Single<List<Flight>> getTimedFlights(String destination, DateTime time, String query) {
    // Deferred like the other searches, so the query is built on subscribe.
    return Single.defer(() -> searchTimedFlights(destination, time, query));
  }

  public Single<List<Flight>> getSubscribedFlights() {
    // Uses the cached subscription list when set, then searches Solr only for the active
    // subscriptions.
    return getSubscriptions().flatMap(subscriptions -> searchSubscribedFlights(subscriptions));
  }

  public Completable subscribe(Flight flight, TravelType travelType,
      Boolean sharingLocations) {
    // Steps: get the push token, build the request, POST it, then clear the cache and post
    // analytics. A failure at any step skips both completion actions, so the cache keeps its old
    // contents.
    return MarketingCloudManager.getInstance()
        .getPushToken()
        .doOnSuccess(token -> logPushToken(token))
        .map(pushToken -> createSubscribeRequest(travelType, sharingLocations, pushToken))
        .flatMapCompletable(subscribeFlightRequest -> createSubscription(flight,
            subscribeFlightRequest))
        .doOnComplete(() -> clearSubscriptionCache())
        .doOnComplete(() -> recordSubscribeAnalytics(flight, travelType));
  }

  public Single<List<Flight>> getUpcomingFlights(FlightType flightType) {
    return Single.defer(() -> searchUpcomingFlights(flightType));
  }

  public Completable unsubscribe(Flight flight) {
    // The remote subscription is removed first. andThen subscribes to deleteFlightInfo only after
    // that completes, so a failed unsubscribe leaves the local row, the cache and analytics
    // untouched.
    return MarketingCloudManager.getInstance()
        .getPushToken()
        .flatMapCompletable(token -> unsubscribeFlight(flight, token))
        .andThen(deleteFlightInfo(flight))
        .doOnComplete(() -> clearSubscriptionCache())
        .doOnComplete(() -> recordUnsubscribeAnalytics(flight));
  }

  public Single<List<Flight>> getPastFlights(FlightType type) {
    return Single.defer(() -> searchPastFlights(type));
  }

  private static void logFoundNotification(FlightNotification notification) {
    Logger2.debug("Found flight notification: %s", notification);
  }

  private static Iterable<FlightSubscription> toSubscriptionIterable(List<FlightSubscription> list) {
    return list;
  }

  private void setSubscriptions(List<FlightSubscription> subscriptions) {
    this.subscriptions = subscriptions;
  }

  private static boolean matchesFlightId(String flightId,
      FlightSubscription subscriptions) {
    return TextUtils.equals(subscriptions.getFlightId(), flightId);
  }

  private static void logSubscriptionsError(Throwable throwable) {
    Logger2.error(throwable, "Failed to get flight subscriptions");
  }

  private static void logNoInfoFound() {
    Logger2.debug("No flight info found");
  }

  private static void logFetchingInfo(String flightId, Disposable disposable) {
    Logger2.debug("Getting flight info for flight: %s...", flightId);
  }

  private static void logNotificationError(Throwable throwable) {
    Logger2.error(throwable, "Error getting flight notification");
  }

  private static void logFetchingNotification(String flightId, Disposable disposable) {
    Logger2.debug("Getting flight notification for flight: %s...", flightId);
  }

  private static void logFoundFlights(List flights) {
    Logger2.debug("Found %d flights", flights.size());
  }

  private static void logFlightsError(Throwable throwable) {
    Logger2.error(throwable, "Failed to get flights");
  }

  private static void logSearchingFlights(SOLRRequest query, Disposable disposable) {
    Logger2.debug("Searching flights with query: %s...", query);
  }

  /**
   * The logging hooks only observe the call; the result is the list taken from
   * SOLRResponse.getResult.
   */
  private Single<List<Flight>> searchFlights(SOLRRequest query) {
    // Every flight search uses the "edgetypeahead" handler and runs on SchedulerProvider.io().
    return getSolrService().search("edgetypeahead", query)
        .map(SOLRResponse::getResult)
        .subscribeOn(SchedulerProvider.io())
        .doOnSubscribe(disposable -> logSearchingFlights(query, disposable))
        .doOnSuccess(flights -> logFoundFlights(flights))
        .doOnError(throwable -> logFlightsError(throwable));
  }

  private static FlightInfo createFlightInfo(Flight flight) {
    // The true flag marks the flight as saved; getFlightInfo substitutes false for flights that
    // have no row.
    return new FlightInfo(flight.getFlightId(), true);
  }

  private static void logInsertingFlightInfo(FlightInfo flightInfo,
      Disposable disposable) {
    Logger2.debug("Inserting flight info: %s...", flightInfo);
  }

  private static CompletableSource insertFlightInfo(FlightInfo flightInfo) {
    return CPHDatabase.getInstance()
        .getFlightDao()
        .insertFlight(flightInfo)
        .doOnSubscribe(disposable -> logInsertingFlightInfo(flightInfo, disposable));
  }

  private SingleSource<List<Flight>> searchArrivals(final FlightsFilter filter) {
    // Arrivals whose estimated time falls within the last day or later, without cancellations
    // scheduled two or more days ahead, narrowed to active or upcoming flights and then to the
    // user's date or search text.
    final SOLRRequest query = new FlightsQueryBuilder(true).filterRecentlyEstimated()
        .filterArrivals()
        .excludeCancelledFuture()
        .filterActiveOrUpcoming()
        .applyFilter(filter)
        .build();
    return searchFlights(query);
  }

  private SingleSource<List<Flight>> searchDepartures(FlightsFilter filter) {
    final SOLRRequest query = new FlightsQueryBuilder(true).filterRecentlyEstimated()
        .filterDepartures()
        .excludeCancelledFuture()
        .filterActiveOrUpcoming()
        .applyFilter(filter)
        .build();
    return searchFlights(query);
  }

  private SingleSource<List<Flight>> searchFlightById(String flightId) {
    // false keeps all fields, so the single flight comes back complete.
    final SOLRRequest query = new FlightsQueryBuilder(false).filterByFlightId(flightId).build();
    return searchFlights(query);
  }

  private static Iterable<Flight> toFlightIterable(List<Flight> flightResults) {
    return flightResults;
  }

  private static void logFetchingDetails(String flightId, Disposable disposable) {
    Logger2.debug("Getting flight details for flight with id: %s...", flightId);
  }

  private static void logFoundDetails(FlightDetails flightDetails) {
    Logger2.debug("Successfully found flight details");
  }

  private static void logDetailsError(Throwable throwable) {
    Logger2.error(throwable, "Failed to get flight details");
  }

  /**
   * Looked up from the FlightApiClient singleton on each call.
   */
  private FlightService getFlightService() {
    return FlightApiClient.getInstance().service();
  }

  private static void logFoundInfo(FlightInfo flightInfo) {
    Logger2.debug("Found flight info: %s", flightInfo);
  }

  private static SingleSource<FlightNotification> fallbackNotification(Throwable throwable) {
    // The error was already logged by doOnError upstream; here it is dropped.
    return Single.just(FlightNotification.DEFAULT);
  }

  private static SingleSource<List<FlightSubscription>> subscriptionsFallback(
      Throwable throwable) {
    // Only HTTP 404 and 500 count as "no subscriptions". For example, a 404 yields an empty list,
    // while a 403 or an IOException is passed on as an error.
    if (throwable instanceof HttpException
        && (((HttpException) throwable).code() == 404
        || ((HttpException) throwable).code() == 500)) {
      return Single.just(Collections.emptyList());
    }
    return Single.error(throwable);
  }

  private static void logFetchingSubscriptions(Disposable disposable) {
    Logger2.debug("Getting flight subscriptions...");
  }

  private static void logFoundSubscriptions(List list) {
    Logger2.debug("Found %d flight subscriptions", list.size());
  }

  private SingleSource<List<Flight>> searchTimedFlights(String destination, DateTime time,
      String query) {
    // Arrivals only, with no applyFilter and so no default day limit: the scheduled time is
    // bounded below by the given time and has no upper bound.
    final SOLRRequest request =
        new FlightsQueryBuilder(true).filterRecentlyEstimated()
            .filterArrivals()
            .filterByDestination(destination)
            .filterByScheduledTime(time)
            .queryStart(query)
            .build();
    return searchFlights(request);
  }

  private SingleSource<List<Flight>> searchSubscribedFlights(
      List<FlightSubscription> subscriptions) {
    // The set removes duplicate ids. For example, three subscriptions where one is deactivated and
    // the other two share a flight id give a single id.
    final Set<String> flightIds = new HashSet<>();
    for (FlightSubscription subscription : subscriptions) {
      if (subscription.getDeactivated() == null) {
        flightIds.add(subscription.getFlightId());
      }
    }
    // With no active ids, an empty list is returned and no search request is made.
    if (flightIds.isEmpty()) {
      return Single.just(Collections.emptyList());
    }
    // false returns full documents; the filterRecentlyEstimated window still drops flights
    // estimated more than a day ago.
    return searchFlights(new FlightsQueryBuilder(false).filterRecentlyEstimated()
        .filterByFlightIds(flightIds)
        .build());
  }

  private SingleSource<List<Flight>> searchUpcomingFlights(FlightType flightType) {
    // applyFilter with FlightsFilter.EMPTY goes through the same date and query rules as a user's
    // filter.
    SOLRRequest query = new FlightsQueryBuilder(true).filterRecentlyEstimated()
        .filterUpcomingNotRolledOff()
        .filterByDirection(flightType)
        .excludeCancelledFuture()
        .filterActiveOrUpcoming()
        .applyFilter(FlightsFilter.EMPTY)
        .build();
    return searchFlights(query);
  }

  private SingleSource<List<Flight>> searchPastFlights(FlightType flightType) {
    // filterRecentlyEstimated and filterPastFlights both constrain EstimatedPublicTime in this
    // query.
    SOLRRequest query = new FlightsQueryBuilder(true).filterRecentlyEstimated()
        .filterPastFlights()
        .filterByDirection(flightType)
        .excludeCancelledFuture()
        .filterActiveOrUpcoming()
        .applyFilter(FlightsFilter.EMPTY)
        .build();
    return searchFlights(query);
  }

  private static void logDeletingFlightInfo(Flight flight, Disposable disposable) {
    Logger2.debug("Deleting flight info for flight: %s...", flight.getFlightId());
  }

  private static void logPushToken(String token) {
    Logger2.debug("Found Salesforce push token");
  }

  private static SubscribeFlightRequest createSubscribeRequest(TravelType travelType,
      Boolean sharingLocations, String pushToken) {
    // The UUID and language are read when the push token arrives, not when subscribe is called.
    return new SubscribeFlightRequest(CPHApiManager.getInstance().getUuid(), pushToken,
        AppConfig.getInstance().language, travelType, sharingLocations);
  }

  private static void logSubscribeFailed(Throwable throwable) {
    Logger2.warn("Failed flight subscription");
  }

  private static void logSubscribed() {
    Logger2.debug("Successfully subscribed to flight");
  }

  private static void logSubscribing(Flight flight, Disposable disposable) {
    Logger2.debug("Subscribing to flight: %s...", flight.getFlightId());
  }

  private void recordSubscribeAnalytics(Flight flight, TravelType travelType) {
    recordAnalytics(flight, Action.SUBSCRIBE, travelType);
  }

  private void clearSubscriptionCache() {
    // Clearing the field makes the next getSubscriptions fetch again; notification state in
    // CPHApiManager is reset alongside.
    subscriptions = null;
    CPHApiManager.getInstance().resetNotifications();
  }

  private CompletableSource createSubscription(Flight flight,
      SubscribeFlightRequest subscribeFlightRequest) {
    // Results are observed on the main thread, so the cache clearing and analytics that subscribe
    // chains after this also run there.
    return getFlightService().subscribeToFlight(flight.getFlightId(), subscribeFlightRequest)
        .observeOn(SchedulerProvider.main())
        .doOnSubscribe(disposable -> logSubscribing(flight, disposable))
        .doOnComplete(() -> logSubscribed())
        .doOnError(throwable -> logSubscribeFailed(throwable));
  }

  private Single<FlightDetails> fetchFlightDetails(String flightId) {
    // No error fallback here, so a failed details call fails getFlightWithDetails.
    return getFlightService().getFlightDetails(flightId, AppConfig.getInstance().language)
        .doOnSubscribe(disposable -> logFetchingDetails(flightId, disposable))
        .doOnSuccess(details -> logFoundDetails(details))
        .doOnError(throwable -> logDetailsError(throwable));
  }

  private static void logUnsubscribing(Flight flight, Disposable disposable) {
    Logger2.debug("Unsubscribing from flight: %s...", flight);
  }

  private static void logUnsubscribed() {
    Logger2.debug("Successfully unsubscribed from flight");
  }

  private static void logUnsubscribeFailed(Throwable throwable) {
    Logger2.warn("Failed flight unsubscription");
  }

  private CompletableSource unsubscribeFlight(Flight flight, String pushToken)
      throws UnsupportedEncodingException {
    // The token is encoded here because FlightService marks this path parameter encoded = true, so
    // Retrofit inserts it as given. For example, "a/b" is sent as "a%2Fb" and does not split the
    // path. The declared exception only satisfies URLEncoder's signature.
    return getFlightService().unsubscribeFromFlight(flight.getFlightId(),
        URLEncoder.encode(pushToken, "UTF-8"))
        .observeOn(SchedulerProvider.main())
        .doOnSubscribe(disposable -> logUnsubscribing(flight, disposable))
        .doOnComplete(() -> logUnsubscribed())
        .doOnError(throwable -> logUnsubscribeFailed(throwable));
  }

  private Single<OptionalValue<FlightSubscription>> fetchSubscriptionOptional(String flightId) {
    // An absent subscription becomes OptionalValue.empty(), because zip needs exactly one value
    // from each source.
    return findSubscription(flightId).map(OptionalValue::of).toSingle(OptionalValue.empty());
  }

  private void recordUnsubscribeAnalytics(Flight flight) {
    // Unsubscribe events carry a null travel type.
    recordAnalytics(flight, Action.UNSUBSCRIBE, null);
  }

  private void recordAnalytics(Flight flight, Action action, TravelType travelType) {
    CPHAnalytics analytics = CPHAnalytics.getInstance();
    // The product attached to the event is built from the flight and the travel type.
    analytics.post(AnalyticsEvents.flightsEvent(Subject.FLIGHT, action).setProduct(
        AnalyticsEvents.flightEvent(flight, travelType)));
  }

}
