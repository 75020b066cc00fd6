package dk.elvotec.cphairport.service.common.solr;

import android.text.TextUtils;

import app.startup.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;


/**
 * Builds a SOLRRequest. Without any calls it queries "*:*" with a limit of 100, no sort and no
 * fields.
 */
public class SOLRRequestBuilder
{
	/**
	 * The quoted 'Z' prints as a literal letter, not as a zone offset. The time fields are printed
	 * in UTC, whatever the DateTime's own zone.
	 */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
	private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormat.forPattern(DATE_TIME_FORMAT).withZone(DateTimeZone.UTC);
	public static final String WILDCARD = "*";
	public static final String ANY = WILDCARD + ":" + WILDCARD;
	
	// Combiners
	public static final String OR = "OR";
	public static final String AND = "AND";
	
	// query
	private String query = ANY;
	// limit
	private int limit = 100;
	// sort
	private String sort;
	// filter
	private List<String> filters;
	// fields
	private List<String> fields;
	
	public enum SortOrder
	{
		ASC("asc"),
		DESC("desc");
		
		final String value;
		
		SortOrder(String value)
		{
			this.value = value;
		}
	}
	
	/**
	 * Range value for filter(attribute, Interval). A bound may be a DateTime, ANY, NOW or any
	 * object whose toString gives a valid bound. For example, new Interval(ANY, NOW) prints "[* TO
	 * NOW]". A null bound throws NullPointerException.
	 */
	public static class Interval
	{
		public static final Object ANY = "*";
		public static final Object NOW = "NOW";
		final Object from;
		final Object to;
		
		public Interval(Object from, Object to)
		{
			this.from = from;
			this.to = to;
		}
		
		@Override
		public String toString()
		{
			return String.format("[%s TO %s]", from instanceof DateTime ? DATE_TIME_FORMATTER.print((DateTime)from) : from.toString(),
				to instanceof DateTime ? DATE_TIME_FORMATTER.print((DateTime)to) : to.toString());
		}
	}
	
	/**
	 * Returns null, not an empty array, when nothing was added, so SOLRRequest keeps that field
	 * null.
	 */
	private String[] array(List<String> list)
	{
		String[] array = null;
		if (list != null)
		{
			array = new String[list.size()];
			int i = 0;
			for (int size = list.size(); i < size; i++)
				array[i] = list.get(i);
		}
		
		return array;
	}
	
	/**
	 * Joins the values with the combiner, for example {"a","b"} with OR gives "(a OR b)". A single
	 * value is returned bare, without parentheses. An empty array throws, and a null element fails
	 * on toString.
	 */
	private String multiValue(Object[] values, String combiner)
	{
		if (values.length == 0)
			throw new IllegalArgumentException("Values was empty");
		
		if (values.length == 1)
			return values[0].toString();
		
		return String.format("(%s)", TextUtils.join(String.format(" %s ", combiner), values));
	}
	
	public SOLRRequestBuilder addSort(String attribute, SortOrder order)
	{
		// Appends to the existing sort, so sort("Name", ASC) followed by addSort("Price", DESC)
		// gives "Name asc, Price desc,". Every entry ends with a comma.
		sort = (sort == null ? "" : sort) + String.format(" %s %s,", attribute, order.value);
		return this;
	}
	
	public SOLRRequest build()
	{
		// Each call to build appends the language filter after the caller's filters.
		filter("Language", AppConfig.getInstance().language);
		return new SOLRRequest(query, limit, sort, array(filters), array(fields));
	}
	
	public SOLRRequestBuilder fields(String... attributes)
	{
		if (fields == null)
			fields = new ArrayList<>();
		
		fields.addAll(Arrays.asList(attributes));
		
		return this;
	}
	
	protected SOLRRequestBuilder filter(String value)
	{
		if (filters == null)
			filters = new ArrayList<>();
		
		filters.add(value);
		
		return this;
	}
	
	/**
	 * Filter on an attribute with all of the supplied values
	 *
	 * @return the current builder
	 */
	public SOLRRequestBuilder filterAll(String attribute, Collection<?> values)
	{
		return filterAll(attribute, values.toArray());
	}
	
	/**
	 * Filter on an attribute with any of the supplied values
	 *
	 * @return the current builder
	 */
	public SOLRRequestBuilder filterAny(String attribute, Collection<?> values)
	{
		return filterAny(attribute, values.toArray());
	}
	
	/**
	 * Filter on either of two attribute/value pairs
	 *
	 * @return the current builder
	 */
	public SOLRRequestBuilder filterEither(String attribute1, Object values1, String attribute2, Object values2)
	{
		// The values are inserted with toString as they are. For example, ("A", 1, "B", 2) gives
		// "A:1 OR B:2", with no parentheses.
		return filter(String.format("%s:%s %s %s:%s", attribute1, values1, OR, attribute2, values2));
	}
	
	public SOLRRequestBuilder limit(int limit)
	{
		this.limit = limit;
		return this;
	}
	
	public SOLRRequestBuilder query(String query)
	{
		// Null or empty input resets the query to match everything.
		this.query = TextUtils.isEmpty(query) ? ANY : query;
		
		return this;
	}
	
	public SOLRRequestBuilder queryStart(String query)
	{
		// Prefix match. For example, "cop" becomes "cop*".
		this.query = TextUtils.isEmpty(query) ? ANY : String.format("%s%s", query, WILDCARD);
		return this;
	}
	
	public SOLRRequestBuilder sort(String attribute, SortOrder order)
	{
		// Replaces any sort set earlier; use addSort to add further keys.
		sort = String.format("%s %s,", attribute, order.value);
		return this;
	}
	
	/**
	 * Filter on an attribute with all of the supplied values
	 *
	 * @return the current builder
	 */
	public SOLRRequestBuilder filterAll(String attribute, Object[] values)
	{
		return filter(attribute, multiValue(values, AND));
	}
	
	/**
	 * Filter on an attribute with any of the supplied values
	 *
	 * @return the current builder
	 */
	public SOLRRequestBuilder filterAny(String attribute, Object[] values)
	{
		return filter(attribute, multiValue(values, OR));
	}
	
	public SOLRRequestBuilder filter(String attribute, String value)
	{
		// Gives "attribute:value" with no quoting or escaping of the value.
		return filter(String.format("%s:%s", attribute, value));
	}
	
	public SOLRRequestBuilder filter(String attribute, Interval interval)
	{
		return filter(attribute, interval.toString());
	}
}
