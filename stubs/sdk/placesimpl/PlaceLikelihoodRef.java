/*
 * Stand-in for the data-buffer row of a place likelihood in the old Google Play services Places
 * API internals (not served). Reads the likelihood column from the data holder.
 */
package placesimpl;

import com.google.android.gms.common.data.DataBufferRef;
import com.google.android.gms.common.data.DataHolder;

import places.PlaceLikelihood;

public final class PlaceLikelihoodRef extends DataBufferRef implements PlaceLikelihood {

  public PlaceLikelihoodRef(DataHolder dataHolder, int row) {
    super(dataHolder, row);
  }

  @Override
  public float getLikelihood() {
    return getFloat("place_likelihood");
  }
}
