/*
 * Builds one CPHMerchants from four categories and seven merchants parsed from JSON, then checks
 * the lists derived from them. Inactive merchants are dropped, and dining is split into
 * restaurants and bars by category. The guide groups shops by category and lounges by kind. Title
 * and category-name search is case-insensitive and split into dining and shops. The first test
 * also covers lookup by merchant number.
 */
package dk.elvotec.cphairport.model.merchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The merchant lists of dining (D1), the shopping guide (D2) and shop/restaurant search (D3). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CPHMerchantsTest {

    /**
     * Parses a merchant from hand-built JSON: active is inserted unquoted, so "true", "false" and
     * "null" become JSON literals, and the categories come from Arrays.toString, for example 11,
     * 10, 99 giving [11, 10, 99], or [] with none. Extra is appended after the category array, so
     * it must start with a comma. The title is not escaped and must hold no quote.
     */
    private static Merchant merchant(int number, String title, String kind, String active, String extra, Integer... categories) {
        return new Gson().fromJson(String.format("{\"merchantNumber\":%d,\"pageTitle\":\"%s\",\"kind\":\"%s\",\"active\":%s,"
                + "\"selectedCategories\":%s%s}", number, title, kind, active, Arrays.toString(categories), extra), Merchant.class);
    }

    /**
     * Reduces merchants to their titles so that the assertions compare both contents and order.
     */
    private static List<String> titles(List<Merchant> merchants) {
        List<String> titles = new ArrayList<>();
        for (Merchant merchant : merchants) titles.add(merchant.getPageTitle());
        return titles;
    }

    /**
     * Fixture used by every test: Closed Bistro is inactive, Unknown Cafe has a null active flag,
     * Matas sits in two known categories plus an unknown 99, and the lounge has no category. The
     * guide test expects Beauty before Fashion, which matches their second constructor arguments,
     * 3 and 5.
     */
    private final CPHMerchants merchants = new CPHMerchants(
            Arrays.asList(new MerchantCategory(MerchantConstants.CATEGORY_ID_RESTAURANTS, 1, "Restaurants"),
                    new MerchantCategory(MerchantConstants.CATEGORY_ID_BARS_CAFES, 2, "Bars"),
                    new MerchantCategory(10, 5, "Fashion"), new MerchantCategory(11, 3, "Beauty")),
            Arrays.asList(
                    merchant(1, "Noma", "Spis", "true", "", MerchantConstants.CATEGORY_ID_RESTAURANTS),
                    merchant(2, "Aero Bar", "Spis", "true", ",\"grabLink\":\"https://grab\"", MerchantConstants.CATEGORY_ID_BARS_CAFES),
                    merchant(3, "Closed Bistro", "Spis", "false", "", MerchantConstants.CATEGORY_ID_RESTAURANTS),
                    merchant(4, "Unknown Cafe", "Spis", "null", "", MerchantConstants.CATEGORY_ID_BARS_CAFES),
                    merchant(5, "Zara", "Shops", "true", "", 10),
                    merchant(6, "Matas", "Shops", "true", "", 11, 10, 99),
                    merchant(7, "SAS Lounge", "Lounges", "true", "")),
            "en");

    @Test
    public void onlyActiveMerchantsAreKeptAndDiningIsSplitByCategory() {
        // Only Noma remains of the restaurants and only Aero Bar of the bars, so both false and
        // null active flags exclude a merchant.
        assertEquals(Arrays.asList("Noma"), titles(merchants.getRestaurants()));
        assertEquals(Arrays.asList("Aero Bar"), titles(merchants.getBarsAndCafes()));
        // Aero Bar is the only merchant given a grabLink, so the grab list holds only merchants
        // that have one.
        assertEquals(Arrays.asList("Aero Bar"), titles(merchants.getGrabMerchants()));
        // The inactive merchant 3 is not found by number either, so the filtering comes before the
        // lookup.
        assertNull(merchants.getMerchantByMerchantNumber(3));
        assertEquals("Zara", merchants.getMerchantByMerchantNumber(5).getPageTitle());
    }

    @Test
    public void theGuideGroupsShopsByCategoryInCategoryOrderThenLounges() {
        List<MerchantDepartment> departments = merchants.getGuideDepartments();

        // Two departments are expected: the shops grouped by category, then the lounges grouped by
        // kind. Dining merchants produce none.
        assertEquals(2, departments.size());
        assertEquals(MerchantDepartment.PresentMode.BY_CATEGORY, departments.get(0).getPresentMode());
        List<MerchantSection> sections = departments.get(0).getCategories();
        // Only two sections: category 99 has no matching MerchantCategory and yields no section.
        assertEquals(2, sections.size());
        assertEquals("Beauty", sections.get(0).getTitle());
        assertEquals(Arrays.asList("Matas"), titles(sections.get(0).getMerchants()));
        assertEquals("Fashion", sections.get(1).getTitle());
        // Matas appears in both sections because it has both categories. It is listed before Zara
        // although Zara comes first in the fixture, so merchants within a section come out in
        // title order.
        assertEquals(Arrays.asList("Matas", "Zara"), titles(sections.get(1).getMerchants()));
        assertEquals(MerchantDepartment.PresentMode.BY_KIND, departments.get(1).getPresentMode());
        assertEquals(Arrays.asList("SAS Lounge"), titles(departments.get(1).getCategories().get(0).getMerchants()));
    }

    @Test
    public void searchMatchesTitlesOrCategoryNamesIgnoringCaseAndSplitsDiningFromShops() {
        // "BAR" finds Aero Bar through its title without regard to case. The inactive Unknown Cafe
        // in the Bars category is not returned.
        assertEquals(Arrays.asList("Aero Bar"), titles(merchants.searchDining("BAR")));
        // An empty query returns every active dining merchant in title order.
        assertEquals(Arrays.asList("Aero Bar", "Noma"), titles(merchants.searchDining("")));
        // "fashion" matches no title but does match the category name Fashion, which returns both
        // shops in category 10.
        assertEquals(Arrays.asList("Matas", "Zara"), titles(merchants.searchShops("fashion")));
        // A null query acts like an empty one, and the shop search also includes the lounge.
        assertEquals(Arrays.asList("Matas", "SAS Lounge", "Zara"), titles(merchants.searchShops(null)));
        assertEquals("Aero Bar", merchants.findMerchantByName("bar").getPageTitle());
        // A name that no active merchant's title contains gives null rather than an error.
        assertNull(merchants.findMerchantByName("harrods"));
    }
}
