/*
 * Describes one car park read from JSON: its id, name, coordinates, description, map data,
 * transfers and facility type. The getters turn a missing facility type or transfer method into
 * UNDEFINED, so callers can switch on them without null checks. The class also builds a navigation
 * Uri from the coordinates. It reports whether the name is in a fixed set of car parks that show a
 * travel time.
 */
package dk.elvotec.cphairport.model.parking;

import android.annotation.SuppressLint;
import android.net.Uri;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParkingCarPark implements Serializable {

  /**
   * The JSON values "1", "2" and "3" map to the first three constants. Gson leaves the field null
   * for any other value, and getFacilityType reports that as UNDEFINED.
   */
  public enum FacilityType {
    @SerializedName("1") OUTDOOR_PARKING,
    @SerializedName("2") INDOOR_PARKING,
    @SerializedName("3") INDOOR_AND_OUTDOOR_PARKING,
    UNDEFINED
  }

  private static final Set<String> WITH_TRAVEL_TIME = new HashSet<>();

  static {
    WITH_TRAVEL_TIME.add("P1");
    WITH_TRAVEL_TIME.add("P15");
    WITH_TRAVEL_TIME.add("P17");
    WITH_TRAVEL_TIME.add("P19");
  }

  @Expose
  @SerializedName(value = "id", alternate = "carParkId")
  private int id;

  @Expose
  @SerializedName(value = "name", alternate = "carParkName")
  private String name;

  @Expose
  private double latitude;

  @Expose
  private double longitude;

  @Expose
  private String description;

  /**
   * Read from the transferFrequency key, though it is stored as a facility type.
   */
  @Expose
  @SerializedName("transferFrequency")
  private FacilityType facilityType;

  @Expose
  private int mapType;

  @Expose
  private String mapImageUrl;

  @Expose
  private List<ParkingTransfer> transfers;

  @Expose
  private ParkingTransferMethod transferMethod;

  @Expose
  private String transferTime;

  private ParkingSpaces parkingSpaces;

  public ParkingCarPark(int id, String name, double latitude, double longitude) {
    this.id = id;
    this.name = name;
    this.latitude = latitude;
    this.longitude = longitude;
  }

  public String getDescription() {
    return description;
  }

  public FacilityType getFacilityType() {
    return facilityType == null ? FacilityType.UNDEFINED : facilityType;
  }

  public int getId() {
    return id;
  }

  public double getLatitude() {
    return latitude;
  }

  public double getLongitude() {
    return longitude;
  }

  public String getMapImageUrl() {
    return mapImageUrl;
  }

  public int getMapType() {
    return mapType;
  }

  public String getName() {
    return name;
  }

  @SuppressLint("DefaultLocale")
  public Uri getNavigateUri() {
    // %s prints the doubles with Double.toString, which does not depend on locale; the zoom is
    // fixed at 10.
    return Uri.parse(String.format("google.navigation:q=%s,%s&z=%d", getLatitude(), getLongitude(), 10));
  }

  public ParkingSpaces getParkingSpaces() {
    return parkingSpaces;
  }

  public ParkingTransferMethod getTransferMethod() {
    return transferMethod == null ? ParkingTransferMethod.UNDEFINED : transferMethod;
  }

  public String getTransferTime() {
    return transferTime;
  }

  public List<ParkingTransfer> getTransfers() {
    return transfers;
  }

  public boolean hasTravelTime() {
    // Exact, case-sensitive match of the name against the fixed set; a null name gives false.
    return WITH_TRAVEL_TIME.contains(getName());
  }

  public void setParkingSpaces(ParkingSpaces parkingSpaces) {
    this.parkingSpaces = parkingSpaces;
  }

  @SuppressLint("DefaultLocale")
  @Override
  public String toString() {
    return String.format("id: %d, name: %s, latitude: %f longitude: %f",
        getId(), getName(), getLatitude(), getLongitude());
  }
}
