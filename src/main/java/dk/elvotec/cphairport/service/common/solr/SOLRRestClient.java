/*
 * Base Retrofit client for search services. It sends every call to the configured search URL with
 * a subscription key header and sets Gson date and field naming rules. Subclasses supply only the
 * service interface class.
 */
package dk.elvotec.cphairport.service.common.solr;

import android.util.Pair;

import dk.elvotec.cphairport.service.common.rest.HeadersInterceptor;
import dk.elvotec.cphairport.service.common.rest.RetrofitServiceClient;

import app.startup.AppConfig;

import okhttp3.OkHttpClient;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.GsonBuilder;

public abstract class SOLRRestClient<TService> extends RetrofitServiceClient<TService>
{
	private static final String HEADER_AUTH = "Ocp-Apim-Subscription-Key";
	
	protected SOLRRestClient(Class<TService> clazz)
	{
		super(clazz);
	}
	
	@Override
	protected void client(OkHttpClient.Builder server)
	{
		// The key is read from AppConfig when this method runs, and the Pair keeps that value from
		// then on.
		server.addInterceptor(new HeadersInterceptor(new Pair<>(HEADER_AUTH, AppConfig.getInstance().productsApiKey)));
	}
	
	@Override
	protected String getBaseUrl()
	{
		return AppConfig.getInstance().searchUrl;
	}
	
	@Override
	protected void gson(GsonBuilder gson)
	{
		// Upper camel case maps a field such as numFound to the JSON key NumFound. Fields with
		// @SerializedName keep their given names.
		gson.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
	}
}
