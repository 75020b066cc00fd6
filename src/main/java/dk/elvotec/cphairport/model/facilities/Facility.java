/*
 * Models one airport facility as a record that Gson fills from JSON and ORMLite stores in the
 * facility table, with column names kept as public constants so query code can refer to them.
 * Getters mostly return the raw strings, but image paths become absolute https URLs on the
 * configured API host, hex colour strings are parsed with a caller-supplied fallback, and
 * coordinates are parsed lazily from text. The nested Deserializer builds a Facility from the
 * exposed fields and then flattens the JSON group list into a comma-delimited string. The nested
 * DatabaseTask matches that string with LIKE to list the facilities of one group, optionally
 * narrowed by a name substring.
 */
package dk.elvotec.cphairport.model.facilities;

import dk.elvotec.cphairport.data.QueryTask;


import com.google.gson.annotations.Expose;
import timber.log.Timber;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonArray;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import app.startup.AppConfig;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.List;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.gson.annotations.SerializedName;

import w8.i_2;

@DatabaseTable(tableName = Facility.TABLE_NAME)
public final class Facility implements Serializable {

    /**
     * Table and column names shared by the ORMLite annotations below and by the query code;
     * changing a value changes the column that both the annotations and the queries point at.
     */
    public static final String TABLE_NAME = "facility";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_GROUP_ID = "group_id";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_COLOR1 = "color1";
    public static final String COLUMN_COLOR2 = "color2";
    public static final String COLUMN_COLORBG = "colorbg";
    public static final String COLUMN_LOCATION = "location";
    public static final String COLUMN_DESCRIPTION = "_description";
    public static final String COLUMN_SHORT_DESCRIPTION = "shortDescription";
    public static final String COLUMN_MAP_URL = "map_url";
    public static final String COLUMN_MAPS_PEOPLE_ID = "maps_people_id";
    public static final String COLUMN_LAT = "lat";
    public static final String COLUMN_LNG = "lng";
    public static final String COLUMN_IS_LOCATED_BEFORE_SECURITY = "is_located_before_security";
    public static final String COLUMN_LOGO_URL = "logo_url";
    public static final String COLUMN_ALTERNATIVE_LOCATION = "alternative_location";
    public static final String COLUMN_TERMINAL = "terminal";
    public static final String COLUMN_AVERAGE_RATING = "average_rating";
    public static final String COLUMN_NUMBER_OF_RATINGS = "number_of_ratings";
    public static final String COLUMN_MENU_URL = "menu_url";
    public static final String COLUMN_IS_DELETED = "is_deleted";
    public static final String COLUMN_BELONGS_TO_GROUPS = "belongs_to_groups";
    public static final String COLUMN_GRAB_URL = "grab_url";
    public static final String COLUMN_GRAB_ENABLED = "grab_enabled";
    public static final String COLUMN_F2F_IMAGE_URL = "f2f_image_url";
    public static final String COLUMN_F2F_IMAGE_LOGO = "f2f_icon_url";
    public static final String COLUMN_F2F_COLOR1 = "f2f_color1";
    public static final String COLUMN_F2F_COLOR2 = "f2f_color2";
    public static final String COLUMN_F2F_COLORBG = "f2f_colorbg";

    private double latitude;
    private double longitude;

    /**
     * Primary key of the facility row; equals and hashCode use this field and nothing else.
     */
    @Expose
    @DatabaseField(columnName = COLUMN_ID, id = true)
    @SerializedName("id")
    private Integer _identifier;

    @Expose
    @DatabaseField(columnName = COLUMN_NAME)
    @SerializedName("name")
    private String _name;

    @Expose
    @SerializedName("hero_image_url")
    @DatabaseField
    private String _heroImageUrl;

    @Expose
    @SerializedName("circle_image_url")
    @DatabaseField
    private String _circleImageUrl;

    /**
     * Kept nullable so getOrderAndPayID can report a missing value as -1.
     */
    @Expose
    @SerializedName("order_and_pay_id")
    @DatabaseField
    private Integer _orderAndPayID;

    @Expose
    @SerializedName("group")
    @DatabaseField(columnName = COLUMN_GROUP_ID)
    private Integer _groupIdentifier;

