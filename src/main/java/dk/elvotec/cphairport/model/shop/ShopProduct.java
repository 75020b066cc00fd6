/*
 * Models a shop product and its purchasable variants, with fields annotated for Gson, and answers
 * price, image, discount and title queries for display. Product-level queries delegate to a
 * default variant, which is the recommended variant when one has been set and otherwise the first
 * variant. A Variant parses its JSON-string attributes on first use into Attribute objects keyed
 * by name, groups them into rank-sorted lists, and hands the nutrition attribute to
 * DeclarationParser, which turns embedded XML into a Declaration tree of components and lines.
 * setupReferences must run before Variant.getDisplayTitle, which reads the owning product's brand
 * and series. Translated templates, ranks and titles are cached in static fields on first use.
 */
package dk.elvotec.cphairport.model.shop;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;

import app.translations.Translations;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.control.shop.ShopCart;
import dk.elvotec.cphairport.model.base.Currency;
import dk.elvotec.cphairport.util.FormatUtils;

import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import logging.Logger2;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import recommendation.RecommendedProductInfo;

public class ShopProduct implements Serializable {

	@Expose private String brand;
	private ShopCategory category;
	@Expose @SerializedName ("Categories") private List<String> categoryIds;
	@Expose private int currentDKKMaxPrice;
	@Expose private int currentDKKMinPrice;
	@Expose private String description;
	@Expose private boolean isAirportExclusive;
	@Expose private boolean isRecommended;
	@Expose private String language;
	@Expose @SerializedName ("MerchantId") private int merchantNumber;
	@Expose private String productId;
	@Expose @SerializedName ("ProductProductSeries") private String productSeries;
	/**
	 * Takes priority over the variants list in getDefaultVariant.
	 */
	private Variant recommendedVariant;
	@Expose private boolean specialPrice;
	@Expose private String title;
	@Expose private TravelButRestriction travelBuyRestriction;
	@Expose private int variantCount;
	/**
	 * Filled from the JSON key "_childDocuments_"; each variant's back-reference to this product
	 * is set only by setupReferences.
	 */
	@Expose @SerializedName ("_childDocuments_") private List<Variant> variants;
	@Expose private String vendor;
	@Expose private String warning;

	public String getBrand() {
		return this.brand;
	}

	public ShopCategory getCategory() {
		return this.category;
	}

	public List<String> getCategoryIds() {
		return this.categoryIds;
	}

	public int getCurrentDKKMaxPrice() {
		return this.currentDKKMaxPrice;
	}

	public int getCurrentDKKMinPrice() {
		return this.currentDKKMinPrice;
	}

	/**
	 * Gives null both when there is no default variant and when that variant has no images.
	 */
	public String getDefaultImageUrl(int width) {
		Variant currentVariant = getDefaultVariant();
		if (currentVariant != null)
			return (currentVariant.getImageUrl(width));
		else
			return (null);
	}

	/**
	 * Example: with no recommended variant and variants [A, B] this returns A; with an empty or
	 * null list it returns null, which the price methods turn into -1, null or empty text.
	 */
	public Variant getDefaultVariant() {
		if (this.recommendedVariant != null)
			return (this.recommendedVariant);
		else if (this.variants != null && this.variants.size() > 0) {
			return this.variants.get(0);
		} else
			return (null);
	}

	public String getDescription() {
		return this.description;
	}

	public String getDiscountFormatted(Currency currency) {
		Variant currentVariant = getDefaultVariant();
		if (currentVariant != null)
			return (currentVariant.getDiscountFormatted(currency));
		else
			return (null);
	}

	/**
	 * The series name replaces the title only when there is more than one variant and a series
	 * exists; for example, three variants with series "S" give "S", while a single variant gives
	 * title.
	 */
	public String getDisplayTitle() {

		if (this.variants != null && this.variants.size() > 1 && this.productSeries != null)
			return this.productSeries;

		return this.title;
	}

	public String getId() {
		return this.productId;
	}

	public String getLanguage() {
		return this.language;
	}

	public int getMerchantNumber() {
		return merchantNumber;
	}

	/**
	 * -1 marks "no variant"; a variant with neither a currency-specific current price nor a
	 * currentPrices fallback yields 0 instead.
	 */
	public int getPrice(Currency currency) {
		Variant currentVariant = getDefaultVariant();
		if (currentVariant != null)
			return (currentVariant.getCurrentPrice(currency));
		else
			return (-1);
	}

	/**
	 * Returns an empty SpannableStringBuilder rather than null when there is no variant.
	 */
	public CharSequence getPriceFormatted(Typeface typefaceStandard, Typeface typefaceBold, Currency currency) {
		Variant currentVariant = getDefaultVariant();
		if (currentVariant != null)
			return (currentVariant.getPriceFormatted(typefaceStandard, typefaceBold, currency));
		else
			return (new SpannableStringBuilder(""));
	}

	public String getTitle() {
		return this.title;
	}

	public TravelButRestriction getTravelBuyRestriction() {
		return travelBuyRestriction;
	}

