package dk.elvotec.cphairport.model.travelplanner;

import java.io.Serializable;

import v7.Expose;
import v7.SerializedName;

/**
 * ItineraryItem shows only the interval, formatted as "<interval> min". waitingTime is not read
 * there.
 */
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
