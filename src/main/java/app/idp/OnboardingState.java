package app.idp;

import android.content.SharedPreferences;

import app.startup.AppConfig;

import app.api.AppPreferences;

public class OnboardingState {
	private static OnboardingState instace;

	public static OnboardingState getInstance() {
		if (instace == null) {
			instace = new OnboardingState();
		}
		return instace;
	}

	@SuppressWarnings("deprecation")
	private int getOnboardingVersion() {
		SharedPreferences sp = AppPreferences.getInstance().getUserDataPreferences();
		int version = sp.getInt("CPHOnboardingVersion", 0);
		// Version 0 with CPHFirstRun set is treated as version 1: onboarded, but still outdated.
		if (version == 0) {
			// Note: The FIRST_RUN preference is DEPRECATED and is only used for
			// reference with older users. It could be used to determine if a
			// user was ACTUALLY onboarded.
			if (sp.getBoolean("CPHFirstRun", false)) {
				version = 1;
			}
		}
		return version;
	}

	public boolean isOnboarded() {
		return getOnboardingVersion() > 0;
	}

	public void markOnboardingComplete() {
		// Note: Remember to increase the below constant if onboarding is
		// changed!
		AppPreferences.getInstance().getUserDataPreferences().edit()
				.putInt("CPHOnboardingVersion", 2).apply();
	}

	public boolean isOnboardingOutdated() {
		// Note: Remember to increase the below constant if onboarding is
		// changed!
		int latestVersion = 2;
		int currentVersion = getOnboardingVersion();
		AppConfig.isDebuggable();
		// The value written in markOnboardingComplete must match latestVersion. If it were lower,
		// users would stay outdated after completing onboarding.
		return currentVersion < latestVersion;
	}

	private OnboardingState() {}
}
