/*
 * Retrofit declarations of the IDP: a form-encoded client-token request and three account calls
 * returning RxJava 2 types.
 */
package oauth;

import dk.elvotec.cphairport.model.advantage.AdvantageAccountInfo;
import dk.elvotec.cphairport.model.advantage.AdvantageMember;

import io.reactivex.Completable;
import io.reactivex.Single;

import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * REST endpoints of the IDP, relative to AppConfig's idpBaseUrl.
 */
public interface IdpService {

    /**
     * Client token: authorization is the client's Basic credentials.
     */
    @FormUrlEncoded
    @POST("connect/token")
    Single<OAuthToken> requestToken(@Header("Authorization") String authorization,
                                    @Field("grant_type") String grantType,
                                    @Field("scope") String scope);

    /**
     * The account calls take no Authorization argument, so any credentials come from the client
     * that built the service, such as an IdpRegistry client for PKCE or OAUTH.
     */
    @GET("api/account/info")
    Single<AdvantageAccountInfo> getAccountInfo();

    @GET("api/account/member")
    Single<AdvantageMember> getMember();

    @DELETE("api/account")
    Completable deleteAccount();
}
