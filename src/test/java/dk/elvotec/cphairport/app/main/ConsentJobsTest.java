/*
 * Runs the app's consent flow under Robolectric with the main activity as host. Each test plays
 * the system's role: it takes the intent the main activity started for a result, builds that
 * activity from it, acts on its views, and passes the result code and intent back through
 * receiveResult. The tests then check the "privacy" shared preferences the app writes. The first
 * test starts from onboarding, which has to finish before the consent screen is asked for. The
 * other two open the consent screen from the privacy settings in section 7.
 */
package dk.elvotec.cphairport.app.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.belbebex.mobileconsents.ui.PrivacyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import dk.elvotec.cphairport.AppTestBase;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.ListeningScrollView;
import dk.elvotec.cphairport.app.main.activity.MainActivity;
import dk.elvotec.cphairport.app.main.activity.OnboardingVideoActivity;

/** The first-run consent prompt (C1) and the privacy settings in About (C2). */
public class ConsentJobsTest extends AppTestBase {

    /**
     * The app keeps consent choices in the private "privacy" preferences file, and every assertion
     * below reads them through the main activity's context.
     */
    private SharedPreferences privacy() {
        return activity.getSharedPreferences("privacy", Context.MODE_PRIVATE);
    }

    /**
     * Searches the consent activity's whole decor view, so dialogs drawn inside that window are
     * not searched; the result is null when no view shows the text.
     */
    private static View withText(PrivacyActivity privacy, String text) {
        return findText(privacy.getWindow().getDecorView(), text);
    }

    /**
     * Swipes About up past its header, as a user does (a short scroll settles back to the top),
     * and taps its privacy settings.
     */
    private void openPrivacySettings() throws InterruptedException {
        // Walks up from the button to the nearest ListeningScrollView ancestor; if there is none,
        // the walk reaches the window's root, whose parent is not a View, and the cast throws
        // ClassCastException.
        View button = activity.findViewById(R.id.about_button_privacy);
        View scroll = button;
        while (!(scroll instanceof ListeningScrollView)) {
            scroll = (View) scroll.getParent();
        }
        // Drags from 90 % to 10 % of the scroll view's height, an upward swipe of 80 % of its
        // height, so the content moves far enough not to settle back before the tap.
        swipe(scroll, scroll.getWidth() / 2f, scroll.getHeight() * 0.9f, scroll.getWidth() / 2f, scroll.getHeight() * 0.1f);
        tap(button);
    }

    /** The system starts the consent screen the app asked for. */
    private PrivacyActivity openConsentScreen(Intent intent) throws InterruptedException {
        // setup() runs create, start and resume; the two seconds of idle let the consent items
        // load before the caller looks for their titles.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, intent).setup().get();
        idle(2000);
        return privacy;
    }

    /** The switch on the consent item's row with the title. */
    private static CompoundButton switchOf(PrivacyActivity privacy, String title) {
        // Assumes the title's TextView sits directly in the item's row, so the row's
        // consent_switch is found as a sibling; a deeper title would miss the row and return null.
        return ((View) withText(privacy, title).getParent()).findViewById(R.id.consent_switch);
    }

    /** Turns on the consent item with the title and saves; the system hands the result back. */
    private void acceptAndSave(Intent intent, PrivacyActivity privacy, String title) throws InterruptedException {
        tap(switchOf(privacy, title));
        save(intent, privacy);
    }

