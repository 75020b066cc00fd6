/*
 * Combines a parking product, its car park and a priced result, all read from JSON through @Expose
 * fields, into one object that views read from. Most getters delegate to product, carPark or
 * result. getPriceDetailsText turns the result's show flags into a styled, multi-line price block.
 * Two fields are set locally rather than parsed: contentProduct and promotionBannerText. Each
 * takes precedence over the server data it competes with, for the description and the banner text
 * respectively. The description is parsed lazily and cached in a transient field.
 */
package dk.elvotec.cphairport.model.parking;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;

import app.idp.IdpBackend;
import app.translations.Translations;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.util.FormatUtils;
import dk.elvotec.cphairport.util.TypefaceCache;
import dk.elvotec.cphairport.util.TypefaceSpan2;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ParkingStructuredProduct implements Serializable {
    @Expose
    private ParkingProduct product;
    @Expose
    private ParkingCarPark carPark;
    @Expose
    @SerializedName("result")
    private Result result;

    /**
     * Not exposed to Gson, so it stays null unless setContentProduct is called. When set,
     * getDescription parses it instead of the product's own description.
     */
    private ParkingContent.ParkingProduct contentProduct;

    /**
     * Locally set banner text. When non-empty it wins in getBannerText, and it makes
     * getThirdPartyBannerColor return 0.
     */
    private String promotionBannerText;

    public static class Result implements Serializable {
        @Expose
        private double originalPrice;

        @Expose
        private double totalPrice;

        @Expose
        private double memberPrice;

        @Expose
        private double barrierTariff;

        @Expose
        private double payOnFootPrice;

        @Expose
        private boolean isPromotionCodeValid;

        @Expose
        private boolean isPromotionCodeApplied;

        @Expose
        private boolean showOriginalPrice;

        @Expose
        private boolean showMemberPrice;

        @Expose
        private boolean showPayOnFootPrice;

        @Expose
        private boolean showDriveInPrice;

        @Expose
        private String thirdPartyPromoLabel;

        @Expose
        private String thirdPartyPromoLabelText;

        @Expose
        private String thirdPartyPromoLabelColorCode;

        @Override
        public String toString() {
            // Only the three main prices are printed; the remaining fields are left out on
            // purpose, as the "and much more" text signals.
            return String.format("Result - originalPrice: %s, totalPrice: %s, memberPrice: %s, and much more...", originalPrice, totalPrice, memberPrice);
        }

        public boolean isShowOriginalPrice() {
            return showOriginalPrice;
        }
    }

    /**
     * Transient, so it is skipped by Java serialization and is rebuilt on the first getDescription
     * call after the object is restored.
     */
    private transient ParkingProductDescription description;

    /**
     * Prices arrive as kroner doubles and are rounded to whole hundredths before formatting in
     * DKK. For example, 149.5 becomes 14950.
     */
    private static CharSequence mainPrice(Context context, double price) {
        return FormatUtils.formatPriceStyled(TypefaceCache.getRegular(context), TypefaceCache.getBold(context), (int) Math.round(price * 100), Currency.DKK, false);
    }

    /**
     * Headers are drawn at half the surrounding size and in the bold typeface across the whole
     * text.
     */
    private static CharSequence pricingHeader(Context context, String text) {
        SpannableString string = new SpannableString(text);
        string.setSpan(new RelativeSizeSpan(.5f), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        string.setSpan(new TypefaceSpan2(TypefaceCache.getBold(context)), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return string;
    }

    /**
     * Builds "label amount" at 0.7 size. When canHaveNewPriceLabel is true, only the amount is
     * struck through, starting one character past the label to skip the space. For example, with a
     * 6-letter label the strikethrough begins at index 7.
     */
    private static CharSequence subPrice(String label, double price, boolean canHaveNewPriceLabel) {
        String priceLabel = label;

        SpannableString string = new SpannableString(String.format("%s %s", label, FormatUtils
                .formatAmount((int) Math.round(price * 100))));
        string.setSpan(new RelativeSizeSpan(.7f), 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (canHaveNewPriceLabel) {
            string.setSpan(new StrikethroughSpan(), priceLabel.length() + 1, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return string;
    }

    /**
     * Precedence runs from the local promotion text, to the third-party label text, to the
     * product's banner. result is dereferenced whenever the promotion text is empty.
     */
    public String getBannerText() {
        return !TextUtils.isEmpty(promotionBannerText) ? promotionBannerText : !TextUtils.isEmpty(result
                .thirdPartyPromoLabelText) ? result.thirdPartyPromoLabelText : product.getBannerText();
    }

    public ParkingCarPark getCarPark() {
        return carPark;
    }

    public String getCarParkName() {
        return carPark.getName();
    }

    public int getColor() {
        return product.getProductColor();
    }

    public ParkingContent.ParkingProduct getContentProduct() {
        return contentProduct;
    }

    /**
     * The description is built once and reused. contentProduct is preferred, and the product's own
     * description is the fallback.
     */
    public ParkingProductDescription getDescription(Context context) {
        if (description == null) {
            if (contentProduct != null) {
                description = ParkingProductDescription.parse(context, contentProduct);
            } else {
                description = ParkingProductDescription.parse(context, product.getDescription());
            }
        }
        return description;
    }

    public ParkingCarPark.FacilityType getFacilityType() {
        return carPark.getFacilityType();
    }

    public int getFacilityTypeIconResource() {
        switch (getFacilityType()) {
            case INDOOR_PARKING:
                return R.drawable.ic_indoor_16dp;
            case OUTDOOR_PARKING:
            case INDOOR_AND_OUTDOOR_PARKING:
                return R.drawable.ic_outdoor_16dp;
        }
        // Returns 0 when the facility type matches none of the handled cases, so callers get no
        // drawable id.
        return 0;
    }

    public String getFacilityTypeText() {
        switch (getFacilityType()) {
            case INDOOR_PARKING:
                return Translations.getInstance().translateResource(R.string
                        .parking_product_facility_type_indoor_key, R.string
                        .parking_product_facility_type_indoor);

            case OUTDOOR_PARKING:
                return Translations.getInstance().translateResource(R.string
                        .parking_product_facility_type_outdoor_key, R.string
                        .parking_product_facility_type_outdoor);

            case INDOOR_AND_OUTDOOR_PARKING:
                return Translations.getInstance().translateResource(R.string
                        .parking_product_facility_type_indoor_and_outdoor_key, R.string
                        .parking_product_facility_type_indoor_and_outdoor);
        }
        // Returns null for any facility type without a translated text.
        return null;
    }

    /**
     * Every WeParkYouFly product shares the single key "WePark", while other products are keyed by
     * their car park's name.
     */
    public String getMapKey() {
        return isWeParkYouFly() ? "WePark" : carPark.getName();
    }

    /**
     * Falls back to the total when no positive member price is sent. For example, memberPrice 0
     * with totalPrice 200 returns 200.
     */
    public double getMemberPrice() {
        return result.memberPrice > 0 ? result.memberPrice : result.totalPrice;
    }

    public String getName() {
        return product.getName();
    }

    public double getNonMemberPrice() {
        return result.totalPrice;
    }

    /**
     * Returns the total in hundredths, so 99.99 becomes 9999.
     */
    public int getPrice() {
        return (int) Math.round(result.totalPrice * 100);
    }

    /**
     * Line order is fixed: the main price block comes first, then optional pay-on-foot, original
     * and drive-in lines, each on its own line and in that order.
     */
    public CharSequence getPriceDetailsText(Context context) {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        Translations translations = Translations.getInstance();
        // With member pricing shown, the output is a header, then the member price as the main
        // figure, then the non-member total. That total is struck through only while IdpBackend
        // reports a logged-in user.
        if (result.showMemberPrice) {
            builder.append(pricingHeader(context, translations.translateResource(R.string
                    .parking_product_price_member_header_key, R.string
                    .parking_product_price_member_header))).append("\n").append(mainPrice(context, result.memberPrice)).append("\n").append
                    (subPrice(translations.translateResource(R.string
                            .parking_product_price_non_member_key, R.string
                            .parking_product_price_non_member), result.totalPrice, IdpBackend.getInstance().isLoggedIn()));
        } else {
            builder.append(mainPrice(context, result.totalPrice));
        }

        // The pay-on-foot and original-price lines both use the same online label and are both
        // struck through.
        if (result.showPayOnFootPrice) {
            builder.append("\n").append(subPrice(translations.translateResource(R.string
                    .parking_product_price_online_key, R.string
                    .parking_product_price_online), result.payOnFootPrice, true));
        }
        if (result.showOriginalPrice) {
            builder.append("\n").append(subPrice(translations.translateResource(R.string
                    .parking_product_price_online_key, R.string
                    .parking_product_price_online), result.originalPrice, true));
        }
        // The drive-in line shows the barrier tariff without strikethrough.
        if (result.showDriveInPrice) {
            builder.append("\n").append(subPrice(translations.translateResource(R.string
                    .parking_product_price_drive_in_key, R.string
                    .parking_product_price_drive_in), result.barrierTariff, false));
        }
        return builder;
    }

    public ParkingProduct getProduct() {
        return product;
    }

    public String getPromotionBannerText() {
        return promotionBannerText;
    }

    public Result getResult() {
        return result;
    }

    /**
     * A local promotion banner hides the third-party label, so no colour is returned for it.
     * Otherwise the colour code is parsed only when both the code and the label text are
     * non-empty, and 0 is returned in every other case.
     */
    public int getThirdPartyBannerColor() {
        if (!TextUtils.isEmpty(promotionBannerText)) {
            return 0;
        }
        String colorCode = result != null ? result.thirdPartyPromoLabelColorCode : null;
        return !TextUtils.isEmpty(colorCode) && !TextUtils.isEmpty(result.thirdPartyPromoLabelText) ? Color.parseColor(colorCode) : 0;
    }

    public ParkingTransferMethod getTransferMethod() {
        return carPark.getTransferMethod();
    }

    /**
     * Returns null when the transfer time is empty or the method is neither WALKING nor BUS.
     * Otherwise the time string is inserted into the translated format for that method.
     */
    public String getTransferText() {
        ParkingTransferMethod transferMethod = getTransferMethod();
        String transferTime = carPark.getTransferTime();
        if (!TextUtils.isEmpty(transferTime)) {
            switch (transferMethod) {
                case WALKING:
                    return String.format(Translations.getInstance().translateResource(R.string
                            .parking_product_transfer_walk_key, R.string
                            .parking_product_transfer_walk), transferTime);

                case BUS:
                    return String.format(Translations.getInstance().translateResource(R.string
                            .parking_product_transfer_bus_key, R.string
                            .parking_product_transfer_bus), transferTime);
            }
        }
        return null;
    }

    /**
     * Compares against originalPrice, not totalPrice. For example, member 180 against original 200
     * gives true, while member 0 gives false.
     */
    public boolean hasMemberDiscount() {
        return result.memberPrice > 0 && result.memberPrice < result.originalPrice;
    }

    public boolean isPromotionCodeApplied() {
        // A code counts as applied only if the server marks it both valid and applied.
        return result.isPromotionCodeValid && result.isPromotionCodeApplied;
    }

    public boolean isSoldOut() {
        return product.isSoldOut();
    }

    public boolean isWeParkYouFly() {
        return product.isWeParkYouFly();
    }

    public void setContentProduct(ParkingContent.ParkingProduct contentProduct) {
        this.contentProduct = contentProduct;
    }

    public void setPromotionBannerText(String promotionBannerText) {
        this.promotionBannerText = promotionBannerText;
    }

    @Override
    public String toString() {
        return String.format("Product: %s, Car park: %s", product, carPark);
    }
}
