/*
 * Loads the fonts from the app's assets on first request and keeps one Typeface per type code in a
 * static SparseArray, so later calls skip the asset read. Code 2 maps to regular, 3 to bold and 6
 * to OCR-A.
 */
package dk.elvotec.cphairport.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.util.SparseArray;

public abstract class TypefaceCache {
    private final static SparseArray<Typeface> cache = new SparseArray<>();

    public static Typeface getBold(Context context) {
        return getTypeface(context, 3);
    }

    public static Typeface getRegular(Context context) {
        return getTypeface(context, 2);
    }

    public static Typeface getTypeface(Context context, int type) {
        Typeface typeface = cache.get(type);
        if (typeface == null) {
            // Without a context, only typefaces already in the cache can be returned, and anything
            // else yields null.
            if (context == null)
                return null;
            AssetManager assets = context.getAssets();
            switch (type) {
                case 2:     // regular
                    typeface = Typeface.createFromAsset(assets, "fonts/OpenSans-Regular.ttf");
                    break;
                case 3:     // bold
                    typeface = Typeface.createFromAsset(assets, "fonts/OpenSans-Bold.ttf");
                    break;
                case 6:     // OCR-A
                    typeface = Typeface.createFromAsset(assets, "fonts/OCR-A-Std.ttf");
                    break;
                // Unknown type codes return null without touching the cache, so every such request
                // repeats the lookup.
                default:
                    return null;
            }
            cache.put(type, typeface);
        }

        return typeface;
    }
}
