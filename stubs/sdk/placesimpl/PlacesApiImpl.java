/*
 * Stand-in for the internal PlacesApi implementation of the old Google Play services Places API
 * (not served). Nothing calls a member of it.
 */
package placesimpl;

import places.PlacesApi;

public final class PlacesApiImpl implements PlacesApi {
}
