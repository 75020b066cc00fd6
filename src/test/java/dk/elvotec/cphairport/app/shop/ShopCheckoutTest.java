package dk.elvotec.cphairport.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import api.ShopCatalog;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.base.widget.CardLayout;
import dk.elvotec.cphairport.app.checkout.activity.CheckoutActivity;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.app.shop.activity.ShopCheckoutActivity;
import dk.elvotec.cphairport.app.shop.fragment.ShopCartFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopCheckoutAddressFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopCheckoutPersonalInformationFragment;
import dk.elvotec.cphairport.app.shop.widget.ShopOrderCard;

/** S7: checkout from the cart through the checkout screens to the order on home. */
public class ShopCheckoutTest extends ShopTestBase {

    /** The activity on top, whose views the helpers below use. */
    private Activity screen;

    @Test
    public void s7DeliveryToServicePointEndsWithOrderOnHome() throws Exception {
        threeWhiskiesForFrankfurtByHomeDelivery();
        // Contact, booking (the server's ticket) and the departure date from the calendar.
        Intent checkoutIntent = checkoutWithContact();
        put(R.id.shop_checkout_booking_number, "ABC12");
        put(R.id.shop_checkout_flight_number, "SK1415");
        // A booking number of five characters keeps the user on the form with the reason.
        press(R.id.shop_checkout_continue_button);
        assertTrue(topFragment() instanceof ShopCheckoutPersonalInformationFragment);
        assertTrue(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Enter a valid booking number") != null);
        ShadowDialog.getLatestDialog().dismiss();
        put(R.id.shop_checkout_booking_number, "ABC123");
        press(R.id.shop_checkout_flight_date);
        see("Choose pickup time");
        assertEquals(View.GONE, screen.findViewById(R.id.calendar_time_selector).getVisibility());
        press(R.id.calendar_button_accept);
        press(R.id.shop_checkout_continue_button);

        // Address: billing address, service point from PostNord, earliest delivery date.
        assertTrue(topFragment() instanceof ShopCheckoutAddressFragment);
        see("Delivery method");
        put(R.id.shop_checkout_address_billing_street, "Vestergade 1");
        put(R.id.shop_checkout_address_billing_postal, "2770");
        put(R.id.shop_checkout_address_billing_city, "Kastrup");
        pressText("Service point");
        press(R.id.shop_checkout_select_view_service_point);
        see("Kastrup Torv 4, 2770 Kastrup");
        pressCard("Pakkeboks Kastrup Torv");
        press(R.id.shop_checkout_select_view_delivery_date);
        see("Choose delivery date");
        press(R.id.calendar_button_accept);
        see("Pakkeboks Kastrup Torv");
        press(R.id.shop_checkout_address_button_continue);

        // The summary: three whiskies and the service point freight, no payment; accept and confirm.
        confirmOnSummary(checkoutIntent, "DKK 776.00");
    }

    /** Three whiskies for Frankfurt (EU), enough for home delivery, which the cart is set to. */
    private void threeWhiskiesForFrankfurtByHomeDelivery() throws InterruptedException {
        openWhisky();
        tap("Add to cart");
        idle(3000);
        tap("Yes");
        // S5: the picker's departures page lists the departures the text finds, as the flights section does.
        type(R.id.search_widget_edit_text, "Frankfurt");
        shown("LH2445");
        assertNull(findText("SK1469"));
        tap("Destinations");
        tap("Frankfurt am Main");
        tap("Wine & Spirits");
        tapCard("Johnnie Walker");
        View variant = activity.findViewById(R.id.shop_product_details_variant_card);
        for (int i = 0; i < 2; i++) {
            variant.findViewById(R.id.cart_control_button_add).performClick();
            idle(2000);
        }
        click(R.id.cart_floater_button);
        tap("Home delivery");
    }

    /** A delivery catalogue that can't be loaded takes the user back from the address step, with the error shown. */
    @Test
    public void s7DeliveryProductsThatFailToLoadLeaveTheAddressStep() throws Exception {
        Path settings = dataDir.toPath().resolve("solr/settings.json");
        String served = new String(Files.readAllBytes(settings), StandardCharsets.UTF_8);
        JsonObject solr = JsonParser.parseString(served).getAsJsonObject();
        solr.getAsJsonObject("collections").remove("freightproducts");
        Files.write(settings, solr.toString().getBytes(StandardCharsets.UTF_8));
        // A new process: no delivery products loaded yet.
        Field freight = ShopCatalog.class.getDeclaredField("freightProducts");
        freight.setAccessible(true);
        freight.set(ShopCatalog.getInstance(), null);
        try {
            threeWhiskiesForFrankfurtByHomeDelivery();
            checkoutWithContact();
            put(R.id.shop_checkout_booking_number, "ABC123");
            put(R.id.shop_checkout_flight_number, "SK1415");
            press(R.id.shop_checkout_flight_date);
            press(R.id.calendar_button_accept);
            press(R.id.shop_checkout_continue_button);
            assertTrue(topFragment() instanceof ShopCheckoutPersonalInformationFragment);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Files.write(settings, served.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A guest's pickup order: time and location chosen in the cart, contact only, then the summary. */
    @Test
    public void s7GuestPickupAtAChosenLocation() throws Exception {
        addWhiskyForOslo();
        click(R.id.cart_floater_button);
        tap("Pick up at the airport");
        tap("When I depart");
        // The cart's end is scrolled above its checkout button, which floats over the bottom.
        ((androidx.core.widget.NestedScrollView) activity.findViewById(R.id.scroll_view)).fullScroll(View.FOCUS_DOWN);
        tap("Choose time");
        shown("Choose pickup time");
        click(R.id.calendar_button_accept);
        tap("Pickup location");
        shown("Terminal 2, Fast Track");
        tapCard("Tax Free Fast Track");
        assertTrue(currentFragment() instanceof ShopCartFragment);
        shown("Tax Free Fast Track");
        Intent checkoutIntent = checkoutWithContact();
        press(R.id.shop_checkout_continue_button);
        confirmOnSummary(checkoutIntent, "Tax Free Fast Track");
    }

    /** Goes to checkout from the cart (the system starts the checkout screen) and fills in the contact. */
    private Intent checkoutWithContact() throws Exception {
        readsWhole(activity.findViewById(R.id.shop_cart_checkout_button));
        tap("Go to checkout");
        Intent checkoutIntent = started(activity, ShopCheckoutActivity.class);
        screen = Robolectric.buildActivity(ShopCheckoutActivity.class, checkoutIntent).setup().get();
        idle(3000);
        put(R.id.shop_checkout_personal_information_email, "anna@example.com");
        put(R.id.shop_checkout_personal_information_first_name, "Anna");
        put(R.id.shop_checkout_personal_information_last_name, "Jensen");
        return checkoutIntent;
    }

    /** A floating button's word stands whole in its middle, clear of the button's rounded ends. */
    private static void readsWhole(View button) {
        TextView word = button.findViewById(R.id.floater_text);
        float radius = button.getHeight() / 2f;
        assertTrue(word.getLeft() + word.getLayout().getLineLeft(0) >= radius
                && word.getLeft() + word.getLayout().getLineRight(0) <= button.getWidth() - radius);
        assertEquals(radius, word.getTop() + word.getHeight() / 2f, 1);
    }

    /** On the summary: sees the text, accepts the terms and confirms; the system hands each result back and home shows the order's card. */
    private void confirmOnSummary(Intent checkoutIntent, String text) throws Exception {
        Activity checkoutScreen = screen;
        Intent summaryIntent = started(screen, CheckoutActivity.class);
        screen = Robolectric.buildActivity(CheckoutActivity.class, summaryIntent).setup().get();
        idle(3000);
        see(text);
        press(R.id.terms_switch);
        press(R.id.checkout_summary_continue_button);
        assertTrue(screen.isFinishing());
        shadowOf(checkoutScreen).receiveResult(summaryIntent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idle(2000);
        assertTrue(checkoutScreen.isFinishing());
        shadowOf(activity).receiveResult(checkoutIntent, Activity.RESULT_OK, shadowOf(checkoutScreen).getResultIntent());
        idle(5000);
        assertEquals(HomeFragment.class, currentFragment().getClass());
        assertNotNull(homeCard(ShopOrderCard.class));
    }

    private Fragment topFragment() {
        return ((FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.content_view);
    }

    /** The intent of the activity the given one started (the system's part: launching it). */
    private static Intent started(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        if (intent == null) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        return intent;
    }

    /** Lets time pass, real time too, so the server answers. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 8; i++) {
            idle(400);
            Thread.sleep(250);
        }
    }

    /** Types into the field as a user does: the field takes focus first. */
    private void put(int id, String text) throws InterruptedException {
        EditText field = screen.findViewById(id);
        field.requestFocus();
        field.setText(text);
        idle(300);
    }

    private void press(int id) throws InterruptedException {
        screen.findViewById(id).performClick();
        settle();
    }

    private TextView see(String text) throws InterruptedException {
        TextView view = null;
        for (int i = 0; i < 20 && (view = findText(screen.getWindow().getDecorView(), text)) == null; i++) {
            idle(300);
            Thread.sleep(200);
        }
        if (view == null) {
            throw new AssertionError("No '" + text + "' on " + screen.getClass().getSimpleName());
        }
        return view;
    }

    private void pressText(String text) throws InterruptedException {
        View view = see(text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** Cards take taps from touches, as a finger gives them. */
    private void pressCard(String text) throws InterruptedException {
        View view = see(text);
        while (!(view instanceof CardLayout)) {
            view = (View) view.getParent();
        }
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 2, 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 2, 2, 0));
        settle();
    }
}
