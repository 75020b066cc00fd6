/*
 * Stand-in for com.google.android.gms.location.places.PlaceLikelihood of the old Google Play
 * services Places API (not served): one place and how likely the device is there.
 */
package places;

public interface PlaceLikelihood {

  float getLikelihood();
}
