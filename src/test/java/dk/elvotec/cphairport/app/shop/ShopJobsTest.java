package dk.elvotec.cphairport.app.shop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import dk.elvotec.cphairport.app.shop.fragment.ShopRootFragment;

/** Shop / checkout jobs S1..S9, reached from the drawer as a user reaches them. */
public class ShopJobsTest extends ShopTestBase {


    @Test
    public void s1ShopFrontListsCategories() throws Exception {
        openSection(6);
        assertTrue(currentFragment() instanceof ShopRootFragment);
        System.out.println("TEXTS " + texts());
        assertNotNull(findText("Wine & Spirits"));
    }
}
