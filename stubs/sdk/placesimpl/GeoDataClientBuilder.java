/*
 * Stand-in for the GeoData client builder of the old Google Play services Places API internals (not
 * served). No GeoData client exists without that library, so building one fails with
 * AbstractClientBuilder's own UnsupportedOperationException; nothing here asks for one.
 */
package placesimpl;

import com.google.android.gms.common.api.Api;

import places.PlacesOptions;

public final class GeoDataClientBuilder extends Api.AbstractClientBuilder<GeoDataClientImpl, PlacesOptions> {
}
