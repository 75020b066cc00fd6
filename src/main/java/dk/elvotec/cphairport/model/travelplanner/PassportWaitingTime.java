/*
 * Passport control waiting time read from JSON. ItineraryItem.makePassportWaitingTime shows the
 * interval string followed by "min" when the itinerary has an interval.
 */
package dk.elvotec.cphairport.model.travelplanner;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PassportWaitingTime implements Serializable
{
	@SerializedName("waitingTime")
	@Expose
	private String waitingTime;

	@SerializedName("waitingTimeInterval")
	@Expose
	private String waitingTimeInterval;


	public String getWaitingTime()
	{
		return waitingTime;
	}

	public String getWaitingTimeInterval()
	{
		return waitingTimeInterval;
	}
}
