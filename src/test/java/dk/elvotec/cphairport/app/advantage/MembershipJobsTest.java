/*
 * Drives the membership flows of the Advantage tab against the local stub server. The test plays
 * the host's part of an AppAuth login: it starts the management activity from the app's request,
 * fetches the authorize URL with a login hint, and passes the redirect back through
 * RedirectUriReceiverActivity. DeviceApp installs a browser before the app starts and clears the
 * IdpBackend singleton, and newSignInProcess clears it again to mimic a restart. Tests that edit
 * the class's copied data files restore them in finally blocks, because later tests in the class
 * read the same copy.
 */
package dk.elvotec.cphairport.app.advantage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.webkit.WebView;

import com.salesforce.marketingcloud.sfmcsdk.SFMCSdk;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import androidx.appcompat.app.AlertDialog;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import advantage.AdvantageMainFragment;
import app.idp.IdpBackend;
import dk.elvotec.cphairport.AppTestBase;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.CPHAirportApplication;
import dk.elvotec.cphairport.app.advantage.fragment.AdvantageFirstRunFragment;
import dk.elvotec.cphairport.app.advantage.fragment.AdvantageRootFragment;
import dk.elvotec.cphairport.app.parking.fragment.ParkingRootFragment;

/** Membership jobs M1-M6: log in through the IDP stand-in, sign up, profile, FAQ, log out, delete. */
@Config(application = MembershipJobsTest.DeviceApp.class)
public class MembershipJobsTest extends AppTestBase {

    /**
     * Sent as login hints; the profile assertions expect the stub user data to hold both members.
     */
    static final String ANNA = "anna.jensen@example.com";
    static final String LARS = "lars.nielsen@example.com";

