/*
 * Wraps the Salesforce Marketing Cloud SDK's callback API in RxJava types behind a lazily created
 * singleton. initialize configures the SDK and completes or fails according to the init status.
 * The public push and contact methods first obtain the SDK through a Single and, for push work,
 * then its push module. Each runs one SDK call inside Completable.fromAction and logs start,
 * success and error through Timber. Nothing runs until subscription, and each subscription
 * requests the SDK again. In debuggable builds the object also receives SDK log output and
 * forwards it to Timber.
 */
package app.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.salesforce.marketingcloud.MCLogListener;
import com.salesforce.marketingcloud.MarketingCloudConfig;
import com.salesforce.marketingcloud.MarketingCloudSdk;
import com.salesforce.marketingcloud.notifications.NotificationCustomizationOptions;
import com.salesforce.marketingcloud.sfmcsdk.InitializationStatus;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;
import com.salesforce.marketingcloud.sfmcsdk.SFMCSdkModuleConfig;
import com.salesforce.marketingcloud.sfmcsdk.components.logging.LogListener;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;

import app.startup.AppConfig;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.service.common.error.CPHError;

import io.reactivex.Completable;
import io.reactivex.CompletableEmitter;
import io.reactivex.CompletableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;

import org.json.JSONException;

import timber.log.Timber;

public class MarketingCloudManager implements MCLogListener {
	private static MarketingCloudManager instance;

	private MarketingCloudManager() {
	}

	/**
	 * The lock on the class makes the lazy creation yield a single instance even when called from
	 * several threads.
	 */
	public static MarketingCloudManager getInstance() {
		synchronized (MarketingCloudManager.class) {
			if (instance == null) instance = new MarketingCloudManager();
			return instance;
		}
	}

	/**
	 * Single.create defers the SDK request until subscription; notifySdkReady then emits the SDK
	 * from the callback.
	 */
	private Single<SFMCSdk> getSdkSingle() {
		return Single.create(MarketingCloudManager::requestSdk);
	}

	private Single<PushModuleInterface> getPushModuleSingle() {
		// Waits for the SDK first, then asks it for the push module, so a push operation starts
		// only once both are available.
		return getSdkSingle().flatMap(MarketingCloudManager::requestPushModuleSingle);
	}

	private static SingleSource<PushModuleInterface> requestPushModuleSingle(SFMCSdk sdk) {
		// return callback style as single
		return Single.create(emitter -> requestPushModule(sdk, emitter));
	}

	/**
	 * The emitter is wrapped in a PushReadyListener; when its ready is called, the module reaches
	 * the emitter through notifyReady.
	 */
	private static void requestPushModule(SFMCSdk sdk, SingleEmitter emitter) {
		sdk.mp(new PushReadyListener(emitter));
	}

	private static void requestSdk(SingleEmitter emitter) {
		SFMCSdk.requestSdk(sdk -> notifySdkReady(emitter, sdk));
	}

	/**
	 * Initialize the SDK and push support. Will fail with an {@link Exception} if
	 * initialization failed.
	 * @param context the context
	 * @param config the app config
	 */
	public Completable initialize(Context context, AppConfig config) {
		// The emitter finishes only in onSdkInitStatus, so this Completable stays pending until
		// the SDK reports a status.
		return Completable.create(emitter -> initSdk(context, config, emitter));
	}

	public Completable enablePushPublic() {
		return getPushModuleSingle()
			.flatMapCompletable(MarketingCloudManager::enablePushAction)
			.doOnSubscribe(MarketingCloudManager::logEnablePushStart)
			.doOnComplete(MarketingCloudManager::logEnablePushSuccess)
			.doOnError(MarketingCloudManager::logEnablePushError);
	}

	public Single<String> getPushToken() {
		return getPushModuleSingle()
			.flatMap(MarketingCloudManager::fetchPushToken)
			.doOnSubscribe(MarketingCloudManager::logFetchTokenStart)
			.doOnSuccess(MarketingCloudManager::logFoundPushToken)
			.doOnError(MarketingCloudManager::logFetchTokenError);
	}

	/**
	 * The member string is stored as the SDK identity's profile id; a JSONException from that call
	 * reaches subscribers as an error.
	 */
	public Completable setContactKey(String member) {
		return getSdkSingle()
			.flatMapCompletable(sdk -> setContactKeyAction(member, sdk))
			.doOnSubscribe(d -> logSetContactKeyStart(member, d))
			.doOnComplete(MarketingCloudManager::logSetContactKeySuccess)
			.doOnError(MarketingCloudManager::logSetContactKeyError);
	}

	public Completable setPushToken2(String token) {
		return getPushModuleSingle()
			.flatMapCompletable(pm -> setPushTokenAction(token, pm))
			.doOnSubscribe(d -> logSetPushTokenStart(token, d))
			.doOnComplete(MarketingCloudManager::logSetPushTokenSuccess)
			.doOnError(MarketingCloudManager::logSetPushTokenError);
	}

	/**
	 * This and the other start loggers take the Disposable only to fit doOnSubscribe's consumer
	 * signature.
	 */
	private static void logEnablePushStart(Disposable d) {
		Timber.d("Enabling push...");
	}

	private static void logEnablePushSuccess() {
		Timber.d("Push enabled successfully");
	}

	private static void logEnablePushError(Throwable e) {
		Timber.e(e, "Failed to enabled push");
	}

	private static void logFetchTokenStart(Disposable d) {
		Timber.d("Getting push token...");
	}

	private static void logFoundPushToken(String token) {
		Timber.d("Found push token: %s", token);
	}

	private static void logFetchTokenError(Throwable e) {
		Timber.e(e, "Failed to get push token");
	}

