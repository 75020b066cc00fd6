/*
 * Runs the shop section with the content file's shop flag switched on and checks that opening it
 * starts the in-app browser on the shop fallback URL while the home screen stays in place.
 */
package dk.elvotec.cphairport.app.shop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.app.main.activity.Browser;

/** S1 with the server's flag 'shop' on: the shop section opens the web shop in the browser. */
public class ShopWebShopTest extends ShopTestBase {

    @BeforeClass
    public static void enableWebShop() throws Exception {
        // Runs once before any test of the class and rewrites the content.json under dataDir in
        // place; the replace only matches the exact text "shop": false with one space, and if that
        // text is absent the file is written back unchanged.
        Path content = dataDir.toPath().resolve("content/content.json");
        Files.writeString(content, Files.readString(content).replace("\"shop\": false", "\"shop\": true"));
    }

    @Test
    public void shopSectionOpensWebShop() throws Exception {
        openSection(6);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Browser.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getString(R.string.shop_fallback_url), intent.getStringExtra("url"));
        // The current fragment is still HomeFragment, so the web shop opens as a separate activity
        // rather than replacing the shown fragment.
        assertEquals(HomeFragment.class, currentFragment().getClass());
    }
}