	/**
	 * Linear scan comparing productVariantId; returns the first match, or null when variants is
	 * null or nothing matches.
	 */
	public Variant getVariantById(String variantId) {
		if (this.variants != null) {
			for (Variant variant : this.variants) {
				if (variant.getId().equals(variantId))
					return (variant);
			}
		}
		return (null);
	}

	/**
	 * Read from the document; it is not recomputed from the size of the variants list.
	 */
	public int getVariantCount() {
		return this.variantCount;
	}

	/**
	 * When variants is null a new empty list is returned, so anything added to it is not kept on
	 * the product; otherwise the live list is returned.
	 */
	public List<Variant> getVariants() {
		return this.variants == null ? new ArrayList<ShopProduct.Variant>(0) : this.variants;
	}

	public String getVendor() {
		return this.vendor;
	}

	public String getWarning() {
		return warning;
	}

	public boolean isAirportExclusive() {
		return this.isAirportExclusive;
	}

	public boolean isRecommended() {
		return this.isRecommended;
	}

	public boolean isSingleVariant() {
		return this.variants != null && this.variants.size() == 1;
	}

	public boolean isSpecialPrice() {
		return specialPrice;
	}

	void setCategory(ShopCategory category) {
		this.category = category;
	}

	/**
	 * recommendedVariant must not be null, because it is dereferenced right after being stored;
	 * from then on it becomes the default variant for every price and image query.
	 */
	public void setRecommendedVariant(Variant recommendedVariant, RecommendedProductInfo recommendedProduct) {
		this.recommendedVariant = recommendedVariant;
		recommendedVariant.setRecommendedProduct(recommendedProduct);
	}

	/**
	 * Must run after deserialization; without it each variant's product is null and
	 * Variant.getDisplayTitle fails when reading brand and series.
	 */
	public void setupReferences() {
		if (this.variants != null) {
			for (Variant variant : this.variants) {
				variant.setProduct(this);
			}
		}
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		// Uses the server-reported variant count and DKK range rather than the variants list.
		return String.format("id: %s, title: %s, variants: %d, price: %d - %d", getId(), getTitle(), this.variantCount, this.currentDKKMinPrice, this.currentDKKMaxPrice);
	}

	/**
	 * One purchasable version of a product. Prices are ints in three families (standard, current
	 * and city) with a currentPrices fallback for current prices; the price methods read only DKK
	 * and EUR and throw IllegalArgumentException for any other currency, so the NOK and SEK fields
	 * are held but not read here.
	 */
	public static class Variant implements Serializable {
		@Expose private int advantageBasicPoints;
		@Expose private int advantagePlusPoints;
		@Expose private int advantagePremiumPoints;
		/**
		 * Built from jsonAttributes on the first getAttributes call and keyed by attribute name.
		 */
		private Map<String, Attribute> attributes;
		private List<Attribute> attributesDeclarationExtras;
		private List<Attribute> attributesProductDetails;
		private List<Attribute> attributesVariantDetails;
		@Expose private boolean allowHomeDelivery;
		@Expose private boolean allowPreorder;
		@Expose private String backorder;
		@Expose @SerializedName ("DKKPrice") private int DKKPrice;
		@Expose private String description;
		/**
		 * Declaration does not implement Serializable, so marking this transient keeps Java
		 * serialization of a Variant from failing; getDeclaration rebuilds it on demand.
		 */
		private transient Declaration declaration;
		/**
		 * Cache for getDisplayTitle; once set, later changes to the title or to the product are
		 * not reflected.
		 */
		private String displayTitle;
		@Expose @SerializedName ("EURPrice") private int EURPrice;
		@Expose @SerializedName ("NOKPrice") private int NOKPrice;
		@Expose @SerializedName ("SEKPrice") private int SEKPrice;
		@Expose private double grams;
		@Expose @SerializedName ("Images") private List<String> images;
		@Expose private boolean isAirportExclusive;
		@Expose private boolean isInStock;
		@Expose private boolean isRecommended;
		@Expose private boolean isStockPerpetual;
		/**
		 * Each entry is a separate JSON object string, parsed by Attribute.parseAttributes.
		 */
		@Expose @SerializedName ("Attributes") private List<String> jsonAttributes;
		@Expose private String language;
		@Expose private int maxSalesQuantity;
		@Expose @SerializedName ("MerchantId") private int merchantNumber;
		private ShopProduct product;
		@Expose private String productId;
		@Expose private String productVariantId;
		private RecommendedProductInfo recommendedProduct;
		@Expose private boolean specialPrice;
		@Expose private int stockQuantity;
		@Expose private String title;
		@Expose private TravelButRestriction travelBuyRestriction;
		@Expose private String warning;

		@Expose @SerializedName ("CurrentDKKPrice") private int currentDKKPrice;
		@Expose @SerializedName ("CurrentEURPrice") private int currentEURPrice;
		@Expose @SerializedName ("CurrentNOKPrice") private int currentNOKPrice;
		@Expose @SerializedName ("CurrentSEKPrice") private int currentSEKPrice;
		/**
		 * Consulted only when the currency-specific current price is 0.
		 */
		@Expose private ShopCorePrices currentPrices;
		@Expose @SerializedName ("CityDKKPrice") private int cityDKKPrice;
		@Expose @SerializedName ("CityEURPrice") private int cityEURPrice;
		@Expose @SerializedName ("CityNOKPrice") private int cityNOKPrice;
		@Expose @SerializedName ("CitySEKPrice") private int citySEKPrice;

