package mapquery;

import java.io.Serializable;

import dk.elvotec.cphairport.app.common.widget.map.icongenerator.BaseIconGenerator;

/**
 * One set of map markers and how they are drawn:
 * create().setMarker(title, latitude, longitude, 0).setTag(color).setIconGenerator(cls).
 */
public class MapQuery implements Serializable {

    /**
     * A marker's title and tag; the icon generators draw from these.
     */
    public static class Marker implements Serializable {
        public String title;
        Serializable tag;

        public Marker(String title) {
            this.title = title;
        }

        public Object getTag() {
            return tag;
        }
    }

    /**
     * A marker at a position. Selected markers are not placed on the map.
     */
    public static class MarkerPosition extends Marker {
        public final double latitude;
        public final double longitude;
        public boolean selected;

        public MarkerPosition(String title, double latitude, double longitude) {
            super(title);
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public MarkerPosition[] markers = new MarkerPosition[0];
    /**
     * A drawable resource id used as the icon of every marker of this query; 0 leaves the icon to
     * iconGenerator, or to the map's default marker.
     */
    public int zoomLevel;
    public Class<? extends BaseIconGenerator> iconGenerator;
    /**
     * The camera fits the markers of visible queries first.
     */
    public boolean visible = true;

    public static MapQuery create() {
        return new MapQuery();
    }

    /**
     * Makes this query hold the one marker at the given position.
     */
    public MapQuery setMarker(String title, double latitude, double longitude, int iconResId) {
        markers = new MarkerPosition[]{new MarkerPosition(title, latitude, longitude)};
        zoomLevel = iconResId;
        return this;
    }

    /**
     * Tags every marker of this query (the parking icons read the tag as a colour).
     */
    public MapQuery setTag(int tag) {
        for (MarkerPosition marker : markers) {
            marker.tag = tag;
        }
        return this;
    }

    public MapQuery setIconGenerator(Class<? extends BaseIconGenerator> iconGenerator) {
        this.iconGenerator = iconGenerator;
        return this;
    }

    public int getMarkerCount() {
        return markers.length;
    }
}
