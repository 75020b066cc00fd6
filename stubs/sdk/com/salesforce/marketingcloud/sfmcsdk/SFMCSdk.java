/*
 * Stand-in for com.salesforce.marketingcloud.sfmcsdk.SFMCSdk of the Salesforce Marketing Cloud SDK
 * (sfmcsdk layer), which no registry serves. configure() keeps the module config and reports
 * SUCCESS when a push module config is given (FAILURE otherwise); requestSdk() and mp() answer at
 * once after that, and are queued until then, as in the SDK. The push module keeps the token it
 * is given and the identity keeps the contact key; nothing is sent to a server.
 */
package com.salesforce.marketingcloud.sfmcsdk;

import android.content.Context;

import com.salesforce.marketingcloud.messages.push.PushMessageManager;
import com.salesforce.marketingcloud.sfmcsdk.components.identity.Identity;
import com.salesforce.marketingcloud.sfmcsdk.components.logging.LogLevel;
import com.salesforce.marketingcloud.sfmcsdk.components.logging.LogListener;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleInterface;
import com.salesforce.marketingcloud.sfmcsdk.modules.push.PushModuleReadyListener;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class SFMCSdk {

	private static final String TAG = "SFMCSdk";

	private static SFMCSdk instance;
	private static final List<SFMCSdkReadyListener> pending = new ArrayList<>();
	private static LogLevel logLevel = LogLevel.NONE;
	private static LogListener logListener;

	public final Identity identity = new Identity();

	private final SFMCSdkModuleConfig config;
	private final PushModuleInterface pushModule;

	private SFMCSdk(SFMCSdkModuleConfig config) {
		this.config = config;
		final PushMessageManager pushMessageManager = new PushMessageManager();
		this.pushModule = () -> pushMessageManager;
	}

	public static synchronized void setLogging(LogLevel level, LogListener listener) {
		logLevel = level;
		logListener = listener;
	}

	private static void log(LogLevel level, String message) {
		LogListener listener;
		synchronized (SFMCSdk.class) {
			if (logListener == null || level.priority < logLevel.priority) {
				return;
			}
			listener = logListener;
		}
		listener.out(level, TAG, message, null);
	}

	public static void configure(Context context, SFMCSdkModuleConfig config,
			Function1<InitializationStatus, Unit> onInitializationComplete) {
		InitializationStatus status;
		List<SFMCSdkReadyListener> ready = new ArrayList<>();
		SFMCSdk sdk = null;
		synchronized (SFMCSdk.class) {
			if (config.getPushModuleConfig() == null) {
				status = new InitializationStatus(InitializationStatus.FAILURE,
						new IllegalStateException("No module config given"));
			} else {
				if (instance == null) {
					instance = new SFMCSdk(config);
				}
				sdk = instance;
				ready.addAll(pending);
				pending.clear();
				status = new InitializationStatus(InitializationStatus.SUCCESS, null);
			}
		}
		log(status.getStatus() == InitializationStatus.SUCCESS ? LogLevel.DEBUG : LogLevel.ERROR,
				"Initialization finished: " + status);
		if (onInitializationComplete != null) {
			onInitializationComplete.invoke(status);
		}
		for (SFMCSdkReadyListener listener : ready) {
			listener.ready(sdk);
		}
	}

	public static void requestSdk(SFMCSdkReadyListener listener) {
		SFMCSdk sdk;
		synchronized (SFMCSdk.class) {
			sdk = instance;
			if (sdk == null) {
				pending.add(listener);
				return;
			}
		}
		listener.ready(sdk);
	}

	/** Hands the push module to the listener. */
	public void mp(PushModuleReadyListener listener) {
		listener.ready(pushModule);
	}

	public SFMCSdkModuleConfig getConfig() {
		return config;
	}
}