		@Expose private boolean itemIsSellable;
		@Expose private int variantSequenceNumber;
		@Expose private List<String> appDefaultCategoryName;
		@Expose private int position;
		@Expose private boolean itemIsRecommended;


		/**
		 * Names missing from the attribute map are skipped silently, so the resulting lists hold
		 * only attributes present on this variant.
		 */
		private void addAttributeIfAvailable(String attributeName, List<Attribute> attributes) {

			Attribute attribute = getAttributes().get(attributeName);
			if (attribute != null)
				attributes.add(attribute);
		}

		public int getAdvantageBasicPoints() {
			return advantageBasicPoints;
		}

		public int getAdvantagePlusPoints() {
			return advantagePlusPoints;
		}

		public int getAdvantagePremiumPoints() {
			return advantagePremiumPoints;
		}

		/**
		 * Parsed once; a null or empty jsonAttributes gives an empty map, and later calls return
		 * the cached map.
		 */
		public Map<String, Attribute> getAttributes() {

			if (this.attributes == null)
				this.attributes = Attribute.parseAttributes(this.jsonAttributes, this);

			return this.attributes;
		}

		/**
		 * Collections.sort is stable, so attributes of equal rank keep insertion order; material
		 * description (rank 20) comes before allergens (rank 30).
		 */
		public List<Attribute> getAttributesDeclarationExtras() {

			if (this.attributesDeclarationExtras == null) {
				this.attributesDeclarationExtras = new ArrayList<>();
				addAttributeIfAvailable(Attribute.PRODUCT_MATERIAL_DESCRIPTION, this.attributesDeclarationExtras);
				addAttributeIfAvailable(Attribute.PRODUCT_ALLERGENS, this.attributesDeclarationExtras);
				Collections.sort(this.attributesDeclarationExtras);
			}

			return this.attributesDeclarationExtras;
		}
		/**
		 * Example: if contents (20), alcohol volume (40) and origin (30) are present, the sorted
		 * list reads contents, origin, alcohol volume; equal ranks such as contents, kind and
		 * region keep the order they were added in.
		 */
		public List<Attribute> getAttributesProductDetails() {

			if (this.attributesProductDetails == null) {
				this.attributesProductDetails = new ArrayList<>();
				addAttributeIfAvailable(Attribute.PRODUCT_CONTENTS, this.attributesProductDetails);
				addAttributeIfAvailable(Attribute.PRODUCT_TASTING_NOTES, this.attributesProductDetails);
				addAttributeIfAvailable(Attribute.PRODUCT_FRAGRANCE_NOTES, this.attributesProductDetails);
				addAttributeIfAvailable(Attribute.PRODUCT_ALCOHOL_VOLUME, this.attributesProductDetails);
				addAttributeIfAvailable(Attribute.PRODUCT_GUIDANCE, this.attributesProductDetails);
				addAttributeIfAvailable(Attribute.PRODUCT_KIND, this.attributesProductDetails);
				addAttributeIfAvailable(Attribute.PRODUCT_ORIGIN, this.attributesProductDetails);
				addAttributeIfAvailable(Attribute.PRODUCT_WARNING, this.attributesProductDetails);
				addAttributeIfAvailable(Attribute.PRODUCT_STORAGE_CONDITIONS, this.attributesProductDetails);
				addAttributeIfAvailable(Attribute.PRODUCT_REGION, this.attributesProductDetails);
				Collections.sort(this.attributesProductDetails);
			}

			return this.attributesProductDetails;
		}

		/**
		 * Both names have rank 30, so the stable sort leaves colour before size.
		 */
		public List<Attribute> getAttributesVariantDetails() {

			if (this.attributesVariantDetails == null) {
				this.attributesVariantDetails = new ArrayList<>();
				addAttributeIfAvailable(Attribute.ITEM_COLOR_DESCRIPTION, this.attributesVariantDetails);
				addAttributeIfAvailable(Attribute.ITEM_CONTENT_SIZE, this.attributesVariantDetails);
				Collections.sort(this.attributesVariantDetails);
			}

			return this.attributesVariantDetails;
		}

		public String getBackorder() {
			return backorder;
		}

		public int getCityPrice(Currency currency) {

			switch (currency) {
				case DKK:
					return this.cityDKKPrice;
				case EUR:
					return this.cityEURPrice;
				default:
					throw new IllegalArgumentException(String.format("Currency not implemented: %s", currency));
			}
		}

		/**
		 * Example: currentDKKPrice 0 with currentPrices present gives currentPrices.getPrice(DKK);
		 * with no currentPrices the result stays 0. The switch throws first, so the fallback never
		 * serves other currencies.
		 */
		public int getCurrentPrice(Currency currency) {
			int currentPrice = 0;
			switch (currency) {
				case DKK:
					currentPrice = this.currentDKKPrice;
					break;
				case EUR:
					currentPrice = this.currentEURPrice;
					break;
				default:
					throw new IllegalArgumentException(String.format("Currency not implemented: %s", currency));
			}
			if (currentPrice == 0 && this.currentPrices != null) {
				currentPrice = this.currentPrices.getPrice(currency);
			}
			return currentPrice;
		}

