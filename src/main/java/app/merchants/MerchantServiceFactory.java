package app.merchants;

import dk.elvotec.cphairport.service.common.rest.RetrofitServiceClient;

import app.startup.AppConfig;

import kf.b0_2;

import lf.g_2;

public class MerchantServiceFactory extends RetrofitServiceClient<MerchantApi> {

    protected MerchantServiceFactory() {
        super(MerchantApi.class);
    }

    @Override
    protected String getBaseUrl() {
        // webBaseUrl must end with a slash, since "api/" is appended directly after it.
        return String.format("%sapi/", AppConfig.getInstance().webBaseUrl);
    }

    @Override
    protected void retrofit(b0_2.b_2 builder) {
        builder.a(g_2.d());
    }
}
