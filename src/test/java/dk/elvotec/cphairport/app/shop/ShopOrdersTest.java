package dk.elvotec.cphairport.app.shop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import net.openid.appauth.AuthorizationManagementActivity;
import net.openid.appauth.RedirectUriReceiverActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.list.LoadingViewHolder;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.shop.fragment.ShopRootFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopVariantPickerFragment;
import dk.elvotec.cphairport.app.shop.widget.ShopOrderCard;
import dk.elvotec.cphairport.app.home.view.ShopProductBannerCard;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.control.shop.ShopOrderManager;

import dk.elvotec.cphairport.app.advantage.MembershipJobsTest;
import stubserver.StubServer;

/** Shop jobs S8 (my orders, order card) and S9 (member cart sync, home shop banner); search, declaration, variants, long category sections. */
@Config(application = MembershipJobsTest.DeviceApp.class)
public class ShopOrdersTest extends ShopTestBase {

    /** The order manager is kept once per process: the next test starts with none, as a new process. */
    @After
    public void endOrdersProcess() throws Exception {
        Field manager = ShopOrderManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
    }

    /** Anna logs in on the Advantage tab; the host plays AppAuth's activity, the browser and the redirect. */
    void logInAnna() throws Exception {
        logInAs("anna.jensen@example.com");
        idle(2000);
    }

    /** Taps the order card's QR code; the order id the QR screen shows, once closed again. */
    String qrCodeOrderId(ShopOrderCard card) throws InterruptedException {
        tap(card.findViewById(R.id.shop_order_qr));
        idleReal(2000);
        String orderId = ((TextView) activity.findViewById(R.id.qr_shop_order_id)).getText().toString();
        tap(activity.findViewById(R.id.qr_close));
        idleReal(2000);
        return orderId;
    }

    /** Taps the order card's cancel button and confirms. */
    void cancel(ShopOrderCard card) throws InterruptedException {
        tap(card.findViewById(R.id.shop_order_cancel_order));
        tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        idle(1000);
    }

    @Test
    public void s8MyOrdersOrderCardQrCodeCancelAndPaging() throws Exception {
        logInAnna();
        openSection(0);
        ShopOrderCard card = homeCard(ShopOrderCard.class);
        assertNotNull("no order card on home: " + texts(), card);
        shown("2x Johnnie Walker");
        shown("Discounts");
        assertNotNull(ShopOrderManager.getInstance().getOrder(qrCodeOrderId(card)));
        cancel(card);

        // With the QR closed, the drawer opens another section.
        openSection(6);
        tap("My orders");
        shown("Ordre annulleret");
        RecyclerView list = activity.findViewById(R.id.shop_orders_recycler_view);
        assertEquals(10, list.getAdapter().getItemCount());
        // Scrolled to the end, the next page loads under a loading row.
        list.scrollToPosition(9);
        boolean loadingRow = false;
        for (int frame = 0; frame < 10 && !loadingRow; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            for (int c = 0; c < list.getChildCount(); c++) {
                loadingRow |= list.getChildViewHolder(list.getChildAt(c)) instanceof LoadingViewHolder;
            }
        }
        assertTrue(loadingRow);
        idle(5000);
        assertEquals(11, list.getAdapter().getItemCount());
    }

    @Test
    public void s8ACancelTheShopRefusesLeavesTheOrderCardInUse() throws Exception {
        logInAnna();
        openSection(0);
        ShopOrderCard card = homeCard(ShopOrderCard.class);
        String orderId = qrCodeOrderId(card);
        try {
            // The order was cancelled at the shop meanwhile: the shop refuses the app's cancel.
            HttpURLConnection shop = (HttpURLConnection) new URL("http://127.0.0.1:8765/shop/orders/" + orderId + "/cancelmainorder").openConnection();
            shop.setRequestMethod("PUT");
            shop.setDoOutput(true);
            shop.getOutputStream().write("{}".getBytes(StandardCharsets.UTF_8));
            assertEquals(200, shop.getResponseCode());
            cancel(card);
            assertEquals(orderId, qrCodeOrderId(card));
        } finally {
            // The next test meets the shop's orders as they were: a new server on the same data.
            server.stop();
            server = StubServer.startDefault();
        }
    }

    @Test
    public void s9MemberCartMergesAndHomeBannerOpensTheShop() throws Exception {
        addWhiskyForOslo();
        logInAnna();
        // Anna's saved cart (2 Toblerone) and the whisky added before she logged in are one cart.
        assertEquals(3, ShopCart.getInstance().getTotalItemQuantity());
        openSection(0);
        homeCard(ShopProductBannerCard.class).findViewById(R.id.banner_button_disclosure).performClick();
        idle(3000);
        assertTrue(currentFragment() instanceof ShopRootFragment);
        // The shop tells of the merge once, as it shows.
        assertNull(ShopCart.getPendingCartAlert());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Your saved cart has been added to your cart", message.getText().toString());
    }

    /** Opens the shop's search and types the text into it (the search screen now shown). */
    void search(String text) throws InterruptedException {
        openSection(6);
        // A tap while the section still opens is dropped, as the app drops a navigation during another.
        for (int i = 0; i < 5 && currentFragment().getView().findViewById(R.id.shop_search_edit_text) == null; i++) {
            click(R.id.toolbar_button_search);
        }
        ((EditText) currentFragment().getView().findViewById(R.id.shop_search_edit_text)).setText(text);
        idle(3000);
    }

    @Test
    public void searchLeadsToDeclarationAndVariantPicker() throws Exception {
        search("Marzipan");
        tapCard("Anthon Berg");
        click(R.id.shop_product_details_button_declaration);
        // Nutrition lines per 100 g (a repeated line joined), then the extra attributes.
        shown("1950 kJ/466 kcal");
        shown("- Of which saturates");
        shown("Almonds, milk");
        idle(2000);
        search("Johnnie");
        // A product of several variants offers the choice instead of adding to the cart.
        await("See options");
        clickText("See options");
        assertTrue(currentFragment() instanceof ShopVariantPickerFragment);
        assertNotNull(findText("12 Years 100 cl"));
    }

    @Test
    public void categoryShowsMoreOfALongSectionOnRequest() throws Exception {
        openSection(6);
        tap("Wine & Spirits");
        await("Johnnie Walker");
        RecyclerView list = currentFragment().getView().findViewById(R.id.shop_category_recycler_view);
        // Ten whiskies share the screen with the gins: nine show, the section ends with its footer.
        for (int i = 0; i < list.getAdapter().getItemCount() && findText("See more Whisky") == null; i++) {
            list.scrollToPosition(i);
            idle(200);
        }
        clickText("See more Whisky");
        assertNull(findText("See more Whisky"));
        // The footer's place holds the tenth whisky.
        list.scrollToPosition(10);
        idle(500);
        RecyclerView.ViewHolder tenth = list.findViewHolderForAdapterPosition(10);
        assertTrue(((TextView) tenth.itemView.findViewById(R.id.card_product_title)).getText().length() > 0);
    }
}
