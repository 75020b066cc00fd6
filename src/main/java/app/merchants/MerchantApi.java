/*
 * Declares the Retrofit endpoints for merchant categories and for all merchants. Each takes a
 * language query parameter and returns a Single that emits the decoded list once.
 */
package app.merchants;

import dk.elvotec.cphairport.model.merchants.Merchant;
import dk.elvotec.cphairport.model.merchants.MerchantCategory;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Query;

import io.reactivex.Single;

public interface MerchantApi {

  @GET("Merchant/GetMerchantCategories")
  Single<List<MerchantCategory>> getMerchantCategories(@Query("language") String language);

  @GET("Merchant/GetAllMerchants")
  Single<List<Merchant>> getAllMerchants(
    @Query("language") String language,
    @Query("openingHoursAsViewFormat") boolean openingHoursAsViewFormat);
}
