package dk.elvotec.cphairport.service.cphapi.response;

import dk.elvotec.cphairport.model.flights.AdditionalInfo;
import dk.elvotec.cphairport.model.flights.Airport;
import dk.elvotec.cphairport.model.home.HomeCard;
import dk.elvotec.cphairport.model.main.Billboard;
import dk.elvotec.cphairport.model.main.SecurityTime;
import dk.elvotec.cphairport.model.main.SpecialWarning;
import dk.elvotec.cphairport.model.parking.ParkingSpaces;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetRoutesResponse extends CPHAPIBaseResponse {

    @Expose
    private Result result;

    /**
     * Error code 0 and a null message regardless of content; failure shows only as a missing
     * result.
     */
    @Override
    public int getErrorCode() {
        return 0;
    }

    @Override
    public String getErrorMessage() {
        return null;
    }

    /**
     * Get a list of airports.
     *
     * @return a list of airports or null
     */
    public List<Airport> getAirports() {
        // Builds a new list on every call. Each map key becomes the first Airport argument and its
        // value the second. List order follows the map's iteration order, and an empty map gives
        // an empty list, not null.
        if (result == null || result.airports == null) {
            return null;
        } else {
            final List<Airport> airports = new ArrayList<>(result.airports.size());
            for (final Map.Entry<String, String> entry : result.airports.entrySet()) {
                airports.add(new Airport(entry.getKey(), entry.getValue()));
            }
            return airports;
        }
    }

    /**
     * Get a list of billboards.
     *
     * @return a list of billboards
     */
    public List<Billboard> getBillboards() {
        return result != null ? result.billboards : null;
    }

    /**
     * Get a list of parking options.
     *
     * @return a list of parking spaces
     */
    public List<ParkingSpaces> getParking() {
        return result != null ? result.parking : null;
    }

    /**
     * Get the home screen cards.
     *
     * @return a list of home screen cards
     */
    public List<HomeCard> getHomeScreenCards() {
        return result != null ? result.homeScreenCards : null;
    }

    /**
     * Get the special warning.
     *
     * @return the warning object
     */
    public SpecialWarning getSpecialWarning() {
        return result != null ? result.specialWarning : null;
    }

    /**
     * Get the request time for the request.
     *
     * @return the request time or -1
     */
    public long getRequestTime() {
        // -1 only when there is no result. With a result but no "request-time" key, the primitive
        // stays 0.
        return result != null ? result.requestTime : -1;
    }

    /**
     * Get the security time.
     *
     * @return the security time or null
     */
    public SecurityTime getSecurityTime() {
        return result != null ? result.securityTime : null;
    }

    /**
     * Get the additional information.
     *
     * @return the additional information
     */
    public AdditionalInfo getAdditionalInfo() {
        return result != null ? result.additionalInfo : null;
    }

    /**
     * Get the information about which tabs are disabled.
     *
     * @return the tabs configuration object
     */
    public Map<String, Boolean> getDisabledTabs() {
        return result != null ? result.disabledTabs : null;
    }

    public Map<String, String> getAppTranslations() {
        return result != null ? result.appTranslations : null;
    }

    @Override
    public boolean isSuccess() {
        return result != null;
    }

    /**
     * Several JSON keys differ from the field names ("specialwarning", "request-time",
     * "security-time", "advantage"). These strings must match the keys the server sends.
     */
    private static class Result {

        @Expose
        private List<Billboard> billboards;

        @Expose
        private List<ParkingSpaces> parking;

        @Expose
        private Map<String, String> airports;

        @Expose
        private List<HomeCard> homeScreenCards;

        @Expose
        @SerializedName("specialwarning")
        private SpecialWarning specialWarning;

        @Expose
        @SerializedName("request-time")
        private long requestTime;

        @Expose
        @SerializedName("security-time")
        private SecurityTime securityTime;

        /**
         * The JSON key "advantage" fills additionalInfo.
         */
        @Expose
        @SerializedName("advantage")
        private AdditionalInfo additionalInfo;

        @Expose
        private Map<String, Boolean> disabledTabs;

        @Expose
        private Map<String, String> appTranslations;
    }
}
