/*
 * Models a PostNord service point parsed from JSON by Gson, with nested address, coordinate and
 * opening-hour types. A point can first exist with only an id and name. isDetailsLoaded reports
 * whether a visiting address has arrived, and applyDetails copies a fuller instance's fields in.
 * Opening hours are formatted lazily by FormatUtils.openingHoursText, starting from Monday. That
 * formatter reads each OpeningHours through the OpeningInterval interface as minutes after
 * midnight plus a Calendar weekday. Points are compared by id through isEqualTo.
 */
package dk.elvotec.cphairport.model.postnord;

import android.text.TextUtils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.util.FormatUtils;

import logging.Logger2;

import app.translations.Translations;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PostNordServicePoint implements Serializable {
    @SerializedName("servicePointId")
    @Expose
    private String id;

    @Expose
    private String name;

    @SerializedName("coordinate")
    @Expose
    private Location location;

    @Expose
    private Address visitingAddress;

    @Expose
    private Address deliveryAddress;

    @Expose
    private List<OpeningHours> openingHours;

    /**
     * Built on the first getOpeningHoursFormatted call and kept afterwards. applyDetails clears
     * it.
     */
    private String openingHoursFormatted;

    /**
     * Lines are ordered as name, street, postal code with city, and country code. The street
     * number is appended only when it is non-null. Without a visiting address, only the name is
     * returned.
     */
    public String addressToCompact() {
        if (visitingAddress != null) {
            String street = visitingAddress.streetNumber != null ?
                    String.format("%s %s", visitingAddress.streetName, visitingAddress.streetNumber) :
                    visitingAddress.streetName;
            return String.format("%s\n%s\n%s %s\n%s", name, street, visitingAddress
                    .postalCode, visitingAddress.city, visitingAddress.countryCode);
        }
        return name;
    }

    /**
     * Every field except id is copied, so this point keeps its own identity. The formatted-hours
     * cache is cleared so that the next read rebuilds it from the new hours.
     */
    public void applyDetails(PostNordServicePoint servicePoint) {
        name = servicePoint.name;
        visitingAddress = servicePoint.visitingAddress;
        deliveryAddress = servicePoint.deliveryAddress;
        location = servicePoint.location;
        openingHours = servicePoint.openingHours;
        openingHoursFormatted = null;
    }

    public Address getDeliveryAddress() {
        return deliveryAddress;
    }

    public String getId() {
        return id;
    }

    public Location getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public List<OpeningHours> getOpeningHours() {
        return openingHours;
    }

    public String getOpeningHoursFormatted() {
        if (openingHoursFormatted == null) {
            openingHoursFormatted = FormatUtils.openingHoursText(getOpeningHours(), Calendar
                    .MONDAY, Translations.getInstance().translateResource(R.string
                    .opening_hours_closed_key, R.string
                    .opening_hours_closed));
        }
        return openingHoursFormatted;
    }

    public Address getVisitingAddress() {
        return visitingAddress;
    }

    /**
     * Details count as loaded once a visiting address is present; the other fields are not
     * checked.
     */
    public boolean isDetailsLoaded() {
        return visitingAddress != null;
    }

    /**
     * The same instance is equal, null is not, and otherwise the ids are compared. Two points with
     * null ids therefore count as equal.
     */
    public boolean isEqualTo(PostNordServicePoint otherPoint) {
        if (this == otherPoint) {
            return true;
        }
        if (otherPoint == null) {
            return false;
        }
        return TextUtils.equals(id, otherPoint.id);
    }

    @Override
    public String toString() {
        return String.format("id: %s, name: %s", getId(), getName());
    }

    public static class Address implements Serializable {

        @Expose
        private String city;

        @Expose
        private String countryCode;

        @Expose
        private String postalCode;

        @Expose
        private String streetName;

        @Expose
        private String streetNumber;

        public String getCity() {
            return city;
        }

        public String getCountryCode() {
            return countryCode;
        }

        public String getPostalCode() {
            return postalCode;
        }

        public String getStreetName() {
            return streetName;
        }

        public String getStreetNumber() {
            return streetNumber;
        }
    }

    public static class Location implements Serializable {

        /**
         * JSON "northing" and "easting" are stored as latitude and longitude respectively.
         */
        @SerializedName("northing")
        @Expose
        private double latitude;

        @SerializedName("easting")
        @Expose
        private double longitude;

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }
    }

    public static class OpeningHours implements Serializable, FormatUtils.OpeningInterval {
        public enum Day {
            /**
             * Each day accepts either a two-letter code or the full upper-case name.
             */
            @SerializedName(value = "MO", alternate = "MONDAY")
            MONDAY,
            @SerializedName(value = "TU", alternate = "TUESDAY")
            TUESDAY,
            @SerializedName(value = "WE", alternate = "WEDNESDAY")
            WEDNESDAY,
            @SerializedName(value = "TH", alternate = "THURSDAY")
            THURSDAY,
            @SerializedName(value = "FR", alternate = "FRIDAY")
            FRIDAY,
            @SerializedName(value = "SA", alternate = "SATURDAY")
            SATURDAY,
            @SerializedName(value = "SU", alternate = "SUNDAY")
            SUNDAY
        }

        @SerializedName("day")
        @Expose
        private Day day;

        /**
         * Only the first interval of a day, from1 to to1, is read.
         */
        @SerializedName("from1")
        @Expose
        private String from;

        @SerializedName("to1")
        @Expose
        private String to;

        private int parseTime(String timeString) {
            // Reads hours and minutes from "HH:MM..." or "HHMM..."; anything after the minutes is ignored.
            if (timeString != null) {
                try {
                    // A colon moves the minutes to index 3. For example, "08:30" gives 8*60+30 =
                    // 510, and "0830" also gives 510.
                    int index = timeString.contains(":") ? 3 : 2;
                    return  Integer.parseInt(timeString.substring(0, 2)) * 60 +
                            Integer.parseInt(timeString.substring(index, index + 2));
                } catch (NumberFormatException nfe) {
                    Logger2.logException(nfe);
                }
            }
            // A null or unparseable time yields 0, which reads as midnight.
            return 0;
        }

        @Override
        public int getOpenFromMinutes() {
            return parseTime(from);
        }

        @Override
        public int getOpenToMinutes() {
            return parseTime(to);
        }

        /**
         * With MONDAY at ordinal 0, (0+1)%7+1 gives 2, which is Calendar.MONDAY. SUNDAY at ordinal
         * 6 gives 7%7+1 = 1, which is Calendar.SUNDAY.
         */
        @Override
        public int getWeekday() {
            //Monday : 2 (Calendar.MONDAY)
            return (day.ordinal() + 1) % 7 + 1;
        }
    }
}