	private static void logSetContactKeyStart(String member, Disposable d) {
		Timber.d("Setting contact key: %s", member);
	}

	private static void logSetContactKeySuccess() {
		Timber.d("Successfully set contact key");
	}

	private static void logSetContactKeyError(Throwable e) {
		Timber.e(e, "Failed to set contact key");
	}

	private static void logSetPushTokenStart(String token, Disposable d) {
		Timber.d("Setting push token (%s)...", token);
	}

	private static void logSetPushTokenSuccess() {
		Timber.d("Push token set");
	}

	private static void logSetPushTokenError(Throwable e) {
		Timber.e(e, "Failed to set push token");
	}

	private void initSdk(Context context, AppConfig config, CompletableEmitter emitter) {
		// SDK logging is turned on only for debuggable builds. The newer SDK logs to Android's
		// log; the push SDK's verbose output is routed to out below.
		if (AppConfig.isDebuggable()) {
			SFMCSdk.setLogging(com.salesforce.marketingcloud.sfmcsdk.components.logging.LogLevel.DEBUG,
					new LogListener.AndroidLogger());
			MarketingCloudSdk.setLogLevel(Log.VERBOSE);
			MarketingCloudSdk.setLogListener(this);
		}
		SFMCSdk.configure(context, SFMCSdkModuleConfig.build(builder ->
				configurePushModule(config, context, builder)
			), ((InitializationStatus status) -> onSdkInitStatus(emitter, status)));
	}

	private static Unit onSdkInitStatus(CompletableEmitter emitter, InitializationStatus status) {
		// Skips emitting when the subscriber has already disposed. The returned Unit satisfies the
		// SDK's Kotlin callback type.
		if (!emitter.isDisposed()) {
			// Only -1 fails. Status 1 and any other status, such as degraded functionality,
			// complete.
			switch (status.getStatus()) {
				case 1:
				default:
					emitter.onComplete();
					break;

				case -1:
					emitter.onError(new Exception(String.format("Failed to initiate Salesforce sdk: %s", status)));
					break;
			}
		}

		return Unit.INSTANCE;
	}

	private static Unit configurePushModule(AppConfig config, Context context, SFMCSdkModuleConfig.Builder builder) {
		// The credentials and server URL come straight from AppConfig. The status bar icon given
		// here is used for the SDK's notifications.
		builder.setPushModuleConfig(MarketingCloudConfig.builder()
			.setApplicationId(config.marketingAppId)
			.setAccessToken(config.marketingAccessKey)
			.setMarketingCloudServerUrl(config.marketingCloudUrl)
			.setMid(config.marketingAccountId)
			.setNotificationCustomizationOptions(NotificationCustomizationOptions.create(R.drawable.statusbaricon_departures))
			.build(context));

		return Unit.INSTANCE;
	}

	private static CompletableSource setPushTokenAction(String token, PushModuleInterface pm) {
		// fromAction defers the call to subscription and turns anything it throws into onError.
		return Completable.fromAction(() -> setPushTokenInternal(pm, token));
	}

	private static void setPushTokenInternal(PushModuleInterface pm, String token) {
		pm.getPushMessageManager().setPushToken(token);
	}

	private static void setProfileId(SFMCSdk sdk, String member) throws JSONException {
		sdk.identity.setProfileId(member);
	}

	private static CompletableSource setContactKeyAction(String member, SFMCSdk sdk) {
		// setProfileId may throw JSONException; fromAction accepts a throwing action and delivers
		// the exception as an error, which logSetContactKeyError then records.
		return Completable.fromAction(() -> setProfileId(sdk, member));
	}

	private static CompletableSource enablePushAction(PushModuleInterface pm) {
		return Completable.fromAction(() -> enablePush2(pm));
	}

	private static void enablePush2(PushModuleInterface pm) {
		pm.getPushMessageManager().enablePush();
	}

	/**
	 * The token is read at once rather than awaited. Null or "" gives a CPHError, so subscribers
	 * see either a non-empty token or an error.
	 */
	private static SingleSource<String> fetchPushToken(PushModuleInterface pm) {
		String token = pm.getPushMessageManager().getPushToken();
		if (!TextUtils.isEmpty(token)) {
			return Single.just(token);
		} else {
			return Single.error(new CPHError());
		}
	}

	@Override
	public void out(@MCLogListener.LogLevel int logLevel, String category, String message, Throwable throwable) {
		// Maps Android log levels one-to-one onto Timber, prefixing the category. A level outside
		// these five produces no output.
		switch (logLevel) {
			case Log.VERBOSE:
				Timber.v(throwable, "%s: %s", category, message);
				break;

			case Log.DEBUG:
				Timber.d(throwable, "%s: %s", category, message);
				break;

			case Log.INFO:
				Timber.i(throwable, "%s: %s", category, message);
				break;

			case Log.WARN:
				Timber.w(throwable, "%s: %s", category, message);
				break;

			case Log.ERROR:
				Timber.e(throwable, "%s: %s", category, message);
				break;
		}
	}

	/**
	 * Entry point used by PushReadyListener to deliver the push module to the waiting Single.
	 */
	public static void notifyReady(SingleEmitter emitter, PushModuleInterface pmi) {
		emitPushModule(emitter, pmi);
	}

	private static void emitPushModule(SingleEmitter emitter, PushModuleInterface pmi) {
		if (!emitter.isDisposed()) {
			emitter.onSuccess(pmi);
		}
	}

	private static void notifySdkReady(SingleEmitter emitter, SFMCSdk sdk) {
		// A callback that arrives after the subscriber has disposed is dropped instead of emitted.
		if (!emitter.isDisposed()) {
			emitter.onSuccess(sdk);
		}
	}
}
