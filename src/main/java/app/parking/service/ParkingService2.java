/*
 * Supplies a lazily created, shared Retrofit client for ParkingApi that uses AppConfig's webApiUrl
 * as its base URL.
 */
package app.parking.service;

import app.startup.AppConfig;

import dk.elvotec.cphairport.service.common.rest.RetrofitServiceClient;

import json.GsonHolder;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ParkingService2 extends RetrofitServiceClient<ParkingApi> {
   private static ParkingService2 instance;

   public static ParkingService2 getInstance() {
      if (instance == null)
         instance = new ParkingService2();

      return instance;
   }

   protected ParkingService2() {
      super(ParkingApi.class);
   }

   @Override
   protected String getBaseUrl() {
      return AppConfig.getInstance().webApiUrl;
   }

   @Override
   protected void retrofit(Retrofit.Builder builder) {
      // The Gson converter parses responses such as ParkingContent with the shared GsonHolder
      // instance, and the RxJava2 call adapter lets ParkingApi return Single.
      builder
            .addConverterFactory(GsonConverterFactory.create(GsonHolder.getGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
   }
}