    @Expose
    @SerializedName("altLocation")
    @DatabaseField(columnName = COLUMN_ALTERNATIVE_LOCATION)
    private String _alternateLocation;

    @Expose
    @SerializedName("mapLocation")
    @DatabaseField(columnName = COLUMN_LOCATION)
    private String _location;

    @SuppressLint("DefaultLocale")
    private static String formatImageUrl(final String url, final int width) {
        if (TextUtils.isEmpty(url) || url.equalsIgnoreCase("null")) {
            return null;
        }

        if (width > 0) {
            return String.format("https://%s%s&w=%d", AppConfig.getInstance().apiHost, url, width);
        } else {
            return String.format("https://%s%s", AppConfig.getInstance().apiHost, url);
        }
    }

    /**
     * Parses a hex colour given without its leading #, returning fallback when the text is null,
     * empty, "null", or rejected by Color.parseColor, in which case the failure is logged. Six-
     * and eight-digit values are passed on unchanged; other lengths, such as four digits, are
     * passed on too and end in fallback if parsing rejects them.
     */
    private static int parseColor(final String colorHex, final int fallback) {
        int parsedColor = fallback;

        if (!TextUtils.isEmpty(colorHex) && !colorHex.equalsIgnoreCase("null")) {
            String args = colorHex;

            // Expand short form, e.g. "abc" -> "aabbcc"
            if (colorHex.length() == 3) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < colorHex.length(); i++) {
                    char c = colorHex.charAt(i);
                    sb.append(c);
                    sb.append(c);
                }
                args = sb.toString();
            }