    /**
     * The host at process start: a device with a web browser installed, and a fresh process (the
     * sign-in singleton of an earlier test's process is gone). Then the app's own start.
     */
    public static class DeviceApp extends CPHAirportApplication {
        /**
         * Runs before super.onCreate, so the app's own start-up already finds the browser and an
         * empty sign-in singleton.
         */
        @Override
        public void onCreate() {
            // AppAuth only opens the login page in an installed app that handles ACTION_VIEW on
            // http or https with the BROWSABLE and DEFAULT categories; without this package and
            // filter, logIn's package check would fail.
            ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Main");
            PackageInfo browserPackage = new PackageInfo();
            browserPackage.packageName = browser.getPackageName();
            // Given a signature because AppAuth's browser matching reads the package's signatures.
            browserPackage.signatures = new Signature[]{new Signature("0102")};
            shadowOf(getPackageManager()).installPackage(browserPackage);
            shadowOf(getPackageManager()).addActivityIfNotPresent(browser);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_BROWSABLE);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme("http");
            filter.addDataScheme("https");
            shadowOf(getPackageManager()).addIntentFilterForActivity(browser, filter);
            newSignInProcess();
            super.onCreate();
        }
    }

    /** A new process: the sign-in singleton of an earlier one is gone (Robolectric keeps statics). */
    static void newSignInProcess() {
        // The static field holds an AtomicReference, so it is emptied, not replaced.
        try {
            Field idp = IdpBackend.class.getDeclaredField("instance");
            idp.setAccessible(true);
            ((AtomicReference<?>) idp.get(null)).set(null);
        } catch (ReflectiveOperationException e) {
            // Wrapped unchecked, because DeviceApp.onCreate cannot throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    /** The result of the host's browser step: the redirect, or the page shown when none came. */
    static String browse(String authorizeUrl, String loginHint) throws Exception {
        // The hint is appended with &, so authorizeUrl must already carry a query string.
        HttpURLConnection connection = (HttpURLConnection) new URL(authorizeUrl + "&login_hint="
                + Uri.encode(loginHint)).openConnection();
        // Not following redirects lets a 302's Location, the app's redirect URI, be read directly;
        // any other status, such as the IDP showing its form again, gives null.
        connection.setInstanceFollowRedirects(false);
        try {
            return connection.getResponseCode() == 302 ? connection.getHeaderField("Location") : null;
        } finally {
            connection.disconnect();
        }
    }

    /** Taps log in on the first-run screen and plays the host: AppAuth's activity, browser, redirect, result. */
    void logIn(String email) throws Exception {
        clickText("Log in");
        idle(2000);
        // Peeked rather than taken; the same Intent is passed to receiveResult so the result
        // reaches the request that started the login.
        Intent login = shadowOf(activity).peekNextStartedActivityForResult().intent;
        ActivityController<AuthorizationManagementActivity> auth =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, login).setup();
        // Setting up AppAuth's activity starts the browser, and its Intent carries the authorize
        // URL.
        Intent browserIntent = shadowOf(auth.get()).getNextStartedActivity();
        // Confirms AppAuth picked the browser DeviceApp installed.
        assertEquals("org.example.browser", browserIntent.getPackage());
        // Paused and stopped as when the browser comes to the front, so resuming below reads as a
        // return from it.
        auth.pause().stop();
        // A null email stands for closing the browser: no page is fetched and no redirect is
        // delivered.
        String redirect = email == null ? null : browse(browserIntent.getData().toString(), email);
        if (redirect != null) {
            Activity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class,
                    new Intent(Intent.ACTION_VIEW, Uri.parse(redirect))).create().get();
            // The receiver forwards the redirect to AppAuth's activity, which gets it as a new
            // Intent.
            auth.newIntent(shadowOf(receiver).getNextStartedActivity());
        }
        // Resumed with no new Intent, AppAuth treats the login as cancelled, which
        // closingTheBrowserCancelsTheLogin relies on.
        auth.restart().resume();
        ShadowActivity shadowAuth = shadowOf(auth.get());
        // In both cases the activity must finish with a result for the app's activity.
        assertTrue(auth.get().isFinishing());
        shadowOf(activity).receiveResult(login, shadowAuth.getResultCode(), shadowAuth.getResultIntent());
        // Leaves time for the app's calls to the stub server after the result arrives.
        idle(5000);
    }

    /**
     * Section 3 is the Advantage tab in MENU_ITEMS order, where logIn expects its "Log in" button.
     */
    void openLoggedInProfile(String email) throws Exception {
        openSection(3);
        logIn(email);
    }

    @Test
    public void logInShowsTheMemberProfileAndItsHighlights() throws Exception {
        // The content has a highlight of its own: a title, the server's picture, a link to parking.
        Path content = dataDir.toPath().resolve("content/content.json");
        // The replace must match the file's text exactly; if it finds nothing, the file is
        // unchanged and the click on "Park for less" fails.
        String saved = new String(Files.readAllBytes(content), StandardCharsets.UTF_8);
        Files.write(content, saved.replace("\"tab\": \"advantage\", \"trackingid\": \"highlight-1\"",
                "\"tab\": \"parking\", \"titletext\": \"Park for less\", \"trackingid\": \"highlight-1\"")
                .getBytes(StandardCharsets.UTF_8));
        try {
            openLoggedInProfile(ANNA);
        } finally {
            // Restored whether or not the login succeeds, since every test in this class reads the
            // same copy.
            Files.write(content, saved.getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(IdpBackend.getInstance().isLoggedIn());
        assertTrue(((AdvantageMainFragment) currentFragment()).getChildFragmentManager()
                .findFragmentById(R.id.child_container) instanceof AdvantageRootFragment);
        assertNotNull(findText("Anna Jensen"));
        assertNotNull(findText(ANNA));
        assertEquals("ADV-100234", IdpBackend.getInstance().getAccountInfo().getAdvantageId());
        AtomicReference<String> contactKey = new AtomicReference<>();
        // The contact key is read inside the callback, and the assertion after it expects the
        // callback to have run by then.
        SFMCSdk.requestSdk(sdk -> contactKey.set(sdk.identity.getProfileId()));
        assertEquals("0035800000LocA1", contactKey.get());
        clickText("Park for less");
        assertTrue(currentFragment() instanceof ParkingRootFragment);
    }

    @Test
    public void sessionOutlivesTheProcessAndTheAppTokenIsKept() throws Exception {
        openLoggedInProfile(ANNA);
        // Dropping the singleton and calling init again mimics a new process; being logged in
        // afterwards shows the session is restored from storage.
        newSignInProcess();
        IdpBackend.init(RuntimeEnvironment.getApplication());
        idle(2000);
        assertTrue(IdpBackend.getInstance().isLoggedIn());
        assertEquals("0035800000LocA1", IdpBackend.getInstance().getAccountInfo().getSalesForceInternalId());
        String appToken = IdpBackend.getInstance().getClientAccessToken();
        assertNotNull(appToken);
        // The test requires the same app token on repeated calls, stored under CPHOAuthToken in
        // the CPHUserData preferences.
        assertEquals(appToken, IdpBackend.getInstance().getClientAccessToken());
        assertTrue(activity.getSharedPreferences("CPHUserData", 0).getString("CPHOAuthToken", "").contains(appToken));
    }

    @Test
    public void returningFromEditProfileShowsTheEditedMember() throws Exception {
        openLoggedInProfile(ANNA);
        clickText("Edit");
        // Edit must open an ACTION_VIEW Intent for a result, the IDP's page in a browser.
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, edit.getAction());
        // The member edits the profile on the IDP's page.
        Path users = dataDir.toPath().resolve("idp/users.json");
        String saved = new String(Files.readAllBytes(users), StandardCharsets.UTF_8);
        // Editing the user file stands in for the member's edit on that page; even a cancelled
        // result must make the app reload the profile.
        Files.write(users, saved.replace("\"FirstName\": \"Anna\"", "\"FirstName\": \"Annie\"").getBytes(StandardCharsets.UTF_8));
        try {
            shadowOf(activity).receiveResult(edit, Activity.RESULT_CANCELED, null);
            idle(3000);
            assertNotNull(findText("Annie Jensen"));
        } finally {
            // Restored so later tests see the original first name.
            Files.write(users, saved.getBytes(StandardCharsets.UTF_8));
        }
    }

    @Test
    public void createAccountOpensTheIdpSignupPage() throws Exception {
        openSection(3);
        clickText("Create account");
        // Taken from the started-for-result list, so sign-up must also go through
        // startActivityForResult.
        Uri page = shadowOf(activity).getNextStartedActivityForResult().intent.getData();
        assertEquals("/mvc/account/signupmethod", page.getPath());
        assertEquals("AndroidApp", page.getQueryParameter("campaigncode"));
    }

    @Test
    public void faqTabLoadsTheFaqPage() throws Exception {
        openLoggedInProfile(ANNA);
        clickText("FAQ");
        WebView web = activity.findViewById(R.id.advantage_faq_webview);
        assertEquals("https://content.example/cms/noauth/advantagefaqs3", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void logOutAfterConfirmShowsFirstRunAgain() throws Exception {
        openLoggedInProfile(ANNA);
        clickText("Logout");
        // The confirmation is tapped through the window, as a finger would, rather than invoked
        // directly.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(!IdpBackend.getInstance().isLoggedIn());
        assertNotNull(findText("Log in"));
        // Logging out must also remove the stored account info.
        assertNull(activity.getSharedPreferences("CPHUserData", 0).getString("CPHAccountInfo", null));
        // The next member to log in sees his own profile, not the one logged out.
        logIn(LARS);
        assertNotNull(findText(LARS));
        assertNull(findText("Anna Jensen"));
    }

    @Test
    public void deleteAccountRemovesItAtTheIdpAndLogsOut() throws Exception {
        // Logs in as the second member, so the first stays able to log in.
        openLoggedInProfile(LARS);
        clickText("Delete account");
        clickText("Delete my profile");
        idle(2000);
        // The confirmation text shows and the "Keep my profile" choice is gone, so the delete
        // screen was left.
        assertNotNull(findText("Your profile has been deleted"));
        assertNull(findText("Keep my profile"));
        assertTrue(!IdpBackend.getInstance().isLoggedIn());
        // The deleted member can no longer sign in: the IDP shows its form instead of a redirect.
        assertNull(browse("http://127.0.0.1:8765/idp/connect/authorize?client_id=android-app&response_type=code"
                + "&redirect_uri=dk.elvotec.cphairport:/oauth2redirect", LARS));
    }

    @Test
    public void closingTheBrowserCancelsTheLogin() throws Exception {
        openSection(3);
        // logIn(null) skips the browser page, so AppAuth resumes without a response and reports a
        // cancel.
        logIn(null);
        assertTrue(!IdpBackend.getInstance().isLoggedIn());
        // The tab stays on its first-run screen, not the member's profile.
        assertTrue(((AdvantageMainFragment) currentFragment()).getChildFragmentManager()
                .findFragmentById(R.id.child_container) instanceof AdvantageFirstRunFragment);
    }
}
