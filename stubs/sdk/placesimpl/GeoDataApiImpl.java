/*
 * Stand-in for the GeoDataApi implementation of the old Google Play services Places API internals
 * (not served). The real one sends the query to the Places service inside Google Play services;
 * that service is not part of this build, so every request ends with an API_NOT_CONNECTED status
 * and no predictions (no answer is made up).
 */
package placesimpl;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.maps.model.LatLngBounds;

import places.AutocompletePredictionBuffer;
import places.GeoDataApi;

public final class GeoDataApiImpl implements GeoDataApi {

  @Override
  public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(
      GoogleApiClient client, String query, LatLngBounds bounds, int maxSuggestions,
      AutocompleteFilter filter) {
    // An empty buffer without rows: play-services' DataHolder cannot be loaded under the JVM
    // this build's tests run on (its constructor fails bytecode verification), so the buffer
    // carries only the status.
    AutocompletePredictionBuffer buffer = new AutocompletePredictionBuffer(null) {
      @Override
      public Status getStatus() {
        return new Status(CommonStatusCodes.API_NOT_CONNECTED,
            CommonStatusCodes.getStatusCodeString(CommonStatusCodes.API_NOT_CONNECTED));
      }
    };
    return PendingResults.immediateFailedResult(buffer, client);
  }
}
