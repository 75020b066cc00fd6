/*
 * Fetches a flight's itinerary and the delete-account texts from the CPH API as RxJava Singles,
 * each request carrying the language from AppConfig. Each method wraps a callback-based enqueue in
 * Single.create: a success passes the response's result to the emitter, and an error fails the
 * emitter. The request is built and enqueued only when the Single is subscribed, so each
 * subscription sends a new request and reads the language at that moment. One instance is shared
 * through getInstance.
 */
package flights;

import app.api.CphApiClient;
import app.startup.AppConfig;

import dk.elvotec.cphairport.model.advantage.AdvantageDeleteAccountInfo;
import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.service.common.rest.APIError;
import dk.elvotec.cphairport.service.cphapi.CPHAPICallback;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;
import dk.elvotec.cphairport.service.cphapi.request.CPHAPIRequestBody;
import dk.elvotec.cphairport.service.cphapi.response.GetDeleteAccountInfoResponse;
import dk.elvotec.cphairport.service.cphapi.response.GetItineraryResponse;

import io.reactivex.Single;

import model.itinerary.Itinerary;

/**
 * Content of the CPH API around a flight and the member account: the travel planner itinerary of a
 * flight and the texts of the delete-account screen, in the app's language.
 */
public final class FlightDetailsProvider {

    /**
     * Created lazily on the first getInstance call; the synchronized getter keeps two threads from
     * each creating one.
     */
    private static FlightDetailsProvider instance;

    public static synchronized FlightDetailsProvider getInstance() {
        if (instance == null) {
            instance = new FlightDetailsProvider();
        }
        return instance;
    }

    /**
     * The itinerary of a departing or arriving flight.
     */
    public Single<Itinerary> getItinerary(String flightId, Flight.Direction direction) {
        // The direction is sent as "A" for arrivals and as "D" for every other value, null
        // included.
        return Single.create(emitter -> CphApiClient.getInstance().service()
                .getItinerary(CPHAPIRequestBody.getItinerary(flightId,
                        direction == Flight.Direction.ARRIVAL ? "A" : "D", AppConfig.getInstance().language))
                .enqueue(new CPHAPICallback<>(new CPHApiManager.ApiCallback<GetItineraryResponse>() {
                    @Override
                    public void onSuccess(GetItineraryResponse response) {
                        emitter.onSuccess(response.getResult());
                    }

                    @Override
                    public boolean onError(APIError error) {
                        // tryOnError rather than onError: if the subscriber has already disposed,
                        // the error is dropped instead of going to RxJava's global error handler.
                        emitter.tryOnError(error);
                        return false;
                    }
                })));
    }

    /**
     * The texts of the delete-account screen.
     */
    public Single<AdvantageDeleteAccountInfo> deleteAccountInfo() {
        return Single.create(emitter -> CphApiClient.getInstance().service()
                .getDeleteAccountInfo(CPHAPIRequestBody.getDeleteAccountInfo(AppConfig.getInstance().language))
                .enqueue(new CPHAPICallback<>(new CPHApiManager.ApiCallback<GetDeleteAccountInfoResponse>() {
                    @Override
                    public void onSuccess(GetDeleteAccountInfoResponse response) {
                        emitter.onSuccess(response.getResult());
                    }

                    @Override
                    public boolean onError(APIError error) {
                        // Same as in getItinerary: a disposed subscriber makes the error drop
                        // silently.
                        emitter.tryOnError(error);
                        return false;
                    }
                })));
    }
}
