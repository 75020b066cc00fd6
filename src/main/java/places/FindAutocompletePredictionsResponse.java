/*
 * Response type for prediction requests; its text form is that of the wrapped prediction buffer.
 */
package places;

import com.google.android.gms.common.api.DataBufferResponse;

/**
 * Response wrapper holding an {@link AutocompletePredictionBuffer}.
 */
public class FindAutocompletePredictionsResponse
    extends DataBufferResponse<AutocompletePrediction, AutocompletePredictionBuffer> {

  FindAutocompletePredictionsResponse() {}

  @Override
  public String toString() {
    return getResult().toString();
  }
}
