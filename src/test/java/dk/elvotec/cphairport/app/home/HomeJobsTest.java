/*
 * Runs the home feed and the app shell against the local stub server: startup sync, the card types
 * the feed builds, drawer navigation, the actions of single cards, loss of connection and the
 * rating timer. Several tests edit the stub's content.json in the test data directory and force a
 * new sync through CPHApiManager.resetNotifications. The @After hook then copies the stub file
 * back, so each test starts from the same content. Cards are collected by scrolling the
 * RecyclerView one position at a time, because a position has a view holder only once it is laid
 * out.
 */
package dk.elvotec.cphairport.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import app.api.AppPreferences;
import app.idp.RatingActionTracker;
import app.startup.AppConfig;
import dk.elvotec.cphairport.AppTestBase;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.common.fragment.ConnectionLostFragment;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.app.main.activity.MainActivity;
import dk.elvotec.cphairport.app.home.view.AcceptTermsCard;
import dk.elvotec.cphairport.app.home.view.AppUpdateCard;
import dk.elvotec.cphairport.app.home.view.BillboardListView;
import dk.elvotec.cphairport.app.home.view.JoinAdvantageCard;
import dk.elvotec.cphairport.app.home.view.SecurityCard;
import dk.elvotec.cphairport.app.home.view.SpecialNoticeCard;
import dk.elvotec.cphairport.app.home.view.TakeoverBannerCard;
import dk.elvotec.cphairport.model.main.SecurityTime;
import dk.elvotec.cphairport.service.cphapi.CPHApiManager;

public class HomeJobsTest extends AppTestBase {