            try {
                parsedColor = Color.parseColor(String.format("#%s", args));
            } catch (Exception e) {
                Timber.e(e, "Failed to parse color: %s", args);
            }
        }

        return parsedColor;
    }

    /**
     * Only the Deserializer calls this, after Gson has filled the other fields.
     */
    private void setBelongsToGroups(String value) {
        this._belongsToGroups = value;
    }

    @Expose
    @SerializedName("short_description")
    @DatabaseField(columnName = COLUMN_SHORT_DESCRIPTION)
    private String _shortDescription;

    @Expose
    @SerializedName("description")
    @DatabaseField(columnName = COLUMN_DESCRIPTION)
    private String _description;

    @Expose
    @SerializedName("website")
    @DatabaseField
    private String _url;

    @Expose
    @SerializedName("phone")
    @DatabaseField
    private String _phoneNumber;

    @Expose
    @SerializedName("mail")
    @DatabaseField
    private String _email;

    @Expose
    @SerializedName("access")
    @DatabaseField
    private String _accessDescription;

    @Expose
    @SerializedName("opening_hours")
    @DatabaseField
    private String _openingHours;

    @Expose
    @SerializedName("hours_l")
    @DatabaseField
    private String _openingHoursLeft;

    @Expose
    @SerializedName("hours_r")
    @DatabaseField
    private String _openingHoursRight;

    @Expose
    @SerializedName("c1")
    @DatabaseField(columnName = COLUMN_COLOR1)
    private String _color1;

    @Expose
    @SerializedName("c2")
    @DatabaseField(columnName = COLUMN_COLOR2)
    private String _color2;

    @Expose
    @SerializedName("cbg")
    @DatabaseField(columnName = COLUMN_COLORBG)
    private String _colorbg;

    @Expose
    @SerializedName("hasPicture")
    @DatabaseField
    private Boolean _hasPicture;

    @Expose
    @SerializedName("lat")
    @DatabaseField(columnName = COLUMN_LAT)
    private String _lat;

    @Expose
    @SerializedName("lng")
    @DatabaseField(columnName = COLUMN_LNG)
    private String _lng;

    /**
     * Nullable Boolean whose column defaults to 0; the getter returns it unchanged, so callers may
     * receive null.
     */
    @Expose
    @SerializedName("beforesecuritycheck")
    @DatabaseField(defaultValue = "0", columnName = COLUMN_IS_LOCATED_BEFORE_SECURITY)
    private Boolean _isLocatedBeforeSecurityCheck;

    @Expose
    @SerializedName("logo_url")
    @DatabaseField(columnName = COLUMN_LOGO_URL)
    private String _logoUrl;

    @Expose
    @SerializedName("map_url")
    @DatabaseField(columnName = COLUMN_MAP_URL)
    private String _mapUrl;

    @Expose
    @SerializedName("maps_people_id")
    @DatabaseField(columnName = COLUMN_MAPS_PEOPLE_ID)
    private String _mapsPeopleId;

    @Expose
    @SerializedName("terminal")
    @DatabaseField(columnName = COLUMN_TERMINAL)
    private String _terminal;

    /**
     * The rating columns default to -1 and 0, so a row inserted without rating data reads back
     * with those values.
     */
    @Expose
    @SerializedName("rating")
    @DatabaseField(columnName = COLUMN_AVERAGE_RATING, defaultValue = "-1")
    private Double _averageRating;

    @Expose
    @SerializedName("rateCount")
    @DatabaseField(columnName = COLUMN_NUMBER_OF_RATINGS, defaultValue = "0")
    private Integer _numberOfRatings;

    @Expose
    @SerializedName("menu_url")
    @DatabaseField(columnName = COLUMN_MENU_URL)
    private String _menuUrl;

    /**
     * Nullable flag; isDeleted reads null as false, and _grabEnabled below is treated the same way
     * by isGrabEnabled.
     */
    @Expose
    @DatabaseField(columnName = COLUMN_IS_DELETED, defaultValue = "0")
    @SerializedName("deleted")
    private Boolean _deleted;

    /**
     * Holds the group ids as ",id1,id2," written by the Deserializer from the JSON groups array;
     * DatabaseTask filters on this column with LIKE.
     */
    @Expose
    @DatabaseField(columnName = COLUMN_BELONGS_TO_GROUPS)
    private String _belongsToGroups;

    @Expose
    @DatabaseField(columnName = COLUMN_GRAB_URL)
    @SerializedName("grab_url")
    private String _grabUrl;

    @Expose
    @SerializedName("grab_enabled")
    @DatabaseField(columnName = COLUMN_GRAB_ENABLED, defaultValue = "0")
    private Boolean _grabEnabled;

    @Expose
    @SerializedName("part_of_advantage_program")
    @DatabaseField
    private Boolean _partOfAdvantageProgram;

    /**
     * Image, icon and colour values read by the F2F getters; a missing f2f image falls back to the
     * hero image.
     */
    @Expose
    @SerializedName("f2f_image_url")
    @DatabaseField(columnName = COLUMN_F2F_IMAGE_URL)
    private String _f2fImageUrl;

    @Expose
    @SerializedName("f2f_icon_url")
    @DatabaseField(columnName = COLUMN_F2F_IMAGE_LOGO)
    private String _f2fIconUrl;

    @Expose
    @SerializedName("f2f_c1")
    @DatabaseField(columnName = COLUMN_F2F_COLOR1)
    private String _f2fColor1;

    @Expose
    @SerializedName("f2f_c2")
    @DatabaseField(columnName = COLUMN_F2F_COLOR2)
    private String _f2fColor2;

    @Expose
    @SerializedName("f2f_cbg")
    @DatabaseField(columnName = COLUMN_F2F_COLORBG)
    private String _f2fColorbg;

    public final String getAccessDescription() {
        return _accessDescription;
    }

    public final String getAlternateLocation() {
        return _alternateLocation;
    }

    public final Double getAverageRating() {
        return _averageRating;
    }

    public final String getBelongsToGroups() {
        return _belongsToGroups;
    }

    public String getCircleImageUrl(final int width) {
        return formatImageUrl(_circleImageUrl, width);
    }

    /**
     * Each colour getter parses its string again on every call; the caller supplies the colour to
     * use when the value is missing or malformed.
     */
    public int getColor1WithFallback(int fallback) {
        return parseColor(_color1, fallback);
    }

    public int getColor2WithFallback(int fallback) {
        return parseColor(_color2, fallback);
    }

    public int getColorbgWithFallback(int fallback) {
        return parseColor(_colorbg, fallback);
    }

    public final String getDescription() {
        return _description;
    }

    public final String getEmail() {
        return _email;
    }

    public int getF2FColor1WithFallback(int fallback) {
        return parseColor(_f2fColor1, fallback);
    }

    public int getF2FColor2WithFallback(int fallback) {
        return parseColor(_f2fColor2, fallback);
    }

    public int getF2FColorbgWithFallback(int fallback) {
        return parseColor(_f2fColorbg, fallback);
    }

    public String getF2fIconUrl() {
        return formatImageUrl(_f2fIconUrl, -1);
    }

    /**
     * Falls back to the hero image at full size (width -1) when no f2f image is set; the result is
     * still null if both are missing.
     */
    public String getF2fImageUrl() {
        String imageUrl = formatImageUrl(_f2fImageUrl, -1);
        return imageUrl == null ? getHeroImageUrl(-1) : imageUrl;
    }

    public String getGrabUrl() {
        return _grabUrl;
    }

    public final Integer getGroupIdentifier() {
        return _groupIdentifier;
    }

    public String getHeroImageUrl(final int width) {
        return formatImageUrl(_heroImageUrl, width);
    }

    public final Integer getIdentifier() {
        return _identifier;
    }

    public String getLat() {
        return _lat;
    }

    /**
     * Parses _lat on the first call and caches it. Because 0 marks the cache as empty, a stored
     * "0" or an unparsable string is parsed again on every call, and a missing or unparsable value
     * yields 0.
     */
    public double getLatitude() {
        if (latitude == 0 && _lat != null) {
            try {
                latitude = Double.parseDouble(_lat);
            } catch (NumberFormatException e) {
                Timber.e(e, "Could not parse latitude: %s", _lat);
            }
        }
        return latitude;
    }

    public String getLng() {
        return _lng;
    }

    public final String getLocation() {
        return _location;
    }

    public String getLogoImageUrl() {
        return formatImageUrl(_logoUrl, -1);
    }

    /**
     * Same lazy parse and 0-as-empty rule as getLatitude, applied to _lng.
     */
    public double getLongitude() {
        if (longitude == 0 && _lng != null) {
            try {
                longitude = Double.parseDouble(_lng);
            } catch (NumberFormatException e) {
                Timber.e(e, "Could not parse longitude: %s", _lng);
            }
        }
        return longitude;
    }

    public String getMapUrl() {
        return _mapUrl;
    }

    public String getMapsPeopleId() {
        return _mapsPeopleId;
    }

    public String getMenuUrl() {
        return _menuUrl;
    }

    public final String getName() {
        return _name;
    }

    public final Integer getNumberOfRatings() {
        return _numberOfRatings;
    }

    public final String getOpeningHours() {
        return _openingHours;
    }

    public String getOpeningHoursLeft() {
        return _openingHoursLeft;
    }

    public String getOpeningHoursRight() {
        return _openingHoursRight;
    }

    /**
     * Returns -1 instead of null when no order-and-pay id was supplied.
     */
    public Integer getOrderAndPayID() {
        return (_orderAndPayID != null) ? _orderAndPayID : -1;
    }

    public final String getPhoneNumber() {
        return _phoneNumber;
    }

    public String getShortDescription() {
        return _shortDescription;
    }

    public final String getTerminal() {
        return _terminal;
    }

    public final String getUrl() {
        if (!TextUtils.isEmpty(_url) && !_url.startsWith("https://")) {
            _url = _url.replace("http://", "https://");
        }
        return _url;
    }

    public final Boolean hasPicture() {
        return _hasPicture;
    }

    /**
     * The hash is the id itself, matching equals, which compares ids only.
     */
    @Override
    public int hashCode() {
        return this._identifier;
    }

    public Boolean isDeleted() {
        return _deleted != null && _deleted;
    }

    public boolean isGrabEnabled() {
        return _grabEnabled != null && _grabEnabled;
    }

    public final Boolean isLocatedBeforeSecurityCheck() {
        return _isLocatedBeforeSecurityCheck;
    }

    public Boolean isPartOfAdvantageProgram() {
        return _partOfAdvantageProgram;
    }

    /**
     * Two facilities are equal when their ids match; the exact class check rejects every other
     * type, and the remaining fields are ignored, so an updated copy of the same row compares
     * equal.
     */
    @Override
    public boolean equals(final Object object) {
        if (this == object) {
            return true;
        }
        //noinspection SimplifiableIfStatement
        if (object == null || (object.getClass() != Facility.class)) {
            return false;
        }
        final Facility facility = (Facility) object;
        return this._identifier.equals(facility.getIdentifier());
    }

    /**
     * Gson deserializer for Facility that leaves field mapping to its own Gson instance and then
     * adds group membership.
     */
    public static class Deserializer implements JsonDeserializer<Facility> {
        private static final Gson sGson = new GsonBuilder()
                // Ignore fields without @Expose
                .excludeFieldsWithoutExposeAnnotation()
                // Set better names
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .registerTypeAdapter(boolean.class, i_2.a_2.b())
                .registerTypeAdapter(Boolean.class, i_2.a_2.b())
                .create();

        @Override
        public Facility deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) {
            // A "groups" array of objects, each holding an "id", is folded into one string, so ids
            // 2 and 13 give ",2,13,". An empty array leaves the field as Gson set it, and json
            // must be an object because getAsJsonObject throws otherwise.
            final Facility facility = sGson.fromJson(json, Facility.class);
            final JsonObject jsonObject = json.getAsJsonObject();

            if (jsonObject.has("groups")) {
                JsonArray groupIds = jsonObject.getAsJsonArray("groups");
                if (groupIds.size() > 0) {
                    // Stored as ",id1,id2," so a single group can be matched with LIKE
                    StringBuilder sb = new StringBuilder(",");
                    for (JsonElement o : groupIds) {
                        JsonObject obj = o.getAsJsonObject();
                        sb.append(obj.get("id").getAsString());
                        sb.append(",");
                    }
                    facility.setBelongsToGroups(sb.toString());
                }
            }

            return facility;
        }
    }

    /**
     * Facility query: set the filters with the chained setters, then run it through QueryTask,
     * which calls query with the Facility DAO. A value of -1 in either id field means that filter
     * is unset.
     */
    public static class DatabaseTask extends QueryTask<Facility, Integer> {

        private String mFilterQuery;
        private int mFacilityGroupId = -1;
        private int mFacilityId = -1;

        public DatabaseTask(final QueryTask.QueryCallback<Facility> result) {
            super(Facility.class, result);
        }

        public DatabaseTask facility(final int id) {
            mFacilityId = id;
            return this;
        }

        public DatabaseTask facilityGroup(final int id) {
            this.mFacilityGroupId = id;
            return this;
        }

        public DatabaseTask filterQuery(final String query) {
            this.mFilterQuery = query;
            return this;
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected List<Facility> query(Dao<Facility, Integer> dao) throws SQLException {
            QueryBuilder<Facility, Integer> queryBuilder = dao.queryBuilder().orderBy(COLUMN_NAME, true);
            Where<Facility, Integer> where = null;

            // A facility id takes priority over a group id, so at most one of the two filters
            // applies; FacilityGroup.ID_COLUMN_NAME has the same value "id" as COLUMN_ID. For
            // group 13 the pattern is "%,13,%", which matches ",2,13," but not ",113,", because
            // every stored id has commas on both sides.
            if (mFacilityId >= 0) {
                where = queryBuilder.where().eq(FacilityGroup.ID_COLUMN_NAME, mFacilityId);
            } else if (mFacilityGroupId >= 0) {
                where = queryBuilder.where().like(COLUMN_BELONGS_TO_GROUPS, String.format("%%,%d,%%", mFacilityGroupId));
            }

            // The name filter is ANDed with an id filter if one exists, or starts the WHERE clause
            // on its own. The text goes through a SelectArg so it is bound as a parameter, and
            // "cafe" becomes the pattern "%cafe%"; an empty string adds no condition.
            if (mFilterQuery != null && mFilterQuery.length() > 0) {
                if (where == null) {
                    where = queryBuilder.where();
                } else {
                    where.and();
                }
                where.like(Facility.COLUMN_NAME, new SelectArg(String.format("%%%s%%", mFilterQuery)));
            }

            // With no filter set, every facility row is returned, still sorted by name ascending.
            return where != null ? where.query() : queryBuilder.query();
        }
    }
}