    /** Saves the choices on screen; the system hands the result back. */
    private void save(Intent intent, PrivacyActivity privacy) throws InterruptedException {
        tap(withText(privacy, "OK"));
        // The activity must be finishing before its result is read; otherwise the result code and
        // intent passed on would be whatever it held earlier.
        assertTrue(privacy.isFinishing());
        // Hands the consent screen's result to the main activity as the system would, which is
        // what makes the app store the choices checked below.
        shadowOf(activity).receiveResult(intent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        idle(500);
    }

    @Test
    public void c1_afterOnboardingTheAppAsksForConsentsOnceAndKeepsTheChoices() throws Exception {
        // On a fresh install the first activity the main activity starts for a result is
        // onboarding, and consent is asked for only after onboarding's result returns.
        Intent onboardingIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        OnboardingVideoActivity onboarding = Robolectric.buildActivity(OnboardingVideoActivity.class, onboardingIntent).setup().get();
        ((ViewPager) onboarding.findViewById(R.id.onboarding_view_pager)).setCurrentItem(3);
        // Jumping the pager to index 3 puts the continue button on screen; the idle lets the page
        // change settle before the tap.
        idle(1000);
        tap(onboarding.findViewById(R.id.onboarding_btn_continue));
        shadowOf(activity).receiveResult(onboardingIntent, shadowOf(onboarding).getResultCode(), shadowOf(onboarding).getResultIntent());

        // Only after the onboarding result has been handed back does the main activity start the
        // consent screen, and this takes that second started intent.
        Intent consentIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        PrivacyActivity privacy = openConsentScreen(consentIntent);
        assertNotNull(withText(privacy, "Marketing"));
        acceptAndSave(consentIntent, privacy, "Statistics");

        // Each read uses the opposite of the expected value as its default, so an assertion passes
        // only when the key was written: Statistics and Necessary must be stored true although
        // only Statistics was switched on.
        assertTrue(privacy().getBoolean("PREFS_NAME_CONSENT_STATISTICS", false));
        assertTrue(privacy().getBoolean("PREFS_NAME_CONSENT_NECESSARY", false));
        // With default true, getBoolean returns false only if Marketing was saved as false, so an
        // unsaved key fails this check.
        assertFalse(privacy().getBoolean("PREFS_NAME_CONSENT_MARKETING", true));

        // The next start does not ask again.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(8000);
        // A second MainActivity reads the same preferences; after eight seconds of idle it has
        // started nothing for a result, so stored choices suppress the prompt.
        assertNull(shadowOf(next).getNextStartedActivityForResult());
    }

    @Test
    public void c2_privacySettingsChangeTheChoicesAndLeavingWithoutChoosingKeepsNothing() throws Exception {
        openSection(7);
        // Clears the intents already recorded, onboarding among them, so the next
        // getNextStartedActivityForResult returns the one the privacy settings button starts.
        shadowOf(activity).clearNextStartedActivities();
        openPrivacySettings();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        PrivacyActivity privacy = openConsentScreen(intent);
        tap(withText(privacy, "Dismiss"));
        // Dismissing asks for confirmation, and only the positive button finishes the screen
        // without a choice.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(privacy.isFinishing());
        shadowOf(activity).receiveResult(intent, shadowOf(privacy).getResultCode(), shadowOf(privacy).getResultIntent());
        // Leaving this way writes nothing: not even the consents_given marker is present.
        assertFalse(privacy().contains("consents_given"));

        openPrivacySettings();
        intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Opening the settings again starts a new intent, and its result must be handed back
        // separately before the preferences change.
        acceptAndSave(intent, openConsentScreen(intent), "Marketing");
        assertTrue(privacy().getBoolean("PREFS_NAME_CONSENT_MARKETING", false));
        assertTrue(privacy().getBoolean("consents_given", false));

        // Opened again, the screen shows the saved choices, and OK keeps them.
        openPrivacySettings();
        intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        privacy = openConsentScreen(intent);
        // The reopened screen starts from the stored choices: Marketing on, Statistics still off,
        // so pressing OK writes the same values back.
        assertTrue(switchOf(privacy, "Marketing").isChecked());
        assertFalse(switchOf(privacy, "Statistics").isChecked());
        save(intent, privacy);
        assertTrue(privacy().getBoolean("PREFS_NAME_CONSENT_MARKETING", false));
        assertFalse(privacy().getBoolean("PREFS_NAME_CONSENT_STATISTICS", true));
    }

    @Test
    public void consentItemsThatFailToLoadCanBeRetried() throws Exception {
        File items = new File(dataDir, "consent/items.json");
        File away = new File(dataDir, "consent/items.away");
        // Moving the items file aside makes loading the consent items fail; renameTo returns false
        // when the move does not happen, so the assertion ensures the failure really occurs.
        assertTrue(items.renameTo(away));
        openSection(7);
        shadowOf(activity).clearNextStartedActivities();
        openPrivacySettings();
        PrivacyActivity privacy = openConsentScreen(shadowOf(activity).getNextStartedActivityForResult().intent);
        // With no items loaded no item titles are shown, and the app puts up a dialog instead.
        assertNull(withText(privacy, "Statistics"));

        assertTrue(away.renameTo(items));
        // The file is restored before the dialog's positive button is tapped, so the retry finds
        // the items.
        tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertNotNull(withText(privacy, "Statistics"));
        // Once the items are loaded, the OK button is enabled for saving.
        assertTrue(withText(privacy, "OK").isEnabled());
    }
}
