/*
 * Stand-in for the GeoData client builder of the old Google Play services Places API internals (not
 * served). Builds the GeoData client that play-services-base asks for when a PlacesClient is made.
 */
package placesimpl;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

import places.PlacesOptions;

public final class GeoDataClientBuilder extends Api.AbstractClientBuilder<GeoDataClientImpl, PlacesOptions> {

  @Override
  public GeoDataClientImpl buildClient(Context context, Looper looper, ClientSettings clientSettings,
      PlacesOptions options, ConnectionCallbacks connectionCallbacks,
      OnConnectionFailedListener connectionFailedListener) {
    return new GeoDataClientImpl(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
  }
}
