/*
 * Four color identifiers as compile-time int constants, inlined wherever they are read.
 */
package resourceids;

public final class ColorIds {

    public static final int colorPrimaryId = 2131427834;

    public static final int colorSecondaryId = 2131428054;

    public static final int colorAccentId = 2131428055;

    public static final int colorTertiaryId = 2131428056;

}
