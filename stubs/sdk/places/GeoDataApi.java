/*
 * Stand-in for com.google.android.gms.location.places.GeoDataApi of the old Google Play services
 * Places API (not served), in the package of the copied places/* classes. Called members only.
 */
package places;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLngBounds;

public interface GeoDataApi {

  PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
      GoogleApiClient client, String query, LatLngBounds bounds, int maxSuggestions,
      AutocompleteFilter filter);
}
