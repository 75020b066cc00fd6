/*
 * Stand-in for the internal API interface of the old Google Play services Places API (not
 * served), the type of Places.placesApi. Nothing calls a member of it.
 */
package places;

public interface PlacesApi {
}
