/*
 * Buffer of place likelihoods read from a DataHolder. The status and attribution text are captured
 * once at construction instead of on each request.
 */
package places;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import com.google.android.gms.common.data.AbstractDataBuffer;

import placesimpl.PlaceLikelihoodRef;

import com.google.android.gms.common.api.Result;

/**
 * Holder for likelihood based place data.
 */
public class PlaceLikelihoodBuffer extends AbstractDataBuffer<PlaceLikelihood> implements Result {
  private final String attributions;
  private final Status status;

  public PlaceLikelihoodBuffer(DataHolder dataHolder) {
    super(dataHolder);
    this.status = StatusCodeMapper.toStatus(dataHolder.getStatusCode());
    // Null when the holder carries no metadata bundle. Otherwise it is the value under the
    // attributions key, which is null if that key is absent.
    this.attributions = dataHolder.getMetadata() != null
        ? dataHolder.getMetadata()
            .getString("com.google.android.gms.location.places.PlaceBuffer.ATTRIBUTIONS_EXTRA_KEY")
        : null;
  }

  @Override
  public PlaceLikelihood get(int position) {
    return new PlaceLikelihoodRef(this.mDataHolder, position);
  }

  @Override
  public Status getStatus() {
    return status;
  }
}
