/*
 * Declares Retrofit calls on the search service's catalogue paths. Each method returns an
 * unstarted Call, which the caller executes or enqueues. Entries of the params map become query
 * parameters. Each filter query string becomes a separate fq parameter, so several filters travel
 * in one request. Two pairs of methods share a path and differ only in the type the response body
 * is parsed into.
 */
package api;

import java.util.Map;

import dk.elvotec.cphairport.model.shop.ShopCategory;
import dk.elvotec.cphairport.model.shop.ShopDestination;
import dk.elvotec.cphairport.model.shop.ShopFilter;
import dk.elvotec.cphairport.model.shop.ShopFreightProduct;
import dk.elvotec.cphairport.model.shop.ShopProduct;
import dk.elvotec.cphairport.service.common.solr.SOLRResponse;
import dk.elvotec.cphairport.service.shop.solr.response.SOLRFacetResponse;
import dk.elvotec.cphairport.service.shop.solr.response.SOLRGroupedResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The shop catalogue on the search service (Solr): each call takes the Solr parameters of the
 * query (q, rows, start, fl, sort, group.*, facet.*) and its filter queries (fq, repeated).
 */
public interface ShopApi {

    @GET("search/categories")
    Call<SOLRResponse<ShopCategory>> getCategories(@QueryMap Map<String, Object> params, @Query("fq") String... filterQueries);

    /**
     * Same path as getProducts, but the body is read as facets, so the params are expected to
     * request facet.* counts.
     */
    @GET("search/products")
    Call<SOLRFacetResponse<ShopFilter>> getFacets(@QueryMap Map<String, Object> params, @Query("fq") String... filterQueries);

    @GET("search/products")
    Call<SOLRResponse<ShopProduct>> getProducts(@QueryMap Map<String, Object> params, @Query("fq") String... filterQueries);

    @GET("search/destinations")
    Call<SOLRResponse<ShopDestination>> getDestinations(@QueryMap Map<String, Object> params, @Query("fq") String... filterQueries);

    /**
     * Same path as getDestinations, but read as a grouped response, so the params are expected to
     * carry group.* settings.
     */
    @GET("search/destinations")
    Call<SOLRGroupedResponse<ShopDestination>> getGroupedDestinations(@QueryMap Map<String, Object> params, @Query("fq") String... filterQueries);

    @GET("search/freightproducts")
    Call<SOLRResponse<ShopFreightProduct>> getFreightProducts(@QueryMap Map<String, Object> params, @Query("fq") String... filterQueries);
}