		/**
		 * Returns null when there is no nutrition attribute or when parsing fails; a failed parse
		 * leaves the field null, so the next call parses again.
		 */
		public Declaration getDeclaration() {

			if (this.declaration == null) {
				Attribute attribute = getAttributes().get(Attribute.PRODUCT_NUTRITION_INFORMATION);
				if (attribute != null)
					this.declaration = DeclarationParser.parseDeclaration(attribute);
			}

			return this.declaration;
		}

		public String getDefaultCategoryName() {

			return this.appDefaultCategoryName == null || this.appDefaultCategoryName.isEmpty() ? "" : this.appDefaultCategoryName.get(0);
		}

		public String getDescription() {
			return description;
		}

		/**
		 * Example: standard 200 and current 150 give 50; a non-positive standard or current price
		 * gives 0; a current price above the standard price gives a negative value.
		 */
		public int getDiscount(Currency currency) {
			int fullPrice = getStandardPrice(currency);
			int savingsPrice = getCurrentPrice(currency);

			if (fullPrice <= 0 || savingsPrice <= 0)
				return 0;
			else
				return (fullPrice - savingsPrice);
		}

		/**
		 * Both templates are translated once and shared by all variants; nothing in this class
		 * resets them, so a later change of language is not picked up.
		 */
		private static String sPriceDiscountFormat = null;
		private static String sPriceCityPriceSavingsFormat = null;

		/**
		 * A discount against the standard price takes precedence over city-price savings, and null
		 * means neither applies. Example: standard 0, current 150, city 200 gives discount 0, then
		 * city savings of 50 filled into the "[currency]" and "[value]" placeholders.
		 */
		public String getDiscountFormatted(Currency currency) {

			int discount = getDiscount(currency);
			int currentPrice = getCurrentPrice(currency);
			int cityPrice = getCityPrice(currency);

			// Find discount between old and new price.
			if (discount > 0) {
				if (sPriceDiscountFormat == null)
					sPriceDiscountFormat = Translations.getInstance().translateResource(R.string.shop_product_price_discount_key, R.string.shop_product_price_discount);
				return sPriceDiscountFormat
						.replace("[currency]", FormatUtils.currencyCode(currency))
						.replace("[value]", FormatUtils.formatAmount(discount));
			}

			// Compare city price with deal price
			if (cityPrice > currentPrice) {
				// cityPrice is reused here to hold the saving rather than the city price.
				cityPrice -= currentPrice;

				if (sPriceCityPriceSavingsFormat == null)
					sPriceCityPriceSavingsFormat = Translations.getInstance().translateResource(R.string.shop_product_price_city_price_savings_key, R.string.shop_product_price_city_price_savings);
				return sPriceCityPriceSavingsFormat
						.replace("[currency]", FormatUtils.currencyCode(currency))
						.replace("[value]", FormatUtils.formatAmount(cityPrice));
			}

			return null;
		}

		/**
		 * Example: title "Brand Series 50 ml" with brand "Brand" and series "Series" becomes "
		 * Series 50 ml", then "  50 ml", then "50 ml" after trim. Non-breaking spaces are
		 * normalised first so that a brand written with ordinary spaces still matches, and
		 * Pattern.quote makes regex characters in the brand match literally.
		 */
		public String getDisplayTitle() {
			if (this.displayTitle == null) {
				String title = getTitle();

				if (title != null) {
					title = title.replaceAll("\u00A0", " "); // Replace non-breaking spaces with regular spaces

					if (this.product.brand != null)
						title = title.replaceFirst(Pattern.quote(this.product.brand), "");
					if (this.product.productSeries != null)
						title = title.replaceFirst(Pattern.quote(this.product.productSeries), "");
					title = title.trim();
				}

				this.displayTitle = title;
			}

			return this.displayTitle;
		}

		public double getGrams() {
			return grams;
		}

		public String getId() {
			return this.productVariantId;
		}

		/**
		 * Only the first image is used, with the width appended as a query parameter; for example,
		 * image "u" with width 300 gives "u?width=300".
		 */
		@SuppressLint("DefaultLocale")
		public String getImageUrl(int width) {

			if (this.images != null && this.images.size() > 0)
				return (String.format("%s?width=%d", this.images.get(0), width));

			return null;
		}

		public String getLanguage() {
			return language;
		}

		public int getMaxSalesQuantity() {
			return maxSalesQuantity;
		}

		public int getMerchantNumber() {
			return merchantNumber;
		}

		public int getPosition() {
			return position;
		}

		public CharSequence getPriceFormatted(Typeface typefaceStandard, Typeface typefaceBold, Currency currency) {
			return getPriceFormatted(typefaceStandard, typefaceBold, currency, 1);
		}

		/**
		 * The unit current price is multiplied by quantity before formatting; for example, 12950 ×
		 * 3 passes 38850 to formatPrice.
		 */
		public CharSequence getPriceFormatted(Typeface typefaceStandard, Typeface typefaceBold, Currency currency, int quantity) {
			int price = getCurrentPrice(currency);
			price *= quantity;
			return FormatUtils.formatPrice(typefaceStandard, typefaceBold, price, currency);
		}

