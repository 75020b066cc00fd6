package api;

import com.google.gson.GsonBuilder;

import dk.elvotec.cphairport.model.shop.ShopFilter;
import dk.elvotec.cphairport.service.common.solr.SOLRRestClient;

/**
 * Client of the shop catalogue on the search service (base URL, key and Gson settings of
 * {@link SOLRRestClient}).
 */
public final class AppServices extends SOLRRestClient<ShopApi> {

    private static AppServices instance;

    private AppServices() {
        super(ShopApi.class);
    }

    public static synchronized AppServices getInstance() {
        if (instance == null) {
            instance = new AppServices();
        }
        return instance;
    }

    @Override
    protected void gson(GsonBuilder gson) {
        super.gson(gson);
        // The facet counts of a product search are read by the filter's own deserializer.
        gson.registerTypeAdapter(ShopFilter.class, new ShopFilter.Deserializer());
    }
}
