package dk.elvotec.cphairport.model.shop;

import android.annotation.SuppressLint;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.annotations.Expose;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.util.FormatUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.translations.Translations;

import logging.Logger2;

import org.joda.time.DateTime;

public class ShopPickupLocation implements Serializable {
    public static final String ID_TAX_FREE_MAIN = "e6a4400f-babd-420b-aabd-6ccfee927b31";
    public static final String ID_TAX_FREE_BAGGAGE = "4176f0f1-8763-4086-8b70-dbc1c133c5d8";
    public static final String ID_TAX_FREE_FAST_TRACK = "00000000-0000-0000-0000-000000000001";
    @Expose private String pickupLocationId;
    @Expose private String name;
    @Expose private List<OpeningHours> openingHours;
    @Expose private Integer pickupTimeInterval;
    @Expose private String location;
    @Expose private List<ExternalLink> externalLinks;

    private String mapProviderId;

    private String openingHoursFormatted;

    public String getId() {
        return pickupLocationId;
    }

    /**
     * @return The address of this pickup location.
     */
    public String getLocation() {
        return location;
    }

    /**
     * @return The map provider id of this pickup location, taken from its external links.
     */
    public String getMapProviderId() {
        // The search runs only while nothing is cached. If no link matches, the value stays null
        // and the list is scanned again on the next call.
        if (mapProviderId == null && externalLinks != null) {
            for (ExternalLink externalLink : externalLinks) {
                // The type is trimmed before comparing, and the first matching link wins.
                if (externalLink.type.trim().equals("MapProviderId")) {
                    mapProviderId = externalLink.href;
                    break;
                }
            }
        }
        return mapProviderId;
    }

    /**
     * @return The name of this Pickup location.
     */
    public String getName() {
        return name;
    }

    /** Returns the opening hours object for the given day of week.
     *
     * @param dayOfWeek A day of the week (as in {@link java.util.Calendar#SUNDAY} and similarly)
     * @return the opening {@link OpeningHours} object for the given day of the week.
     */
    public OpeningHours getOpeningHoursForDayOfWeek(int dayOfWeek) {
        // The opening hours list starts on Monday
        final int WEEK_START = Calendar.MONDAY;
        // Converts to an index into a list that starts on Monday. Calendar.MONDAY (2) gives
        // (2-2+7)%7 = 0, and Calendar.SUNDAY (1) gives (1-2+7)%7 = 6.
        int finalDowo = (dayOfWeek - WEEK_START + 7) % 7;
        // Needs at least 7 entries, or get throws IndexOutOfBoundsException.
        return openingHours.get(finalDowo);
    }

    /**
     * @return An opening hours as a formatted string
     */
    public CharSequence getOpeningHoursFormatted() {
        // Computed on the first call only. Later calls return the same text.
        if (openingHoursFormatted == null) {
            if (isAlwaysOpen()) {
                openingHoursFormatted = Translations.getInstance().translateResource(
                        R.string.shop_opening_hours_always_open_key,
                        R.string.shop_opening_hours_always_open);
            } else {
                openingHoursFormatted = FormatUtils.openingHoursText(
                        openingHours,
                        Calendar.MONDAY,
                        Translations.getInstance().translateResource(
                                R.string.opening_hours_closed_key,
                                R.string.opening_hours_closed));
            }
        }
        return openingHoursFormatted;
    }

    public Integer getPickupTimeInterval() {
        return pickupTimeInterval;
    }

    /**
     * An empty list counts as always open.
     */
    public boolean isAlwaysOpen() {
        for (OpeningHours openingHours1 : openingHours) {
            if(!openingHours1.isAlwaysOpen()) return false;
        }
        return true;
    }

