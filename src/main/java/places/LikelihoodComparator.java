/*
 * Sorts place likelihood entries so the highest likelihood comes first.
 */
package places;

import java.util.Comparator;

import placesimpl.PlaceLikelihoodEntity;

/**
 * Orders place likelihoods from highest to lowest likelihood.
 */
final class LikelihoodComparator implements Comparator {
  LikelihoodComparator() {}

  @Override
  public final int compare(Object obj1, Object obj2) {
    PlaceLikelihoodEntity oa;
    PlaceLikelihoodEntity ob;

    oa = (PlaceLikelihoodEntity)obj1;
    ob = (PlaceLikelihoodEntity)obj2;

    // Negation flips the order: 0.8 against 0.3 gives 1, negated to -1, so 0.8 comes first.
    // Arguments that are not entities throw ClassCastException.
    return -Float.compare(oa.getLikelihood(), ob.getLikelihood());
  }
}
