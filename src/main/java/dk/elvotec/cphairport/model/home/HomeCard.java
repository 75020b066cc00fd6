package dk.elvotec.cphairport.model.home;

import android.annotation.SuppressLint;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import app.api.AppPreferences;
import app.api.CphApiClient;

import dk.elvotec.cphairport.service.cphapi.CPHApiManager;

import logging.Logger2;

/**
 * One card in the home feed, built by Deserializer. Ordering uses priority and subPriority only,
 * while equality and hash also use key, so two different cards can compare as 0.
 */
public class HomeCard implements Comparable<HomeCard> {

	@Expose private Type type;
	@Expose private String key;
	@Expose private String contentId;
	@Expose private String content;
	@Expose private int priority;
	@Expose @SerializedName(value = "subPriority") private long subPriority = 0;

	private String contentJson;

	private static final String SP_DISMISSED_KEY_PREFIX = "is_dismissed";

	/**
	 * A key of "abc" gives "is_dismissed-abc". A null key gives "is_dismissed-null", so all cards
	 * without a key share one flag.
	 */
	private String getDismissedKey() {
		return String.format("%s-%s", SP_DISMISSED_KEY_PREFIX, key);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		HomeCard homeCard = (HomeCard) o;

		if (priority != homeCard.priority) return false;
		if (subPriority != homeCard.subPriority) return false;
		return key != null ? key.equals(homeCard.key) : homeCard.key == null;

	}

	public String getContent() {
		return content;
	}

