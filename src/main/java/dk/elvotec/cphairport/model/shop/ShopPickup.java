/*
 * Holds a chosen pickup location and start time for a shop order and derives the end of the pickup
 * window from the location's interval and closing time. The nested Serializer writes the exposed
 * fields with its own Gson and then adds the location's id, because pickupLocation itself is
 * excluded from serialization. getPickupTo computes the window end once and caches it, and
 * getPickupTimeFormatted and toString both go through it.
 */
package dk.elvotec.cphairport.model.shop;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.util.FormatUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Date;

import org.joda.time.DateTime;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import com.google.gson.annotations.Expose;

import app.translations.Translations;

public class ShopPickup implements Serializable {

	public static class Serializer implements JsonSerializer<ShopPickup> {

		private final Gson mGson;

		public Serializer() {
			mGson = new GsonBuilder()
						.setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
						.excludeFieldsWithoutExposeAnnotation()
						.create();
		}

		@Override
		public JsonElement serialize(ShopPickup src, Type typeOfSrc, JsonSerializationContext context) {
			JsonObject jsonObject = mGson.toJsonTree(src).getAsJsonObject();
			// Replaces the excluded location object with its id; needs a non-null pickup location.
			jsonObject.addProperty("pickupLocationId", src.getPickupLocation().getId());
			return jsonObject;
		}
	}

	/**
	 * Cache for getPickupTo; not exposed, so it never appears in JSON.
	 */
	private Date pickupTo;

	@Expose(serialize = false)
	private ShopPickupLocation pickupLocation;
	@Expose
	private Date pickupAfter;

	public ShopPickup(ShopPickupLocation pickupLocation, Date pickupAfter) {
		this.pickupLocation = pickupLocation;
		this.pickupAfter = pickupAfter;
	}

	public Date getPickupAfter() {
		return pickupAfter;
	}

	public ShopPickupLocation getPickupLocation() {
		return pickupLocation;
	}

	public String getPickupTimeFormatted() {
		Translations t = Translations.getInstance();

		return t.translateResource(R.string.shop_pay_summary_pickup_time_text_key, R.string.shop_pay_summary_pickup_time_text_key)
				.replace("[date]", FormatUtils.formatMediumDate(new DateTime(getPickupAfter())))
				.replace("[from]", FormatUtils.formatShortTime(new DateTime(getPickupAfter())))
				.replace("[to]", FormatUtils.formatShortTime(new DateTime(getPickupTo())));
	}

	/**
	 * The window length is the location's pickup interval, cut short to the minutes left before
	 * closing. Example: an interval of 30 with 20 minutes to closing ends 20 minutes after
	 * pickupAfter, and with 45 minutes left it ends after 30. The value is computed on the first
	 * call and reused.
	 */
	public Date getPickupTo() {
		if (pickupTo == null) {
			int minutesBeforeClose = pickupLocation.minutesBeforeCloseFromTime(pickupAfter);
			int minuteInterval = pickupLocation.getPickupTimeInterval();
			int intervalInMinutes = minutesBeforeClose >= minuteInterval ? minuteInterval : minutesBeforeClose;
			pickupTo =  new DateTime(pickupAfter).plusMinutes(intervalInMinutes).toDate();
		}
		return pickupTo;
	}

	@Override
	public String toString() {
		return String.format("Pickup location: %s, time: %s-%s", getPickupLocation(), getPickupAfter(), getPickupTo());
	}
}