		public ShopProduct getProduct() {
			return this.product;
		}

		public String getProductId() {
			return productId;
		}

		public int getStandardPrice(Currency currency) {
			switch (currency) {
				case DKK:
					return this.DKKPrice;
				case EUR:
					return this.EURPrice;
				default:
					throw new IllegalArgumentException(String.format("Currency not implemented: %s", currency));
			}
		}

		public int getStockQuantity() {
			return stockQuantity;
		}

		/**
		 * A null title is reported as an empty string, which getDisplayTitle and toString rely on.
		 */
		public String getTitle() {
			return this.title == null ? "" : this.title;
		}

		public TravelButRestriction getTravelBuyRestriction() {
			return travelBuyRestriction;
		}

		public int getVariantSequenceNumber() {
			return variantSequenceNumber;
		}

		public String getWarning() {
			return warning;
		}

		/**
		 * Checks only whether the attribute is present without parsing it, so getDeclaration can
		 * still return null when this is true.
		 */
		public boolean hasDeclaration() {

			return getAttributes().get(Attribute.PRODUCT_NUTRITION_INFORMATION) != null;
		}

		public boolean isAirportExclusive() {
			return this.isAirportExclusive;
		}

		public boolean isAllowHomeDelivery() {
			return this.allowHomeDelivery;
		}

		public boolean isAllowPreorder() {
			return this.allowPreorder;
		}

		public boolean isInStock() {
			return this.isInStock;
		}

		public boolean isItemIsRecommended() {
			return itemIsRecommended;
		}

		/**
		 * Uses whatever currency the cart holds at the time of the call.
		 */
		public boolean isOnDiscount() {

			return getDiscount(ShopCart.getInstance().getCurrency()) > 0;
		}

		public boolean isRecommended() {
			return this.isRecommended;
		}

		public boolean isSellable() {
			return itemIsSellable;
		}

		public boolean isSpecialPrice() {
			return this.specialPrice;
		}

		public boolean isStockPerpetual() {
			return isStockPerpetual;
		}

		public void setMerchantNumber(int merchantNumber) {
			this.merchantNumber = merchantNumber;
		}

		public void setProduct(ShopProduct product) {
			this.product = product;
		}

		void setRecommendedProduct(RecommendedProductInfo recommendedProduct) {
			return;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public String toString() {
			return String.format("id: %s, title: %s, price: %d", getId(), getTitle(), this.currentDKKPrice);
		}
	} // class Variant

	/**
	 * A name/value pair from one JSON attribute string. Because value is typed Object, Gson yields
	 * a String, Boolean, map or, for a JSON number, a Double, so the number 40 becomes "40.0" in
	 * getText.
	 */
	public static class Attribute implements Serializable, Comparable<Attribute> {
		public static final String PRODUCT_MATERIAL_DESCRIPTION = "ProductMaterialDescription";
		public static final String PRODUCT_CONTENTS = "ProductContents";
		public static final String PRODUCT_NUTRITION_INFORMATION = "ProductNutritionInformation";
		public static final String PRODUCT_TASTING_NOTES = "ProductTastingNotes";
		public static final String PRODUCT_FRAGRANCE_NOTES = "ProductFragranceNotes";
		public static final String PRODUCT_ALCOHOL_VOLUME = "ProductAlcoholByVolume";
		public static final String PRODUCT_ALLERGENS = "ProductAllergens";
		public static final String PRODUCT_GUIDANCE = "ProductGuidance";
		public static final String PRODUCT_KIND = "ProductKind";
		public static final String PRODUCT_KIND_ID = "ProductKindId";
		public static final String PRODUCT_ORIGIN = "ProductCountryOfOrigin";
		public static final String PRODUCT_WARNING = "Warning";
		public static final String PRODUCT_SERIES = "ProductProductSeries";
		public static final String PRODUCT_STORAGE_CONDITIONS = "ProductStorageConditions";
		public static final String PRODUCT_REGION = "ProductRegion";
		public static final String ITEM_COLOR_DESCRIPTION = "ItemColorDescription";
		public static final String ITEM_CONTENT_SIZE = "ItemContentSize";
		public static final String ITEM_CONTENT_SIZE_UNIT = "ItemContentSizeUnit";

		/**
		 * Rank per attribute name, lower first; built on the first getSort call.
		 */
		private static Map<String, Integer> SORTS;
		/**
		 * Translated title per name; PRODUCT_KIND_ID, PRODUCT_SERIES and ITEM_CONTENT_SIZE_UNIT
		 * have no entry, so getTitle returns null for them.
		 */
		private static Map<String, String> TITLES;

		private String text;
		private String title;
		private Variant variant;
		/**
		 * -1 marks "not yet looked up", which is why initSorts warns that negative ranks are not
		 * supported: such a rank would be looked up again on every call.
		 */
		private int sort = -1;

		@Expose private String name;
		@Expose private Object value;

