/*
 * Gson fills these four fields from the card's JSON keys of the same names. The class has no
 * setters, so the values seen by callers are those read from the JSON, and any key absent there
 * leaves its getter returning null.
 */
package dk.elvotec.cphairport.model.home;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON content of the "app update" home card.
 */
public class AppUpdateCardContent {
    @Expose @SerializedName("title") private String title;
    @Expose @SerializedName("text") private String text;
    @Expose @SerializedName("url") private String url;
    @Expose @SerializedName("actionButtonTitle") private String actionButtonTitle;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public String getActionButtonTitle() {
        return actionButtonTitle;
    }
}
