package places;

import android.content.Context;

import com.google.android.gms.common.api.internal.ApiExceptionMapper;

import com.google.android.gms.common.api.GoogleApi;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLngBounds;

import com.google.android.gms.common.internal.PendingResultUtil;

import placesimpl.GeoDataApiImpl;

import com.google.android.gms.tasks.Task;

/**
 * Client for the Geo Data API.
 */
public class PlacesClient extends GoogleApi<PlacesOptions> {

  /**
   * Every client is bound to GEO_DATA_API with its own ApiExceptionMapper.
   */
  PlacesClient(Context context, PlacesOptions options) {
    super(context, Places.GEO_DATA_API, options, new ApiExceptionMapper());
  }


  /**
   * Retrieve autocomplete predictions for a query.
   * @param query The query string to be searched.
   * @param bounds The area used for the request.
   * @return Task with the autocomplete predictions response.
   */
  public Task<FindAutocompletePredictionsResponse> fetchAutocompletePredictions(
      String query,
      LatLngBounds bounds,
      int maxSuggestions,
      AutocompleteFilter filter) {
    // The cast needs Places.geoDataApi to be a GeoDataApiImpl; any other implementation throws
    // ClassCastException here.
    return PendingResultUtil.toResponseTask(
        ((GeoDataApiImpl) Places.geoDataApi).getAutocompletePredictions(
            asGoogleApiClient(), query, bounds, maxSuggestions, filter),
        new FindAutocompletePredictionsResponse());
  }

  /**
   * Retrieve autocomplete predictions for a query, passing 1 as maxSuggestions.
   * @param query The query string to be searched.
   * @param bounds The area used for the request.
   * @param filter A filter for the predictions.
   * @return Task with the autocomplete predictions response.
   */
  public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(
      String query, LatLngBounds bounds, AutocompleteFilter filter) {
    // Always passes 1 as maxSuggestions. Call fetchAutocompletePredictions to ask for more.
    return fetchAutocompletePredictions(query, bounds, 1, filter);
  }
}
