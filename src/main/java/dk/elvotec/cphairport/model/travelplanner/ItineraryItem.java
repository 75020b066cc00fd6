/*
 * Holds one step of a travel plan as parsed from JSON, with the JSON key of each field given by
 * @SerializedName. Most fields are label texts and content block lists that callers read through
 * plain getters. The type field picks, in makeFloatValue, how a short status value is built from
 * an Itinerary, a Flight and its FlightDetails: a check-in time, a passport or security waiting
 * time, a gate, an estimated time or a baggage carousel. When the flight data lacks a value, the
 * make methods fall back to texts from Translations. They only read the deserialized fields and
 * never change them.
 */
package dk.elvotec.cphairport.model.travelplanner;

import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.flights.Flight;
import dk.elvotec.cphairport.model.flights.FlightDetails;
import dk.elvotec.cphairport.util.FormatUtils;
import app.translations.Translations;
import model.itinerary.Itinerary;

import java.io.Serializable;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.LocalDateTime;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ItineraryItem implements Serializable
{
	@Expose
	@SerializedName("text")
	private String text;

	@Expose
	@SerializedName("heading")
	private String title;

	/**
	 * Gates the BAGGAGE value in makeFloatValue; null counts as false.
	 */
	@Expose
	@SerializedName("showBaggageInformation")
	private Boolean showBaggageInformation;

	@Expose
	@SerializedName("subHeading")
	private String subtitle;

	@Expose
	@SerializedName("backgroundColor")
	private List<BackgroundColor> backgrounds;

	@Expose
	@SerializedName("contentArea")
	private List<ContentBlock> contentBlocks;

	@Expose
	@SerializedName("contentAreaBeforeText")
	private List<ContentBlock> contentBlocksBeforeText;

	@Expose
	@SerializedName("departureListContentArea")
	private List<DepartureListContentBlock> contentBlocksDepartureList;

	@Expose
	@SerializedName("uspContainerBlocks")
	private List<USPBlock> uspBlocks;

	@Expose
	@SerializedName("focusContentArea")
	private List<ContentBlock> contentBlocksFocus;

	@Expose
	@SerializedName("securityButtonText")
	private String securityButtonText;

	@Expose
	@SerializedName("securityButtonLink")
	private String securityButtonUrl;

	@Expose
	@SerializedName("buttonText")
	private String buttonText;

	@Expose
	@SerializedName("buttonLink")
	private String buttonUrl;

	/**
	 * makeFloatValue switches on this value, so it must be set before that call.
	 */
	@Expose
	@SerializedName("__type__")
	private BlockType type;

	@Expose
	@SerializedName("inactive")
	private Boolean isHidden;

	@Expose
	@SerializedName("itineraryIcon")
	private String icon;

	@Expose
	@SerializedName("oddSizeHeading")
	private String oddSizeTitle;

	@Expose
	@SerializedName("oddSizeText")
	private String oddSizeText;

	@Expose
	@SerializedName("boardingSecurityToGateLabel")
	private String boardingSecurityToGate;

	@Expose
	@SerializedName("boardingSecurityToGateSublabel")
	private String boardingSecurityToGateAux;

	@Expose
	@SerializedName("checkInDeskLabel")
	private String checkInDeskLabel;

	@Expose
	@SerializedName("checkInOpeningTimeLabel")
	private String checkInOpeningTimeLabel;

	@Expose
	@SerializedName("checkInTerminalLabel")
	private String checkInTerminalLabel;

	@Expose
	@SerializedName("gateLabel")
	private String gateLabel;

	@Expose
	@SerializedName("waitingTimeLabel")
	private String waitingTimeLabel;

	@Expose
	@SerializedName("expectedLabel")
	private String expectedWaitingTimeLabel;

	@Expose
	@SerializedName("beforeFirstBagLabel")
	private String beforeFirstBagLabel;

	@Expose
	@SerializedName("duringBagLabel")
	private String duringBagLabel;

	@Expose
	@SerializedName("afterLastBagLabel")
	private String afterLastBagLabel;

	@Expose
	@SerializedName("baggageText")
	private String baggageText;

	@Expose
	@SerializedName("baggageStatusLabel")
	private String baggageStatusLabel;

	@Expose
	@SerializedName("boardingStatusLabel")
	private String boardingStatus;

	@Expose
	@SerializedName("boardingGateLabel")
	private String boardingGate;

	@Expose
	@SerializedName("arrivalDepartureTimeLabel")
	private String arrivalDepartureTimeLabel;

	@Expose
	@SerializedName("baggageCarouselLabel")
	private String baggageCarouselLabel;

	/**
	 * Prefix placed before the carousel number in the BAGGAGE value; when it is absent a fixed
	 * prefix is used instead.
	 */
	@Expose
	@SerializedName("baggageCarouselLabelFloatbox")
	private String baggageCarouselLabelValue;

	@Expose
	@SerializedName("estimatedBaggageDeliveryTimeLabel")
	private String estimatedBaggageDeliveryTimeLabel;


	/**
	 * Shown for BAGGAGE when the flight has no carousel, or an empty one.
	 */
	private String makeBaggageCarouselFallback()
	{
		return Translations.getInstance().translateResource(R.string.tp_baggageCarouselFallbackValue_key, R.string.tp_baggageCarouselFallbackValue);
	}


	/**
	 * Tries sources in order: the first check-in time from the counter resume, then a time counted
	 * back from the scheduled time, then a closed label, then the pending or closed label from
	 * makeIsPendingOrClosed.
	 */
	private String makeOpeningTime(Itinerary itinerary, Flight flight, FlightDetails flightDetails)
	{
		LocalDateTime earliestTime = flightDetails.getCheckingCounterResume().getFirstCheckInTime();
		DateTime scheduledTime = flight.getScheduledTime();

		if(earliestTime != null && scheduledTime != null)
		{
			// A first check-in at 22:30 the evening before a 06:10 departure falls on another day,
			// so it is shown with its date; on the same day only the time is shown.
			if(earliestTime.toLocalDate().equals((scheduledTime).toLocalDate())) return FormatUtils.formatShortTime(earliestTime);
			else return FormatUtils.formatShortDateTime(earliestTime);
		}
		else if(flight.getEstimatedPublicTime() != null)
		{
			// This count is subtracted from the scheduled time through plusMinutes.
			int hoursBeforeDeparture = itinerary.getCheckInOpens();
			return FormatUtils.formatShortTime(flight.getScheduledTime().plusMinutes(-hoursBeforeDeparture));
		}
		else if(isCheckInRollOff(flight, flightDetails)) return Translations.getInstance().translateResource(R.string.tp_closedLabel_key, R.string.tp_closedLabel);
		else return makeIsPendingOrClosed(flight);
	}


	/**
	 * An interval of "10-15" is returned as "10-15 min"; without an interval the translated
	 * fallback text is used.
	 */
	private String makePassportWaitingTime(Itinerary itinerary)
	{
		if(!itinerary.hasPassportWaitingTimeInterval()) return Translations.getInstance().translateResource(R.string.tp_passportWaitingTimeFallbackValue_key, R.string.tp_passportWaitingTimeFallbackValue);
		else return String.format("%s min", itinerary.getPassportWaitingTime().getWaitingTimeInterval());
	}


	/**
	 * Returns null when this item has no waitingTimeLabel or the itinerary has no security data,
	 * so there is no value to show.
	 */
	private String makeSecurityWaitingTime(Itinerary itinerary, Flight flight)
	{
		SecurityWaitingTime securityWaitingTime = itinerary.getSecurityWaitingTime();

		if(waitingTimeLabel != null && securityWaitingTime != null)
		{
			String terminal = flight.getCheckInTerminal();
			String waitingTime;

			// "t2" or "terminal 2", in any case, selects the T2 interval; any other terminal, null
			// included, uses T3.
			if(terminal != null && (terminal.equalsIgnoreCase("t2") || terminal.equalsIgnoreCase("terminal 2")))
			{
				// A missing interval yields "N/A min".
				if(securityWaitingTime.getT2Interval() != null)
					waitingTime = securityWaitingTime.getT2Interval();
				else
					waitingTime = "N/A";
			}
			else
			{
				if(securityWaitingTime.getT3Interval() != null)
					waitingTime = securityWaitingTime.getT3Interval();
				else
					waitingTime = "N/A";
			}

			return String.format("%s min", waitingTime);
		}
		else return null;
	}


	/**
	 * Replaces each {terminal} in the subtitle with the check-in terminal, or with an empty string
	 * when the flight has none. For example, "Go to {terminal}" with terminal "T3" becomes "Go to
	 * T3".
	 */
	public String fillSubtitleTemplate(Flight flight)
	{
		if(subtitle == null) return null;

		String terminal = flight.getCheckInTerminal() != null ? flight.getCheckInTerminal() : "";

		return subtitle.replaceAll("\\{terminal\\}", terminal);
	}


	public String getAfterLastBagLabel()
	{
		return afterLastBagLabel;
	}


	public String getArrivalDepartureTimeLabel()
	{
		return arrivalDepartureTimeLabel;
	}


	public List<BackgroundColor> getBackgrounds()
	{
		return backgrounds;
	}


	public String getBaggageCarouselLabel()
	{
		return baggageCarouselLabel;
	}


	public String getBaggageStatusLabel()
	{
		return baggageStatusLabel;
	}


	public String getBaggageText()
	{
		return baggageText;
	}


	public String getBeforeFirstBagLabel() { return beforeFirstBagLabel; }


	public String getBoardingGateLabel()
	{
		return boardingGate;
	}


	public String getBoardingSecurityToGateLabel()
	{
		return boardingSecurityToGate;
	}


	public String getBoardingStatusLabel()
	{
		return boardingStatus;
	}


	public String getButtonText()
	{
		return buttonText;
	}


	public String getButtonUrl()
	{
		return buttonUrl;
	}


	public String getCheckInDeskLabel()
	{
		return checkInDeskLabel;
	}


	public String getCheckInOpeningTimeLabel()
	{
		return checkInOpeningTimeLabel;
	}


	public String getCheckInTerminalLabel()
	{
		return checkInTerminalLabel;
	}


	public List<ContentBlock> getContentBlocks()
	{
		return contentBlocks;
	}


	public List<ContentBlock> getContentBlocksBeforeText()
	{
		return contentBlocksBeforeText;
	}


	public List<DepartureListContentBlock> getContentBlocksDepartureList()
	{
		return contentBlocksDepartureList;
	}


	public String getDuringBagLabel()
	{
		return duringBagLabel;
	}


	public String getEstimatedBaggageDeliveryTimeLabel()
	{
		return estimatedBaggageDeliveryTimeLabel;
	}


	public String getExpectedWaitingTimeLabel()
	{
		return expectedWaitingTimeLabel;
	}


	public List<ContentBlock> getFocusedContentBlocks()
	{
		return contentBlocksFocus;
	}


	public String getGateLabel()
	{
		return gateLabel;
	}


	public String getIcon()
	{
		return icon;
	}


	public String getOddSizeText()
	{
		return oddSizeText;
	}


	public String getOddSizeTitle()
	{
		return oddSizeTitle;
	}


	public String getSecurityButtonText()
	{
		return securityButtonText;
	}


	public String getSecurityButtonUrl()
	{
		return securityButtonUrl;
	}


	public Boolean getShowBaggageInformation()
	{
		return showBaggageInformation;
	}


	public String getSubtitle()
	{
		return subtitle;
	}


	public String getText()
	{
		return text;
	}


	public String getTitle()
	{
		return title;
	}


	public BlockType getType()
	{
		return type;
	}


	public List<USPBlock> getUSPBlocks()
	{
		return uspBlocks;
	}


	public String getWaitingTimeLabel()
	{
		return waitingTimeLabel;
	}


	/**
	 * True when the roll-off flag is "1", when the public remark is "closed", or when the remark
	 * is not "None" and makeCheckInCounters finds no counters at all. makeOpeningTime uses it to
	 * choose the closed label.
	 */
	public boolean isCheckInRollOff(Flight flight, FlightDetails flightDetails)
	{
		return flight.getRollOfCheckIn() != null && flight.getRollOfCheckIn().equals("1") || flight.getPublicRemark().equalsIgnoreCase("closed") || ((!flight.getPublicRemark().equalsIgnoreCase("None")) ? (makeCheckInCounters(flight, flightDetails) == null) : false);
	}


	public Boolean isHidden()
	{
		return isHidden;
	}

	
	/**
	 * Joins the counter groups with newlines, so ["A1-A4", "B2"] gives "A1-A4\nB2", and an empty
	 * list gives "". Without groups it returns the T2 counters, else the T3 counters, which may be
	 * null.
	 */
	public String makeCheckInCounters(Flight flight, FlightDetails flightDetails)
	{
		List<String> groups = flightDetails.getCheckingCounterResume().getCounterGroups();
		if(groups != null)
		{
			StringBuilder counters = new StringBuilder();

			for(int i = 0; i < groups.size(); i++)
			{
				if(i > 0) counters.append("\n");
				counters.append(groups.get(i));
			}
			return counters.toString();
		}
		else if(flight.getCheckInCountersT2() != null) return flight.getCheckInCountersT2();
		else return flight.getCheckInCountersT3();
	}


	/**
	 * Builds the short value shown for this item, choosing the source by type; any type without a
	 * case returns null.
	 */
	public String makeFloatValue(Itinerary itinerary, Flight flight, FlightDetails flightDetails)
	{
		switch (type)
		{
			case CHECKIN:
				return makeOpeningTime(itinerary, flight, flightDetails);

			case PASSPORT:
				return makePassportWaitingTime(itinerary);

			case BOARDING:
				// An empty gate string counts as no gate.
				if(flight.getGate() != null && !flight.getGate().isEmpty())
					return flight.getGate();
				else
					return makeIsPendingOrClosed(flight);

			case SECURITY:
				return makeSecurityWaitingTime(itinerary, flight);

			case ARRIVAL_DEPARTURE:
				if(flight.getEstimatedPublicTime() != null)
					return FormatUtils.formatShortTime(flight.getEstimatedPublicTime());
				else
					return makeIsPendingOrClosed(flight);

			// When showBaggageInformation is null or false, this case falls through to default and
			// returns null.
			case BAGGAGE:
				if(showBaggageInformation != null && showBaggageInformation)
				{
					if(flight.getBaggageCarousel() == null || flight.getBaggageCarousel().isEmpty()) return makeBaggageCarouselFallback();
					else
					{
						// A prefix of "Belt" and carousel "5" give "Belt 5".
						if(baggageCarouselLabelValue != null) return String.format("%s %s", baggageCarouselLabelValue, flight.getBaggageCarousel());
						else return String.format("B\u00e5nd %s", flight.getBaggageCarousel());
					}
				}

			default:
				return null;
		}
	}


	/**
	 * A public roll-off of "1" gives the closed label; any other value, null included, gives the
	 * awaiting label.
	 */
	public String makeIsPendingOrClosed(Flight flight)
	{
		if((flight.getPublicRollOff() != null) && (flight.getPublicRollOff().equals("1")))
			return Translations.getInstance().translateResource(R.string.tp_closedLabel_key, R.string.tp_closedLabel);
		else
			return Translations.getInstance().translateResource(R.string.tp_awaitingLabel_key, R.string.tp_awaitingLabel);
	}


	/**
	 * Pairs the first check-in time with the latest counter end time, each formatted by
	 * FormatUtils.formatShortTime. Null end times are skipped. With a first time of 05:00 and end
	 * times of 07:10 and 07:40, the interval runs from 05:00 to 07:40. The result is null if there
	 * is no first time or no end time.
	 */
	public String makeOpeningInterval(FlightDetails flightDetails)
	{
		FlightDetails.CheckinCounterResume resume = flightDetails.getCheckingCounterResume();
		LocalDateTime earliestTime = resume.getFirstCheckInTime();

		if(earliestTime != null)
		{
			LocalDateTime latestTime = null;

			List<FlightDetails.CheckinCounterResume.CounterAssignment> counters = resume.getCounterAssignments();
			for(FlightDetails.CheckinCounterResume.CounterAssignment counter : counters)
			{
				LocalDateTime endTime = counter.getEndTime();

				if(endTime != null && ((latestTime == null) || (endTime.isAfter(latestTime))))
					latestTime = endTime;
			}

			if(latestTime != null)
				return String.format("%s - %s", FormatUtils.formatShortTime(earliestTime), FormatUtils.formatShortTime(latestTime));
		}

		return null;
	}
}
