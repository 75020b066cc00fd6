package places;

import android.content.Context;

import com.google.android.gms.common.api.Api;

import placesimpl.GeoDataApiImpl;
import placesimpl.GeoDataClientBuilder;
import placesimpl.GeoDataClientImpl;
import placesimpl.PlaceDetectionClientBuilder;
import placesimpl.PlaceDetectionClientImpl;
import placesimpl.PlacesApiImpl;

/**
 * Entry point for the places APIs.
 */
public class Places {
  /**
   * Each key is its own instance, so the two Api definitions below stay apart.
   */
  private static final Api.ClientKey<GeoDataClientImpl>
      geoDataClientKey = new Api.ClientKey<>();

  private static final Api.ClientKey<PlaceDetectionClientImpl>
      placeDetectionClientKey = new Api.ClientKey<>();

  /**
   * The Geo Data API.
   */
  public static final Api<PlacesOptions> GEO_DATA_API =
      new Api<>(
          "Places.GEO_DATA_API",
          new GeoDataClientBuilder(),
          geoDataClientKey);

  /**
   * The Place Detection API.
   */
  public static final Api<PlacesOptions> PLACE_DETECTION_API =
      new Api<>(
          "Places.PLACE_DETECTION_API",
          new PlaceDetectionClientBuilder(),
          placeDetectionClientKey);

  /**
   * Interface to Geo Data services.
   */
  public static final GeoDataApi geoDataApi = new GeoDataApiImpl();

  /**
   * A static instance shared by every caller, like geoDataApi.
   */
  public static final PlacesApi placesApi = new PlacesApiImpl();

  /**
   * Get a Places API client with default options.
   * @param context The Activity or Service context.
   */
  public static PlacesClient getClient(Context context) {
    // Passing null makes the overload below build default options.
    return getClient(context, null);
  }

  /**
   * Get a Places API client.
   * @param context The Activity or Service context.
   * @param options Options for the client. May be null, then default options are used.
   */
  @Deprecated
  public static PlacesClient getClient(
      Context context, PlacesOptions options) {
    // Null is replaced by a default build, so a client never gets null options.
    if (options == null)
      options = new PlacesOptions.Builder().build();

    // A new client is created on every call; nothing is cached.
    return new PlacesClient(context, options);
  }
}
