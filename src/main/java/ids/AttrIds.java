package ids;

/**
 * Theme attribute ids read by the tinted check box.
 */
public final class AttrIds {
    public static final int checkboxStyle = androidx.appcompat.R.attr.checkboxStyle;
    public static final int colorControlNormal = androidx.appcompat.R.attr.colorControlNormal;
    public static final int colorOnSurface = com.google.android.material.R.attr.colorOnSurface;
    public static final int colorPrimary = androidx.appcompat.R.attr.colorPrimary;

    private AttrIds() {
    }
}
