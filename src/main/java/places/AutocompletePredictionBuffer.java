/*
 * Buffer of autocomplete predictions read from a DataHolder. Each lookup wraps a row position, and
 * the status is derived from the holder's status code.
 */
package places;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.data.DataHolder;

import com.google.android.gms.common.data.AbstractDataBuffer;

import com.google.android.gms.common.internal.Objects;

import placesimpl.AutocompletePredictionRef;

import com.google.android.gms.common.api.Result;

/**
 * Prediction results for a place Autocomplete request.
 */
public class AutocompletePredictionBuffer extends AbstractDataBuffer<AutocompletePrediction> implements Result {

  public AutocompletePredictionBuffer(DataHolder dataHolder) {
    super(dataHolder);
  }

  @Override
  public AutocompletePrediction get(int position) {
    // Creates a new reference object on every call, pointing at the given row of the shared
    // holder.
    return new AutocompletePredictionRef(mDataHolder, position);
  }

  @Override
  public Status getStatus() {
    // Recomputed on each call.
    return StatusCodeMapper.toStatus(mDataHolder.getStatusCode());
  }

  @Override
  public String toString() {
    // Reports only the status, not the buffered rows.
    return Objects.toStringHelper(this).add("status", getStatus()).toString();
  }
}
