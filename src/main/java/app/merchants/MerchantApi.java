package app.merchants;

import dk.elvotec.cphairport.model.merchants.Merchant;
import dk.elvotec.cphairport.model.merchants.MerchantCategory;

import java.util.List;

import nf.f_2;
import nf.t_2;

import ob.x_2;

public interface MerchantApi {

  @f_2("Merchant/GetMerchantCategories")
  x_2<List<MerchantCategory>> getMerchantCategories(@t_2("language") String language);

  /**
   * MerchantRepository always passes true here, and passes the same language to both calls.
   */
  @f_2("Merchant/GetAllMerchants")
  x_2<List<Merchant>> getAllMerchants(
    @t_2("language") String language,
    @t_2("openingHoursAsViewFormat") boolean openingHoursAsViewFormat);
}
