/*
 * Runs the merchant screens end to end against the stub server: drawer section 5 is dining and
 * section 4 the shopping guide. Each test opens one, taps or types as a user would, then checks
 * which merchant names are on screen. Helpers call idle after each input so that fragments,
 * filtering and loads finish before asserting. The last two tests stop the server and rerun
 * MerchantRepository.init to act as a new process, with and without the stored merchant list, and
 * restart the server in finally so later tests find it running.
 */
package dk.elvotec.cphairport.app.facilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.io.File;
import java.util.Collections;

import app.merchants.MerchantRepository;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.facilities.fragment.FacilityDetailsFragment;
import dk.elvotec.cphairport.AppTestBase;
import dk.elvotec.cphairport.app.main.activity.Browser;
import stubserver.StubServer;

/** Dining (D1), shopping guide (D2), search (D3), merchant details (D4) and the merchant sync (D5). */
public class FacilitiesJobsTest extends AppTestBase {

    /** Taps the card showing the text (cards take touch gestures, not clicks). */
    private void tapCard(String text) throws InterruptedException {
        // Climbs from the text view through its parents to the enclosing card.
        View card = findText(text);
        while (!(card instanceof dk.elvotec.cphairport.app.base.widget.CardLayout)) card = (View) card.getParent();
        long now = SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same point form a tap; idle then lets the navigation
        // it starts complete.
        card.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        card.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        idle(2000);
    }

    private void search(String text) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.search_widget_edit_text)).setText(text);
        // Gives the search filter a second to apply to the list.
        idle(1000);
    }

    @Test
    public void guideListsShopsByCategoryAndLounges() throws Exception {
        openSection(4);
        assertNotNull(findText("Lounges"));
        clickText("Fashion");

        // Choosing Fashion hides shops of other categories, such as Beauty Corner.
        assertNotNull(findText("Nordic Design"));
        assertNull(findText("Beauty Corner"));
    }

    /** New merchants (the two-hourly refresh) rebind the guide's cards: each shows its sections once. */
    @Test
    public void guideCardsShowTheirSectionsOnceAfterTheMerchantsAreRenewed() throws Exception {
        openSection(4);
        // What the guide does with each emission of merchants: its adapter rebinds every card.
        ((RecyclerView) currentFragment().getView().findViewById(R.id.list_recycler_view)).getAdapter().notifyDataSetChanged();
        idle(1000);
        // A rebind that appended sections instead of replacing them would show the heading twice.
        assertEquals(1, Collections.frequency(texts(), "Fashion"));
    }

    @Test
    public void diningShowsItsGroupsAndListsRestaurants() throws Exception {
        openSection(5);
        // Harbour Kitchen has a grab link, so the order-food tile is shown too.
        assertTrue(texts().containsAll(java.util.Arrays.asList("Restaurants", "Bars and cafes", "Order food")));
        activity.findViewById(R.id.dining_restaurants_image).performClick();
        idle(2000);

        assertNotNull(findText("Harbour Kitchen"));
        assertNull(findText("Runway Coffee"));
    }

    @Test
    public void searchFiltersDiningByTitleAndShopsByCategory() throws Exception {
        openSection(5);
        activity.findViewById(R.id.toolbar_search_btn).performClick();
        idle(2000);
        assertNotNull(findText("Harbour Kitchen"));
        // Upper-case COFFEE still matches Runway Coffee, so the title match ignores case.
        search("COFFEE");
        assertNotNull(findText("Runway Coffee"));
        assertNull(findText("Harbour Kitchen"));
        // A query matching nothing shows the empty-state text.
        search("zzz");
        assertNotNull(findText("No results"));

        openSection(4);
        clickToolbarButton();
        // In the guide, 'beauty' finds Beauty Corner by its category, and dining's Runway Coffee
        // isn't included.
        search("beauty");
        assertNotNull(findText("Beauty Corner"));
        assertNull(findText("Nordic Design"));
        assertNull(findText("Runway Coffee"));
    }

    /** The list screens add their search button to the toolbar at run time. */
    private void clickToolbarButton() throws InterruptedException {
        android.view.ViewGroup root = (android.view.ViewGroup) currentFragment().getView();
        // Checks only the fragment root's direct children and clicks every toolbar image button
        // among them.
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof dk.elvotec.cphairport.app.common.widget.CPHToolbarImageButton) {
                root.getChildAt(i).performClick();
            }
        }
        idle(2000);
    }

    @Test
    public void detailsShowTheMerchantAndOpenItsLinks() throws Exception {
        openSection(5);
        activity.findViewById(R.id.dining_restaurants_image).performClick();
        idle(2000);
        tapCard("Harbour Kitchen");

        assertTrue(currentFragment() instanceof FacilityDetailsFragment);
        assertNotNull(findText("Open sandwiches and warm dishes."));
        assertNotNull(findText("New"));
        // The phone button is hidden for this merchant.
        assertEquals(View.GONE, activity.findViewById(R.id.facility_details_button_phone).getVisibility());
        activity.findViewById(R.id.facility_details_button_order).performClick();
        // getNextStartedActivity takes the oldest recorded intent off the queue, so the website
        // button's intent is the one read next.
        Intent order = shadowOf(activity).getNextStartedActivity();
        // The order link opens directly as the intent's data, whereas the website goes through the
        // in-app Browser with the address as the url extra.
        assertEquals("https://grab.example.com/harbour-kitchen", order.getDataString());
        activity.findViewById(R.id.facility_details_button_website).performClick();
        Intent website = shadowOf(activity).getNextStartedActivity();
        assertEquals(Browser.class.getName(), website.getComponent().getClassName());
        assertEquals("https://harbour-kitchen.example.com/", website.getStringExtra("url"));
    }

    @Test
    public void merchantsAreStoredAndARestartWithinTwoHoursShowsTheStoredList() throws Exception {
        SharedPreferences prefs = app.api.AppPreferences.getInstance().getDefaultPreferences();
        // Startup has fetched and saved the merchants: the language, the fetch time and a
        // non-empty merchants file.
        assertEquals("en", prefs.getString("merchants_language", null));
        assertNotNull(prefs.getString("merchants_timestamp", null));
        assertTrue(new File(activity.getFilesDir(), "merchants").length() > 0);

        // A new process with the backend down: the stored list is shown, no fetch is due yet.
        server.stop();
        try {
            // Re-initialising the repository acts as a process restart, reading the stored list
            // while the server is down.
            MerchantRepository.init(activity.getApplication());
            openSection(5);
            activity.findViewById(R.id.dining_restaurants_image).performClick();
            idle(2000);
            assertNotNull(findText("Harbour Kitchen"));
        } finally {
            // Restarts the stub server whatever the outcome, replacing the stopped instance in the
            // shared field.
            server = StubServer.startDefault();
        }
    }

    @Test
    public void withoutStoredMerchantsAFailedFetchLeavesDiningEmpty() throws Exception {
        // The assertion also checks that the file existed; commit clears the preferences
        // synchronously before init runs.
        assertTrue(new File(activity.getFilesDir(), "merchants").delete());
        app.api.AppPreferences.getInstance().getDefaultPreferences().edit().clear().commit();
        server.stop();
        try {
            MerchantRepository.init(activity.getApplication());
            // Waits for the failed fetch to finish before the dining screen is opened.
            idle(2000);
            openSection(5);
            // With nothing stored and no fetch, the restaurants tile isn't shown.
            assertFalse(texts().contains("Restaurants"));
        } finally {
            server = StubServer.startDefault();
        }
    }
}
