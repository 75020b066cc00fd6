/*
 * Describes a flight destination read through Gson, with city, country, airport codes, coordinates
 * and an EU flag. Identity rests on the IATA code alone: equals and hashCode both use only iata.
 * Two destinations with the same code therefore match as map keys or set members even when their
 * other fields differ.
 */
package dk.elvotec.cphairport.model.shop;

import java.util.Objects;

import com.google.gson.annotations.Expose;

public class ShopDestination {
    @Expose
    private String city;
    @Expose
    private String cityCode;
    @Expose
    private String countryCode;
    @Expose
    private String iata;
    @Expose
    private String icao;
    @Expose
    private boolean isEuDestination;
    @Expose
    private double latitude;
    @Expose
    private double longitude;
    @Expose
    private String name;

    public enum Type {
        UNDEFINED,
        EU,
        NON_EU
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the getClass comparison, an instance of a subclass never equals a
        // ShopDestination.
        if (o == null || getClass() != o.getClass()) return false;

        ShopDestination that = (ShopDestination) o;

        return Objects.equals(iata, that.iata);
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getIata() {
        return iata;
    }

    public String getIcao() {
        return icao;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getName() {
        return name;
    }

    public Type getType() {
        // Derived from the EU flag alone, so it yields EU or NON_EU and never UNDEFINED.
        return isEU() ? Type.EU : Type.NON_EU;
    }

    @Override
    public int hashCode() {
        return Objects.hash(iata);
    }

    public boolean isEU() {
        return isEuDestination;
    }

    @Override
    public String toString() {
        return String.format("%s %s (%s), type: %s", name, countryCode, iata, getType());
    }
}
