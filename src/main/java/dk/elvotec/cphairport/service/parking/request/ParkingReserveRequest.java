/*
 * Request for reserving a parking product. The constructor sets its fields once and marks each
 * with @Expose for JSON: the product id, the user id, affiliate and promotion codes, arrival and
 * departure dates, the usePromoCodePrice flag and the structured product result. Unlike
 * ParkingAddServiceRequest, which takes DateTime, the dates here are Strings, so callers must
 * format them before building the request.
 */
package dk.elvotec.cphairport.service.parking.request;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import dk.elvotec.cphairport.model.parking.ParkingStructuredProduct;

import com.google.gson.annotations.Expose;

public class ParkingReserveRequest {
    @Expose
    private int productId;
    @Expose
    private String userId;
    @Expose
    private String affiliateCode;
    @Expose
    private String promotionCode;
    @Expose
    private String arrivalDate;
    @Expose
    private String departureDate;
    @Expose
    private boolean usePromoCodePrice;
    @Expose
    private ParkingStructuredProduct.Result result;

    public ParkingReserveRequest(int productId, String userId, String affiliateCode, String promotionCode, String arrivalDate, String departureDate,
                                 boolean usePromoCodePrice, ParkingStructuredProduct.Result result) {
        this.productId = productId;
        this.userId = userId;
        this.affiliateCode = affiliateCode;
        this.promotionCode = promotionCode;
        this.arrivalDate = arrivalDate;
        this.departureDate = departureDate;
        this.usePromoCodePrice = usePromoCodePrice;
        this.result = result;
    }

    @SuppressLint("DefaultLocale")
    @Override
    @NonNull
    public String toString() {
        // %s prints null fields as "null", and the boolean and result print in their own string
        // forms.
        return String.format("ParkingReserveRequest{productId=%d, userId='%s', affiliateCode='%s', promotionCode='%s', arrivalDate=%s, " +
                        "departureDate=%s, String usePromoCodePrice=%s, Result result=%s}",
                productId, userId, affiliateCode, promotionCode, arrivalDate, departureDate, usePromoCodePrice, result);
    }
}
