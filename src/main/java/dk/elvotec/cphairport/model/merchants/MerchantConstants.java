/*
 * Holds the fixed kind strings, category ids and lookup data that CPHMerchants compares against
 * merchant fields. The kind constants are matched against Merchant.getKind, and the category ids
 * against a merchant's selected categories.
 */
package dk.elvotec.cphairport.model.merchants;

import dk.elvotec.cphairport.R;

import java.util.HashMap;
import java.util.Map;

public final class MerchantConstants {
    public static final String KIND_DINING = "Spis";
    public static final String KIND_LOUNGES = "Lounges";
    public static final String KIND_SHOPS = "Shops";

    public static final int CATEGORY_ID_RESTAURANTS = 49272;
    public static final int CATEGORY_ID_BARS_CAFES = 49273;

    /**
     * A category not taken from the loaded category list; getGuideDepartments uses it to head the
     * single lounges section.
     */
    public static final MerchantCategory CATEGORY_LOUNGES = new MerchantCategory(
            -100, 0, KIND_LOUNGES);

    public enum DiningGroup {
        RESTAURANTS,
        BARS_CAFES,
        GRAB
    }

    /**
     * Maps category ids to header drawable resources, and several ids share one drawable. The map
     * is a plain mutable HashMap filled once when the class loads. Ids without an entry make get
     * return null.
     */
    public static final Map<Integer, Integer> CATEGORY_HEADER_PICS = new HashMap<>();

    static {
        CATEGORY_HEADER_PICS.put(44893, R.drawable.headerpic16);
        CATEGORY_HEADER_PICS.put(44879, R.drawable.headerpic19);
        CATEGORY_HEADER_PICS.put(44880, R.drawable.headerpic18);
        CATEGORY_HEADER_PICS.put(49280, R.drawable.headerpic19);
        CATEGORY_HEADER_PICS.put(49281, R.drawable.headerpic17);
        CATEGORY_HEADER_PICS.put(49283, R.drawable.headerpic17);
        CATEGORY_HEADER_PICS.put(44881, R.drawable.headerpic17);
        CATEGORY_HEADER_PICS.put(44886, R.drawable.headerpic14);
        CATEGORY_HEADER_PICS.put(49282, R.drawable.headerpic14);
        CATEGORY_HEADER_PICS.put(47478, R.drawable.headerpic9);
        CATEGORY_HEADER_PICS.put(44887, R.drawable.headerpic9);
        CATEGORY_HEADER_PICS.put(44877, R.drawable.headerpic20);
        CATEGORY_HEADER_PICS.put(44892, R.drawable.headerpic21);
        CATEGORY_HEADER_PICS.put(44888, R.drawable.headerpic21);
        CATEGORY_HEADER_PICS.put(50609, R.drawable.headerpic11);
        CATEGORY_HEADER_PICS.put(44890, R.drawable.headerpic11);
        CATEGORY_HEADER_PICS.put(44894, R.drawable.headerpic6);
        CATEGORY_HEADER_PICS.put(51205, R.drawable.headerpic15);
    }
}
