/*
 * Immutable options for the places client. Equality is by value over five fields that all get
 * fixed values, so every instance equals every other.
 */
package places;

import com.google.android.gms.common.api.Api;

import java.util.Locale;

/**
 * Configuration options for instantiating a {@link PlacesClient}.
 */
public final class PlacesOptions implements Api.ApiOptions {
  public final String accountName = null;
  public final String callingPackage = null;
  public final String tag;
  public final int flags;
  private final Locale locale;

  /**
   * All five fields take constants whatever the builder holds: flags is 0 and the rest are null.
   */
  private PlacesOptions(Builder builder) {
    flags = 0;
    tag = null;
    locale = null;
  }

  /** A builder for {@link PlacesOptions} instances. */
  public static class Builder {
    private int flags = 0;

    public PlacesOptions build() {
      return new PlacesOptions(this);
    }
  }

  @Override
  public final boolean equals(Object obj) {
    // Also rejects null, since instanceof is false for it.
    if (!(obj instanceof PlacesOptions)) return false;

    PlacesOptions options = (PlacesOptions) obj;
    return com.google.android.gms.common.internal.Objects.equal(accountName, options.accountName)
        && com.google.android.gms.common.internal.Objects.equal(callingPackage, options.callingPackage)
        && com.google.android.gms.common.internal.Objects.equal(flags, options.flags)
        && com.google.android.gms.common.internal.Objects.equal(tag, options.tag)
        && com.google.android.gms.common.internal.Objects.equal(locale, options.locale);
  }

  @Override
  public final int hashCode() {
    // Hashes the same five fields that equals compares, so equal instances get equal hash codes.
    return com.google.android.gms.common.internal.Objects.hashCode(accountName, callingPackage, flags, tag, locale);
  }

}