    /**
     * The main tax-free location serves both occasions. Departure adds fast track, and arrival
     * adds baggage. Any other occasion gives false. The id must be non-null.
     */
    public boolean isAvailableForPickupOccasion(ShopCart.PickupOccasion pickupOccasion) {
        boolean result;
        switch (pickupOccasion) {
            case DEPARTURE:
                String pickupLocationId = getId();
                result = pickupLocationId.equals(ID_TAX_FREE_MAIN)
                        || pickupLocationId.equals(ID_TAX_FREE_FAST_TRACK);
                break;
            case ARRIVAL:
                pickupLocationId = getId();
                result = pickupLocationId.equals(ID_TAX_FREE_MAIN)
                        || pickupLocationId.equals(ID_TAX_FREE_BAGGAGE);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /** Determines if this pickup location is open the day of the supplied date and not closed within
     * the given time cushion.
     *
     * @param currentTime The date/time to check if it falls between opening and closing
     * @param cushionInMinutes The number of minutes before closing time that the given time must lie.
     * @return true, if open the given day, and not closing the given number of minutes from the time given
     */
    public boolean isOpenAtTime(Date currentTime, int cushionInMinutes) {
        DateTime dateTime = new DateTime(currentTime);
        OpeningHours openingHours = getOpeningHoursForDayOfWeek(dateTime.getDayOfWeek() % 7 + 1);
        // An always-open day ignores the cushion.
        if (openingHours.isAlwaysOpen()) return true;
        int atMinutesAfterMidnight = dateTime.getMinuteOfDay();
        // Both bounds are inclusive. Open 06:00-22:00 (360-1320) with a 30 minute cushion accepts
        // minutes 360 to 1290. When the close time is before the open time, this is never true.
        return atMinutesAfterMidnight >= openingHours.getOpenFromMinutes()
                && atMinutesAfterMidnight <= openingHours.getOpenToMinutes() - cushionInMinutes;
    }

    /**
     * Returns Integer.MAX_VALUE for an always-open day and -1 outside opening hours. Otherwise
     * returns minutes left, e.g. 21:00 with close at 22:00 gives 60, and the closing minute itself
     * gives 0.
     */
    public int minutesBeforeCloseFromTime(Date currentTime) {
        DateTime dateTime = new DateTime(currentTime);
        OpeningHours openingHours = getOpeningHoursForDayOfWeek(dateTime.getDayOfWeek() % 7 + 1);
        if (openingHours.isAlwaysOpen()) return Integer.MAX_VALUE;
        int atMinutesAfterMidnight = dateTime.getMinuteOfDay();
        if (atMinutesAfterMidnight < openingHours.getOpenFromMinutes()
                || atMinutesAfterMidnight > openingHours.getOpenToMinutes()) return -1;
        return openingHours.getOpenToMinutes() - atMinutesAfterMidnight;
    }

    @Override
    public String toString() {
        return String.format("ID: %s, name: %s", getId(), getName());
    }

    /**
     * One day's hours as "hh:mm" strings. They are parsed lazily into minutes after midnight; null
     * means not parsed yet.
     */
    public static class OpeningHours implements FormatUtils.OpeningInterval, Serializable{
        @Expose private int dayOfWeek;
        @Expose private String openFromTime;
        @Expose private String openToTime;

        private Integer openFromMinutes;
        private Integer openToMinutes;

        /** Returns the minutes from 00:00 from the time string following the pattern "hh:mm".
         *
         * @param timeString A time string with the format "hh:mm"
         * @return The minutes after midnight that the time string represents
         */
        private int getMinutes(String timeString) {
            // "08:30" gives 8*60+30 = 510. A string without exactly one colon, or with non-numeric
            // parts, gives -1, and that -1 is cached like any other result.
            try {
                final String[] timeSplit = timeString.split(":");
                if (timeSplit.length != 2) return -1;
                return Integer.parseInt(timeSplit[0]) * 60
                        + Integer.parseInt(timeSplit[1]);
            } catch (NumberFormatException nfe){
                Logger2.logException(nfe);
                FirebaseCrashlytics.getInstance().recordException(nfe);
            }
            return -1;
        }

        public int getDayOfWeek() {
            return dayOfWeek;
        }

        @Override public int getOpenFromMinutes() {
            if (openFromMinutes == null) openFromMinutes = getMinutes(openFromTime);
            return openFromMinutes;
        }

        @Override public int getOpenToMinutes() {
            if (openToMinutes == null) openToMinutes = getMinutes(openToTime);
            return openToMinutes;
        }

        @Override
        public int getWeekday() {
            // 0 gives 1, 6 gives 7, and 7 wraps to 1.
            return (dayOfWeek % 7) + 1;
        }

        boolean isAlwaysOpen() {
            // 00:00-00:00 marks a day open around the clock.
            return this.getOpenFromMinutes() == 0 && this.getOpenToMinutes() == 0;
        }

        @SuppressLint("DefaultLocale") @Override
        public String toString() {
            return String.format("DOW: %d (%s - %s)", dayOfWeek, openFromTime, openToTime);
        }
    }

    /**
     * Typed link. Only the "MapProviderId" type is read here.
     */
    private static class ExternalLink implements Serializable {
        @Expose private String type;
        @Expose private String href;
    }
}
