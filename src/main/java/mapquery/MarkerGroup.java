package mapquery;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What a map shows: its marker queries, whether markers are clustered and the zoom level for a
 * single marker (a negative radius leaves the map's default). Passed to the map fragment as a
 * serializable argument.
 */
public class MarkerGroup implements Serializable {

    private final List<MapQuery> markers = new ArrayList<>();
    private boolean clustering;
    private float radius = -1f;

    public static MarkerGroup create() {
        return new MarkerGroup();
    }

    public MarkerGroup addMarker(MapQuery query) {
        markers.add(query);
        return this;
    }

    public List<MapQuery> getMarkers() {
        return markers;
    }

    public MarkerGroup setClustering(boolean clustering) {
        this.clustering = clustering;
        return this;
    }

    public boolean getClustering() {
        return clustering;
    }

    public MarkerGroup setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public float getRadius() {
        return radius;
    }
}
