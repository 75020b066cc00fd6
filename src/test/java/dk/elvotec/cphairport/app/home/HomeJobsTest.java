package dk.elvotec.cphairport.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import app.startup.AppConfig;
import dk.elvotec.cphairport.AppTestBase;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.model.main.SecurityTime;

public class HomeJobsTest extends AppTestBase {

    /** The views of the home feed, top to bottom, each scrolled into place. */
    private List<View> homeCards() throws InterruptedException {
        RecyclerView list = currentFragment().getView().findViewById(R.id.recycler_view);
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(200);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            cards.add(holder == null ? null : holder.itemView);
        }
        return cards;
    }

    private <T extends View> T homeCard(Class<T> type) throws InterruptedException {
        for (View card : homeCards()) {
            if (type.isInstance(card)) {
                return type.cast(card);
            }
        }
        return null;
    }

    /** A finger down and up on the middle of the view, as a user taps a card. */
    protected void tap(View view) throws InterruptedException {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(50);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(2000);
    }

    @Test
    public void startUpSyncsRoutesFromTheLocalServer() {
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
        for (View card : homeCards()) {
            types.add(card.getClass().getSimpleName());
        }
        assertTrue(types.toString(), types.containsAll(List.of("SecurityCard", "SpecialNoticeCard",
                "AcceptTermsCard", "AppUpdateCard", "FollowFlightCard", "ContentBannerCard",
                "TakeoverBannerCard", "BillboardByIdCard", "BillboardListView", "JoinAdvantageCard")));
    }
}
