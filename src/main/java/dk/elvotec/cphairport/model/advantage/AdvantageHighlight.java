/*
 * Extends AdvantageItem with a Gson-filled date, price, tab, tracking id, value and a map of
 * picture paths. getImage turns the map's "cropped" entry into a full http URL on the configured
 * API host. It caches that URL in a field that has no @Expose, so the field is not part of the
 * JSON.
 */
package dk.elvotec.cphairport.model.advantage;

import android.annotation.SuppressLint;

import app.startup.AppConfig;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdvantageHighlight extends AdvantageItem {

	private static final long serialVersionUID = 1L;

	@Expose
	@SerializedName("added")
	private Date _added;

	@Expose
	@SerializedName("pictures")
	private Map<String, String> _images;

	@Expose
	@SerializedName("price")
	private Double _price;

	@Expose
	@SerializedName("tab")
	private String _tab;

	@Expose
	@SerializedName("trackingid")
	private String _trackingId;

	@Expose
	@SerializedName("value")
	private String _value;

	private String _image; // built lazily from _images

	public Date getAdded() {
		return _added;
	}

	public String getImage() {
		if (_image == null && _images != null) {
			final String image = _images.get("cropped");
			if (image != null) {
				_image = String.format(Locale.ENGLISH, "http://%s/%s", AppConfig.getInstance().apiHost, image);
			}
		}
		return _image;
	}

	public Double getPrice() {
		return _price;
	}

	public String getTab() {
		return _tab;
	}

	public String getTrackingId() {
		return _trackingId;
	}

	public String getValue() {
		return _value;
	}

	@SuppressLint("DefaultLocale")
	@Override
	public String toString() {
		// getTitle and getText are called instead of reading the fields, so a literal "null" from
		// the server prints as null here.
		return String.format("title: %s, text: %s tab: %s value: %s order: %d", getTitle(), getText(), _tab, _value,
				getOrderIndex());
	}
}
