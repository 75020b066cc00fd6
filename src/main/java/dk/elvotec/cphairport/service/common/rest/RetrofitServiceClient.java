/*
 * Base class for typed Retrofit clients. init builds an OkHttp client with the timeout, then lets
 * the subclass hooks client, debug (debuggable builds only), gson and retrofit change each builder
 * in that order before the service interface is created. The default constructor calls init from
 * inside the superclass constructor, so overrides of getBaseUrl, getTimeout and the hooks run
 * before the subclass's own fields are assigned. Subclasses that need those fields should pass
 * initialize as false and call init themselves.
 */
package dk.elvotec.cphairport.service.common.rest;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import app.startup.AppConfig;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import debug.DebugInterceptor;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class RetrofitServiceClient<TService>
{

  /**
   * The same 30 seconds is used for both the connect and the read timeout.
   */
  private static final int DEFAULT_TIMEOUT = 30; // In seconds.

  private TService mService;
  private Class<TService> mServiceClass;
  private Gson mGson;
  private Retrofit mRetrofit;
  private DebugInterceptor mDebugInterceptor;

  protected RetrofitServiceClient(Class<TService> serviceClass)
  {
    this(serviceClass, true);
  }

  protected RetrofitServiceClient(Class<TService> serviceClass, boolean initialize)
  {
    mServiceClass = serviceClass;
    if (initialize) {
      init();
    }
  }

  protected abstract String getBaseUrl();

  protected int getTimeout()
  {
    return DEFAULT_TIMEOUT;
  }

  protected void client(final OkHttpClient.Builder clientBuilder){}

  protected void gson(final GsonBuilder builder){}

  protected void retrofit(final Retrofit.Builder builder){}

  protected void debug(final DebugInterceptor debugInterceptor)
  {
    // The debug interceptor is disabled by default; a subclass must override this to turn it on.
    debugInterceptor.setEnabled(false);
  }

  protected void init()
  {
    final OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
      .connectTimeout(getTimeout(), TimeUnit.SECONDS)
      .readTimeout(getTimeout(), TimeUnit.SECONDS);

    client(clientBuilder);

    if (AppConfig.isDebuggable()) {
      mDebugInterceptor = new DebugInterceptor();
      debug(mDebugInterceptor);
      // It is added after client(), so it runs after any interceptors the subclass added there.
      clientBuilder.addInterceptor(mDebugInterceptor);
    }

    final GsonBuilder gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation();
    gson(gsonBuilder);
    mGson = gsonBuilder.create();

    final Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
      .baseUrl(getBaseUrl())
      .client(clientBuilder.build())
      .addConverterFactory(GsonConverterFactory.create(mGson));

    retrofit(retrofitBuilder);
    mRetrofit = retrofitBuilder.build();
    // getGson, service and responseConverter all rely on init having run; before that their fields
    // are null.
    mService = mRetrofit.create(mServiceClass);
  }

  public Gson getGson()
  {
    return this.mGson;
  }

  public TService service()
  {
    return mService;
  }

  public <T> Converter<ResponseBody, T> responseConverter(final Type type)
  {
    return mRetrofit.responseBodyConverter(type, new Annotation[0]);
  }
}
