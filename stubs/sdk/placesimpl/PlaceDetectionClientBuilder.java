/*
 * Stand-in for the PlaceDetection client builder of the old Google Play services Places API internals (not
 * served). No PlaceDetection client exists without that library, so building one fails with
 * AbstractClientBuilder's own UnsupportedOperationException; nothing here asks for one.
 */
package placesimpl;

import com.google.android.gms.common.api.Api;

import places.PlacesOptions;

public final class PlaceDetectionClientBuilder extends Api.AbstractClientBuilder<PlaceDetectionClientImpl, PlacesOptions> {
}
