package dk.elvotec.cphairport.app.shop;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;

import java.lang.reflect.Field;

import dk.elvotec.cphairport.AppTestBase;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.control.shop.ShopCart;

/** The app with the shop's helpers for its tests. */
public abstract class ShopTestBase extends AppTestBase {

    /** The cart is kept once per process: the next test starts with none, as a new process. */
    @After
    public void endShopProcess() throws Exception {
        Field cart = ShopCart.class.getDeclaredField("sInstance");
        cart.setAccessible(true);
        cart.set(null, null);
    }

    /** Lets time pass, real time too (the server answers in it), until the text shows; the view or null. */
    protected TextView await(String text) throws InterruptedException {
        for (int i = 0; i < 50 && findText(text) == null; i++) {
            idle(300);
            Thread.sleep(200);
        }
        return findText(text);
    }

    /** Fails unless the text shows (in time). */
    protected void shown(String text) throws InterruptedException {
        if (await(text) == null) {
            throw new AssertionError("No '" + text + "' on screen: " + texts());
        }
    }

    /** Taps the view showing the text once it shows and the screen has settled, as a user does. */
    protected void tap(String text) throws InterruptedException {
        await(text);
        for (int i = 0; i < 5; i++) {
            idle(300);
            Thread.sleep(300);
        }
        clickText(text);
    }

    /** Taps the card that shows the text, as a finger does (cards take taps from touches). */
    protected void tapCard(String text) throws InterruptedException {
        View view = await(text);
        if (view == null) {
            throw new AssertionError("No '" + text + "' on screen: " + texts());
        }
        while (!(view instanceof CardLayout)) {
            view = (View) view.getParent();
        }
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        idle(3000);
    }

    protected void click(int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        idle(3000);
    }

    protected void type(int id, String text) throws InterruptedException {
        ((EditText) activity.findViewById(id)).setText(text);
        idle(3000);
    }

    /** Shop -> Wine & Spirits -> the whisky's details. */
    protected void openWhisky() throws InterruptedException {
        openSection(6);
        tap("Wine & Spirits");
        tapCard("Johnnie Walker");
    }

    /** Adds the whisky to the cart and answers the destination prompt with Oslo. */
    protected void addWhiskyForOslo() throws InterruptedException {
        openWhisky();
        tap("Add to cart");
        idle(3000);
        tap("Yes");
        tap("Destinations");
        type(R.id.search_widget_edit_text, "Oslo");
        tap("Oslo Gardermoen");
    }

    /** Scrolls the home feed to the first card of the type; the card or null. */
    protected <T extends View> T homeCard(Class<T> type) throws InterruptedException {
        RecyclerView list = currentFragment().getView().findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            idle(200);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && type.isInstance(holder.itemView)) {
                return type.cast(holder.itemView);
            }
        }
        return null;
    }
}
