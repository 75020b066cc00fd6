/*
 * Holds the amounts for one parking choice as int fields, plus a nested standard price breakdown.
 * Every field is marked @Expose, so a Gson set up to honour that annotation reads and writes them.
 * Nothing here derives or checks the numbers; they come from the constructor or from
 * deserialization.
 */
package dk.elvotec.cphairport.model.parking;

import java.io.Serializable;

import com.google.gson.annotations.Expose;

public class Parking implements Serializable {

  @Expose
  private int amount;

  @Expose
  private int originalAmount;

  @Expose
  private ParkingStandardPrice standardPrice;

  /**
   * Neither the constructor nor any setter assigns this flag, so it stays false unless
   * deserialization fills it.
   */
  @Expose
  private boolean isParkingUpgrade;

  public Parking(int amount, int originalAmount, ParkingStandardPrice standardPrice) {
    this.amount = amount;
    this.originalAmount = originalAmount;
    this.standardPrice = standardPrice;
  }

  public int getAmount() {
    return amount;
  }

  public int getOriginalAmount() {
    return originalAmount;
  }

  public ParkingStandardPrice getStandardPrice() {
    return standardPrice;
  }

  public boolean isParkingUpgrade() {
    return isParkingUpgrade;
  }

  /**
   * Stores the original price, promotion discount and total exactly as given; the total is not
   * computed from the other two here.
   */
  public static class ParkingStandardPrice implements Serializable {

    @Expose
    private int originalPrice;

    @Expose
    private int promotionDiscount;

    @Expose
    private int totalPrice;

    public ParkingStandardPrice(int originalPrice, int promotionDiscount, int totalPrice) {
      this.originalPrice = originalPrice;
      this.promotionDiscount = promotionDiscount;
      this.totalPrice = totalPrice;
    }

    public int getOriginalPrice() {
      return originalPrice;
    }

    public int getPromotionDiscount() {
      return promotionDiscount;
    }

    public int getTotalPrice() {
      return totalPrice;
    }
  }
}
