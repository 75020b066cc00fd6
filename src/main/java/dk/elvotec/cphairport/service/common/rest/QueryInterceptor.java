/*
 * Appends a fixed set of query parameters to the URL of every request that goes through this
 * OkHttp client.
 */
package dk.elvotec.cphairport.service.common.rest;

import android.util.Pair;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class QueryInterceptor implements Interceptor
{

  private final Pair<String, String>[] queries;

  @SafeVarargs
  public QueryInterceptor(Pair<String, String>... queries)
  {
    this.queries = queries;
  }

  @Override
  public Response intercept(Chain chain) throws IOException
  {
    Request request = chain.request();

    HttpUrl.Builder urlBuilder = request.url().newBuilder();

    for (Pair<String, String> query : queries) {
      // addQueryParameter appends and encodes the value, so a name already in the URL appears
      // twice, as in ?a=1&a=2.
      urlBuilder.addQueryParameter(query.first, query.second);
    }

    Request newRequest = request.newBuilder().url(urlBuilder.build()).build();

    return chain.proceed(newRequest);
  }
}