    /** The views of the home feed, top to bottom, each scrolled into place. */
    private List<View> homeCards() throws InterruptedException {
        RecyclerView list = currentFragment().getView().findViewById(R.id.recycler_view);
        List<View> cards = new ArrayList<>();
        // Each position is scrolled to and given 200 ms of idle so the RecyclerView lays it out
        // before its view holder is asked for.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(200);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A position that still has no view holder is added as null, so the list index stays
            // equal to the adapter position.
            cards.add(holder == null ? null : holder.itemView);
        }
        return cards;
    }

    /** The first card of the type, scrolled back into view, where a finger can reach it. */
    private <T extends View> T homeCard(Class<T> type) throws InterruptedException {
        List<View> cards = homeCards();
        for (int i = 0; i < cards.size(); i++) {
            if (type.isInstance(cards.get(i))) {
                // Collecting the cards leaves the list scrolled to its end, so the found position
                // is scrolled back before its view holder is read. Index i is also the adapter
                // position because homeCards keeps nulls.
                RecyclerView list = currentFragment().getView().findViewById(R.id.recycler_view);
                list.scrollToPosition(i);
                idle(200);
                return type.cast(list.findViewHolderForAdapterPosition(i).itemView);
            }
        }
        // Null when no card of the type is in the feed; acceptedTermsCardStaysAway relies on this.
        return null;
    }

    /** The server's content changes, and the app syncs again (as after an invalidation). */
    private void changeContentAndResync(String from, String to) throws Exception {
        Path content = dataDir.toPath().resolve("content/content.json");
        // This is a plain text replace on the JSON. If from does not occur, the file is written
        // back unchanged and the test goes on with the old content.
        Files.writeString(content, Files.readString(content).replace(from, to));
        // The reset triggers the sync again; the 3 s idle gives it time to fetch and store the
        // edited content.
        CPHApiManager.getInstance().resetNotifications();
        idle(3000);
    }

    /** Tests that change the server's content put it back for the next ones. */
    @After
    public void restoreContent() throws Exception {
        // Overwrites the edited file with the checked-in stub copy, so a content change made by
        // one test does not carry into the next.
        Files.copy(Paths.get("stubs/server/data/content/content.json"), dataDir.toPath().resolve("content/content.json"),
                StandardCopyOption.REPLACE_EXISTING);
    }

    @Test
    public void startUpSyncsRoutesFromTheLocalServer() {
        // The JSON-RPC URL points at the stub server on loopback, and the security times come from
        // its content: T2 is 5-10 and T3 is 15-20.
        assertTrue(AppConfig.getInstance().jsonRpcUrl.startsWith("http://127.0.0.1:8765/"));
        SecurityTime times = SecurityTime.load();
        assertEquals("5-10", times.getT2());
        assertEquals("15-20", times.getT3());
    }

    @Test
    public void splashEndsOnTheHomeFeed() {
        assertTrue(currentFragment() instanceof HomeFragment);
        assertNull(activity.findViewById(R.id.logo_layout));
    }

    @Test
    public void homeFeedShowsACardViewPerServerCard() throws Exception {
        List<String> types = new ArrayList<>();
        // A null entry from homeCards would throw here, so this test also needs every position to
        // bind a view.
        for (View card : homeCards()) {
            types.add(card.getClass().getSimpleName());
        }
        // containsAll, not equals, so the feed may hold more cards or the same type twice; the
        // found list is the failure message.
        assertTrue(types.toString(), types.containsAll(List.of("SecurityCard", "SpecialNoticeCard",
                "AcceptTermsCard", "AppUpdateCard", "FollowFlightCard", "ContentBannerCard",
                "TakeoverBannerCard", "BillboardByIdCard", "BillboardListView", "JoinAdvantageCard")));
    }

    @Test
    public void drawerItemsOpenTheirSectionRootsAndBackOpensTheDrawer() throws Exception {
        String[] roots = {"HomeFragment", "FlightsRootFragment", "ParkingRootFragment", "AdvantageMainFragment",
                "GuideFragment", "DiningFrontFragment", "ShopRootFragment", "AboutFragment"};
        // Sections are opened from the last index down to 0, so the loop ends on the home feed,
        // where the back press below is tested.
        for (int section = roots.length - 1; section >= 0; section--) {
            openSection(section);
            assertEquals(roots[section], currentFragment().getClass().getSimpleName());
            // The toolbar button of a root that opens the drawer says MENU (dining's goes back).
            ImageButton button = (ImageButton) onScreen(currentFragment().getView(), R.id.toolbar_back_button);
            // Index 5 is dining, whose toolbar shows a back button and not the menu icon; the
            // check compares the resource the button's drawable was created from.
            assertEquals(roots[section], section == 5 ? R.drawable.button_word_back : R.drawable.navbar_menu,
                    shadowOf(button.getDrawable()).getCreatedFromResId());
        }
        activity.onBackPressed();
        // The drawer slides by drawing frames, as the screen does.
        View screen = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888));
        // Forty frames of 20 ms each, 800 ms in all, give the drawer's slide time to run before
        // its state is checked.
        for (int frame = 0; frame < 40; frame++) {
            idle(20);
            screen.draw(canvas);
        }
        // Back on a root must not finish the activity; it opens the drawer instead.
        assertFalse(activity.isFinishing());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.drawer)));
    }

    @Test
    public void takeoverBannerTapOpensTheSectionItLinksTo() throws Exception {
        tap(homeCard(TakeoverBannerCard.class));
        // The banner in the stub content links to the shop, so the shop root is expected in front
        // after the tap.
        assertEquals("ShopRootFragment", currentFragment().getClass().getSimpleName());
    }

    @Test
    public void specialNoticeShowsTheServersWarning() throws Exception {
        SpecialNoticeCard notice = homeCard(SpecialNoticeCard.class);
        assertEquals("Roadworks at Terminal 3", ((TextView) notice.findViewById(R.id.special_notice_title)).getText().toString());
        assertEquals("Allow extra time to reach the terminal.",
                ((TextView) notice.findViewById(R.id.special_notice_text)).getText().toString());
    }

    /** A resync that makes the notice critical shows it in red: the card takes the server's new content. */
    @Test
    public void aNoticeThatTurnsCriticalOnAResyncTurnsRed() throws Exception {
        // Only the notice's critical flag changes, so a different title colour can come only from
        // the resynced content.
        changeContentAndResync("\"content_json\": {\"critical\": false}", "\"content_json\": {\"critical\": true}");
        SpecialNoticeCard notice = homeCard(SpecialNoticeCard.class);
        assertEquals(activity.getColor(R.color.achtung_rot),
                ((TextView) notice.findViewById(R.id.special_notice_title)).getCurrentTextColor());
    }

    @Test
    public void blockingWarningLeavesOnlyHomeOpen() throws Exception {
        // With the done button turned off, the warning offers no way to dismiss it.
        changeContentAndResync("\"showDoneButton\": true", "\"showDoneButton\": false");
        // The user leaves the app and opens it again.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The new activity gets 8 s of idle for its startup and sync before any section is tried.
        idle(8000);
        // Section 2 is parking; asking for it leaves home in front, and the latest dialog carries
        // the disabled message.
        openSection(2);
        assertTrue(currentFragment() instanceof HomeFragment);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("The app is disabled"));
    }

    @Test
    public void resyncStoresTheServersNewContent() throws Exception {
        // The stored SecurityTime is read straight after the resync, without going through any
        // card, and T2 must show the edited value.
        changeContentAndResync("\"T2\": \"5-10\"", "\"T2\": \"20-30\"");
        assertEquals("20-30", SecurityTime.load().getT2());
    }

    @Test
    public void securityCardShowsWaitingTimesPerTerminal() throws Exception {
        // Only T2 is edited, to 25-35, while T3 keeps its stub value of 15-20, so each row must be
        // showing its own terminal's time.
        changeContentAndResync("\"T2\": \"5-10\"", "\"T2\": \"25-35\"");
        SecurityCard card = homeCard(SecurityCard.class);
        assertNotNull(findText(card, "Security waiting time"));
        TextView terminal2 = findText(card, "Terminal 2"), terminal3 = findText(card, "Terminal 3");
        TextView time2 = card.findViewById(R.id.row_text1), time3 = card.findViewById(R.id.row_text2);
        assertEquals("25-35 min", time2.getText().toString());
        assertEquals("15-20 min", time3.getText().toString());
        // Each terminal's name stands on the row of its time.
        assertEquals(terminal2.getTop(), time2.getTop());
        assertEquals(terminal3.getTop(), time3.getTop());
    }

    @Test
    public void headerLogInAndTheJoinCardOpenAdvantage() throws Exception {
        // The header's Log in text and the join card both lead to the advantage section; opening
        // section 0 returns to home between the two taps.
        clickText("Log in");
        assertEquals("AdvantageMainFragment", currentFragment().getClass().getSimpleName());
        openSection(0);
        tap(findText(homeCard(JoinAdvantageCard.class), "Join the member club"));
        assertEquals("AdvantageMainFragment", currentFragment().getClass().getSimpleName());
    }

    @Test
    public void billboardCarouselShowsThePlainBillboardsAndATapRunsItsAction() throws Exception {
        // A plain billboard whose action opens the flights.
        changeContentAndResync("\"tab\": \"home\", \"sortorder\": 1", "\"tab\": \"flights\", \"sortorder\": 1");
        BillboardListView carousel = homeCard(BillboardListView.class);
        // Not the content banner nor the in-feed banner: those have cards of their own.
        assertEquals(1, carousel.getAdapter().getItemCount());
        // The single item is the edited billboard, whose tab is now flights, so tapping it must
        // open the flights root.
        tap(carousel.getChildAt(0));
        assertEquals("FlightsRootFragment", currentFragment().getClass().getSimpleName());
    }

    @Test
    public void appUpdateCardSendsTheUserToTheStore() throws Exception {
        // The device has a store app for market: links.
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=dk.elvotec.cphairport"));
        // A store activity is registered for exactly the market intent the card is expected to
        // start, so the tap has an app to send the user to.
        ResolveInfo storeApp = new ResolveInfo();
        storeApp.activityInfo = new ActivityInfo();
        storeApp.activityInfo.packageName = "com.android.vending";
        storeApp.activityInfo.name = "Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, storeApp);
        AppUpdateCard card = homeCard(AppUpdateCard.class);
        assertEquals("A new version of the app is ready.", ((TextView) card.findViewById(R.id.textView_body)).getText().toString());
        tap(card.findViewById(R.id.textView_goto_play_store_button));
        // The intent the tap started is read from the activity's shadow; its data must be the
        // app's own market link.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=dk.elvotec.cphairport", store.getDataString());
    }

    @Test
    public void acceptedTermsCardStaysAway() throws Exception {
        tap(homeCard(AcceptTermsCard.class).findViewById(R.id.accept_terms_accept));
        idle(1000);
        // Accepting and then forcing a new sync checks that the acceptance holds after fresh
        // server content, and not only until the card is next drawn.
        CPHApiManager.getInstance().resetNotifications();
        idle(3000);
        assertNull(homeCard(AcceptTermsCard.class));
    }

    @Test
    public void lostConnectionShowsItsScreenUntilItReturns() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be put back later; setting none and
        // broadcasting the connectivity change makes the app see no connection.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleBlur();
        assertTrue(currentFragment() instanceof ConnectionLostFragment);
        assertNotNull(findText("No internet connection"));

        // Restoring the saved network and broadcasting again should bring the home feed back and
        // remove the message.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleBlur();
        assertTrue(currentFragment() instanceof HomeFragment);
        assertNull(findText("No internet connection"));
    }

    /** The blur holds each frame to its time on the wall clock (BlurManager's StopWatch): real time passes too. */
    private void idleBlur() throws InterruptedException {
        // Thirty rounds of a 50 ms real sleep and a 100 ms idle give 1.5 s of wall-clock time
        // alongside the idling, so blur frames tied to either clock can finish.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            idle(100);
        }
    }

    @Test
    public void twoMinutesInTheAppEarnRatingFlags() throws Exception {
        // 121 s is just past two minutes of use. The preference SP_RATING_ACTION_FLAG then reads
        // 2, and the review still may not be shown.
        idle(121_000);
        assertEquals(2, AppPreferences.getInstance().getAppPreferences().getLong("SP_RATING_ACTION_FLAG", 0));
        assertFalse(RatingActionTracker.canShowReview());
    }
}
