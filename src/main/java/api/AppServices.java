package api;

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
}
