/*
 * Represents one merchant as read from JSON under the Gson field names, with opening hours,
 * ribbon, image and logo data. Most getters return the raw field, but a few normalize it.
 * getPageTitle and getSelectedCategories replace null with empty values, isActive reads a null
 * flag as inactive, and getWebSiteAddress rewrites http to https. getOpeningHours builds a
 * seven-line weekday summary from the paired day fields through opening. compareTo orders
 * merchants by page title, which CPHMerchants relies on when sorting its lists.
 */
package dk.elvotec.cphairport.model.merchants;

import android.net.Uri;
import android.text.TextUtils;

import dk.elvotec.cphairport.R;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class Merchant implements Serializable, Comparable<Merchant> {
    /**
     * Boxed, so a value missing from the JSON stays null; isActive reads null as false.
     */
    @SerializedName("active") @Expose private Boolean active;
    @SerializedName("message") @Expose private String message;
    /**
     * Primitive, so a missing value leaves it at 0. CPHMerchants indexes merchants by this number.
     */
    @SerializedName("merchantNumber") @Expose private int merchantNumber;
    @SerializedName("catalogId") @Expose private Integer catalogId;
    @SerializedName("hasOnlineCatalog") @Expose private Boolean hasOnlineCatalog;
    @SerializedName("kind") @Expose private String kind;
    @SerializedName("isAirSide") @Expose private Boolean isAirSide;
    @SerializedName("pageTitle") @Expose private String pageTitle;
    @SerializedName("webLogoUpload") @Expose private String webLogoUpload;
    @SerializedName("ribbonText") @Expose private RibbonData[] ribbonText;
    @SerializedName("ribbonColor") @Expose private RibbonData[] ribbonColor;
    /**
     * May be null when absent; read it through getSelectedCategories, which returns an empty list
     * instead.
     */
    @SerializedName("selectedCategories") @Expose private List<Integer> selectedCategories;
    @SerializedName("webLogo") @Expose private String webLogo;
    @SerializedName("phone") @Expose private String phone;
    @SerializedName("longitude") @Expose private Double longitude;
    @SerializedName("location") @Expose private String location;
    @SerializedName("latitude") @Expose private Double latitude;
    @SerializedName("emailAddress") @Expose private String emailAddress;
    @SerializedName("backgroundImage") @Expose private String backgroundImage;
    @SerializedName("descriptionShort") @Expose private String descriptionShort;
    @SerializedName("description") @Expose private String descriptionLong;
    @SerializedName("supportClickAndCollect") @Expose private Boolean supportClickAndCollect;
    @SerializedName("grabPreOrderText") @Expose private String grabPreOrderText;
    @SerializedName("grabLink") @Expose private String grabLink;
    @SerializedName("merchantGroup") @Expose private String merchantGroup;
    @SerializedName("webSiteAddress") @Expose private String webSiteAddress;
    @SerializedName("closedLabel") @Expose private String closedLabel;
    @SerializedName("alwaysOpenText") @Expose private String alwaysOpenText;
    /**
     * When true, it overrides every day's hours in opening.
     */
    @SerializedName("alwaysOpen") @Expose private boolean alwaysOpen;
    @SerializedName("mondayOpening") @Expose private String mondayOpening;
    @SerializedName("mondayClosing") @Expose private String mondayClosing;
    @SerializedName("tuesdayOpening") @Expose private String tuesdayOpening;
    @SerializedName("tuesdayClosing") @Expose private String tuesdayClosing;
    @SerializedName("wednesdayOpening") @Expose private String wednesdayOpening;
    @SerializedName("wednesdayClosing") @Expose private String wednesdayClosing;
    @SerializedName("thursdayOpening") @Expose private String thursdayOpening;
    @SerializedName("thursdayClosing") @Expose private String thursdayClosing;
    @SerializedName("fridayOpening") @Expose private String fridayOpening;
    @SerializedName("fridayClosing") @Expose private String fridayClosing;
    @SerializedName("saturdayOpening") @Expose private String saturdayOpening;
    @SerializedName("saturdayClosing") @Expose private String saturdayClosing;
    @SerializedName("sundayOpening") @Expose private String sundayOpening;
    @SerializedName("sundayClosing") @Expose private String sundayClosing;

    // region Simple getters and methods

    public Boolean getAirSide() {
        return isAirSide;
    }

    public String getAlwaysOpenText() {
        return alwaysOpenText;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public Integer getCatalogId() {
        return catalogId;
    }

    public String getClosedLabel() {
        return closedLabel;
    }

    public String getDescriptionLong() {
        return descriptionLong;
    }

    public String getDescriptionShort() {
        return descriptionShort;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFridayClosing() {
        return fridayClosing;
    }

    public String getFridayOpening() {
        return fridayOpening;
    }

    public String getGrabLink() {
        return grabLink;
    }

    public String getGrabPreOrderText() {
        return grabPreOrderText;
    }

    public Boolean getHasOnlineCatalog() {
        return hasOnlineCatalog;
    }

    public String getKind() {
        return kind;
    }

    public Double getLatitude() {
        return latitude;
    }

    public String getLocation() {
        return location;
    }

    public Double getLongitude() {
        return longitude;
    }

    public String getMerchantGroup() {
        return merchantGroup;
    }

    public int getMerchantNumber() {
        return merchantNumber;
    }

    public String getMessage() {
        return message;
    }

    public String getMondayClosing() {
        return mondayClosing;
    }

    public String getMondayOpening() {
        return mondayOpening;
    }

    public String getPageTitle() {
        // Never returns null, so title searches and compareTo can call methods on the result
        // directly.
        return pageTitle == null ? "" : pageTitle;
    }

    public String getPhone() {
        return phone;
    }

    public RibbonData[] getRibbonColor() {
        return ribbonColor;
    }

    public int getRibbonColorCode() {
        // Only the first ribbon color entry is read. A null or empty array, a null entry or a null
        // value falls back to black, as does any value not listed below. The result is a color
        // resource id, not a color value.
        if (ribbonColor != null && ribbonColor.length != 0) {
            RibbonData ribbonColorCode = ribbonColor[0];
            if (ribbonColorCode != null && ribbonColorCode.value != null) {
                switch (ribbonColor[0].value) {
                    case "theme-lillac":
                        return R.color.theme_lillac;
                    case "theme-platinum":
                        return R.color.theme_platinum;
                    case "theme-seablue":
                        return R.color.theme_seablue;
                    case "theme-forget-me-not":
                        return R.color.theme_forget_me_not;
                    case "theme-lagoon":
                        return R.color.theme_lagoon;
                    case "theme-mandarin":
                        return R.color.theme_mandarin;
                    case "theme-carnation":
                        return R.color.theme_carnation;
                    case "theme-buttercup":
                        return R.color.theme_buttercup;
                    default:
                        return R.color.black;
                }
            }
        }
        return R.color.black;
    }

    public RibbonData[] getRibbonText() {
        return ribbonText;
    }

    public String getSaturdayClosing() {
        return saturdayClosing;
    }

    public String getSaturdayOpening() {
        return saturdayOpening;
    }

    public List<Integer> getSelectedCategories() {
        // A null list becomes an immutable empty list, so callers can loop without a null check
        // but must not add to the result.
        return selectedCategories == null ? Collections.emptyList() : selectedCategories;
    }

    public String getSundayClosing() {
        return sundayClosing;
    }

    public String getSundayOpening() {
        return sundayOpening;
    }

    public Boolean getSupportClickAndCollect() {
        return supportClickAndCollect;
    }

    public String getThursdayClosing() {
        return thursdayClosing;
    }

    public String getThursdayOpening() {
        return thursdayOpening;
    }

    public String getTuesdayClosing() {
        return tuesdayClosing;
    }

    public String getTuesdayOpening() {
        return tuesdayOpening;
    }

    public String getWebLogo() {
        return webLogo;
    }

    public String getWebLogoUpload() {
        return webLogoUpload;
    }

    public String getWebSiteAddress() {
        if (webSiteAddress != null && webSiteAddress.startsWith("http://")) {
            return webSiteAddress.replace("http://", "https://");
        }
        return webSiteAddress;
    }

    public String getWednesdayClosing() {
        return wednesdayClosing;
    }

    public String getWednesdayOpening() {
        return wednesdayOpening;
    }

    public boolean isActive() {
        // A missing flag counts as inactive, and CPHMerchants drops inactive merchants at
        // construction.
        return active != null && active;
    }

    public boolean isAlwaysOpen() {
        return alwaysOpen;
    }

    // endregion

    public Uri getImageUri() {
        // A null or empty background image gives a null Uri.
        if (!TextUtils.isEmpty(backgroundImage)) {
            // Strip the "?format=webp" suffix (12 characters).
            if (backgroundImage.endsWith("?format=webp")) {
                return Uri.parse(backgroundImage.substring(0,
                        backgroundImage.length() - 12));
            }
            return Uri.parse(backgroundImage);
        }
        return null;
    }

    public Uri getLogoUri() {
        // Prefers webLogo and falls back to webLogoUpload. Returns null when both are null or
        // empty.
        if (!TextUtils.isEmpty(webLogo)) {
            return Uri.parse(webLogo);
        }
        if (!TextUtils.isEmpty(webLogoUpload)) {
            return Uri.parse(webLogoUpload);
        }
        return null;
    }

    public String getOpeningHours() {
        // Joins one line per weekday, Monday to Sunday, with newlines, so the result always has
        // seven lines, some of which may be empty. When alwaysOpen is set, all seven repeat the
        // always-open text.
        return String.join("\n",
                opening(mondayOpening, mondayClosing),
                opening(tuesdayOpening, tuesdayClosing),
                opening(wednesdayOpening, wednesdayClosing),
                opening(thursdayOpening, thursdayClosing),
                opening(fridayOpening, fridayClosing),
                opening(saturdayOpening, saturdayClosing),
                opening(sundayOpening, sundayClosing));
    }

    @Override
    public String toString() {
        // Locale.ROOT keeps number formatting independent of the device locale. A null title or
        // kind prints as "null" here, because the raw fields are used.
        return String.format(Locale.ROOT, "Merchant id: %d, title: %s, kind: %s, categories: %d",
                merchantNumber, pageTitle, kind, getSelectedCategories().size());
    }

    @Override
    public int compareTo(Merchant merchant) {
        // Orders titles by case-sensitive String comparison, with null titles treated as "" and so
        // sorting first. For example, "Zara" sorts before "apple" because uppercase letters
        // compare lower.
        return getPageTitle().compareTo(merchant.getPageTitle());
    }

    private String opening(String opening, String closing) {
        // alwaysOpen takes precedence over any day times. If only one of opening or closing is
        // set, the day yields "" rather than the closed label. With both set, "08:00" and "20:00"
        // give "08:00 - 20:00". With neither set, the day yields the closed label, or "Closed" if
        // that label is null.
        if (alwaysOpen) {
            return alwaysOpenText != null ? alwaysOpenText : "Always open";
        } else if (opening != null || closing != null) {
            return opening != null && closing != null ? String.format("%s - %s", opening, closing) : "";
        } else {
            return closedLabel != null ? closedLabel : "Closed";
        }
    }

    /**
     * A non-static inner class holding one ribbon entry; getRibbonColorCode reads value directly
     * from the first entry.
     */
    public final class RibbonData implements Serializable {
        @SerializedName("value") @Expose private String value;
        @SerializedName("selected") @Expose private boolean selected;
        @SerializedName("text") @Expose private String text;

        public String getValue() {
            return value;
        }
    }
}
