/*
 * Models one parking booking read from JSON, and accepts either plain or booking-prefixed key
 * names through alternate serialized names. The nested Deserializer first parses the element
 * reflectively. Where the combined arrival or departure date-time keys were absent, it then
 * rebuilds those dates from separate date and time strings in Copenhagen time. Price getters
 * either convert the stored decimal price with Amounts.toCents or read the first entry of the
 * items list, and fall back to -1 or 0 when that entry is absent. Status checks combine the
 * departure date with the cancellation reason.
 */
package dk.elvotec.cphairport.model.parking;

import adapters.DateTimeAdapter;

import dk.elvotec.cphairport.util.Amounts;
import dk.elvotec.cphairport.util.CopenhagenTime;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

import logging.Logger2;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParkingBooking implements Serializable {

  /**
   * Uses a private Gson that has no ParkingBooking adapter, so fromJson below maps fields
   * reflectively instead of calling this deserializer again; the context argument is not used.
   */
  public static class Deserializer implements JsonDeserializer<ParkingBooking> {
    /**
     * Expects the date and time strings joined by a single space, with minutes as the finest unit;
     * the result is parsed in the default zone and then relabelled below.
     */
    private final DateTimeFormatter mFormatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm");
    private final Gson mGson = new GsonBuilder()
        .excludeFieldsWithoutExposeAnnotation()
        .registerTypeAdapter(DateTime.class, DateTimeAdapter.getInstance())
        .create();

    @Override
    public ParkingBooking deserialize(JsonElement json, Type typeOfT,
        JsonDeserializationContext context) {
      final ParkingBooking booking = mGson.fromJson(json, ParkingBooking.class);
      final JsonObject jsonObject = json.getAsJsonObject();
      // Runs only when no arrivalDateTime key filled the field. If the arrivalDate or arrivalTime
      // key is missing, get() returns null and the next call throws. That failure, or a parse
      // error, is logged and leaves arrivalDate null.
      if (booking.arrivalDate == null) {
        try {
          final String arrivalDate = jsonObject.get("arrivalDate").getAsString();
          final String arrivalTime = jsonObject.get("arrivalTime").getAsString();
          // withZoneRetainFields keeps the parsed wall-clock fields and only swaps the zone, so an
          // arrival of 08:30 stays 08:30 in Copenhagen rather than being shifted.
          booking.arrivalDate =
              mFormatter.parseDateTime(String.format("%s %s", arrivalDate, arrivalTime))
                  .withZoneRetainFields(CopenhagenTime.zone);
        } catch (Exception e) {
          Logger2.log(e);
        }
      }
      // Same fallback for the departure pair, handled independently, so one date can fail while
      // the other succeeds.
      if (booking.departureDate == null) {
        try {
          final String departureDate = jsonObject.get("departureDate").getAsString();
          final String departureTime = jsonObject.get("departureTime").getAsString();
          booking.departureDate =
              mFormatter.parseDateTime(String.format("%s %s", departureDate, departureTime))
                  .withZoneRetainFields(CopenhagenTime.zone);
        } catch (Exception e) {
          Logger2.log(e);
        }
      }
      return booking;
    }
  }

  /**
   * Wraps the list of priced parking items; the booking getters read only its first entry.
   */
  public static class Items implements Serializable {
    @Expose
    private List<Parking> parkings;
  }

  /**
   * Separate from the package's top-level Parking class; here prices are doubles that are
   * converted to ints when read.
   */
  public static class Parking implements Serializable {

    @Expose
    private Price standardPrice;

    public int getOriginalPrice() {
      // Returns -1 when the price block is missing, so callers can tell a missing price from zero;
      // the discount getter returns 0 instead.
      return standardPrice != null ? Amounts.toCents(standardPrice.originalPrice) : -1;
    }

    public int getPromotionDiscount() {
      return standardPrice != null ? Amounts.toCents(standardPrice.promotionDiscount) : 0;
    }

    public int getTotalPrice() {
      return standardPrice != null ? Amounts.toCents(standardPrice.totalPrice) : -1;
    }

    public static class Price implements Serializable {
      @Expose
      private double basePrice;

      @Expose
      private double promotionDiscount;

      @Expose
      private double totalPrice;

      @Expose
      private double originalPrice;
    }
  }

  /**
   * Either key fills the field on reading; writing uses the first name.
   */
  @Expose
  @SerializedName(value = "guid", alternate = "bookingGuid")
  private String guid;

  @Expose
  @SerializedName(value = "id", alternate = "bookingId")
  private int id;

  @Expose
  @SerializedName(value = "reference", alternate = "bookingReference")
  private String reference;

  @Expose
  private double price;

  @Expose
  private String qrCode;

  @Expose
  private String cancellationReason;

  /**
   * Filled directly when the JSON carries arrivalDateTime; otherwise the Deserializer tries to
   * build it from separate fields.
   */
  @Expose
  @SerializedName("arrivalDateTime")
  private DateTime arrivalDate;

  @Expose
  @SerializedName("departureDateTime")
  private DateTime departureDate;

  @Expose
  @SerializedName(value = "lastActionDate", alternate = "lastActionDateTime")
  private DateTime lastActionDate;

  @Expose
  @SerializedName("vehicleRegistrationNumber")
  private String vehicleRegistrationNumber;

  @Expose
  private int productId;

  @Expose
  private int promotionSaving;

  @Expose
  private Items items;

  @Expose
  private String status;

  @Expose
  private String promotionName;

  @Expose
  private String promotionCode;

  @Expose
  private boolean validPromotionCode;

  @Expose
  private boolean useMemberPrice;

  @Expose
  private String email;

  /**
   * Leaves guid, items, status and the promotion fields at their defaults.
   */
  public ParkingBooking(int id, String reference, double price, String qrCode,
      String cancellationReason, DateTime arrivalDate, DateTime departureDate,
      DateTime lastActionDate, String vehicleRegistrationNumber, String email) {
    this.id = id;
    this.reference = reference;
    this.price = price;
    this.qrCode = qrCode;
    this.cancellationReason = cancellationReason;
    this.arrivalDate = arrivalDate;
    this.departureDate = departureDate;
    this.lastActionDate = lastActionDate;
    this.vehicleRegistrationNumber = vehicleRegistrationNumber;
    this.email = email;
  }

  public DateTime getArrivalDate() {
    return arrivalDate;
  }

  public String getCancellationReason() {
    return cancellationReason;
  }

  public DateTime getDepartureDate() {
    return departureDate;
  }

  public String getEmail() {
    // Never returns null; a missing email becomes an empty string.
    return email != null ? email : "";
  }

  public String getGuid() {
    return guid;
  }

  public int getId() {
    return id;
  }

  public DateTime getLastActionDate() {
    return lastActionDate;
  }

  public double getPrice() {
    return price;
  }

  public int getProductAmount() {
    // Takes the first item's total. Returns -1 when the items block is missing, when the list is
    // missing or empty, or when the first item has no price.
    return items != null && items.parkings != null && !items.parkings.isEmpty() ? items.parkings.get(0).getTotalPrice() : -1;
  }

  public int getProductId() {
    return productId;
  }

  public int getProductOriginalAmount() {
    return items != null && items.parkings != null && !items.parkings.isEmpty() ? items.parkings.get(0).getOriginalPrice() : -1;
  }

  public String getPromotionCode() {
    return promotionCode;
  }

  public int getPromotionDiscount() {
    return items != null && items.parkings != null && !items.parkings.isEmpty() ? items.parkings.get(0).getPromotionDiscount() : 0;
  }

  public String getPromotionName() {
    return promotionName;
  }

  public int getPromotionSaving() {
    return promotionSaving;
  }

  public String getQrCode() {
    return qrCode;
  }

  public String getReference() {
    return reference;
  }

  public String getStatus() {
    return status;
  }

  /**
   * Unlike getProductAmount, this converts the booking-level price field through Amounts.toCents.
   */
  public int getTotalAmount() {
    return Amounts.toCents(price);
  }

  public String getVehicleRegistrationNumber() {
    return vehicleRegistrationNumber;
  }

  /**
   * True only when the booking is neither past its expiry window nor cancelled.
   */
  public boolean isActive() {
    return !isExpired() && !isCancelled();
  }

  public boolean isCancelled() {
    // Any non-null cancellation reason counts as cancelled; the status string is not consulted.
    return cancellationReason != null;
  }

  public boolean isExpired() {
    // A booking expires 72 hours after departure, measured against the current time: a departure
    // at 10:00 counts as expired from 10:00 three days later.
    return departureDate.plusHours(72).isBeforeNow();
  }

  public boolean isUseMemberPrice() {
    return useMemberPrice;
  }

  public boolean isValidPromotionCode() {
    return validPromotionCode;
  }
}
