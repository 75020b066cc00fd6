package dk.elvotec.cphairport.app.shop;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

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

    /** Taps the card that shows the text, as a finger does (cards take taps from touches). */
    protected void tapCard(String text) throws InterruptedException {
        View view = findText(text);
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
        clickText("Wine & Spirits");
        tapCard("Johnnie Walker");
    }

    /** Adds the whisky to the cart and answers the destination prompt with Oslo. */
    protected void addWhiskyForOslo() throws InterruptedException {
        openWhisky();
        clickText("Shop product add to cart");
        idle(3000);
        clickText("Yes");
        clickText("Shop destination tab destinations");
        type(R.id.search_widget_edit_text, "Oslo");
        clickText("Oslo Gardermoen");
    }
}
