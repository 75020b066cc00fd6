/*
 * Builds the single shared Retrofit client for the shop API, which ShopService2 reaches through
 * getInstance().service(). The base class is given the ShopService interface. Its hooks add an
 * OAuth interceptor to the OkHttp client, set JSON date and type handling, and point requests at
 * the configured products URL.
 */
package app.shop;

import app.auth.AuthInterceptor;

import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.shop.ShopItem;
import dk.elvotec.cphairport.model.shop.ShopPickup;
import dk.elvotec.cphairport.model.shop.ShopTicketValidationCode;
import dk.elvotec.cphairport.service.common.rest.RetrofitServiceClient;
import dk.elvotec.cphairport.service.idp.IDPAuthScheme;

import app.startup.AppConfig;

import okhttp3.OkHttpClient;

import com.google.gson.GsonBuilder;

public class ShopServiceClient extends RetrofitServiceClient<ShopService> {
    private static ShopServiceClient instance;

    public static ShopServiceClient getInstance() {
        if (instance == null) {
            instance = new ShopServiceClient();
        }
        return instance;
    }

    private ShopServiceClient() {
        super(ShopService.class);
    }

    @Override
    protected void client(OkHttpClient.Builder clientBuilder) {
        clientBuilder.addInterceptor(new AuthInterceptor(IDPAuthScheme.OAUTH));
    }

    @Override
    protected void gson(GsonBuilder gsonBuilder) {
        // Dates are read and written with a time and a numeric zone offset such as +0100; the four
        // model types use the registered custom type adapters instead of Gson's default
        // reflection.
        gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .registerTypeAdapter(ShopCart.class, new ShopCart.CartDeserializer())
                .registerTypeAdapter(ShopItem.class, new ShopItem.Serializer())
                .registerTypeAdapter(ShopPickup.class, new ShopPickup.Serializer())
                .registerTypeAdapter(ShopTicketValidationCode.class, new ShopTicketValidationCode.Serializer());
    }

    @Override
    protected String getBaseUrl() {
        return AppConfig.getInstance().productsUrl;
    }
}
