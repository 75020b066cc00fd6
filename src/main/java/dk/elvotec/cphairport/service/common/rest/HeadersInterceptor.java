/*
 * Adds a fixed set of headers to every request that passes through this OkHttp client.
 */
package dk.elvotec.cphairport.service.common.rest;

import android.util.Pair;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeadersInterceptor implements Interceptor
{

  private final Pair<String, String>[] headers;

  @SafeVarargs
  public HeadersInterceptor(Pair<String, String>... headers)
  {
    this.headers = headers;
  }

  @Override
  public Response intercept(Chain chain) throws IOException
  {
    Request request = chain.request();

    Request.Builder requestBuilder = request.newBuilder();

    for (Pair<String, String> header : headers) {
      // addHeader appends rather than replaces, so a header that is already present ends up with
      // two values.
      requestBuilder.addHeader(header.first, header.second);
    }

    Request newRequest = requestBuilder.build();

    return chain.proceed(newRequest);
  }
}
