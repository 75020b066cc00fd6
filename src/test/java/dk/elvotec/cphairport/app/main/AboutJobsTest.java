/*
 * Covers the about section, onboarding, the environment screen and the in-app browser by starting
 * the activities that MainActivity asks for. Robolectric records started intents instead of
 * launching them. The tests read each intent from the activity's shadow and build the target
 * activity from it with start, which first checks that the intent names that class. Dial and email
 * intents need a handler installed in the shadow package manager, or there would be nothing to
 * resolve them.
 */
package dk.elvotec.cphairport.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import app.api.AppPreferences;
import dk.elvotec.cphairport.AppTestBase;
import app.idp.OnboardingState;
import app.startup.AppConfig;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.main.activity.Browser;
import dk.elvotec.cphairport.app.main.activity.EnvironmentActivity;
import dk.elvotec.cphairport.app.main.activity.MainActivity;
import dk.elvotec.cphairport.app.main.activity.OnboardingVideoActivity;

/** About (O1), onboarding (O2), the environment screen (O3) and the in-app browser (X1). */
public class AboutJobsTest extends AppTestBase {

    /** The host's part: an installed app that handles the action for the scheme. */
    private void installHandler(String action, String scheme) throws Exception {
        // A made-up component named after the scheme is registered, then given a filter for the
        // action and scheme.
        ComponentName handler = new ComponentName("system." + scheme, "system.Handler");
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addActivityIfNotPresent(handler);
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        // Activities started through startActivity carry CATEGORY_DEFAULT, so the filter needs it
        // to match them.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(handler, filter);
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) throws InterruptedException {
        // Fails early when the recorded intent targets a different activity from the one the test
        // is about to build.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume with the given intent; the
        // 1 s idle lets its posted work run.
        T started = Robolectric.buildActivity(type, intent).setup().get();
        idle(1000);
        return started;
    }

    /** Whether the activity's screen shows the text. */
    private static boolean shows(Activity screen, String text) {
        return findText(screen.getWindow().getDecorView(), text) != null;
    }

    @Test
    public void aboutDialsEmailsSupportAndOpensTermsInTheBrowser() throws Exception {
        installHandler(Intent.ACTION_DIAL, "tel");
        installHandler(Intent.ACTION_SENDTO, "mailto");
        // Intents started during app start are cleared, so the reads below return only what the
        // about screen starts.
        shadowOf(activity).clearNextStartedActivities();
        openSection(7);
        assertNotNull(findText("dk.elvotec.cphairport"));
        assertNotNull(findText("Android version"));

        clickText("Phone");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+45 00 00 00 00", dial.getDataString());
        clickText("Email");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // The email goes through a chooser; the wrapped intent in EXTRA_INTENT carries the
        // address, which is its scheme-specific part after mailto.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@example.com", email.getData().getSchemeSpecificPart());
        clickText("Terms");
        Intent terms = shadowOf(activity).getNextStartedActivity();
        // Terms open in the in-app browser, which gets the page in a url extra, not in the
        // intent's data.
        assertEquals("https://example.com/about-terms", terms.getStringExtra("url"));

        // X1: the in-app browser loads the page; a dinnerbooking link closes it.
        Browser browser = start(Browser.class, terms);
        android.webkit.WebView web = browser.findViewById(R.id.browser_webview);
        assertEquals("https://example.com/about-terms", shadowOf(web).getLastLoadedUrl());
        // A true result means the client handles the link itself; for the dinnerbooking host,
        // handling it finishes the browser.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.dinnerbooking.com/x"));
        assertTrue(browser.isFinishing());
    }

    @Test
    public void firstStartShowsOnboardingWhichOnlyContinueOnTheLastPageEnds() throws Exception {
        // On first start MainActivity launches onboarding for a result, and that recorded intent
        // is used to build the activity.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        OnboardingVideoActivity onboarding = start(OnboardingVideoActivity.class, intent);
        // The page's video view is there (TextureView gets no surface here, so no video plays).
        assertNotNull(onboarding.findViewById(R.id.onboarding_video_view));
        assertTrue(shows(onboarding, "Shop tax free before you fly"));
        // For a first-time user the close button is gone and back is swallowed, so the activity
        // keeps running.
        assertEquals(View.GONE, onboarding.findViewById(R.id.onboarding_btn_close).getVisibility());
        onboarding.onBackPressed();
        assertFalse(onboarding.isFinishing());

        ((ViewPager) onboarding.findViewById(R.id.onboarding_view_pager)).setCurrentItem(3);
        idle(1000);
        assertTrue(shows(onboarding, "Follow your flight"));
        tap(onboarding.findViewById(R.id.onboarding_btn_continue));

        assertTrue(onboarding.isFinishing());
        assertFalse(OnboardingState.getInstance().isOnboardingOutdated());
    }

    @Test
    public void usersOnboardedBeforeMayCloseTheNewOnboarding() throws Exception {
        // Setting CPHFirstRun marks a user who went through an earlier onboarding, and
        // OnboardingState then reports the current one as outdated.
        AppPreferences.getInstance().getUserDataPreferences().edit().putBoolean("CPHFirstRun", true).commit();
        assertTrue(OnboardingState.getInstance().isOnboardingOutdated());
        OnboardingVideoActivity onboarding = start(OnboardingVideoActivity.class,
                new Intent(activity, OnboardingVideoActivity.class));

        // Closing counts as done: onboarding is finished and no longer reported as outdated.
        tap(onboarding.findViewById(R.id.onboarding_btn_close));

        assertTrue(onboarding.isFinishing());
        assertFalse(OnboardingState.getInstance().isOnboardingOutdated());
    }

    @Test
    public void environmentScreenListsEndpointsAndSwitchesToTheTestServerDeletingTheLocalData() throws Exception {
        // The user has been through onboarding.
        OnboardingVideoActivity onboarding = start(OnboardingVideoActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent);
        ((ViewPager) onboarding.findViewById(R.id.onboarding_view_pager)).setCurrentItem(3);
        idle(1000);
        tap(onboarding.findViewById(R.id.onboarding_btn_continue));
        assertFalse(OnboardingState.getInstance().isOnboardingOutdated());

        // Not a debug build: the drawer offers no environment switch.
        assertEquals(View.GONE, activity.findViewById(R.id.text_view_sliding_menu_debug_toggle).getVisibility());

        // What that button does in a debug build.
        shadowOf(activity).clearNextStartedActivities();
        // Started intents were cleared just before, so the next one read is the environment
        // screen's intent.
        activity.openEnvironmentScreen();
        EnvironmentActivity environment = start(EnvironmentActivity.class, shadowOf(activity).getNextStartedActivity());
        View root = environment.getWindow().getDecorView();
        assertTrue(shows(environment, "Acme API"));
        assertTrue(shows(environment, AppConfig.getInstance().jsonRpcUrl));
        assertNotNull(root.findViewById(R.id.text_enviroment));
        // The label reads PROD before any switch is made.
        assertEquals("PROD", ((android.widget.TextView) root.findViewById(R.id.text_enviroment)).getText().toString());
        tap(root.findViewById(R.id.btn_change_environment));
        // Confirming the dialog's positive button performs the switch and the deletion.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));

        assertTrue(AppConfig.getInstance().testServer);
        assertTrue(environment.isFinishing());
        // All local data went, as the confirmation said: no database, and the next start is a first start.
        assertEquals(0, activity.databaseList().length);
        // A fresh MainActivity gets 8 s for its startup; with the local data wiped, it launches
        // onboarding as on a first start.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(8000);
        assertEquals(OnboardingVideoActivity.class.getName(),
                shadowOf(next).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
