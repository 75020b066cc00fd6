/*
 * One entry of the list returned by ItineraryItem.getUSPBlocks, pairing a text with an icon
 * location; both are strings read from the JSON keys "uspText" and "iconUpload".
 */
package dk.elvotec.cphairport.model.travelplanner;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class USPBlock  implements Serializable
{
	@Expose
	@SerializedName("uspText")
	private String text;

	@Expose
	@SerializedName("iconUpload")
	private String iconUrl;


	public String getIconUrl()
	{
		return iconUrl;
	}


	public String getText()
	{
		return text;
	}
}
