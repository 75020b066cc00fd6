/*
 * Stand-in for the frozen place-likelihood value of the old Google Play services Places API
 * internals (not served).
 */
package placesimpl;

import places.PlaceLikelihood;

public final class PlaceLikelihoodEntity implements PlaceLikelihood {

  private final float likelihood;

  public PlaceLikelihoodEntity(float likelihood) {
    this.likelihood = likelihood;
  }

  @Override
  public float getLikelihood() {
    return likelihood;
  }
}
