/*
 * Drives shop jobs S1 to S6 through the drawer using the helpers of ShopTestBase, which clears the
 * cart after each test so that no test relies on another's cart. Name-ascending order runs them as
 * s1, s2, s3, s4s5, s6, but each test still builds its own state, so addWhiskyForOslo repeats the
 * product and destination steps.
 */
package dk.elvotec.cphairport.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.core.widget.NestedScrollView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.shop.fragment.ShopCartFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopFilterFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopProductDeclarationFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopRootFragment;
import dk.elvotec.cphairport.control.shop.ShopCart;

/** Shop / checkout jobs S1..S9, reached from the drawer as a user reaches them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopJobsTest extends ShopTestBase {

    @Test
    public void s1ShopFrontListsCategories() throws Exception {
        // Drawer entry 6 is expected to open the shop's root screen.
        openSection(6);
        assertTrue(currentFragment() instanceof ShopRootFragment);
        shown("Wine & Spirits");
        shown("Offers");
    }

    @Test
    public void s2CategoryListsProductsSortsAndFilters() throws Exception {
        openSection(6);
        tap("Wine & Spirits");
        shown("Johnnie Walker");
        click(R.id.toolbar_button_sort);
        // The sort option is found by its text PRICE_DESC, and the label shown afterwards confirms
        // that the choice took.
        tap("PRICE_DESC");
        shown("Price: high to low");
        click(R.id.toolbar_button_filter);
        shown("Brand");
        assertTrue(currentFragment() instanceof ShopFilterFragment);
    }

    @Test
    public void s3ProductDetailsAndDeclaration() throws Exception {
        openWhisky();
        shown("Johnnie Walker Black Label 12 Years");
        shown("You can buy at most 6");
        click(R.id.shop_product_details_button_declaration);
        assertTrue(currentFragment() instanceof ShopProductDeclarationFragment);
    }

    @Test
    public void s4s5AddToCartWithDestination() throws Exception {
        addWhiskyForOslo();
        // The cart singleton and the floater's badge must agree on one item.
        assertEquals(1, ShopCart.getInstance().getTotalItemQuantity());
        assertEquals("1", ((android.widget.TextView) activity.findViewById(R.id.cart_floater_quantity)).getText().toString());
        click(R.id.cart_floater_button);
        assertTrue(currentFragment() instanceof ShopCartFragment);
        shown("Oslo");
        shown("Johnnie Walker Black Label 12 Years 70 cl");
    }

    @Test
    public void s6CartDiscountCodeAndPickup() throws Exception {
        addWhiskyForOslo();
        click(R.id.cart_floater_button);
        // Lets the cart screen load before its discount link is tapped.
        idle(3000);
        tap("Add discount code");
        await("Enter your discount code below");
        type(R.id.single_edit_text_edit_text, "WELCOME10");
        tap("OK");
        idle(3000);
        shown("WELCOME10");
        // The total expected once the code is applied to the one whisky.
        shown("DKK 224.10");
        // Home delivery, which Oslo can't have, stays chosen alone until a tap on it clears it.
        tap("Home delivery");
        // While home delivery is chosen, the pickup option is not listed at all.
        assertNull(findText("Pick up at the airport"));
        // The second tap is scoped to the retrieval selector, so it hits the option itself and not
        // another view with the same text.
        tap(findText(activity.findViewById(R.id.shop_cart_select_view_retrieval), "Home delivery"));
        // Scrolled back up, the options come clear of the checkout button that floats at the bottom.
        ((NestedScrollView) activity.findViewById(R.id.scroll_view)).fullScroll(View.FOCUS_UP);
        tap("Pick up at the airport");
        tap("When I depart");
        // Departure pickup takes the occasion's default location.
        shown("Tax Free main shop");
    }
}
