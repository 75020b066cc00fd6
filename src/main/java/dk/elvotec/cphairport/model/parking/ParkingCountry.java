/*
 * Holds a country with its codes, language and currency as read from JSON; there is no
 * constructor, so its fields are filled by deserialization.
 */
package dk.elvotec.cphairport.model.parking;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

public class ParkingCountry implements Serializable {

  @Expose
  private int id;
  @Expose
  private String code;
  @Expose
  private String name;
  @Expose
  private String languageCode;
  @Expose
  private String currencyCode;
  @Expose
  private String currencySymbol;

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    ParkingCountry that = (ParkingCountry) o;

    // Equality rests on id alone, so two instances with the same id but different names are equal;
    // hashCode returns the id to match.
    return id == that.id;

  }

  public String getCode() {
    return code;
  }

  public String getCurrencyCode() {
    return currencyCode;
  }

  public String getCurrencySymbol() {
    return currencySymbol;
  }

  public int getId() {
    return id;
  }

  public String getLanguageCode() {
    return languageCode;
  }

  public String getName() {
    return name;
  }

  @Override
  public int hashCode() {
    return id;
  }

  @Override
  public String toString() {
    // Prints only the name, which may be null.
    return getName();
  }
}
