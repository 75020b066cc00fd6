/*
 * Manages the user's sign-in against an OpenID Connect identity provider through AppAuth, and
 * keeps the resulting session in memory and in shared preferences. observeLoginIntent fetches the
 * provider's discovery document and emits a browser intent. The caller passes that result to
 * handleAuthResponse, which exchanges the authorization code for tokens, loads the account info,
 * sets a contact key from it and emits a LoginEvent. The AuthState is loaded lazily from
 * preferences, shared through an AtomicReference and written back synchronously on each change,
 * while a separate client-credentials token serves getClientAccessToken. init must run before
 * getInstance, and logout resets the AuthState and clears the cached account and member data.
 */
package app.idp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.model.advantage.AdvantageAccountInfo;
import dk.elvotec.cphairport.model.advantage.AdvantageMember;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;
import dk.elvotec.cphairport.service.idp.IDPAuthScheme;
import dk.elvotec.cphairport.service.idp.IDPError;

import app.startup.AppConfig;

import app.push.MarketingCloudManager;

import app.translations.Translations;

import app.api.AppPreferences;

import oauth.IdpRegistry;
import oauth.OAuthToken;

import net.openid.appauth.ClientSecretBasic;

import okhttp3.Credentials;

import logging.Logger2;

import io.reactivex.subjects.PublishSubject;

import io.reactivex.Completable;
import io.reactivex.SingleEmitter;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

import schedulers.SchedulerProvider;

import io.reactivex.disposables.Disposable;

import retry.IoScheduler;

import com.google.gson.GsonBuilder;
import com.google.gson.Gson;

import java.util.concurrent.atomic.AtomicReference;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.ClientAuthentication;
import net.openid.appauth.TokenRequest;
import net.openid.appauth.TokenResponse;

import org.json.JSONException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Helper class to handle all aspects of IDP backend interaction.
 */
public final class IdpBackend {
    /**
     * Immutable event pushed through getEvents; message is only filled for failures, where it
     * carries the translated login error text, and is null for the other types.
     */
    public static final class LoginEvent {
        // 1 logged in, 2 logged out, 3 login failed, 4 login cancelled
        public final int type;
        public final String message;

        private LoginEvent(int type, String message) {
            this.type = type;
            this.message = message;
        }
    }

    /**
     * Shared by every instance and handed to Single.retry in applyRetryPolicy and
     * getClientAccessToken, so it decides when a failed request is resubscribed.
     */
    private static final IoScheduler executor = new IoScheduler(5);

    /**
     * Holds the single instance created by init; getInstance throws while it is still null.
     */
    private static final AtomicReference<IdpBackend> instance = new AtomicReference<>(null);
    /**
     * Created without a Looper argument, so it posts to the looper of the thread that runs init;
     * onAccessTokenResult uses it to run logout after the AppAuth callback returns.
     */
    private final Handler handler = new Handler();
    /**
     * Account-info load started by the constructor or by a token exchange; kept so clearSession
     * can dispose it, and reset to null by clearSubscription when the startup load ends.
     */
    private Disposable subscription;
    /**
     * In-memory cache filled by fetchMember and read by getMember and hasMember; cleared by
     * clearSession.
     */
    private AdvantageMember member;
    /**
     * Set by saveAccountInfo or restored from preferences in loadAccountInfo; a non-null value
     * makes loadAccountInfo skip the remote call and is one of the two conditions of isLoggedIn.
     */
    private AdvantageAccountInfo accountInfo;
    /**
     * Client-credentials token, separate from the user's AuthState; loaded from preferences on
     * first use and replaced when missing or expired.
     */
    private OAuthToken oauthToken;
    private Gson serializer;
    private final AuthorizationService authService;
    private final SharedPreferences prefs;
    /**
     * Starts empty and is filled on the first getAuthState call; saveAuthState and logout replace
     * the held object.
     */
    private final AtomicReference<AuthState> authState = new AtomicReference<>();
    private final PublishSubject<LoginEvent> events = PublishSubject.create();

