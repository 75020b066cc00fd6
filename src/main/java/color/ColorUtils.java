package color;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.google.android.material.resources.MaterialAttributes;

public class ColorUtils {

    public static int modulateAlpha(int color, int alpha) {
        // Scales the existing alpha by alpha/255 with integer division. For example, 0x80 and 0x80
        // give 128*128/255 = 64.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 0xFF);
    }

    public static int getThemeColorOrDefault(Context context, int colorAttr, int defaultColor) {
        Integer color = resolveColorAttr(context, colorAttr);
        return (color != null) ? color : defaultColor;
    }

    public static int getThemeColor(Context context, int colorAttr, String errorMessage) {
        return resolveColor(context, MaterialAttributes.resolveTypedValueOrThrow(context, colorAttr, errorMessage));
    }

    public static int getViewColor(View view, int colorAttr) {
        return resolveColor(view.getContext(), MaterialAttributes.resolveTypedValueOrThrow(view, colorAttr));
    }

    /**
     * Unlike getViewColor, this resolves through the view's context rather than
     * resolveViewAttributeOrThrow.
     */
    public static int getViewColorOrDefault(View view, int colorAttr, int defaultColor) {
        return getThemeColorOrDefault(view.getContext(), colorAttr, defaultColor);
    }

    public static Integer resolveColorAttr(Context context, int colorAttr) {
        TypedValue attr = MaterialAttributes.resolve(context, colorAttr);
        return (attr != null) ? resolveColor(context, attr) : null;
    }

    public static ColorStateList getColorStateListOrDefault(Context context, int colorAttr, ColorStateList defaultColor) {
        TypedValue attr = MaterialAttributes.resolve(context, colorAttr);
        ColorStateList color = (attr != null) ? toColorStateList(context, attr) : null;
        return (color != null) ? color : defaultColor;
    }

    public static ColorStateList resolveColorStateList(Context context, int colorAttr) {
        TypedValue attr = MaterialAttributes.resolve(context, colorAttr);
        // Null when the attribute does not resolve, or when it resolves inline to 0, so a literal
        // transparent color reads as unset.
        if (attr == null) return null;
        else if (attr.resourceId != 0) return ContextCompat.getColorStateList(context, attr.resourceId);
        else if (attr.data != 0) return ColorStateList.valueOf(attr.data);
        else return null;
    }

    /**
     * Check whether the color represents light or dark.
     *
     * @return true if light
     */
    public static boolean isLightColor(int color) {
        // Light means relative luminance above 0.5; exactly 0.5 counts as dark.
        return color != Color.TRANSPARENT && androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5;
    }

    /**
     * Combined two colors together
     *
     * @param color1 Color on bottom
     * @param color2 Color on top
     * @return The color composite
     */
    public static int compositeColors(int color1, int color2) {
        // androidx takes the foreground first, so the arguments are swapped to keep color2 on top.
        return androidx.core.graphics.ColorUtils.compositeColors(color2, color1);
    }

    /**
     * Blend the color on top of the base color
     *
     * @param baseColor The base color
     * @param color     The color to apply
     * @param ratio     The percentage to blend the color with the base color
     */
    public static int blendColors(int baseColor, int color, float ratio) {
        // ratio scales color's alpha before compositing, e.g. alpha 255 at 0.4 gives 102. A result
        // outside 0..255 makes setAlphaComponent throw.
        return compositeColors(baseColor, androidx.core.graphics.ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * ratio)));
    }

    /**
     * Blend the color on top of the base color
     *
     * @param baseColorAttr  The base color's theme attr
     * @param colorAttr      The color's theme attr to apply
     * @param ratio          The percentage to blend the color with the base color
     */
    public static int blendViewColors(View view, int baseColorAttr, int colorAttr, float ratio) {
        return blendColors(getViewColor(view, baseColorAttr), getViewColor(view, colorAttr), ratio);
    }

    private static int resolveColor(Context context, TypedValue attr) {
        // A non-zero resourceId means the attribute points to a resource; otherwise data holds the
        // inline color.
        if (attr.resourceId != 0) return ContextCompat.getColor(context, attr.resourceId);
        else return attr.data;
    }

    private static ColorStateList toColorStateList(Context context, TypedValue attr) {
        // A resource reference may be a selector; an inline value becomes a single-color list.
        if (attr.resourceId != 0) return ContextCompat.getColorStateList(context, attr.resourceId);
        else return ColorStateList.valueOf(attr.data);
    }

}
