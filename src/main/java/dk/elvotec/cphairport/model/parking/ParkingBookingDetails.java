/*
 * Bundles a parking booking with its product, car park, parking price and chosen extra services as
 * read from JSON. The Deserializer accepts a nested layout with booking and carPark objects, and
 * also a flat layout where those fields sit at the top level. When a nested object is absent, it
 * parses the same element again as that type. It then copies the guid from the booking, because
 * that field has no @Expose and is never read from JSON. Lookups over the extra services scan
 * lists linearly and return null when nothing matches.
 */
package dk.elvotec.cphairport.model.parking;

import adapters.DateTimeAdapter;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParkingBookingDetails implements Serializable {

  public static class Deserializer implements JsonDeserializer<ParkingBookingDetails> {
    /**
     * Registers ParkingBooking.Deserializer so nested bookings also get the date and time
     * fallback. No adapter for this class is registered, so fromJson below does not recurse.
     */
    private final Gson mGson = new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .registerTypeAdapter(DateTime.class, DateTimeAdapter.getInstance())
        .registerTypeAdapter(ParkingBooking.class, new ParkingBooking.Deserializer())
        .create();

    @Override
    public ParkingBookingDetails deserialize(JsonElement jsonElement, Type type,
        JsonDeserializationContext jsonDeserializationContext) {
      final ParkingBookingDetails details = mGson.fromJson(jsonElement, ParkingBookingDetails.class);
      // Flat layout: the whole element is read as a booking, so top-level booking keys are used.
      if (details.booking == null) {
        details.booking = mGson.fromJson(jsonElement, ParkingBooking.class);
      }
      if (details.carPark == null) {
        details.carPark = mGson.fromJson(jsonElement, ParkingCarPark.class);
      }
      // Must run after the fallbacks above; a booking without a guid leaves this null.
      details.guid = details.getBooking().getGuid();
      return details;
    }
  }

  @Expose
  private ParkingBooking booking;

  @Expose
  private ParkingProduct product;

  @Expose
  private ParkingCarPark carPark;

  @Expose
  private Parking parking;

  private String guid;

  @Expose
  private List<SelectedService> activeBookingExtraProducts;

  public ParkingBookingDetails(String guid, ParkingBooking booking, ParkingProduct product,
      ParkingCarPark carPark, Parking parking) {
    this.guid = guid;
    this.booking = booking;
    this.product = product;
    this.carPark = carPark;
    this.parking = parking;
  }

  public ParkingBooking getBooking() {
    return booking;
  }

  public ParkingCarPark getCarPark() {
    return carPark;
  }

  public String getGuid() {
    return guid;
  }

  public Parking getParking() {
    return parking;
  }

  public ParkingProduct getProduct() {
    return product;
  }

  public int getProductId() {
    return product.getId();
  }

  /**
   * Returns the first selected service whose product id matches, or null; a missing list is
   * treated as empty.
   */
  public SelectedService getSelectedServiceForId(int productId) {
    for (SelectedService selectedService : getSelectedServices()) {
      if (selectedService.product.getId() == productId) {
        return selectedService;
      }
    }
    return null;
  }

  public List<SelectedService> getSelectedServices() {
    return activeBookingExtraProducts != null ? activeBookingExtraProducts : Collections.emptyList();
  }

  public static class SelectedService implements Serializable {

    @Expose
    private ParkingService product;

    @Expose
    private List<Variant> variants;

    public Variant getDefaultVariant() {
      return variants != null && !variants.isEmpty() ? variants.get(0) : null;
    }

    public ParkingService getProduct() {
      return product;
    }

    /**
     * Matches on the offer line id; the first hit wins, and the result is null when there is no
     * match or no variants list.
     */
    public Variant getVariantByOfferlineId(int offerLineId) {
      for (Variant variant : variants != null ? variants : Collections.<Variant>emptyList()) {
        if (variant.offerLine.getId() == offerLineId) {
          return variant;
        }
      }
      return null;
    }

    public List<Variant> getVariants() {
      return variants != null ? variants : Collections.<Variant>emptyList();
    }

    public static class Variant implements Serializable {

      @Expose
      @SerializedName("productOffer")
      private ParkingService.OfferLine offerLine;

      @Expose
      private PriceOffer priceOffer;

      public ParkingService.OfferLine getOfferLine() {
        return offerLine;
      }

      public int getPrice() {
        // Scales the decimal amount by 100 and rounds, so 49.95 becomes 4995. Rounding instead of
        // casting avoids getting 4994 from floating-point error.
        return (int) Math.round(priceOffer.amount * 100);
      }

      public PriceOffer getPriceOffer() {
        return priceOffer;
      }

      public static class PriceOffer implements Serializable {

        @Expose
        private double amount;

        @Expose
        private double originalAmount;

        public double getAmount() {
          return amount;
        }

        public double getOriginalAmount() {
          return originalAmount;
        }
      }
    }
  }
}
