/*
 * Security queue waiting times for each terminal, parsed from JSON and kept as the strings
 * received. ItineraryItem.makeSecurityWaitingTime reads only the interval getters. It uses the T2
 * interval for flights that check in at terminal 2 and the T3 interval for all other flights, and
 * it shows "N/A" when the chosen interval is null.
 */
package dk.elvotec.cphairport.model.travelplanner;

import java.io.Serializable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SecurityWaitingTime implements Serializable
{
	@SerializedName("waitingTimeCritical")
	@Expose
	private String critical;

	@SerializedName("t2WaitingTime")
	@Expose
	private String t2;

	@SerializedName("t2WaitingTimeHigh")
	@Expose
	private String t2High;

	@SerializedName("t2WaitingTimeInterval")
	@Expose
	private String t2Interval;

	@SerializedName("t3WaitingTime")
	@Expose
	private String t3;

	@SerializedName("t3WaitingTimeHigh")
	@Expose
	private String t3High;

	@SerializedName("t3WaitingTimeInterval")
	@Expose
	private String t3Interval;


	public String getCritical()
	{
		return critical;
	}

	public String getT2()
	{
		return t2;
	}

	public String getT2High()
	{
		return t2High;
	}

	public String getT2Interval()
	{
		return t2Interval;
	}

	public String getT3()
	{
		return t3;
	}

	public String getT3High()
	{
		return t3High;
	}

	public String getT3Interval()
	{
		return t3Interval;
	}
}
