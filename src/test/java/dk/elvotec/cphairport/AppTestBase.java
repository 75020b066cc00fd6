package dk.elvotec.cphairport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import app.idp.RatingActionTracker;
import dk.elvotec.cphairport.analytics.CPHAnalytics;
import dk.elvotec.cphairport.app.main.activity.MainActivity;
import stubserver.StubServer;

/**
 * Runs the app as a user starts it: the local stub server, the Application of the manifest and
 * MainActivity; helpers to let time pass, open a drawer section and find what is on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    /** Drawer item ids in section order (MainActivity.sectionFragmentClass). */
    protected static final int[] MENU_ITEMS = {R.id.menu_item_home, R.id.menu_item_flights,
            R.id.menu_item_parking, R.id.menu_item_advantage, R.id.menu_item_storeguide,
            R.id.menu_item_dining, R.id.menu_item_shopping, R.id.menu_item_info_btn};

    /** Up before Robolectric boots the Application of each test, whose start-up already calls it. */
    protected static StubServer server;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;

    /** This class's copy of stubs/server/data: a test may change a file before the app asks for it. */
    protected static File dataDir;

    @BeforeClass
    public static void startServer() throws Exception {
        Path source = Paths.get("stubs/server/data");
        Path copy = Files.createTempDirectory("stubserver-data");
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Files.copy(path, copy.resolve(source.relativize(path).toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        dataDir = copy.toFile();
        System.setProperty(StubServer.DATA_PROPERTY, dataDir.getPath());
        server = StubServer.startDefault();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() throws Exception {
        // Frames run only as the clock moves on, so endless animations cannot hold up idling.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        installProviders();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(8000);
    }

    /**
     * Robolectric runs the next test in the same process: what the app keeps once per process
     * starts anew, as in a new process.
     */
    @After
    public void endProcess() throws Exception {
        for (Field field : new Field[]{CPHAnalytics.class.getDeclaredField("instance"),
                RatingActionTracker.class.getDeclaredField("trackingHandler")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /**
     * The host's part at process start: creates the content providers the manifest declares (here
     * the image library's PicassoProvider), which Robolectric leaves to the test.
     */
    public static void installProviders() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProviderInfo[] providers = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        for (ProviderInfo provider : providers == null ? new ProviderInfo[0] : providers) {
            Robolectric.setupContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class),
                    provider.authority);
        }
    }

    /**
     * Lets the given time pass on the main looper, giving background calls time to answer. At
     * each step the views' scrolling moves on, as the host's drawing of a frame does (a pager's
     * page slides in).
     */
    protected void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (activity != null) {
                computeScroll(activity.getWindow().getDecorView());
            }
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Lets time pass until the condition holds (at most 30 s of the clock on the wall). */
    protected interface Condition {
        boolean holds() throws InterruptedException;
    }

    protected void waitFor(String what, Condition condition) throws InterruptedException {
        for (int i = 0; i < 120 && !condition.holds(); i++) {
            idle(500);
            Thread.sleep(250);
        }
        org.junit.Assert.assertTrue(what + " not shown: " + texts(), condition.holds());
    }

    /** Lets real time pass too (the blur of an overlay such as the QR code paces its frames on the wall clock). */
    protected void idleReal(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The member logs in on the Advantage tab; the host plays AppAuth's activity, the browser and the redirect. */
    protected void logInAs(String email) throws Exception {
        openSection(3);
        clickText("Log in");
        idle(2000);
        Intent login = shadowOf(activity).peekNextStartedActivityForResult().intent;
        ActivityController<AuthorizationManagementActivity> auth =
                Robolectric.buildActivity(AuthorizationManagementActivity.class, login).setup();
        Intent browser = shadowOf(auth.get()).getNextStartedActivity();
        auth.pause().stop();
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getData() + "&login_hint=" + Uri.encode(email)).openConnection();
        page.setInstanceFollowRedirects(false);
        Activity receiver = Robolectric.buildActivity(RedirectUriReceiverActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(page.getHeaderField("Location")))).create().get();
        auth.newIntent(shadowOf(receiver).getNextStartedActivity());
        auth.restart().resume();
        shadowOf(activity).receiveResult(login, shadowOf(auth.get()).getResultCode(), shadowOf(auth.get()).getResultIntent());
        idle(3000);
    }

    /** Taps the drawer item of the section and waits for the section to show. */
    protected void openSection(int section) throws InterruptedException {
        activity.findViewById(MENU_ITEMS[section]).performClick();
        idle(3000);
    }

    /** The fragment shown in MainActivity's content container. */
    protected Fragment currentFragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    /** All visible texts on screen, in layout order. */
    protected List<String> texts() {
        List<String> result = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), result);
        return result;
    }

    /** The first visible view whose text contains the given text, or null. */
    protected TextView findText(String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Taps the first visible view showing the text and lets the result show. */
    protected void clickText(String text) throws InterruptedException {
        TextView view = findText(text);
        if (view == null) {
            throw new AssertionError("No '" + text + "' on screen: " + texts());
        }
        tap(view);
    }

    /**
     * Taps the view as a finger does: a touch at its centre on screen, dispatched through its
     * window, so whatever lies over it there takes the touch. A view off screen is scrolled to
     * first, as a user does. Then lets the result show.
     */
    protected void tap(View view) throws InterruptedException {
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        idle(300);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, SystemClock.uptimeMillis(), action, x, y, 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle(2000);
    }

    /**
     * A finger dragging quickly across the view, from one point to another (in the view's own
     * pixels), dispatched through its window as {@link #tap} is. Then lets the result show.
     */
    protected void swipe(View view, float fromX, float fromY, float toX, float toY) throws InterruptedException {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View root = view.getRootView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + fromX, at[1] + fromY, 0));
        for (int i = 1; i <= 5; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE,
                    at[0] + fromX + (toX - fromX) * i / 5, at[1] + fromY + (toY - fromY) * i / 5, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 260, MotionEvent.ACTION_UP, at[0] + toX, at[1] + toY, 0));
        idle(2000);
    }

    /** The view of the id that a user sees on screen (not one on a page beside it), or null. */
    protected static View onScreen(View root, int id) {
        List<View> found = allOnScreen(root, id);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every view of the id that a user sees on screen, in layout order. */
    protected static List<View> allOnScreen(View root, int id) {
        List<View> found = new ArrayList<>();
        if (root.getId() == id && root.isShown() && root.getGlobalVisibleRect(new Rect())) {
            found.add(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(allOnScreen(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    /** The first visible view under the given one whose text contains the text, or null. */
    protected static TextView findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collectTexts(View view, List<String> result) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), result);
            }
        }
    }
}
