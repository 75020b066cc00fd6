/*
 * Builds the Retrofit client for SolrService on top of SOLRRestClient, created once on the first
 * getInstance call. It keeps the base Gson setup through super.gson and adds the shared Joda
 * DateTime adapter so flight times parse. It also adds the RxJava2 call adapter so search can
 * return a Single.
 */
package app.flights;

import dk.elvotec.cphairport.service.common.solr.SOLRRestClient;

import retrofit2.Retrofit;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

import org.joda.time.DateTime;

import com.google.gson.GsonBuilder;

import adapters.DateTimeAdapter;

public class SolrSearchClient extends SOLRRestClient<SolrService> {
  private static SolrSearchClient instance;

  private SolrSearchClient() {
    super(SolrService.class);
  }

  public static SolrSearchClient getInstance() {
    if (instance == null) {
      instance = new SolrSearchClient();
    }
    return instance;
  }

  @Override protected void gson(GsonBuilder gson) {
    super.gson(gson);
    gson.registerTypeAdapter(DateTime.class, DateTimeAdapter.getInstance());
  }

  @Override protected void retrofit(Retrofit.Builder retrofit) {
    retrofit.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
  }
}
