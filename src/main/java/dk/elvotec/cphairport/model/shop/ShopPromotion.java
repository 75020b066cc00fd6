/*
 * Models a cart promotion parsed from JSON and turns it into display text: a name taken from the
 * discount code or from a translated key, and a value shown either as a negative price or as a
 * points message. Both display methods read the shared Translations singleton.
 */
package dk.elvotec.cphairport.model.shop;

import android.graphics.Typeface;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.util.FormatUtils;

import app.translations.Translations;

public class ShopPromotion {
    @Expose private String promotionId;
    @Expose private String name;
    @Expose private String discountCode;
    @Expose private int points;
    @Expose private String marketingText;
    /**
     * The JSON key monetaryValueInMinorUnits lands here, so 2500 means 25.00 in a currency with
     * two decimals.
     */
    @SerializedName("monetaryValueInMinorUnits")
    @Expose private int value;

    public String getDiscountCode() {
        return discountCode;
    }

    /**
     * A set discount code wins; otherwise a name of "Summer" looks up the key
     * shopCartPromotionName-Summer and falls back to "Summer" itself.
     */
    public String getDisplayName() {
        if (discountCode != null) return discountCode;
        String key = String.format("shopCartPromotionName-%s", name);
        return Translations.getInstance().translateKey(key, name);
    }

    public String getId() {
        return promotionId;
    }

    public String getMarketingText() {
        return marketingText;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }

    public int getValue() {
        return value;
    }

    public CharSequence getValueFormatted(Typeface regular, Typeface bold, Currency currency) {
        // Money takes precedence over points, and the value is negated so the price reads as a
        // deduction; zero or negative amounts fall through to the points check.
        if (value > 0) {
            return FormatUtils.formatPrice(regular, bold, -value, currency);
        } else if (points > 0) {
            // The "[point]" placeholder becomes the formatted number wrapped in b tags, and
            // boldTags then renders the text with the two given typefaces.
            return FormatUtils.boldTags(
                    Translations.getInstance()
                            .translateResource(R.string.shop_cart_promotion_points_key, R.string.shop_cart_promotion_points)
                            .replace("[point]", String.format("<b>%s</b>", FormatUtils.formatNumber(points))),
                    regular, bold);
        } else {
            // Reached when both value and points are zero or negative, so nothing is shown.
            return "";
        }
    }
}
