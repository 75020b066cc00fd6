/*
 * Collects the generated R.styleable attribute arrays of the app's custom views under one class,
 * so view code reads them from StyleableAttrs. Each constant holds the same array that R.styleable
 * holds, not a copy, so the index constants R.styleable.<Set>_<attr> still match it.
 */
package app.ui.attrs;

import dk.elvotec.cphairport.R;

/**
 * The attribute sets the custom views pass to obtainStyledAttributes. The views read the values by
 * index, so each set lists its attributes in the index order they use (res/values/attrs.xml).
 */
public final class StyleableAttrs {

    /**
     * Private and empty because the class only holds constants and nothing creates an instance.
     */
    private StyleableAttrs() {
    }

    public static final int[] CustomFontTextView = R.styleable.CustomFontTextView;
    public static final int[] CustomFontEditText = R.styleable.CustomFontEditText;
    public static final int[] CustomFontButton = R.styleable.CustomFontButton;
    public static final int[] loadingLayout = R.styleable.LoadingLayout;
    public static final int[] loadingSpinner = R.styleable.LoadingSpinner;
    public static final int[] cardLayoutAttrs = R.styleable.CardLayout;
    public static final int[] horizontalProductViewAttrs = R.styleable.HorizontalProductView;
    /**
     * Field names do not always match the set they point to: SEARCH_WIDGET is SearchWidget,
     * TIME_INTERVAL_SELECTOR is CalendarTimeIntervalSelector and clippable is ClippableTextView,
     * so search by the R.styleable name when changing attrs.xml.
     */
    public static final int[] SEARCH_WIDGET = R.styleable.SearchWidget;
    public static final int[] cphTabLayout = R.styleable.CPHTabLayout;
    public static final int[] cardItemList = R.styleable.CardItemList;
    public static final int[] cartFloaterWidget = R.styleable.CartFloaterWidget;
    public static final int[] clippable = R.styleable.ClippableTextView;
    public static final int[] expandingFloaterButton = R.styleable.ExpandingFloaterButton;
    public static final int[] horizontalIndicatorRecyclerView = R.styleable.HorizontalIndicatorRecyclerView;
    public static final int[] pillView = R.styleable.PillView;
    public static final int[] rcImageView = R.styleable.RCImageView;
    public static final int[] termsWidget = R.styleable.TermsWidget;
    public static final int[] viewPagerIndicatorAttrs = R.styleable.ViewPagerIndicator;
    public static final int[] TIME_INTERVAL_SELECTOR = R.styleable.CalendarTimeIntervalSelector;
    public static final int[] CALENDAR_WIDGET = R.styleable.CalendarWidget;
    public static final int[] parkingMapLocation = R.styleable.ParkingMapLocation;
}
