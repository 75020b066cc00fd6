/*
 * Parses one ParkingServiceConfiguration from JSON and checks lookup of extra services by type and
 * environment or by id, the options read under the "Options" key, the number of variants allowed
 * per service, and how offer line ids map to names.
 */
package dk.elvotec.cphairport.model.parking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.util.SparseArray;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The extra services offered when reserving a parking product (P4): per-environment setup and variant limits. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ParkingServiceConfigurationTest {

    /**
     * Fixture: carwashV1 appears once for UAT (id 1) and once for PROD (id 2), and only the PROD
     * one has categories, two of them. carservice and tyres exist only in PROD. The options object
     * is keyed "Options" with a capital O.
     */
    private final ParkingServiceConfiguration configuration = new Gson().fromJson("{\"extraServices\":["
            + "{\"id\":1,\"productType\":\"carwashV1\",\"environment\":\"UAT\"},"
            + "{\"id\":2,\"productType\":\"carwashV1\",\"environment\":\"PROD\","
            + "\"categories\":[{\"offerLineIds\":{\"Basic\":11,\"Premium\":12}},{\"offerLineIds\":{\"Other\":13}}]},"
            + "{\"id\":3,\"productType\":\"carservice\",\"environment\":\"PROD\"},"
            + "{\"id\":4,\"productType\":\"tyres\",\"environment\":\"PROD\"}],"
            + "\"Options\":{\"carwash\":[{\"serviceName\":\"wash\",\"carTypes\":[{\"name\":\"Business\",\"isIncluded\":true}]}]}}",
            ParkingServiceConfiguration.class);

    @Test
    public void aServiceIsFoundByTypeInTheCurrentEnvironmentOrById() {
        // The same product type resolves to different ids depending on the environment given.
        assertEquals(2, configuration.getConfigurationForType("carwashV1", "PROD").getId());
        assertEquals(1, configuration.getConfigurationForType("carwashV1", "UAT").getId());
        // carservice has no UAT entry, so the lookup gives null instead of falling back to the
        // PROD one.
        assertNull(configuration.getConfigurationForType("carservice", "UAT"));
        assertEquals("carservice", configuration.getConfigurationForId(3).getProductType());
        assertNull(configuration.getConfigurationForId(9));
        // The car type's JSON "name" is returned by getGrade.
        assertEquals("Business", configuration.getOptions("carwash").get(0).getCarTypes().get(0).getGrade());
        // An options key not present in the JSON gives null, not an empty list.
        assertNull(configuration.getOptions("tyres"));
    }

    @Test
    public void carWashAllowsOneVariantCarServiceThreeAndOthersNone() {
        // Service 2 is a car wash and allows one variant, service 3 is car service and allows
        // three, and tyres allows none.
        assertEquals(1, configuration.getServiceVariantsLimit(2));
        assertEquals(3, configuration.getServiceVariantsLimit(3));
        assertEquals(0, configuration.getServiceVariantsLimit(4));
        // An id with no service gives 0 rather than an error.
        assertEquals(0, configuration.getServiceVariantsLimit(9));
    }

    @Test
    public void offerLinesAreLookedUpByIdInTheFirstCategoryOnly() {
        // The JSON maps names to ids, and the SparseArray turns this around, keyed by id with the
        // name as value.
        SparseArray<String> offerLines = configuration.getConfigurationForId(2).getOfferLineIds();

        // Size 2: "Other" with id 13 sits in the second category and is not read.
        assertEquals(2, offerLines.size());
        assertEquals("Basic", offerLines.get(11));
        assertEquals("Premium", offerLines.get(12));
        // A service without categories gives an empty SparseArray, not null.
        assertEquals(0, configuration.getConfigurationForId(1).getOfferLineIds().size());
    }
}
