/*
 * Stand-in for com.google.android.gms.location.places.AutocompleteFilter from the old Google Play
 * services Places API (play-services-places), which no registry serves any more. Called members
 * only: Builder, setTypeFilter, setCountry, build; the filter keeps the values it is given.
 */
package com.google.android.gms.location.places;

public class AutocompleteFilter {

  private final int typeFilter;
  private final String country;

  AutocompleteFilter(int typeFilter, String country) {
    this.typeFilter = typeFilter;
    this.country = country;
  }

  public int getTypeFilter() {
    return typeFilter;
  }

  public String getCountry() {
    return country;
  }

  public static final class Builder {
    private int typeFilter = 0;
    private String country = "";

    public Builder setTypeFilter(int typeFilter) {
      this.typeFilter = typeFilter;
      return this;
    }

    public Builder setCountry(String country) {
      this.country = country;
      return this;
    }

    public AutocompleteFilter build() {
      return new AutocompleteFilter(typeFilter, country);
    }
  }
}