	public String getContentId() {
		return contentId;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Gson leaves type null when the JSON name is missing or matches no constant, so callers
	 * always get a non-null Type.
	 */
	public Type getType() {
		return type == null ? Type.UNDEFINED : type;
	}

	/**
	 * Marks this as dismissed in the shared preferences.
	 * That means that it will never be shown again.
	 * @see #isDismissed()
	 */
	public void hardDismiss() {
		// apply() writes to disk in the background, but the in-memory preferences change at once,
		// so isDismissed() sees true right after this call.
		AppPreferences.getInstance().getHomeCardsPreferences()
				.edit().putBoolean(getDismissedKey(), true).apply();
		CPHApiManager.getInstance().removeHomeCard(this);
	}

	/**
	 * Hash code based on `priority`, `subPriority` and `key`.
	 */
	@Override
	public int hashCode() {
		int result = priority;
		// Folds the 64-bit subPriority into an int by XOR of its high and low halves, as
		// Long.hashCode does; 1L << 32 contributes 1.
		result = 31 * result + (int) (subPriority ^ (subPriority >>> 32));
		result = 31 * result + (key != null ? key.hashCode() : 0);
		return result;
	}

	/**
	 * @return Whether or not the home card is dismissed.
	 * Dismissing is done in the shared preferences.
	 */
	public boolean isDismissed() {
		return AppPreferences.getInstance().getHomeCardsPreferences()
				.getBoolean(getDismissedKey(), false);
	}

	/**
	 * Dismissed cards and the types listed below are rejected. Only UNDEFINED is also logged, and
	 * every other type is valid.
	 */
	public boolean isValid() {
		if (isDismissed()) {
			return false;
		}
		switch (getType()) {
			case FOOD2FLY_BANNER:
			case FOOD2FLY_ORDER:
			case ADVANTAGE_PARKING_IMPORT:
			case FLIGHT_SUBSCRIPTION_TRANSFER:
				return false;
			case UNDEFINED:
				Logger2.error("Invalid Home Card: %s", this);
				return false;
		}
		return true;
	}

	/**
	 * Returns null when the content JSON is missing or malformed; the syntax error is reported,
	 * not thrown.
	 */
	public <TContent> TContent parseJsonContent(Class<TContent> tContentClass) {
		try {
			return CphApiClient.getInstance().getGson().fromJson(contentJson, tContentClass);
		} catch (JsonSyntaxException e) {
			Logger2.report(e);
			return null;
		}
	}

	/**
	 * Removes the card from the local Home Cards list without storing the dismissal.
	 */
	public void softDismiss() {
		CPHApiManager.getInstance().removeHomeCard(this);
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		return String.format(
				"type: %s - key: %s - contentId: %s - content: %s - priority: %d - subpriority: %d - contentJson: %s",
				type, key, contentId, content, priority, subPriority, contentJson);
	}

	/**
	 * Compare the priority, then the subpriority.
	 * Note that the comparison does NOT compare based on the dismissed key.
	 * @param home_card Home Card to compare with.
	 * @return -1, 0 or 1 as the result of previous values.
	 */
	@Override
	public int compareTo(HomeCard home_card) {
		// In case we compare the same instance, automatically return 0 immediately
		if (this == home_card) {
			return 0;
		}
		// The smaller the priority, the earlier it comes in the list
		if (priority < home_card.priority) {
			return -1;
		} else if (priority > home_card.priority) {
			return 1;
		}
		// The smaller the subPriority, the earlier it comes in the list
		if (subPriority < home_card.subPriority) {
			return -1;
		} else if (subPriority > home_card.subPriority) {
			return 1;
		}
		// The elements are considered equal
		return 0;
	}

	public enum Type {
		@SerializedName(value = "FlightSubscription") FLIGHT_SUBSCRIPTION,
		@SerializedName(value = "LaterFlightSubscription") LATER_FLIGHT_SUBSCRIPTION,
		@SerializedName(value = "FlightSubscriptionTransfer") FLIGHT_SUBSCRIPTION_TRANSFER,
		@SerializedName(value = "ParkingBooking") PARKING_BOOKING,
		@SerializedName(value = "SpecialNotice") SPECIAL_NOTICE,
		@SerializedName(value = "Billboards") BILLBOARDS,
		@SerializedName(value = "FollowFlight") FOLLOW_FLIGHT,
		@SerializedName(value = "JoinAdvantage") JOIN_ADVANTAGE,
		@SerializedName(value = "ContentBanner") CONTENT_BANNER,
		@SerializedName(value = "TakeoverBanner") TAKEOVER_BANNER,
		@SerializedName(value = "InFeedBanner") IN_FEED_BANNER,
		@SerializedName(value = "Food2FlyOrder") FOOD2FLY_ORDER,
		@SerializedName(value = "Food2FlyBanner") FOOD2FLY_BANNER,
		@SerializedName(value = "SecurityTimes") SECURITY_TIMES,
		@SerializedName(value = "AdvantageParkingImport") ADVANTAGE_PARKING_IMPORT,
		@SerializedName(value = "AppUpdateAvailable") APP_UPDATE_AVAILABLE,
		@SerializedName(value = "ShopOrder") SHOP_ORDER,
		@SerializedName(value = "ShopBanner") SHOP_BANNER,
		@SerializedName(value = "AcceptTerms") ACCEPT_TERMS,
		UNDEFINED
	}

	/**
	 * Uses its own Gson without this deserializer registered, so parsing does not call back into
	 * itself.
	 */
	public static class Deserializer implements JsonDeserializer<HomeCard> {

		private static final Gson sGson = new GsonBuilder()
				.excludeFieldsWithoutExposeAnnotation()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.create();

		@Override
		public HomeCard deserialize(JsonElement json, java.lang.reflect.Type typeOfT, JsonDeserializationContext context) {
			HomeCard card = sGson.fromJson(json, HomeCard.class);
			JsonObject jsonObject = json.getAsJsonObject();
			// The raw content JSON is kept so it can be parsed later into a specific content class
			if (jsonObject.has("content_json")) {
				// toString() yields compact JSON text that parseJsonContent can re-parse into
				// whichever class the caller asks for.
				card.contentJson = jsonObject.get("content_json").toString();
			}
			return card;
		}
	}
}
