/*
 * Turns URLs and content clicks into in-app navigation or external intents, through one lazily
 * created shared instance. openUrl() sorts a URL by its form: "cphairport" URLs are parsed into
 * name/value query parameters and dispatched, market links and PDFs start view intents, and
 * anything else goes to the browser action. Billboard and highlight clicks reach the same
 * dispatcher directly, with tracking data attached. The dispatcher either notifies the registered
 * listeners or starts the browser, then posts a campaign-click analytics event when a tracking id
 * is present.
 */
package app.idp;


import timber.log.Timber;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.analytics.AnalyticsEvents;
import dk.elvotec.cphairport.app.main.activity.Browser;
import dk.elvotec.cphairport.model.advantage.AdvantageHighlight;
import dk.elvotec.cphairport.model.main.Billboard;
import dk.elvotec.cphairport.util.EmailValidator;
import dk.elvotec.cphairport.util.WeakListenerList;

import java.util.Locale;

public final class UrlActionHandler {
	public interface UrlActionListener {
		void onTabSelected(String tab);

		void onFlightsSelected();

		void onIdSelected(int entityId);

		void onParkingSelected();

		void onAdvantageSelected();

		void onShoppingSelected(int shoppingId);

		void onShopSelected(String uri);
	}

	public static String normalizeUrl(String url) {
		if (url != null) {
			if (url.startsWith("http://")) {
				url = url.replaceFirst("http://", "https://");
			}
		}

		return url;
	}

	/**
	 * Registered through addListener(), which inserts at position 0; every dispatch loops over all
	 * current entries.
	 */
	private final WeakListenerList<UrlActionListener> listeners =
			new WeakListenerList<>();

	private static UrlActionHandler instance;

	/**
	 * Private constructor to disable instantiation via new()
	 */
	private UrlActionHandler() {}

	/**
	 * Get an instance of the "UrlActionHandler".
	 *
	 * @return The singleton instance
	 */
	public static UrlActionHandler getInstance() {
		if (instance == null) {
			instance = new UrlActionHandler();
		}
		return instance;
	}

	/**
	 * Passes a null tracking id, so URL-driven actions never post the campaign analytics event.
	 */
	private void dispatchAction(Context context, String action, String value, int
			iValue) {
		dispatchActionWithTracking(context, action, value, iValue, null, null
				, null);
	}

