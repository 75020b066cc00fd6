package dk.elvotec.cphairport.app.shop;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

import dk.elvotec.cphairport.AppTestBase;
import dk.elvotec.cphairport.app.shop.fragment.ShopRootFragment;

/** Shop / checkout jobs S1..S9, reached from the drawer as a user reaches them. */
public class ShopJobsTest extends AppTestBase {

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

    @Test
    public void s1ShopFrontListsCategories() throws Exception {
        openSection(6);
        assertTrue(currentFragment() instanceof ShopRootFragment);
        System.out.println("TEXTS " + texts());
        assertNotNull(findText("Wine & Spirits"));
    }
}
