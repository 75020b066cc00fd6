package dk.elvotec.cphairport.app.shop;

import org.junit.Rule;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import dk.elvotec.cphairport.AppTestBase;
import dk.elvotec.cphairport.app.base.widget.CardLayout;

/** The app with the shop's helpers for its tests. */
public abstract class ShopTestBase extends AppTestBase {

    /** Other builds on this host use the stub server's port too: waits for it and tries again. */
    @Rule
    public final TestRule portFree = (base, description) -> new Statement() {
        @Override
        public void evaluate() throws Throwable {
            for (int i = 0; ; i++) {
                try {
                    base.evaluate();
                    return;
                } catch (Throwable t) {
                    if (i > 100 || !String.valueOf(t).contains("Address already in use")) {
                        throw t;
                    }
                    Thread.sleep(3000);
                }
            }
        }
    };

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
}