		private static void initSorts() {

			// Negative values are not supported.
			SORTS = new HashMap<>();
			SORTS.put(Attribute.PRODUCT_MATERIAL_DESCRIPTION, 20);
			SORTS.put(Attribute.PRODUCT_CONTENTS, 20);
			SORTS.put(Attribute.PRODUCT_NUTRITION_INFORMATION, 10);
			SORTS.put(Attribute.PRODUCT_TASTING_NOTES, 30);
			SORTS.put(Attribute.PRODUCT_FRAGRANCE_NOTES, 30);
			SORTS.put(Attribute.PRODUCT_ALCOHOL_VOLUME, 40);
			SORTS.put(Attribute.PRODUCT_ALLERGENS, 30);
			SORTS.put(Attribute.PRODUCT_GUIDANCE, 10);
			SORTS.put(Attribute.PRODUCT_KIND, 20);
			SORTS.put(Attribute.PRODUCT_KIND_ID, 10);
			SORTS.put(Attribute.PRODUCT_ORIGIN, 30);
			SORTS.put(Attribute.PRODUCT_WARNING, 40);
			SORTS.put(Attribute.PRODUCT_SERIES, 10);
			SORTS.put(Attribute.PRODUCT_STORAGE_CONDITIONS, 40);
			SORTS.put(Attribute.PRODUCT_REGION, 20);
			SORTS.put(Attribute.ITEM_COLOR_DESCRIPTION, 30);
			SORTS.put(Attribute.ITEM_CONTENT_SIZE, 30);
			SORTS.put(Attribute.ITEM_CONTENT_SIZE_UNIT, 10);
		}

		private static void initTitles() {

			TITLES = new HashMap<>();
			TITLES.put(Attribute.PRODUCT_MATERIAL_DESCRIPTION, Translations.getInstance().translateKey("shopProductAttributeMaterialDescription", "Ingredienser"));
			TITLES.put(Attribute.PRODUCT_CONTENTS, Translations.getInstance().translateKey("shopProductAttributeContents", "Indhold"));
			TITLES.put(Attribute.PRODUCT_NUTRITION_INFORMATION, Translations.getInstance().translateKey("shopProductAttributeNutritionInformation", "Varedeklaration"));
			TITLES.put(Attribute.PRODUCT_TASTING_NOTES, Translations.getInstance().translateKey("shopProductAttributeTastingNotes", "Smagsnoter"));
			TITLES.put(Attribute.PRODUCT_FRAGRANCE_NOTES, Translations.getInstance().translateKey("shopProductAttributeFragranceNotes", "Duft"));
			TITLES.put(Attribute.PRODUCT_ALCOHOL_VOLUME, Translations.getInstance().translateKey("shopProductAttributeAlcoholByVolume", "Alkoholprocent"));
			TITLES.put(Attribute.PRODUCT_ALLERGENS, Translations.getInstance().translateKey("shopProductAttributeAllergens", "Allergener"));
			TITLES.put(Attribute.PRODUCT_GUIDANCE, Translations.getInstance().translateKey("shopProductAttributeGuidance", "Vejledning"));
			TITLES.put(Attribute.PRODUCT_KIND, Translations.getInstance().translateKey("shopProductAttributeKind", "Produkttype"));
			TITLES.put(Attribute.PRODUCT_ORIGIN, Translations.getInstance().translateKey("shopProductAttributeCountryOfOrigin", "Oprindelsesland"));
			TITLES.put(Attribute.PRODUCT_WARNING, Translations.getInstance().translateKey("shopProductAttributeWarning", "Advarsel"));
			TITLES.put(Attribute.PRODUCT_STORAGE_CONDITIONS, Translations.getInstance().translateKey("shopProductAttributeStorageConditions", "Opbevaring"));
			TITLES.put(Attribute.PRODUCT_REGION, Translations.getInstance().translateKey("shopProductAttributeRegion", "Region"));
			TITLES.put(Attribute.ITEM_COLOR_DESCRIPTION, Translations.getInstance().translateKey("shopProductAttributeColorDescription", "Farvebeskrivelse"));
			TITLES.put(Attribute.ITEM_CONTENT_SIZE, Translations.getInstance().translateKey("shopProductAttributeContentSize", "Størrelse"));
		}

		/**
		 * Each string is parsed on its own and given a back-reference to the variant, which
		 * getText needs for the content-size unit; when two entries share a name, the later one
		 * replaces the earlier one in the map.
		 */
		static Map<String, Attribute>
		parseAttributes(List<String> jsonAttributes, Variant variant) {

			if (jsonAttributes == null || jsonAttributes.size() == 0)
				return new HashMap<String, Attribute>(0);

			Gson gson = new GsonBuilder()
					.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE)
					.excludeFieldsWithoutExposeAnnotation()
					.create();
			Map<String, Attribute> attributes = new HashMap<String, Attribute>(jsonAttributes.size());
			for (String jsonAttribute : jsonAttributes) {
				Attribute attribute = gson.fromJson(jsonAttribute, Attribute.class);
				attribute.setVariant(variant);
				attributes.put(attribute.name, attribute);
			}
			return attributes;
		}

		private void setVariant(Variant variant) {
			this.variant = variant;
		}

