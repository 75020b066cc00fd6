/*
 * Process-wide singleton, created by init, that sends requests to the CPH API and caches the
 * latest home cards and a stored device id. loadRoutes combines the customer number and the
 * subscribed flight ids, then posts a routes request. Its RoutesCallback stores the valid cards in
 * homeCards and notifies the HomeCardListeners, and invalidateHomeCards clears them again. Both
 * flight subscription posts share a listener that lets error code 2 pass as success. getInstance
 * returns null until init has run.
 */
package dk.elvotec.cphairport.service.cphapi;

import app.api.AppPreferences;
import app.api.CphApiClient;
import app.api.CphApiService;
import app.flights.FlightRepository;
import app.idp.IdpBackend;
import app.parking2.ParkingBookingRepository;
import app.startup.AppConfig;
import app.translations.Translations;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;

import dk.elvotec.cphairport.control.shop.ShopOrderManager;
import dk.elvotec.cphairport.data.QueryTask;
import dk.elvotec.cphairport.model.advantage.AdvantageMember;
import dk.elvotec.cphairport.model.flights.AdditionalInfo;
import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.common.rest.ListenerCallback;
import dk.elvotec.cphairport.service.cphapi.request.CPHAPIRequestBody;
import dk.elvotec.cphairport.service.cphapi.response.CPHAPIBaseResponse;
import dk.elvotec.cphairport.service.cphapi.response.CPHAPIPostResponse;
import dk.elvotec.cphairport.service.cphapi.response.GetBenefitsAndHighlightsResponse;
import dk.elvotec.cphairport.service.cphapi.response.GetNextBusResponse;
import dk.elvotec.cphairport.service.cphapi.response.GetRoutesResponse;
import dk.elvotec.cphairport.util.WeakListenerList;

import io.reactivex.Maybe;
import io.reactivex.MaybeEmitter;
import io.reactivex.Single;

import logging.Logger2;

import io.reactivex.disposables.Disposable;


