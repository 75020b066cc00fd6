package app.auth;

import android.text.TextUtils;

import java.io.IOException;

import app.idp.IdpBackend;

import dk.elvotec.cphairport.service.idp.IDPAuthScheme;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the bearer token of its scheme to each request: PKCE the signed-in user's access token,
 * OAUTH the app's client token, NONE nothing. Without a token the request goes out as it is.
 */
public class AuthInterceptor implements Interceptor {

    private final IDPAuthScheme scheme;

    public AuthInterceptor(IDPAuthScheme scheme) {
        this.scheme = scheme;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = token();
        if (TextUtils.isEmpty(token)) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder()
                .header("Authorization", "Bearer " + token)
                .build());
    }

    private String token() {
        switch (scheme) {
            case PKCE:
                return IdpBackend.getInstance().getAccessToken();
            case OAUTH:
                return IdpBackend.getInstance().getClientAccessToken();
            default:
                return null;
        }
    }
}