	private void dispatchActionWithTracking(Context context, String action,
	                                        String value, int iValue, String trackingId,
	                                        CPHAnalytics.PlacementType placementType,
	                                        CPHAnalytics.Origin origin) {
		// A missing action, such as a cphairport URL with no name parameter, returns before any
		// dispatch or tracking.
		if (action == null) {
			return;
		}
		// An action name that matches no case does nothing here, but it still reaches the tracking
		// step below.
		switch (action) {
			case "parking":
				for (UrlActionListener listener : listeners) {
					listener.onParkingSelected();
				}
				break;
			case "flights":
				for (UrlActionListener listener : listeners) {
					listener.onFlightsSelected();
				}
				break;
			case "advantage":
				for (UrlActionListener listener : listeners) {
					listener.onAdvantageSelected();
				}
				break;
			case "shopping":
				// -1 marks a value that was missing or not numeric; for example, "shopping" with
				// value "abc" notifies no listener.
				if (iValue != -1) {
					for (UrlActionListener listener : listeners) {
						listener.onShoppingSelected(iValue);
					}
				}
				break;
			case "browser":
				if (!TextUtils.isEmpty(value)) {
					// PDF links go to an external viewer intent; other links open the in-app
					// Browser together with the tracking id.
					if (value.endsWith(".pdf")) {
						context.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(value)));
					} else {
						Browser.startWithAnalytics(context, value, trackingId);
					}
				}
				break;
			case "shop":
				for (UrlActionListener listener : listeners) {
					listener.onShopSelected(value);
				}
				break;
		}
		// Runs after the switch, whichever case matched, so any action with a non-empty tracking
		// id is counted as a click.
		if(!TextUtils.isEmpty(trackingId)) {
			CPHAnalytics.getInstance().post(
					AnalyticsEvents.appEvent(CPHAnalytics.Subject.CAMPAIGN,
							CPHAnalytics.Action.CLICK).setPlacement(
							AnalyticsEvents.placement(
									placementType,
									origin,
									trackingId
							))
			);
		}
	}

	/**
	 * True when at least one installed activity can handle the intent.
	 */
	private static boolean canResolve(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		ComponentName component = intent.resolveActivity(packageManager);

		return component != null;
	}

	public boolean sendEmail(Context context, String email, String title) {
		// An address that fails validation returns false without starting anything.
		if (EmailValidator.isValid(email)) {
			Uri uri = Uri.fromParts("mailto", email, null);
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

			if (!TextUtils.isEmpty(email)) {
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
			}

			// The chooser starts only if some app handles mailto; otherwise the method falls
			// through and returns false.
			if (canResolve(context, intent)) {
				Intent chooser = Intent.createChooser(intent, title);

				context.startActivity(chooser);
				return true;
			}
		}

		return false;
	}

	public boolean dialNumber(Context context, String number) {
		return dial(context, number, false);
	}

	/**
	 * With test set to true, this only reports whether a dialer exists and does not launch it. For
	 * example, "+4512345678" becomes "tel:+4512345678".
	 */
	public boolean dial(Context context, String number, boolean test) {
		Uri uri = Uri.parse(String.format("tel:%s", number));
		Intent intent = new Intent(Intent.ACTION_DIAL, uri);

		if (canResolve(context, intent)) {
			if (!test) {
				context.startActivity(intent);
			}

			return true;
		}

		return false;
	}


	public void notifyIdSelected(int Id) {
		for (UrlActionListener listener : listeners) {
			listener.onIdSelected(Id);
		}
	}

	public void notifyTabSelected(String tab) {
		for (UrlActionListener listener : listeners) {
			listener.onTabSelected(tab);
		}
	}

	/**
	 * Handle the specified URL: app actions, Play store links, PDFs or the in-app browser.
	 *
	 * @param context The current context
	 * @param url     The URL to handle
	 */
	public void openUrl(Context context, String url) {
		String name;
		int iValue = -1;
		String value;
		Timber.d("URL: %s", url);
		/* Idp actions */
		if (url.startsWith("cphairport")) {
			Uri uri = Uri.parse(url);

			name = uri.getQueryParameter("name");
			value = uri.getQueryParameter("value");

			if (value != null) {
				try {
					iValue = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					Timber.e(e, "Failed to parse url action");
				}
			}

			dispatchAction(context, name, value, iValue);
		}
		/* Play store listing. */
		else if (url.startsWith("market")) {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setData(Uri.parse(url));

			// The market link is launched only when some activity can resolve it; otherwise it is
			// only logged.
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
			} else {
				Timber.e("Could not start resolve market scheme");
			}
		} else if (url.endsWith(".pdf")) {

			// Open the PDF in a PDF viewer, or else in any app that can view it

			Uri uri = Uri.parse(url);
			// First tries an intent typed as application/pdf. If nothing resolves it, an untyped
			// view intent for the same URI is tried, and the failure is logged only when neither
			// resolves.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/pdf");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			if (intent.resolveActivity(context.getPackageManager()) != null) {
				context.startActivity(intent);
			} else {
				Timber.e("Could not resolve PDF scheme intent");
				Intent noPdfViewerSchemeIntent = new Intent(Intent.ACTION_VIEW, uri);
				if (noPdfViewerSchemeIntent.resolveActivity(context.getPackageManager()) != null) {
					context.startActivity(noPdfViewerSchemeIntent);
				} else {
					Timber.e("Could not resolve view intent");
				}
			}
		}
		/* Open up url in a link within the app. */
		else {
			// All other URLs go through the browser case, which ignores an empty URL.
			dispatchAction(context, "browser", url, iValue);
		}
	}

	public void openLink(Context context, String url) {
		/*
		 * Replace deprecated parking based url with the new handler.
		 */
		if (url.endsWith("hub.example/parkering-transport") || url.endsWith("hub.example/en/parking-transport")) {
			String formatted = String.format("%s://?name=parking", "cphairport");

			openUrl(context, formatted);
		}
		/* Replace the Timatic anchor with the Timatic page */
		else if (url.equals("https://timatic-anchor")) {
			openUrl(context, "https://www.hub.example/timatic");
		}
		/* Default */
		else {
			openUrl(context, url);
		}
	}

	@SuppressLint("DefaultLocale")
	public void handleBillboardClick(Context context, Billboard billboard,
	                                 CPHAnalytics.PlacementType placementType, CPHAnalytics.Origin origin) {
		String action = billboard.getTab();
		String value = billboard.getValue();

		Timber.d("Billboard selected: context: %s action: %s", action, value);

		int iValue = -1;

		// A non-numeric value, such as a web address for the browser action, leaves iValue at -1,
		// and the string value is still dispatched.
		try {
			iValue = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// Ignore
		}

		// The billboard's tab is used as the action name; a null or empty tracking id posts no
		// analytics.
		dispatchActionWithTracking(context, action, value, iValue, billboard.getTrackingId(), placementType,
				origin);
	}

	/**
	 * Handle internal CPH URLs. URLs that must be opened within the app.
	 *
	 * @param context the current Android context
	 * @param url     the URL
	 * @return true if it was an internal url
	 */
	public boolean handleInternalUrl(Context context, String url) {
		// Only cphairport URLs are handled here; for anything else it returns false and the caller
		// decides what to do.
		if (url.startsWith("cphairport")) {
			openUrl(context, url);
			return true;
		} else {
			return false;
		}
	}

	@SuppressLint("DefaultLocale")
	public void handleHighlightClick(Context context, AdvantageHighlight highlight) {
		String tab = highlight.getTab();
		String value = highlight.getValue();

		int iValue = -1;

		try {
			iValue = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// Ignore
		}

		String trackingId = highlight.getTrackingId();
		// A missing or empty tracking id is built from tab and value, for example "tab: shopping,
		// value: 42". As a result, every highlight click with a non-null tab posts analytics.
		if(trackingId == null || !(trackingId.length() > 0)) {
			trackingId = String.format(Locale.ENGLISH,
					"tab: %s, value: %s", tab, value);
		}

		dispatchActionWithTracking(context, tab, value, iValue, trackingId,
				CPHAnalytics.PlacementType.PROFILE,
				CPHAnalytics.Origin.HIGHLIGHT);
	}

	public void addListener(UrlActionListener listener) {
		listeners.addAt(listener, 0);
	}

	public void removeListener(UrlActionListener listener) {
		listeners.remove(listener);
	}
}
