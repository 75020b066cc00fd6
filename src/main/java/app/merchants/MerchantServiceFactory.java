/*
 * Builds the Retrofit client for MerchantApi with the RxJava2 call adapter, which lets its methods
 * return Single. The base URL is webBaseUrl with api/ appended directly, with no separator
 * inserted.
 */
package app.merchants;

import dk.elvotec.cphairport.service.common.rest.RetrofitServiceClient;

import app.startup.AppConfig;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class MerchantServiceFactory extends RetrofitServiceClient<MerchantApi> {

    protected MerchantServiceFactory() {
        super(MerchantApi.class);
    }

    @Override
    protected String getBaseUrl() {
        return String.format("%sapi/", AppConfig.getInstance().webBaseUrl);
    }

    @Override
    protected void retrofit(Retrofit.Builder builder) {
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
    }
}
