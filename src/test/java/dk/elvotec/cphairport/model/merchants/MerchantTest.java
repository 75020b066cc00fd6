/*
 * Parses merchants straight from JSON with Gson and checks the derived values shown on the
 * merchant details screen: seven lines of opening hours, the always-open override, picture and
 * logo URIs, and the ribbon colour resource.
 */
package dk.elvotec.cphairport.model.merchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;

import dk.elvotec.cphairport.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Opening hours, pictures and ribbon of the merchant details screen (D4). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MerchantTest {

    private static Merchant merchant(String json) {
        return new Gson().fromJson(json, Merchant.class);
    }

    @Test
    public void openingHoursGiveOneLinePerDayFromMondayWithClosedAndHalfSetDays() {
        Merchant merchant = merchant("{\"mondayOpening\":\"08:00\",\"mondayClosing\":\"20:00\",\"tuesdayOpening\":\"09:00\","
                + "\"sundayOpening\":\"10:00\",\"sundayClosing\":\"16:00\",\"closedLabel\":\"Lukket\"}");

        // Monday has both times and gives "08:00 - 20:00". Tuesday has an opening but no closing,
        // which gives an empty line. Wednesday to Saturday have neither and use closedLabel
        // "Lukket". Sunday gives "10:00 - 16:00". That makes seven lines, starting on Monday.
        assertEquals("08:00 - 20:00\n\nLukket\nLukket\nLukket\nLukket\n10:00 - 16:00", merchant.getOpeningHours());
        // With no fields at all, each of the seven days falls back to the text "Closed".
        assertEquals("Closed\nClosed\nClosed\nClosed\nClosed\nClosed\nClosed", merchant("{}").getOpeningHours());
    }

    @Test
    public void alwaysOpenOverridesEveryDay() {
        // alwaysOpen replaces even Monday's given opening time, and every day shows
        // alwaysOpenText.
        assertEquals("24/7\n24/7\n24/7\n24/7\n24/7\n24/7\n24/7",
                merchant("{\"alwaysOpen\":true,\"alwaysOpenText\":\"24/7\",\"mondayOpening\":\"08:00\"}").getOpeningHours());
        // Index 6 is the seventh line, Sunday. Without alwaysOpenText the default "Always open" is
        // used.
        assertEquals("Always open", merchant("{\"alwaysOpen\":true}").getOpeningHours().split("\n")[6]);
    }

    @Test
    public void picturesDropTheWebpSuffixAndPreferTheWebLogo() {
        Merchant merchant = merchant("{\"backgroundImage\":\"https://x/a.jpg?format=webp\",\"webLogo\":\"https://x/l.png\","
                + "\"webLogoUpload\":\"https://x/u.png\"}");

        // The "?format=webp" query is removed from the background image URL.
        assertEquals("https://x/a.jpg", merchant.getImageUri().toString());
        // When both logo fields are set, webLogo wins over webLogoUpload.
        assertEquals("https://x/l.png", merchant.getLogoUri().toString());
        assertEquals("https://x/u.png", merchant("{\"webLogoUpload\":\"https://x/u.png\"}").getLogoUri().toString());
        // An empty backgroundImage gives a null URI, not an empty one.
        assertNull(merchant("{\"backgroundImage\":\"\"}").getImageUri());
    }

    @Test
    public void onlyTheFirstKnownRibbonColourCountsElseBlack() {
        // Of two known values, only the first one, theme-lagoon, decides the colour.
        assertEquals(R.color.theme_lagoon,
                merchant("{\"ribbonColor\":[{\"value\":\"theme-lagoon\"},{\"value\":\"theme-mandarin\"}]}").getRibbonColorCode());
        assertEquals(R.color.black, merchant("{\"ribbonColor\":[{\"value\":\"pink\"}]}").getRibbonColorCode());
        // A ribbon value with no matching colour and an empty list both give black.
        assertEquals(R.color.black, merchant("{\"ribbonColor\":[]}").getRibbonColorCode());
    }
}
