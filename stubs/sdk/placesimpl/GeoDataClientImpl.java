/*
 * Stand-in for the GeoData client of the old Google Play services Places API internals (not served).
 * Like the real one it is a client of the Places service inside Google Play services, reached by
 * binding to that service; the client machinery of play-services-base builds and connects it, and
 * where Google Play services are missing (as here) the connection fails as it does on such a device.
 */
package placesimpl;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public class GeoDataClientImpl extends GmsClient<IInterface> {

  /** Service id of the Places service in Google Play services. */
  private static final int PLACES_SERVICE_ID = 65;

  public GeoDataClientImpl(Context context, Looper looper, ClientSettings clientSettings,
      ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener connectionFailedListener) {
    super(context, looper, PLACES_SERVICE_ID, clientSettings, connectionCallbacks, connectionFailedListener);
  }

  @Override
  protected IInterface createServiceInterface(IBinder binder) {
    return () -> binder;
  }

  @Override
  protected String getServiceDescriptor() {
    return "com.google.android.gms.location.places.internal.IGooglePlacesService";
  }

  @Override
  protected String getStartServiceAction() {
    return "com.google.android.gms.location.places.GeoDataApi";
  }
}
