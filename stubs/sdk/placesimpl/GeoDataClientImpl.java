/*
 * Stand-in for the GeoData client of the old Google Play services Places API internals (not served).
 * Only the type is used, as the key type of its Api; no client of it is ever built here.
 */
package placesimpl;

import com.google.android.gms.common.api.Api;

public abstract class GeoDataClientImpl implements Api.Client {
}
