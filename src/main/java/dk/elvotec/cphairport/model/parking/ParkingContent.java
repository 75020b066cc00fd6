/*
 * Holds descriptive content for parking products and extra products, read from JSON keys written
 * in PascalCase. Parking product texts are looked up by car park name in a map. Extra products are
 * looked up by numeric product id through a SparseArray index built on the first lookup, and each
 * extra product indexes its variants the same way. The indexes are transient, so they are not
 * serialized and are rebuilt on the next lookup after Java deserialization.
 */
package dk.elvotec.cphairport.model.parking;

import android.util.SparseArray;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParkingContent implements Serializable {

  public static class ExtraProduct implements Serializable {

    public static class Variant implements Serializable {

      public static class Usp implements Serializable {

        @Expose
        @SerializedName("Bullets")
        private List<String> bullets;

        public List<String> getBullets() {
          return bullets;
        }
      }

      @Expose
      @SerializedName("VariantId")
      private int variantId;

      @Expose
      @SerializedName("VariantTitle")
      private String variantTitle;

      @Expose
      @SerializedName("Usp")
      private Usp usp;

      public List<String> getBullets() {
        // Returns an empty list when there is no Usp block, but null when the block exists without
        // bullets.
        return usp != null ? usp.bullets : Collections.emptyList();
      }

      public int getVariantId() {
        return variantId;
      }

      public String getVariantTitle() {
        return variantTitle;
      }
    }

    @Expose
    @SerializedName("ProductId")
    private int productId;

    @Expose
    @SerializedName("ProductTitle")
    private String productTitle;

    @Expose
    @SerializedName("Variants")
    private List<Variant> variants;

    /**
     * Built once from variants on the first findVariantForId call and not refreshed afterwards.
     */
    private transient SparseArray<Variant> variantMap;

    public Variant findVariantForId(int variantId) {
      if (variantMap == null) {
        variantMap = new SparseArray<>(variants != null ? variants.size() : 0);
        if (variants != null) {
          for (Variant variant : variants) {
            // A duplicate variant id overwrites the earlier entry, so the last one in the list
            // wins.
            variantMap.put(variant.variantId, variant);
          }
        }
      }
      // Returns null for an id that is not in the list, including when there is no variants list.
      return variantMap.get(variantId);
    }

    public int getProductId() {
      return productId;
    }
  }

  public static class ParkingProduct implements Serializable {

    public static class Usp implements Serializable {

      @Expose
      @SerializedName("Headline")
      private String headline;

      @Expose
      @SerializedName("Bullets")
      private List<String> bullets;
    }

    @Expose
    @SerializedName("Resume")
    private String resume;

    @Expose
    @SerializedName("TypeText")
    private String typeText;

    @Expose
    @SerializedName("Usp")
    private Usp usp;

    public List<String> getBullets() {
      return usp != null ? usp.bullets : Collections.emptyList();
    }

    public String getHeadline() {
      // Falls back to an empty string only when Usp is missing; a null headline inside it is
      // returned as is.
      return usp != null ? usp.headline : "";
    }

    public String getResume() {
      return resume;
    }

    public String getTypeText() {
      return typeText;
    }
  }

  @Expose
  @SerializedName("ParkingProducts")
  private Map<String, ParkingProduct> parkingProducts;

  @Expose
  @SerializedName("ExtraProducts")
  private List<ExtraProduct> extraProducts;

  private transient SparseArray<ExtraProduct> extraProductMap;

  /**
   * Builds the id index on the first call, sized to the list, and answers every lookup from it. A
   * later duplicate id replaces an earlier one, and an unknown id gives null.
   */
  public ExtraProduct findExtraForProduct(int productId) {
    if (extraProductMap == null) {
      extraProductMap = new SparseArray<>(extraProducts != null ? extraProducts.size() : 0);
      if (extraProducts != null) {
        for (ExtraProduct product : extraProducts) {
          extraProductMap.put(product.productId, product);
        }
      }
    }
    return extraProductMap.get(productId);
  }

  public ParkingProduct findParkingProduct(String carParkName) {
    // The key must equal the car park name exactly; returns null when no map was read or the name
    // is not a key.
    return parkingProducts != null ? parkingProducts.get(carParkName) : null;
  }
}