    /**
     * State will be set through AuthorizationService calls. Will be lazily loaded
     * using {@link #getAuthState()}
     */

    private IdpBackend(Context context) {
        // The connection builder makes AppAuth's token and refresh requests use openConnection's
        // timeouts and redirect setting. When the stored state is already authorized, the account
        // info is reloaded at startup and the contact key set; the result or error only clears
        // subscription.
        authService = new AuthorizationService(context, new AppAuthConfiguration.Builder()
                .setConnectionBuilder(IdpBackend::openConnection)
                .build());
        prefs = AppPreferences.getInstance().getUserDataPreferences();

        if (getAuthState().isAuthorized()) {
            subscription = loadAccountInfo()
                    .flatMap(IdpBackend::buildMemberSync)
                    .subscribe(this::clearSubscription);
        } else {
            Logger2.debug("Not logged in");
        }
    }

    private AuthState getAuthState() {
        if (authState.get() != null) {
            return authState.get();
        }

        // Two threads can both see null and both load from preferences; compareAndSet lets only
        // the first store its copy, and the loser returns the winner's object so every caller
        // mutates the same AuthState.
        AuthState state = loadStoredAuthState();
        if (authState.compareAndSet(null, state)) {
            return state;
        }

        return authState.get();
    }

    /**
     * Get instance of the {@link IdpBackend}. Must call {@link #init(Context)} first.
     */
    public static IdpBackend getInstance() {
        IdpBackend instance = IdpBackend.instance.get();
        if (instance == null) {
            throw new IllegalStateException("IDPBackend was not initialized");
        }
        return instance;
    }

    private Gson getSerializer() {
        if (serializer == null) {
            // Only fields marked @Expose are written or read, both for the account info and the
            // OAuth token JSON kept in preferences.
            serializer = new GsonBuilder()
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
        }
        return serializer;
    }

    /**
     * Initialize the {@link IdpBackend} instance
     */
    public static void init(Context context) {
        // Later calls leave the first instance in place, so the Context of the first call is the
        // one AuthorizationService keeps.
        if (instance.get() == null) {
            instance.set(new IdpBackend(context));
        }
    }

    /**
     * Handle intent to login
     */
    private void performLogin(SingleEmitter<Intent> emitter) {
        // idpOrigin is passed to fetchFromUrl as the full discovery document URI; the result
        // arrives in onServiceConfigFetched, which completes the emitter.
        Uri configUri = Uri.parse(AppConfig.getInstance().idpOrigin);
        AuthorizationServiceConfiguration.fetchFromUrl(configUri, (configuration, ex) ->
                onServiceConfigFetched(emitter, configuration, ex), IdpBackend::openConnection);
    }

