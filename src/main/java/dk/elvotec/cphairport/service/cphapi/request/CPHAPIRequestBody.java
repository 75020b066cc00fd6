/*
 * Builds JSON-RPC 2.0 request bodies for the CPH API. Each static factory passes a wire method
 * name and its arguments, in a fixed positional order, to the private constructor, which stores
 * them in params. The @Expose and @SerializedName annotations give Gson the JSON keys. Because
 * params is positional, the argument order in each factory is the contract with the server:
 * reordering arguments changes which value the server reads in each slot.
 */
package dk.elvotec.cphairport.service.cphapi.request;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CPHAPIRequestBody {

    /**
     * Protocol version marker, the same for every body.
     */
    @Expose
    @SerializedName("jsonrpc")
    private String jsonrpc = "2.0";

    /**
     * Fixed at 1 for every request; nothing in this class changes it.
     */
    @Expose
    @SerializedName("id")
    private int id = 1;

    @Expose
    @SerializedName("method")
    private String method;

    /**
     * Stays null when the factory passes no arguments. Gson leaves null fields out by default, so
     * such a body has no params key.
     */
    @Expose
    @SerializedName("params")
    private List<Object> params;

    /**
     * The varargs collect the arguments, and the primitive long, int and boolean values from the
     * factories are autoboxed into Long, Integer and Boolean entries.
     */
    private CPHAPIRequestBody(String method, Object... params) {
        this.method = method;
        // An empty argument list, as from getGates, keeps params null instead of an empty list.
        if (params != null && params.length > 0) {
            // Copying into an ArrayList gives a growable list rather than the fixed-size view
            // returned by Arrays.asList.
            this.params = new ArrayList<>(params.length);
            this.params.addAll(Arrays.asList(params));
        }
    }

    public static CPHAPIRequestBody addMissingAppTranslation(
            String resource,
            String tag,
            String langIso,
            String translatedValue) {
        return new CPHAPIRequestBody("addMissingAppTranslation", resource, tag, langIso, translatedValue);
    }

    public static CPHAPIRequestBody getBenefitsAndHighlights(
            String language) {
        return new CPHAPIRequestBody("getBenefitsAndHighlights", language);
    }

    public static CPHAPIRequestBody getBillboards(
            String areaCode,
            String language,
            String reason,
            String time,
            String type,
            String version,
            String selectedDate) {
        // Seven string slots. A null argument still becomes a null element in the list, since
        // params is skipped only when the whole array is null or empty.
        return new CPHAPIRequestBody("getBillboards",
                areaCode, language, reason, time, type, version, selectedDate);
    }

    public static CPHAPIRequestBody getItinerary(String flightId, String direction, String language) {
        return new CPHAPIRequestBody("getItinerary", flightId, direction, language);
    }

    public static CPHAPIRequestBody getDeleteAccountInfo(String language) {
        return new CPHAPIRequestBody("getDeleteAccountInfo", language);
    }

    /**
     * No arguments, so the body carries the method only and params stays null.
     */
    public static CPHAPIRequestBody getGates() {
        return new CPHAPIRequestBody("getGates");
    }

    public static CPHAPIRequestBody getNextBus(String status) {
        return new CPHAPIRequestBody("getNextBus", status);
    }

    public static CPHAPIRequestBody getRoutes(long appResumeTime,
                                              String airportCode,
                                              String platform,
                                              String devName,
                                              String simulationVer,
                                              String appVer,
                                              int terminalCode,
                                              String businessUnit,
                                              boolean enableTranslation,
                                              boolean hideAirportSelect,
                                              String appName,
                                              int flightLimit,
                                              boolean showAdditionInfo,
                                              String timezoneId) {
        // Fourteen positional values mixing long, String, int and boolean. Each keeps its JSON
        // type after autoboxing, so a terminalCode of 2 is sent as the number 2, not the string
        // "2".
        return new CPHAPIRequestBody("getRoutes",
                appResumeTime,
                airportCode,
                platform,
                devName,
                simulationVer,
                appVer,
                terminalCode,
                businessUnit,
                enableTranslation,
                hideAirportSelect,
                appName,
                flightLimit,
                showAdditionInfo,
                timezoneId);
    }

    public static CPHAPIRequestBody subscribeFutureFlight(String airport,
                                                          String flightNumber,
                                                          long flightDate,
                                                          String deviceId) {
        // The wire method name differs from the factory name by its ToFCM suffix, and flightDate
        // is sent as a JSON number.
        return new CPHAPIRequestBody("subscribeFutureFlightToFCM",
                airport, flightNumber, flightDate, deviceId);
    }

    public static CPHAPIRequestBody subscribeTransfer(String arrivalFlight,
                                                      int arrivalArea,
                                                      String arrivalAirport,
                                                      long arrivalDate,
                                                      int departureArea,
                                                      String departureFlight,
                                                      long departureDate) {
        // Seven values in this interleaved order. The areas go as int numbers and the dates as
        // long numbers.
        return new CPHAPIRequestBody("subscribeTransferToFCM",
                arrivalFlight, arrivalArea, arrivalAirport, arrivalDate, departureArea,
                departureFlight, departureDate);
    }

    public static CPHAPIRequestBody unsubscribeFutureFlight(String airport,
                                                            String flightNumber,
                                                            long flightDate) {
        return new CPHAPIRequestBody("unsubscribeFutureFlightToFCM",
                airport, flightNumber, flightDate);
    }

    public static CPHAPIRequestBody unsubscribeTransfer(String arrivalFlight,
                                                        int arrivalArea,
                                                        String arrivalAirport,
                                                        long arrivalDate,
                                                        int departureArea,
                                                        String departureFlight,
                                                        long departureDate) {
        // Uses the same slot layout as subscribeTransfer, so both calls identify a transfer by the
        // same seven positions.
        return new CPHAPIRequestBody("unsubscribeTransferToFCM",
                arrivalFlight, arrivalArea, arrivalAirport, arrivalDate, departureArea,
                departureFlight, departureDate);
    }
}
