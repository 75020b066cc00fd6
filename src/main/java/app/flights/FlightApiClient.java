/*
 * Builds the Retrofit client for the flight-info REST API that FlightRepository calls for details,
 * notifications and subscriptions. The overridden hooks customise the builders the base class
 * hands in. Every request gets an AuthInterceptor with the PKCE scheme, Joda date types are read
 * through the shared Gson adapters, and the RxJava2 call adapter lets FlightService methods return
 * Single and Completable.
 */
package app.flights;

import dk.elvotec.cphairport.service.common.rest.EnumConverterFactory;
import dk.elvotec.cphairport.service.common.rest.RetrofitServiceClient;
import dk.elvotec.cphairport.service.idp.IDPAuthScheme;

import app.startup.AppConfig;

import app.auth.AuthInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

import debug.DebugInterceptor;

import com.google.gson.GsonBuilder;

import adapters.DateTimeAdapter;
import adapters.LocalDateTimeAdapter;

public class FlightApiClient extends RetrofitServiceClient<FlightService> {
  private static FlightApiClient instance;

  private FlightApiClient() {
    super(FlightService.class);
  }

  /**
   * One shared client, created on the first call and returned on each later call.
   */
  public static FlightApiClient getInstance() {
    if (instance == null) {
      instance = new FlightApiClient();
    }
    return instance;
  }

  @Override protected void client(OkHttpClient.Builder client) {
    client.addInterceptor(new AuthInterceptor(IDPAuthScheme.PKCE));
  }

  @Override protected String getBaseUrl() {
    // Read from AppConfig each time this hook runs, so the URL is whatever the loaded config holds
    // at that moment.
    return AppConfig.getInstance().flightInfoUrl;
  }

  @Override protected void gson(GsonBuilder gson) {
    gson.registerTypeAdapter(DateTime.class, DateTimeAdapter.getInstance());
    gson.registerTypeAdapter(LocalDateTime.class, LocalDateTimeAdapter.getInstance());
  }

  @Override protected void retrofit(Retrofit.Builder retrofit) {
    retrofit.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(new EnumConverterFactory());
  }

  @Override protected void debug(DebugInterceptor debug) {
    // Debug logging is switched on for this client whatever the build.
    debug.setEnabled(true);
  }
}