		/**
		 * Looks the rank up once and caches it in sort; SORTS is created on the first call from
		 * any attribute.
		 */
		public int getSort() {
			if (this.sort < 0) {
				if (Attribute.SORTS == null)
					initSorts();
				this.sort = Attribute.SORTS.get(this.name);
			}
			return this.sort;
		}

		/**
		 * Text is derived once from value. Alcohol volume gets a "%" suffix, and content size is
		 * joined with the text of the unit attribute, e.g. "50" and "ml" give "50 ml". The
		 * variant's attributes field is read directly because this attribute was produced while
		 * building that map.
		 */
		public String getText() {
			if (this.text == null && this.value != null) {
				this.text = this.value.toString();
				switch (this.name) {

					case Attribute.PRODUCT_ALCOHOL_VOLUME:
						this.text = String.format("%s%%", this.text);
						break;

					case Attribute.ITEM_CONTENT_SIZE:
						Attribute attributeUnit = this.variant.attributes.get(Attribute.ITEM_CONTENT_SIZE_UNIT);
						this.text = String.format("%s %s", this.text, attributeUnit.getText());
				}
			}
			return this.text;
		}

		/**
		 * Cached after the first lookup; names absent from TITLES leave it null and are looked up
		 * again on each call.
		 */
		public String getTitle() {
			if (this.title == null) {
				if (Attribute.TITLES == null)
					initTitles();
				this.title = Attribute.TITLES.get(this.name);
			}
			return this.title;
		}

		/**
		 * Orders by ascending rank, so lower SORTS values come first.
		 */
		@Override
		public int compareTo(Attribute another) {
			int sort = getSort();
			int anotherSort = another.getSort();
			return sort < anotherSort ? -1 : sort > anotherSort ? 1 : 0;
		}
	} // class Attribute

	/**
	 * Maps the JSON values "Always", "Only" and "NonEUonly" to ALWAYS, EU and NON_EU respectively.
	 */
	public enum	TravelButRestriction {
		@SerializedName ("Always") ALWAYS,
		@SerializedName ("Only") EU,
		@SerializedName ("NonEUonly") NON_EU
	}


	/**
	 * Parsed nutrition data: a list of components, each holding a tree of lines, plus the
	 * reference quantity and unit taken from the <reference> element.
	 */
	public static class Declaration {

		/**
		 * Shows at most two decimals and drops trailing zeros: 12.5 gives "12.5", 3.456 gives
		 * "3.46" and 100.0 gives "100".
		 */
		private final static DecimalFormat FORMAT_QUANTITY = new DecimalFormat("#.##");

		private final List<ShopProduct.Declaration.Component> components = new ArrayList<>();

		private double quantity;
		private String unit;

		void addComponent(ShopProduct.Declaration.Component component) {
			this.components.add(component);
		}

		public List<Component> getComponents() {
			return components;
		}

		public double getQuantity() {
			return quantity;
		}

		public String getQuantityFormatted() {

			return FORMAT_QUANTITY.format(this.quantity);
		}

		public String getUnit() {
			return unit;
		}

		public void setQuantity(double quantity) {
			this.quantity = quantity;
		}

		void setUnit(String unit) {
			this.unit = unit;
		}

		public static class Component {
			private final String name;
			private final List<ShopProduct.Declaration.Component.Line> lines = new ArrayList<>();

			Component(String name) {
				this.name = name;
			}

			void addLine(ShopProduct.Declaration.Component.Line line) {
				this.lines.add(line);
			}

			public List<Component.Line> getLines() {
				return this.lines;
			}

			public String getName() {
				return name;
			}

			/**
			 * Sorts the top-level lines by position, then recurses into each line's children.
			 */
			void sort() {
				Collections.sort(this.lines);
				for (Component.Line line : this.lines) {
					line.sortRecursive();
				}
			}

			public static class Line implements Comparable<ShopProduct.Declaration.Component.Line> {
				private final String id;
				private final String name;
				private final double quantity;
				private final String unit;
				private final int position;
				private final String parent;
				private final boolean big7;
				private final String precision;

				/**
				 * Lines whose parent attribute names this line's id; null until the first child is
				 * added.
				 */
				private List<ShopProduct.Declaration.Component.Line> children;
				/**
				 * Further lines that arrived with the same id; they are shown only inside this
				 * line's value, not as separate lines.
				 */
				private List<ShopProduct.Declaration.Component.Line> duplicates;

				Line(String id, String name, double quantity, String unit, int position, String parent, boolean big7, String precision) {
					this.id = id;
					this.name = name;
					this.quantity = quantity;
					this.unit = unit;
					this.position = position;
					this.parent = parent;
					this.big7 = big7;
					this.precision = precision;
				}

				void addChild(ShopProduct.Declaration.Component.Line line) {

					if (this.children == null)
						this.children = new ArrayList<>();
					this.children.add(line);
				}

				void addDuplicate(ShopProduct.Declaration.Component.Line line) {
					if (this.duplicates == null)
						this.duplicates = new ArrayList<>();
					this.duplicates.add(line);
				}

				public List<Component.Line> getChildren() {
					return this.children;
				}

				/**
				 * Upper-cases the first character only when the name has more than one character,
				 * so "fat" becomes "Fat" and a one-letter name is left as is.
				 */
				public String getName() {
					return this.name != null && this.name.length() > 1 ? String.format("%s%s", this.name.substring(0, 1).toUpperCase(), this.name.substring(1)) : this.name;
				}

