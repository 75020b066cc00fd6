/*
 * Checks how ParkingProduct derives its colour, banner, valet flag and refund-guarantee visibility
 * from its dynamic fields, including the fallbacks when a field or the whole dynamicFields object
 * is missing.
 */
package dk.elvotec.cphairport.model.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** How a parking product is shown in search and compare (P2): colour, banner, valet and refund guarantee. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParkingProductTest {

    @Test
    public void dynamicFieldsGiveColourBannerAndValetWithFallbacksWhenAbsent() {
        // The DynamicFields arguments are, in order, a colour string, the valet flag and the
        // banner text, as the assertions below show.
        ParkingProduct valet = new ParkingProduct(1, "Valet", new ParkingProduct.DynamicFields("#FF0000", true, "New"));
        ParkingProduct noColour = new ParkingProduct(2, "P4", new ParkingProduct.DynamicFields("", false, null));
        ParkingProduct bare = new ParkingProduct(3, "P10", null);

        assertEquals(Color.RED, valet.getProductColor());
        assertEquals("New", valet.getBannerText());
        assertTrue(valet.isWeParkYouFly());
        // An empty colour string falls back to Color.BLACK instead of failing to parse.
        assertEquals(Color.BLACK, noColour.getProductColor());
        assertFalse(noColour.isWeParkYouFly());
        // With dynamicFields null, every getter falls back: black, no banner, not valet.
        assertEquals(Color.BLACK, bare.getProductColor());
        assertNull(bare.getBannerText());
        assertFalse(bare.isWeParkYouFly());
    }

    @Test
    public void theRefundGuaranteeIsHiddenWithoutDynamicFieldsOrWhenTheyHideIt() {
        Gson gson = new Gson();

        // With no dynamicFields object at all, the guarantee is hidden.
        assertTrue(gson.fromJson("{\"id\":1}", ParkingProduct.class).hideRefundGuarantee());
        assertTrue(gson.fromJson("{\"dynamicFields\":{\"hideRefundGuarantee\":true}}", ParkingProduct.class).hideRefundGuarantee());
        // An empty dynamicFields object leaves hideRefundGuarantee false, so the guarantee shows;
        // only an absent object or an explicit true hides it.
        assertFalse(gson.fromJson("{\"dynamicFields\":{}}", ParkingProduct.class).hideRefundGuarantee());
    }
}
