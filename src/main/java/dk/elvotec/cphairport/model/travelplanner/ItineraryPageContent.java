/*
 * Holds page-level labels for the itinerary screen, read from the JSON keys named in
 * @SerializedName. Each getter returns the parsed string as received, or null when that key was
 * missing from the JSON, so callers must handle null for every label.
 */
package dk.elvotec.cphairport.model.travelplanner;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItineraryPageContent  implements Serializable
{
	@SerializedName("awaitingLabel")
	@Expose
	private String awaitingLabel;

	@SerializedName("checkInCounterFallbackValue")
	@Expose
	private String checkInCounterFallbackValue;

	@SerializedName("betterCheckInOpensAtLabel")
	@Expose
	private String betterCheckInOpensAtLabel;

	@SerializedName("terminalLabel")
	@Expose
	private String terminalLabel;


	public String getAwaitingLabel()
	{
		return awaitingLabel;
	}


	public String getBetterCheckInOpensAtLabel()
	{
		return betterCheckInOpensAtLabel;
	}


	public String getCheckInCounterFallbackValue()
	{
		return checkInCounterFallbackValue;
	}


	public String getTerminalLabel()
	{
		return terminalLabel;
	}
}
