/*
 * Maps one guide highlight from JSON into the highlight table, where several JSON keys are stored
 * under other column names: value goes to action, tab to context, picid to image_id and sortorder
 * to order. Highlights sort by their sort order, and the static getImageUrl builds an image
 * address from an image id and the screen density.
 */
package dk.elvotec.cphairport.model.facilities;

import android.content.Context;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Locale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

@DatabaseTable(tableName = Highlight.TABLE_NAME)
public final class Highlight implements Comparable<Highlight> {

    public static final String TABLE_NAME = "highlight";

    @Expose
    @SerializedName("id")
    @DatabaseField(id = true, columnName = "id")
    private Integer _identifier;

    @Expose
    @SerializedName("title")
    @DatabaseField(columnName = "title")
    private String _title;

    @Expose
    @SerializedName("subtitle")
    @DatabaseField(columnName = "subtitle")
    private String _subtitle;

    @Expose
    @SerializedName("value")
    @DatabaseField(columnName = "action")
    private String _action;

    @Expose
    @SerializedName("trackingid")
    @DatabaseField(columnName = "trackingid")
    private String _trackingid;

    @Expose
    @SerializedName("tab")
    @DatabaseField(columnName = "context")
    private String _context;

    @Expose
    @SerializedName("picid")
    @DatabaseField(columnName = "image_id")
    private Integer _imageIdentifier;

    @Expose
    @SerializedName("sortorder")
    @DatabaseField(columnName = "order")
    private Integer _order;


    /**
     * Screens with density 1.5 or above get the higher-resolution directory and all others the
     * lower one; the id becomes the file name, so id 42 ends in "/42.jpg". Locale.ENGLISH keeps
     * the number formatting the same whatever the device locale.
     */
    public static String getImageUrl(final Context context, final int identifier) {
        final String directory = context.getResources().getDisplayMetrics().density >= 1.5f
                ? "iphone4"
                : "iphone3";
        return String.format(Locale.ENGLISH, "%sresources/cph/%s/%s/%d.jpg",
                "http://media.example/", "guidehighlights", directory, identifier);
    }

    public String getAction() {
        return _action;
    }

    public String getActionContext() {
        return _context;
    }

    public Integer getIdentifier() {
        return _identifier;
    }

    public Integer getImageIdentifier() {
        return _imageIdentifier;
    }

    public Integer getOrderIndex() {
        return _order;
    }

    public String getSubtitle() {
        return _subtitle;
    }

    public String getTitle() {
        return _title;
    }

    public String getTrackingId() {
        return _trackingid;
    }

    /**
     * Orders highlights by sort order ascending and returns 0 for equal orders. Both sort orders
     * must be non-null, because they are unboxed for the comparison.
     */
    @Override
    public int compareTo(Highlight other) {
        if (this == other) {
            return 0;
        }

        if (_order < other.getOrderIndex()) {
            return -1;
        } else if (_order > other.getOrderIndex()) {
            return 1;
        }

        return 0;
    }
}