				/**
				 * Each duplicate goes after the current text when its position is not lower,
				 * otherwise before it. Example: 100 g at position 1 with a duplicate 50 g at
				 * position 2 gives "100 g/50 g"; at position 0 it gives "50 g/100 g". A
				 * duplicate's own duplicates are included through its getValue.
				 */
				public String getValue() {

					String value = String.format("%s %s", FORMAT_QUANTITY.format(this.quantity), this.unit);
					if (this.duplicates != null) {
						for (Component.Line line : this.duplicates) {
							if (this.position <= line.position)
								value = String.format("%s/%s", value, line.getValue());
							else
								value = String.format("%s/%s", line.getValue(), value);
						}
					}

					return value;
				}

				public boolean isBig7() {
					return big7;
				}

				void sortRecursive() {
					if (this.children != null) {
						Collections.sort(this.children);
						for (Component.Line line : this.children) {
							line.sortRecursive();
						}
					}
				}

				/**
				 * Orders by ascending position as read from the XML.
				 */
				@Override
				public int compareTo(ShopProduct.Declaration.Component.Line other) {
					return this.position < other.position ? -1 : this.position > other.position ? 1 : 0;
				}
			}
		}
	}

	/**
	 * SAX handler that builds a Declaration. parseDeclaration extracts XML from a CDATA section in
	 * the attribute text and feeds it through this handler; startElement collects lines per
	 * component keyed by id, and endElement links them to their parents and sorts them.
	 */
	private static class DeclarationParser extends DefaultHandler {

		/**
		 * Returns null when the text holds no CDATA section or when parsing fails; failures,
		 * including malformed numbers, are logged rather than thrown.
		 */
		static Declaration parseDeclaration(Attribute attribute) {

			Declaration declaration = null;

			// Get inner XML from CDATA
			Matcher matcher = Pattern.compile("<!\\[CDATA\\[(.*?)]]").matcher(attribute.getText());
			// The pattern always has one group, so the outcome rests on find; the lazy group stops
			// at the first "]]" after the opening marker.
			if (matcher.find() && matcher.groupCount() > 0) {
				String xml = matcher.group(1);
				SAXParserFactory parserFactory = SAXParserFactory.newInstance();
				// The handler reads element names as local names, which only a namespace-aware parser gives
				parserFactory.setNamespaceAware(true);
				try {
					// Do not resolve external entities in server-provided XML
					parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
					parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (ParserConfigurationException|SAXException e) {
					// Parser does not support these features; continue with its defaults
				}
				try {
					SAXParser parser = parserFactory.newSAXParser();
					DeclarationParser declarationParser = new DeclarationParser();
					parser.parse(new InputSource(new StringReader(xml)), declarationParser);
					declaration = declarationParser.result;
				} catch (ParserConfigurationException|SAXException|IOException|NumberFormatException e) {
					Logger2.logError(e, "Failed to parse declaration");
				}
			}

			return declaration;
		}

		/**
		 * One Declaration per handler instance; component and lines hold the state of the
		 * component currently being read and are replaced at each <component> start.
		 */
		private Declaration result = new Declaration();
		private Declaration.Component component;
		/**
		 * Lines of the current component only, keyed by id, so a parent id pointing into another
		 * component is not found.
		 */
		private Map<String, ShopProduct.Declaration.Component.Line> lines;

		DeclarationParser() {
		}

		@Override
		public void endElement(String namespaceURI, String localName, String qualifiedName) {

			switch (localName) {

				case "component":
					for (Declaration.Component.Line line : this.lines.values()) {

						Declaration.Component.Line parentLine = line.parent != null ? this.lines.get(line.parent) : null;

						if (parentLine != null)
							parentLine.addChild(line);
						else
							this.component.addLine(line);
					}
					this.component.sort();
					break;
			}
		}

		@Override
		public void startElement(String namespaceURI, String localName, String qualifiedName, Attributes attributes) {

			switch (localName) {

				case "component":
					this.component = new Declaration.Component(attributes.getValue("name"));
					this.result.addComponent(this.component);
					this.lines = new HashMap<>();
					break;

				case "nutrition":

					Declaration.Component.Line line = new Declaration.Component.Line(
							attributes.getValue("id"),
							attributes.getValue("name"),
							Double.parseDouble(attributes.getValue("quantity")),
							attributes.getValue("unit"),
							Integer.parseInt(attributes.getValue("position")),
							attributes.getValue("parent"),
							Boolean.parseBoolean(attributes.getValue("big7")),
							attributes.getValue("precision"));

					Declaration.Component.Line duplicate = this.lines.get(line.id);
					if (duplicate != null)
						duplicate.addDuplicate(line);
					else
						this.lines.put(line.id, line);
					break;

				// Sets the declaration-wide reference quantity and unit; if several <reference>
				// elements appear, the last one wins.
				case "reference":
					this.result.setQuantity(Double.parseDouble(attributes.getValue("quantity")));
					this.result.setUnit(attributes.getValue("unit"));
					break;
			}
		}
	}
}
