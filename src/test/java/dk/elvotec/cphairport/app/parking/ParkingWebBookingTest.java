/*
 * Before the class runs, switches the served content's parking flag on by editing the content file
 * in the test data directory. The test then opens drawer section 2 and expects the browser
 * activity to start with the parking fallback URL while home stays on screen.
 */
package dk.elvotec.cphairport.app.parking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;

import dk.elvotec.cphairport.AppTestBase;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.app.home.fragment.HomeFragment;
import dk.elvotec.cphairport.app.main.activity.Browser;

/** P1 with the server's flag 'parking' on: the parking section opens the web booking in the browser. */
public class ParkingWebBookingTest extends AppTestBase {

    @BeforeClass
    public static void enableWebBooking() throws Exception {
        Path content = dataDir.toPath().resolve("content/content.json");
        // The replace needs the exact text, with one space after the colon; without a match the
        // file is written back unchanged.
        Files.writeString(content, Files.readString(content).replace("\"parking\": false", "\"parking\": true"));
    }

    @Test
    public void parkingSectionOpensWebBooking() throws Exception {
        openSection(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Browser.class.getName(), intent.getComponent().getClassName());
        assertEquals(activity.getString(R.string.parking_fallback_url), intent.getStringExtra("url"));
        assertEquals(HomeFragment.class, currentFragment().getClass());
    }
}
