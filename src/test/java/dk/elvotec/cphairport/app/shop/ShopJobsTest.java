package dk.elvotec.cphairport.app.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.shop.fragment.ShopCartFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopFilterFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopProductDeclarationFragment;
import dk.elvotec.cphairport.app.shop.fragment.ShopRootFragment;
import dk.elvotec.cphairport.control.shop.ShopCart;

/** Shop / checkout jobs S1..S9, reached from the drawer as a user reaches them. */
public class ShopJobsTest extends ShopTestBase {

    @Test
    public void s1ShopFrontListsCategories() throws Exception {
        openSection(6);
        assertTrue(currentFragment() instanceof ShopRootFragment);
        assertNotNull(findText("Wine & Spirits"));
        assertNotNull(findText("Offers"));
    }

    @Test
    public void s2CategoryListsProductsSortsAndFilters() throws Exception {
        openSection(6);
        clickText("Wine & Spirits");
        assertNotNull(findText("Johnnie Walker"));
        click(R.id.toolbar_button_sort);
        clickText("PRICE_DESC");
        assertNotNull(findText("Shop sort price desc"));
        click(R.id.toolbar_button_filter);
        assertTrue(currentFragment() instanceof ShopFilterFragment);
        assertNotNull(findText("Shop filter facet title brand"));
    }

    @Test
    public void s3ProductDetailsAndDeclaration() throws Exception {
        openWhisky();
        assertNotNull(findText("Johnnie Walker Black Label 12 Years"));
        assertNotNull(findText("You can buy at most 6"));
        click(R.id.shop_product_details_button_declaration);
        assertTrue(currentFragment() instanceof ShopProductDeclarationFragment);
    }

    @Test
    public void s4s5AddToCartWithDestination() throws Exception {
        addWhiskyForOslo();
        assertEquals(1, ShopCart.getInstance().getTotalItemQuantity());
        assertEquals("1", ((android.widget.TextView) activity.findViewById(R.id.cart_floater_quantity)).getText().toString());
        click(R.id.cart_floater_button);
        assertTrue(currentFragment() instanceof ShopCartFragment);
        assertNotNull(findText("Oslo"));
        assertNotNull(findText("Johnnie Walker Black Label 12 Years 70 cl"));
    }

    @Test
    public void s6CartDiscountCodeAndPickup() throws Exception {
        addWhiskyForOslo();
        click(R.id.cart_floater_button);
        idle(3000);
        clickText("Add discount code");
        type(R.id.single_edit_text_edit_text, "WELCOME10");
        click(R.id.single_edit_text_button_action);
        idle(3000);
        assertNotNull(findText("WELCOME10"));
        assertNotNull(findText("DKK 224.10"));
        clickText("Pick up at the airport");
        clickText("When I depart");
        // Departure pickup takes the occasion's default location.
        assertNotNull(findText("Tax Free main shop"));
    }
}