    /**
     * Opens the IDP's URLs as configured (AppAuth's default builder accepts https only).
     */
    private static HttpURLConnection openConnection(Uri uri) throws IOException {
        // Used by both AuthorizationService and the discovery fetch: 15 s to connect, 10 s to
        // read, and redirects are not followed, so a 3xx response reaches AppAuth as is.
        HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(10000);
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    private void onServiceConfigFetched(SingleEmitter<Intent> emitter,
                                        AuthorizationServiceConfiguration configuration,
                                        AuthorizationException ex) {
        // on failure, dispatch error
        if (ex != null || configuration == null) {
            Logger2.exception(ex, "Failed to fetch configuration");
            emitter.onError(ex);
            return;
        }

        // pkceName is sent as the client id and "code" as the response type; AppAuth's builder
        // adds a PKCE code verifier by default. prompt=login asks the provider to show its login
        // form even when it already has a session.
        AuthorizationRequest.Builder builder = new AuthorizationRequest.Builder(
                configuration,
                AppConfig.getInstance().pkceName,
                "code",
                Uri.parse(AppConfig.getInstance().authRedirectUri));

        AuthorizationRequest authRequest = builder
                .setScopes("openid", "offline_access")
                .setUiLocales(AppConfig.getInstance().language)
                .setPrompt("login")
                .build();

        Logger2.debug("Auth URL: %s", authRequest.toUri());

        // The emitted intent opens the authorization page; its result must be handed to
        // handleAuthResponse.
        emitter.onSuccess(authService.getAuthorizationRequestIntent(authRequest));
    }

    private static void logDeleteAccount(Disposable r) {
        Logger2.debug("Deleting advantage member account...");
    }

    private void onTokenRefreshed(OAuthToken token) {
        final long expiry = 5 * 60; // expire 5 minutes before token
        // With expiresIn 3600 and the clock at 1,000,000 s, expiresAt becomes 1,000,000 + 3600 -
        // 300 = 1,003,300, so the stored expiry lies five minutes before the real one.
        token.setExpiresAt(System.currentTimeMillis() / 1000 + token.getExpiresIn() - expiry);
        Logger2.debug("Refreshed OAuth token");
        // Runs inside the blocking chain of getClientAccessToken, so the token is handed to
        // preferences before that method returns.
        saveOAuthToken(token);
    }

    private void onAccessTokenResult(String lastAccessToken,
                                     AuthState authState,
                                     SingleEmitter<String> emitter,
                                     String accessToken,
                                     String idToken,
                                     AuthorizationException ex) {

        // AppAuth passes back the current token, or refreshes it first when it has expired; a
        // value different from lastAccessToken means a refresh happened, so the new tokens are
        // committed before the caller gets the token.
        if (!TextUtils.isEmpty(accessToken)) {
            if (!TextUtils.equals(lastAccessToken, accessToken)) {
                Logger2.debug("Token was refreshed");
                persistAuthState(authState);
            }
            emitter.onSuccess(accessToken);
        } else {
            if (ex != null) {
                Logger2.error("Failed to get access token: %s", ex.toString());
                // Any failure that carries an exception ends the session; logout is posted rather
                // than called, so it runs on the handler's thread after this callback returns.
                handler.post(this::logout);
            }
            emitter.onError(ex);
        }
    }

    /**
     * Get the available access token to use for API calls
     */
    private void performTokenRequest(AuthState authState,
                                     String lastAccessToken,
                                     SingleEmitter<String> emitter) {
        // createClientAuth sends the service secret with HTTP Basic on any refresh request AppAuth
        // makes here.
        authState.performActionWithFreshTokens(authService, createClientAuth(),
                (accessToken, idToken, ex) -> onAccessTokenResult(lastAccessToken,
                        authState,
                        emitter,
                        accessToken,
                        idToken,
                        ex));
    }

    /**
     * Used as Single.retry's predicate in getAccessToken: only an AuthorizationException with code
     * 2 is retried, and retrying stops once retry's counter reaches 5; any other error goes
     * straight to blockingGet.
     */
    private static boolean shouldRetryTokenRequest(Integer retry, Throwable err) {
        // retry up to 5 times on authorization error code 2
        return (err instanceof AuthorizationException) &&
                (((AuthorizationException) err).code == 2) &&
                retry < 5;
    }

    /**
     * Caches the info both in memory and as JSON under CPHAccountInfo, so loadAccountInfo can use
     * it after a restart without a network call.
     */
    private void saveAccountInfo(AdvantageAccountInfo info) {
        Logger2.debug("Found remote account info: %s", info);
        accountInfo = info;
        prefs.edit()
                .putString("CPHAccountInfo",
                        getSerializer().toJson(accountInfo))
                .apply();
    }

    /**
     * Sets the contact key from the account's internal id and passes the same info on once that
     * Completable finishes; a failure there fails the whole load.
     */
    private static SingleSource<AdvantageAccountInfo> buildMemberSync(AdvantageAccountInfo info) {
        return MarketingCloudManager.getInstance()
                .setContactKey(info.getSalesForceInternalId())
                .toSingleDefault(info);
    }

    /**
     * Signature matches subscribe's BiConsumer; both arguments are ignored, the finished load only
     * needs to stop being disposable by clearSession.
     */
    private void clearSubscription(AdvantageAccountInfo info, Throwable throwable) {
        subscription = null;
    }

    /**
     * Same step as buildMemberSync, used on the login path, where its outcome decides which
     * LoginEvent is sent.
     */
    private static SingleSource<AdvantageAccountInfo> buildMemberSyncFromToken(AdvantageAccountInfo info) {
        return MarketingCloudManager.getInstance()
                .setContactKey(info.getSalesForceInternalId())
                .toSingleDefault(info);
    }

    /**
     * subscribe supplies either a value or an error: a value means the login chain finished, while
     * a null value, as on any error, becomes a failed-login event.
     */
    private void onMemberSyncDone(AdvantageAccountInfo info_, Throwable err) {
        if (info_ != null) {
            onLoginSucceeded();
        } else {
            onLoginFailed(err);
        }
    }

    /**
     * Callback of the code exchange. The token response or error is stored in the AuthState first,
     * so a later getAccessToken sees the new tokens; only then is the account info loaded.
     */
    private void onTokenExchanged(TokenResponse response, AuthorizationException ex) {
        applyTokenResponse(response, ex);

        if (ex == null) {
            subscription = loadAccountInfo()
                    .flatMap(IdpBackend::buildMemberSyncFromToken)
                    .subscribe(this::onMemberSyncDone);
        } else {
            Logger2.error("Failed IDP token exchange: %s", ex.toString());
            onLoginFailed(ex);
        }
    }

    /**
     * Wraps whatever error is left after retries, so callers of these requests see one error type.
     */
    private static <T> SingleSource<T> toIdpError(Throwable err) {
        return Single.error(new IDPError(err));
    }

    /**
     * Moves results to SchedulerProvider's scheduler, resubscribes as executor allows, then maps
     * the final error through toIdpError; applied with compose through retryTransformer.
     */
    private static <T> SingleSource<T> applyRetryPolicy(Single<T> source) {
        return source.observeOn(SchedulerProvider.scheduler())
                .retry(executor)
                .onErrorResumeNext(IdpBackend::toIdpError);
    }

    private static void logLoadingMember(Disposable r) {
        Logger2.debug("Loading advantage member...");
    }

    /**
     * Any error from fetchMember, already wrapped as IDPError, logs the user out.
     */
    private void onMemberLoadError(Throwable throwable) {
        logout();
    }

    private static void logMemberLoaded(AdvantageMember r) {
        Logger2.debug("Successfully loaded member: %s", r);
    }

    private void setMember(AdvantageMember member) {
        this.member = member;
    }

    /**
     * Load current authenticated user from remote
     */
    private Single<AdvantageAccountInfo> loadAccountInfo() {
        Logger2.debug("Loading account info...");

        // Unless versionStatus is 3, the JSON saved by saveAccountInfo is read back into
        // accountInfo; with status 3 only an info already in memory is reused.
        if (AppConfig.getInstance().versionStatus != 3) {
            // check for offline account info in prefs
            String data = prefs.getString("CPHAccountInfo", null);
            if (!TextUtils.isEmpty(data)) {
                accountInfo = getSerializer()
                        .fromJson(data, AdvantageAccountInfo.class);
            }
        }

        // A cached info returns at once, so the remote call with retries runs only when neither
        // memory nor preferences had one.
        if (accountInfo != null) {
            Logger2.debug("Found local account info: %s", accountInfo);
            return Single.just(accountInfo);
        }

        // On success saveAccountInfo stores the result; errors arrive as IDPError.
        return IdpRegistry.forScheme(IDPAuthScheme.PKCE)
                .service()
                .getAccountInfo()
                .compose(retryTransformer())
                .doOnSuccess(this::saveAccountInfo);
    }

    /**
     * Logs the user off
     *
     * @see #logout()
     */
    private void clearSession() {
        // Clears only session data; the AuthState itself is reset by logout before this runs.
        accountInfo = null;
        member = null;

        // Disposing the pending account load keeps its callbacks from running after the session
        // has been cleared.
        if (subscription != null) {
            subscription.dispose();
            subscription = null;
        }

        // The client-credentials token under CPHOAuthToken is not removed here; it is not tied to
        // the user session.
        prefs.edit()
                .remove("CPHAccountInfo")
                .remove("CPHAccountNewsletterAcceptanceStatus")
                .apply();

        CPHApiManager.getInstance()
                .invalidateHomeCards();

        // Sent after memory and preferences are cleared, so subscribers reacting to it find no
        // account info.
        events.onNext(new LoginEvent(2, null));

        CPHAnalytics.getInstance()
                .post(AnalyticsEvents.profileEvent(
                        CPHAnalytics.Subject.LOGOUT,
                        CPHAnalytics.Action.COMPLETE));
    }

    private void onLoginSucceeded() {
        CPHApiManager.getInstance()
                .invalidateHomeCards();

        // Reached only after the token exchange, the account load and the contact-key step all
        // succeeded.
        events.onNext(new LoginEvent(1, null));

        CPHAnalytics.getInstance()
                .post(AnalyticsEvents.profileEvent(
                        CPHAnalytics.Subject.LOGIN,
                        CPHAnalytics.Action.COMPLETE));
    }

    private void onLoginCancelled() {
        events.onNext(new LoginEvent(4, null));
    }

    /**
     * The throwable is not inspected; subscribers get type 3 with the text Translations returns
     * for the login error resource pair.
     */
    private void onLoginFailed(Throwable throwable) {
        events.onNext(new LoginEvent(
                3,
                Translations.getInstance()
                        .translateResource(R.string.advantage_login_error_key,
                                R.string.advantage_login_error)));
    }

    private <T> SingleTransformer<T, T> retryTransformer() {
        return IdpBackend::applyRetryPolicy;
    }

    /**
     * Returns null when nothing is stored; the JSON comes from saveOAuthToken.
     */
    private OAuthToken loadStoredToken() {
        // check for stored OAuth token
        final String data = prefs.getString("CPHOAuthToken", null);
        if (!TextUtils.isEmpty(data)) {
            return getSerializer().fromJson(data, OAuthToken.class);
        }

        return null;
    }

    /**
     * Synchronized on the same lock as persistAuthState, so reads and writes of CPHAuthState from
     * this class do not interleave. Missing or unreadable JSON yields an empty, unauthorized
     * AuthState instead of failing.
     */
    private synchronized AuthState loadStoredAuthState() {
        final String data = prefs.getString("CPHAuthState", null);
        if (data == null) {
            return new AuthState();
        }

        try {
            return AuthState.jsonDeserialize(data);
        } catch (JSONException ex) {
            Logger2.warn("Failed to deserialize stored auth state - discarding");
            return new AuthState();
        }
    }

    private void saveAuthState(AuthState state) {
        // Writes first and only then swaps the reference, so a failed commit throws before the
        // held reference changes.
        persistAuthState(state);
        authState.set(state);
    }

    /**
     * Persists updates to the auth state object
     */
    private void applyAuthResponse(AuthorizationResponse response,
                                   AuthorizationException ex) {
        // getAuthState returns the shared instance, so update mutates it in place; an exception is
        // recorded in the state as well.
        AuthState authState = getAuthState();
        authState.update(response, ex);
        saveAuthState(authState);
    }

    /**
     * Persists updates to the auth state object
     */
    private void applyTokenResponse(TokenResponse response,
                                    AuthorizationException ex) {
        AuthState authState = getAuthState();
        authState.update(response, ex);
        saveAuthState(authState);
    }

    /**
     * Persist OAuth token to prefs
     */
    private void saveOAuthToken(OAuthToken token) {
        // A null token removes the entry; apply writes asynchronously, unlike persistAuthState.
        SharedPreferences.Editor editor = prefs.edit();
        if (token != null) {
            editor.putString("CPHOAuthToken",
                    getSerializer().toJson(token));
        } else {
            editor.remove("CPHOAuthToken");
        }
        editor.apply();
    }

    /**
     * Persist client authorization state
     */
    private synchronized void persistAuthState(AuthState authState) {
        // commit is synchronous, so a refreshed token pair is on disk before it is used; a failed
        // write throws IllegalStateException out of the caller, AppAuth callbacks included.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("CPHAuthState", authState.jsonSerializeString());
        if (!editor.commit()) {
            throw new IllegalStateException("Failed to write state to shared prefs");
        }
    }

    private ClientAuthentication createClientAuth() {
        // Authenticates token and refresh requests with the service secret over HTTP Basic.
        return new ClientSecretBasic(AppConfig.getInstance().serviceSecret);
    }

    public String getClientAccessToken() {
        // Blocks the calling thread when a new token is needed. The lookup order is memory, then
        // preferences, then the network: a null or expired token triggers a client_credentials
        // request with serviceName and serviceSecret as Basic credentials and ReadOnly as the last
        // argument. An error left after retries is thrown by blockingGet.
        if (oauthToken == null) {
            oauthToken = loadStoredToken();
        }

        if (oauthToken == null || oauthToken.isExpired()) {
            oauthToken = IdpRegistry.forScheme(IDPAuthScheme.NONE)
                    .service()
                    .requestToken(Credentials.basic(AppConfig.getInstance().serviceName,
                            AppConfig.getInstance().serviceSecret),
                            "client_credentials",
                            "ReadOnly")
                    .retry(executor)
                    .doOnSuccess(this::onTokenRefreshed)
                    .blockingGet();
        }

        return oauthToken != null ? oauthToken.getAccessToken() : null;
    }

    /**
     * Get a fresh access token
     *
     * @return The access token or null on fail
     */
    public String getAccessToken() {
        // Returns null without any network call when the stored state is not authorized, for
        // example after logout.
        AuthState authState = getAuthState();
        if (!authState.isAuthorized()) {
            Logger2.error("Tried to get access token, but was not authorized.");
            return null;
        }

        // The token is read before the request, so onAccessTokenResult can tell whether AppAuth
        // refreshed it. Single.create bridges AppAuth's callback, and blockingGet blocks the
        // calling thread until a token or the final error arrives.
        final String lastAccessToken = authState.getAccessToken();
        return Single.<String>create(emitter -> performTokenRequest(authState,
                lastAccessToken,
                emitter))
                .retry(IdpBackend::shouldRetryTokenRequest)
                .blockingGet();
    }

    /**
     * @return true if authorized and account info is loaded
     */
    public boolean isLoggedIn() {
        // A user with valid tokens but no account info yet, as during the startup load, counts as
        // logged out.
        return getAuthState().isAuthorized() && accountInfo != null;
    }

    /**
     * Call to cancel auth flow and clear stored credentials
     */
    public void logout() {
        // An empty AuthState is committed first, so the stored tokens are gone even if later steps
        // fail; clearSession then emits the logout event.
        saveAuthState(new AuthState());
        clearSession();
        Logger2.debug("Logged out");
    }

    /**
     * Call this with the result of the authorization flow
     */
    public void handleAuthResponse(Intent intent) {
        if (intent != null) {
            // The response and the exception are both read from the same result intent; whichever
            // is present is first recorded in the AuthState.
            AuthorizationResponse authResponse = AuthorizationResponse.fromIntent(intent);
            AuthorizationException authEx = AuthorizationException.fromIntent(intent);

            if (authResponse != null || authEx != null) {
                applyAuthResponse(authResponse, authEx);
            }

            if (authResponse != null) {
                // The code exchange runs asynchronously and continues in onTokenExchanged.
                TokenRequest tokenRequest = authResponse.createTokenExchangeRequest();

                authService.performTokenRequest(tokenRequest,
                        createClientAuth(),
                        this::onTokenExchanged);
            } else if (authEx != null) {
                // error code 1 means the user cancelled the login
                if (authEx.code == 1) {
                    Logger2.debug("Login cancelled");
                    onLoginCancelled();
                } else {
                    Logger2.error("Failed IDP authorization: %s", authEx.toString());
                    onLoginFailed(authEx);
                }
            } else {
                // An intent with neither part, a null intent and error code 1 all end as a
                // cancellation event; any other error is a failure.
                Logger2.debug("Login cancelled, no response or error");
                onLoginCancelled();
            }
        } else {
            Logger2.debug("Login cancelled, no result");
            onLoginCancelled();
        }
    }

    /**
     * Observe events from the {@link IdpBackend}
     *
     * @return An observable that emits events
     */
    public Observable<LoginEvent> getEvents() {
        // Hot subject without replay: a subscriber only receives events sent after it subscribes.
        return events;
    }

    /**
     * Fetch current member from the backend
     */
    public Single<AdvantageMember> fetchMember() {
        // Retries and error wrapping come first, so doOnError only sees the final IDPError and
        // logs out once; on success the member is cached for getMember.
        return IdpRegistry.forScheme(IDPAuthScheme.PKCE)
                .service()
                .getMember()
                .compose(retryTransformer())
                .doOnSubscribe(IdpBackend::logLoadingMember)
                .doOnError(this::onMemberLoadError)
                .doOnSuccess(IdpBackend::logMemberLoaded)
                .doOnSuccess(this::setMember);
    }

    /**
     * Build an {@link Intent} to login to IDP
     */
    public Single<Intent> observeLoginIntent() {
        // Each subscription fetches the discovery document again and builds a new request.
        return Single.create(this::performLogin);
    }

    /**
     * Build a intent to signup user.
     */
    public Intent buildSignupIntent() {
        // Builds an https URI on idpHost with the path mvc/account/signupmethod and the query
        // app=true, campaigncode=AndroidApp and the app language; it opens with ACTION_VIEW
        // outside AppAuth, so no result comes back through handleAuthResponse.
        Uri uri = new Uri.Builder()
                .scheme("https")
                .authority(AppConfig.getInstance().idpHost)
                .appendPath("mvc")
                .appendPath("account")
                .appendPath("signupmethod")
                .appendQueryParameter("app", "true")
                .appendQueryParameter("campaigncode", "AndroidApp")
                .appendQueryParameter("language", AppConfig.getInstance().language)
                .build();

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);

        return intent;
    }

    /**
     * Delete current authenticated user account
     */
    public Completable deleteAccount() {
        // No retry policy is applied, and the local session is not cleared here.
        return IdpRegistry.forScheme(IDPAuthScheme.PKCE)
                .service()
                .deleteAccount()
                .doOnSubscribe(IdpBackend::logDeleteAccount);
    }

    /**
     * @return true is the member is loaded into memory
     */
    public boolean hasMember() {
        return member != null;
    }

    /**
     * @return The current in-memory logged in account info
     */
    public AdvantageAccountInfo getAccountInfo() {
        return accountInfo;
    }

    /**
     * Get the currently authenticated Advantage member to use. If no member is found in memory, fetch the member from
     * backend idp and store in memory
     *
     * @return Emits the authenticated {@link AdvantageMember}
     */
    public Single<AdvantageMember> getMember() {
        // Returns the cached member when present; otherwise fetchMember loads and caches it, and
        // its failure also logs the user out.
        if (member != null) {
            return Single.just(member);
        }
        return fetchMember();
    }
}
