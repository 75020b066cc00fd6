/*
 * Builds Solr requests for flight searches as a fluent chain on SOLRRequestBuilder. The
 * constructor sets the row limit, sort and flight-type filter, and each filter method adds one
 * constraint and returns this. FlightRepository starts a new builder per search, chains the
 * filters it needs and calls build. Several methods pass raw Solr expressions with NOW date math,
 * so results depend on the server clock at query time.
 */
package app.flights;

import android.text.TextUtils;

import dk.elvotec.cphairport.model.flights.FlightType;
import dk.elvotec.cphairport.model.flights.FlightsFilter;
import dk.elvotec.cphairport.service.common.solr.SOLRRequestBuilder;
import dk.elvotec.cphairport.util.CopenhagenTime;

import java.util.Collection;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class FlightsQueryBuilder extends SOLRRequestBuilder {

  /**
   * When true, only the listed fields are requested, which keeps list results small; false returns
   * full documents for id lookups.
   */
  public FlightsQueryBuilder(Boolean excludeFields) {
    if (excludeFields) {
      fields("FlightId", "Flight", "IataDestination", "Destination", "Gate", "CheckInTerminal",
          "CheckInCountersT2", "CheckInCountersT3", "CarrierName", "ScheduledTime",
          "EstimatedPublicTime", "Direction", "PublicRemark");
    }
    // Every query is capped at 1000 rows, sorted by scheduled time and then flight, and limited to
    // FlightType J, C or G.
    limit(1000);
    sort("ScheduledTime", SortOrder.ASC).addSort("Flight", SortOrder.ASC);
    filter("FlightType", "(J C G)");
  }

  public FlightsQueryBuilder filterByScheduledTime(DateTime scheduledTime) {
    filter("ScheduledTime", new Interval(scheduledTime, Interval.ANY));
    return this;
  }

  public FlightsQueryBuilder filterArrivals() {
    filter("Direction", "A");
    return this;
  }

  public FlightsQueryBuilder filterRecentlyEstimated() {
    filter("EstimatedPublicTime", "[NOW-1DAY TO *]");
    return this;
  }

  public FlightsQueryBuilder filterByDate(LocalDate date) {
    DateTimeFormatter df = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'")
        .withLocale(Locale.ENGLISH)
        .withZoneUTC();
    // Covers one local calendar day in CopenhagenTime.zone, printed as UTC instants. For example,
    // if the zone is two hours ahead of UTC that day, local midnight prints as 22:00:00Z of the
    // previous UTC day, and the range ends one local day later. On a clock-change day, plusDays
    // keeps local midnight, so that day spans 23 or 25 hours.
    DateTime from = date.toDateTimeAtStartOfDay(CopenhagenTime.zone);
    DateTime to = from.plusDays(1);
    filter("ScheduledTime", new Interval(df.print(from), df.print(to)));
    return this;
  }

  public FlightsQueryBuilder filterDepartures() {
    filter("Direction", "D");
    return this;
  }

  public FlightsQueryBuilder filterByDirection(FlightType type) {
    switch (type) {
      case ARRIVALS:
        filter("Direction", "A");
        break;
      // Any value other than ARRIVALS maps to departures.
      default:
        filter("Direction", "D");
        break;
    }
    return this;
  }

  public FlightsQueryBuilder filterPastFlights() {
    // Past means estimated at least two hours ago, or marked as rolled off.
    filter("EstimatedPublicTime", "[* TO NOW-2HOUR] OR PublicRollOff:1");
    return this;
  }

  public FlightsQueryBuilder excludeCancelledFuture() {
    // Drops cancelled flights scheduled two or more days ahead; a cancelled flight scheduled
    // sooner still shows.
    filter("-(ScheduledTime:[NOW+2DAY TO *] AND Cancelled:true)");
    return this;
  }

  public FlightsQueryBuilder applyFilter(FlightsFilter filter) {
    // Use the chosen date; without a date or a search query, limit to today. Apply the search
    // query if that is set
    if (filter.date != null) {
      filterByDate(filter.date);
    } else if (TextUtils.isEmpty(filter.query)) {
      filterByDate(LocalDate.now());
    }
    if (!TextUtils.isEmpty(filter.query)) {
      queryStart(filter.query);
    }
    return this;
  }

  public FlightsQueryBuilder filterByFlightId(String flightId) {
    filter("FlightId", flightId);
    return this;
  }

  public FlightsQueryBuilder filterByFlightIds(Collection<String> flightIds) {
    filterAny("FlightId", flightIds);
    return this;
  }

  public FlightsQueryBuilder filterByDestination(String destination) {
    filter("IataDestination", destination);
    return this;
  }

  public FlightsQueryBuilder filterActiveOrUpcoming() {
    // Keeps flights that were updated and estimated within the last day, or are estimated from now
    // on. A flight estimated an hour ago but not updated within the last day is dropped.
    filter("(last_solr_update:[NOW-1DAY TO NOW] AND EstimatedPublicTime:[NOW-1DAY TO NOW]) OR EstimatedPublicTime:[NOW TO *]");
    return this;
  }

  public FlightsQueryBuilder filterUpcomingNotRolledOff() {
    // Keeps flights estimated no more than two hours ago that have not rolled off.
    filter("EstimatedPublicTime", "[NOW-2HOUR TO *] AND PublicRollOff:0");
    return this;
  }
}
