/*
 * Plain value object for a special warning: a message, whether a done button is shown, and an
 * optional read-more link with its text. It is filled either by Gson through the exposed camelCase
 * keys or by the constructor, and it is only read through the getters afterwards.
 */
package dk.elvotec.cphairport.model.main;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SpecialWarning {

	@Expose @SerializedName("message") private String message;
	@Expose @SerializedName("showDoneButton") private boolean showDoneButton;
	@Expose @SerializedName("readMoreUrl") private String readMoreUrl;
	@Expose @SerializedName("readMoreText") private String readMoreText;

	public SpecialWarning(String message, boolean showDoneButton, String readMoreUrl, String readMoreText) {
		this.message = message;
		this.showDoneButton = showDoneButton;
		this.readMoreUrl = readMoreUrl;
		this.readMoreText = readMoreText;
	}

	public String getMessage() {
		return message;
	}

	public String getReadMoreText() {
		return readMoreText;
	}

	public String getReadMoreUrl() {
		return readMoreUrl;
	}

	public boolean showDoneButton() {
		return showDoneButton;
	}
}