import ya.Cache;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class CPHApiManager
{
	/**
	 * Set by the first init call and never replaced.
	 */
	private static CPHApiManager instance;
	private final String packageName;
	private final int screenScale;
	private String uuid;
	private final WeakListenerList<HomeCardListener> listeners = new WeakListenerList<>();
	/**
	 * Package-visible so RoutesCallback can store the filtered cards. Null means nothing has
	 * loaded yet or the cache was invalidated.
	 */
	List<HomeCard> homeCards;
	/**
	 * Holds the pending zip from loadRoutes so a newer call can dispose it; doFinally resets it to
	 * null.
	 */
	private Disposable routeSubscription;
	// Error code 2 on post requests is not treated as a failure
	private CPHAPICallback.ResultListener<CPHAPIPostResponse> postCallback = new CPHAPICallback.ResultListener<CPHAPIPostResponse>()
	{
		@Override
		public void onResult(CPHAPIPostResponse result)
		{
			// Only error code 2 on an unsuccessful response is marked ignorable; all other codes
			// still reach the error path.
			if (!result.isSuccess() && result.getErrorCode() == 2)
				result.ignoreError();
		}
	};
	
	private CPHApiManager(Context context)
	{
		packageName = context.getPackageName();
		// A density of 1 or below gives scale 1, and any denser screen gives 2. For example,
		// density 1.5 gives 2.
		int scale = 2;
		if (context.getResources().getDisplayMetrics().density <= 1)
			scale = 1;
		screenScale = scale;
	}
	
	public static CPHApiManager getInstance()
	{
		return instance;
	}
	
	public static void init(Context context)
	{
		// Later calls keep the first instance and ignore their context.
		if (instance == null)
			instance = new CPHApiManager(context);
	}
	
	private void loadAdditionalInfo(MaybeEmitter emitter)
	{
		// AdditionalInfoCallback completes the emitter from the query result.
		AdditionalInfoQuery.load(new AdditionalInfoCallback(this, emitter));
	}
	
	private long toMillis(Date date)
	{
		// A null date gives 0. fetchRoutes passes null whenever the language has changed, so the
		// request then carries 0 instead of the last update time.
		return date != null ? date.getTime() : 0;
	}
	
	private String getPlatform()
	{
		return "android";
	}
	
	private void fetchRoutes(Date update, final ApiCallback<GetRoutesResponse> callback, final RouteParams params)
	{
		// Both params come from the zipped sources in loadRoutes. The response goes to
		// RoutesCallback, which replaces homeCards.
		getService().getRoutes(CPHAPIRequestBody.getRoutes(toMillis(Translations.getInstance().isLanguageChanged() ? null : update), getUuid(),
			getLanguage(), getPlatform(), ParkingBookingRepository.getInstance().serializeActiveBookings(), params.customerNumber, 0, "", false, false,
			ShopOrderManager.getInstance().getOrdersSignature(), AppConfig.getInstance().versionCode, false, params.flightIds))
			.enqueue(new RoutesCallback(this, callback));
	}
	
	private Single<String> customerNumberSource()
	{
		// A logged-out user sends an empty customer number, and the member is not looked up.
		if (!IdpBackend.getInstance().isLoggedIn())
			return Single.just("");
		
		return IdpBackend.getInstance().getMember().map(AdvantageMember::getCustomerNumber);
	}
	
	private Single<String> flightIdsSource()
	{
		// Emits the subscribed flights' ids as one comma-separated string, so ids x and y give
		// "x,y" and no flights give "".
		return FlightRepository.getInstance()
			.getSubscribedFlights()
			.toObservable()
			.flatMapIterable(list -> asIterable(list))
			.map(Flight::getFlightId)
			.toList()
			.map(list -> joinFlightIds(list));
	}
	
	private void clearRouteSubscription()
	{
		// Run by doFinally once the zip succeeds, fails or is disposed.
		routeSubscription = null;
	}
	
	private void notifyInvalidated()
	{
		for (HomeCardListener listener : listeners)
			listener.onInvalidated();
	}
	
	final void notifyCardsChanged(List<HomeCard> cards)
	{
		for (HomeCardListener listener : listeners)
			listener.onCardsChanged(cards);
	}
	
	/**
	 * Changes only the cached list; listeners are not notified.
	 */
	public void removeHomeCard(HomeCard card)
	{
		if (homeCards != null)
			homeCards.remove(card);
	}
	
	/**
	 * Returns true only when cards were already cached and were handed to the listener at once.
	 * Otherwise the listener waits for the next change.
	 */
	public boolean addListener(HomeCardListener listener, boolean updateNow)
	{
		listeners.add(listener);
		if (updateNow && homeCards != null)
		{
			listener.onCardsChanged(homeCards);
			return true;
		}
		
		return false;
	}
	
	public void resetNotifications()
	{
		Cache.getInstance().invalidate(2);
	}
	
	public void subscribeFutureFlight(String action, long flightDate, String flightId, final ApiCallback<CPHAPIPostResponse> callback)
	{
		Logger2.debug("Subscribing Future Flight: %s (%s), scheduled: %d...", action, flightId, flightDate);
		// postCallback lets a code 2 reply pass as success instead of an error. A successful
		// subscription also invalidates the home cards.
		getService().postRequest(CPHAPIRequestBody.subscribeFutureFlight(getUuid(), action, flightDate, flightId))
			.enqueue(new CPHAPICallback<CPHAPIPostResponse>(callback)
		{
			@Override
			protected void onDataReceived(CPHAPIPostResponse data)
			{
				Logger2.debug("Future Flight subscription successful");
				invalidateHomeCards();
			}
		}.addListener(postCallback));
	}
	
	public void removeListener(HomeCardListener listener)
	{
		listeners.remove(listener);
	}
	
	public void unsubscribeFutureFlight(String action, long flightDate, final ApiCallback<CPHAPIPostResponse> callback)
	{
		Logger2.debug("Unsubscribing Future Flight: %s, scheduled: %d...", action, flightDate);
		// Unlike subscribing, a successful unsubscribe leaves the cached home cards as they are.
		getService().postRequest(CPHAPIRequestBody.unsubscribeFutureFlight(getUuid(), action, flightDate))
			.enqueue(new CPHAPICallback<CPHAPIPostResponse>(callback)
		{
			@Override
			protected void onDataReceived(CPHAPIPostResponse data)
			{
				Logger2.debug("Future Flight unsubscribe successful");
			}
		}.addListener(postCallback));
	}
	
	public void loadRoutes(final Date update, final ApiCallback<GetRoutesResponse> callback)
	{
		// A newer call cancels an unfinished earlier zip, and the earlier callback then receives
		// neither a result nor an error.
		if (routeSubscription != null)
			routeSubscription.dispose();
		// A failing flight lookup falls back to an empty id string. A failing member lookup
		// reaches callback.onError and no routes request is sent.
		routeSubscription = Single
			.zip(customerNumberSource(),
				flightIdsSource().onErrorResumeNext(Single.just("")),
				CPHApiManager::newRouteParams)
			.doFinally(this::clearRouteSubscription)
			.subscribe(params -> fetchRoutes(update, callback, params),
				error -> callback.onError(new APIError(error)));
	}
	
	public void addMissingAppTranslation(String tag, String screen, String value, final ApiCallback<CPHAPIPostResponse> callback)
	{
		getService().postRequest(CPHAPIRequestBody.addMissingAppTranslation(tag, screen, getPlatform(), value))
			.enqueue(new CPHAPICallback<>(callback));
	}
	
	public Maybe<AdditionalInfo> getAdditionalInfo()
	{
		// Each subscription runs a new database query.
		return Maybe.create(this::loadAdditionalInfo);
	}
	
	public void getBenefitsAndHighlights(ApiCallback<GetBenefitsAndHighlightsResponse> callback)
	{
		getService().getBenefitsAndHighlights(CPHAPIRequestBody.getBenefitsAndHighlights(getLanguage()))
			.enqueue(new CPHAPICallback<>(callback));
	}
	
	/**
	 * Synchronized so concurrent first calls share one id. The id is stored in preferences and
	 * read back on later launches.
	 */
	public synchronized String getUuid()
	{
		if (uuid == null)
		{
			SharedPreferences preferences = AppPreferences.getInstance().getUuidSpacePreferences();
			uuid = preferences.getString("prefs_uuid_key", null);
			// A missing stored value and an empty one both lead to a new random UUID.
			if (TextUtils.isEmpty(uuid))
			{
				uuid = UUID.randomUUID().toString();
				preferences.edit().putString("prefs_uuid_key", uuid).apply();
			}
		}
		
		return uuid;
	}
	
	public String getLanguage()
	{
		return AppConfig.getInstance().language;
	}
	
	public void getNextBus(String from, ApiCallback<GetNextBusResponse> callback)
	{
		getService().getNextBus(CPHAPIRequestBody.getNextBus(from)).enqueue(new CPHAPICallback<>(callback));
	}
	
	private CphApiService getService()
	{
		return CphApiClient.getInstance().service();
	}
	
	public void invalidateHomeCards()
	{
		Logger2.debug("Invalidating home card cache");
		// After this, addListener with updateNow returns false until the next routes response
		// stores new cards.
		homeCards = null;
		notifyInvalidated();
		resetNotifications();
	}
	
	private static <T> Iterable<T> asIterable(List<T> list)
	{
		return list;
	}
	
	private static String joinFlightIds(List list)
	{
		return TextUtils.join(",", list.toArray());
	}
	
	private static RouteParams newRouteParams(String customerNumber, String flightIds)
	{
		return new RouteParams(customerNumber, flightIds);
	}
	
	public interface ApiCallback<TResponse extends CPHAPIBaseResponse> extends ListenerCallback.ResponseListener<TResponse>
	{
	}
	
	public interface HomeCardListener
	{
		void onInvalidated();
		
		void onCardsChanged(List<HomeCard> homeCards);
	}
	
	/**
	 * Loads all AdditionalInfo rows, of which AdditionalInfoCallback keeps only the first.
	 */
	private static class AdditionalInfoQuery extends QueryTask<AdditionalInfo, Integer>
	{
		public AdditionalInfoQuery(QueryCallback<AdditionalInfo> callback)
		{
			super(AdditionalInfo.class, callback);
		}
		
		static AdditionalInfoQuery load(QueryCallback<AdditionalInfo> callback)
		{
			final AdditionalInfoQuery query = new AdditionalInfoQuery(callback);
			query.execute();
			
			return query;
		}
		
		@Override
		protected List<AdditionalInfo> query(Dao<AdditionalInfo, Integer> dao) throws SQLException
		{
			return dao.queryForAll();
		}
	}
	
	/**
	 * Pairs the two zipped values so fetchRoutes gets both at once.
	 */
	private static class RouteParams
	{
		final String customerNumber;
		final String flightIds;
		
		private RouteParams(String customerNumber, String flightIds)
		{
			this.customerNumber = customerNumber;
			this.flightIds = flightIds;
		}
	}
}
