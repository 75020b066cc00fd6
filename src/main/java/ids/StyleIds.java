package ids;

/**
 * Default style ids of the tinted check box.
 */
public final class StyleIds {
    public static final int checkboxStyleRes = com.google.android.material.R.style.Widget_MaterialComponents_CompoundButton_CheckBox;

    private StyleIds() {
    }
}
