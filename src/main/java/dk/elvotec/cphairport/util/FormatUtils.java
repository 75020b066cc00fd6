package dk.elvotec.cphairport.util;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BulletSpan;

import melderel.StyledTextBuilder;
import app.translations.Translations;
import dk.elvotec.cphairport.R;
import dk.elvotec.cphairport.model.base.Currency;
import logging.Logger2;

import java.text.DateFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.ReadableInstant;
import org.joda.time.ReadablePartial;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Util operations for formatting Strings and Dates.
 */
public abstract class FormatUtils {

    /**
     * An interval defined in minutes since midnight (wall clock time)
     */
    public interface OpeningInterval {
        /**
         * Minutes since midnight
         * @return minutes since midnight
         */
        int getOpenFromMinutes();

        /**
         * Minutes since midnight
         * @return minutes since midnight
         */
        int getOpenToMinutes();

        /**
         * The day of the week of this interval
         * @return the day of the week of this interval
         */
        int getWeekday();
    }

    /**
     * Format for times
     *
     * @param from   from
     * @param to     to
     * @param closed string to use when closed
     * @return string to show the range
     */
    private static String formatTimeRange(int from, int to, String closed) {
        // Both values at 0 or below mean closed; one positive value is enough to show times. For
        // example, 600 and 1020 give "10:00-17:00".
        return (from > 0 || to > 0) ? formatDuration(from) + "-" + formatDuration(to) : closed;
    }

    /**
     * Generate a description of opening hours for a week
     *
     * @param chopinOpeningIntervals The interval for each week day. Only 1 entry per day should be present
     * @param weekStartDay           The first day to start the week
     * @param closedString           The string to use when closed
     * @return a String describing the opening hours of the week. Something like: Mon-Wed: 10:00-17:00, Fre-Sat: 09:00-15:00, Tir: 12:00-17:00, Son: Stængt
     */
    @SuppressWarnings("boxing")
    public static String openingHoursText(List<? extends OpeningInterval> chopinOpeningIntervals, final int weekStartDay, String closedString) {
        // Sort a copy so the caller's list is left untouched
        List<OpeningInterval> sortedIntervals = new ArrayList<OpeningInterval>(chopinOpeningIntervals);

        // Days with identical hours merge into one range, and a day with no interval counts as
        // closed (0 to 0). With Monday first and only Mon-Fri at 600-1020, the result reads
        // "Mon-Fri: 10:00-17:00, Sat-Sun: " followed by closedString. The day names follow the
        // default locale.
        StringBuilder builder = new StringBuilder();

        boolean shouldDisplay;

        Collections.sort(sortedIntervals, new Comparator<OpeningInterval>() {
            @Override
            public int compare(OpeningInterval a, OpeningInterval b) {
                // Each weekday becomes its position in the week relative to weekStartDay, from 0
                // to 6. With weekStartDay 2, weekday 1 becomes 6.
                int a_day = (a.getWeekday() - weekStartDay + 7) % 7;
                int b_day = (b.getWeekday() - weekStartDay + 7) % 7;

                if (a_day == b_day) {
                    // A duplicate is only logged and the sort goes on. The day walk then sticks on
                    // the second entry, so every later day reads as closed.
                    Logger2.f("Error, two opening intervals had the same day of week");
                }

                final int result;
                if (a_day < b_day) {
                    result = -1;
                } else if (a_day > b_day) {
                    result = 1;
                } else {
                    result = 0;
                }

                return result;
            }
        });

        DateFormatSymbols symbols = new DateFormatSymbols(Locale.getDefault());
        // Indexed 1 to 7; element 0 is unused.
        String[] mWeekDays = symbols.getShortWeekdays();

        // -1 marks that there is no previous day yet, so the first day never closes a range.
        int lastOpen = -1;
        int lastClose = -1;
        // Index of the next unused entry in sortedIntervals.
        int currentSortedWeekDay = 0;
        // Position of the first day in the range being built.
        int lastChangeDay = 0;

        // Days without an interval are treated as closed
        for (int day = 0; day < 7; day++) {

            int currentOpen = 0;
            int currentClose = 0;

            shouldDisplay = false;

            @SuppressWarnings("UnnecessaryLocalVariable")
            int currentDay = day;

            // if we have another item
            if (currentSortedWeekDay < sortedIntervals.size()) {
                OpeningInterval currentInterval = sortedIntervals.get(currentSortedWeekDay);

                // check that the found interval matches the day in the loop
                int item_day = (currentInterval.getWeekday() - weekStartDay + 7) % 7;
                // Entries are used up in sorted order, at most one per day.
                if (item_day == currentDay) {
                    currentSortedWeekDay++;

                    currentOpen = currentInterval.getOpenFromMinutes();
                    currentClose = currentInterval.getOpenToMinutes();

                    shouldDisplay = false;
                }
            }

            // Is the opening hours different from the previous day?
            if (lastOpen >= 0 && currentOpen != lastOpen ||
                    lastClose >= 0 && currentClose != lastClose) {
                // The hours changed, so output the range lastChangeDay to day-1 with the previous
                // hours, then start a new range at this day.
                shouldDisplay = true;
            }

            if (shouldDisplay) {
                // Display the last range, and then reset
                int previousDay1 = currentDay - 1;
                // Turns a position back into 1 to 7 for mWeekDays. With weekStartDay 2, position 0
                // gives 2 and position 6 gives 1.
                String firstDayInRangeName = mWeekDays[((lastChangeDay + weekStartDay - 1) % 7) + 1];

                String s;
                if (lastChangeDay < previousDay1) {
                    // the range must have been longer than a single day
                    String lastDayInRangeName = mWeekDays[((previousDay1 + weekStartDay - 1) % 7) + 1];
                    // Every range but the last ends with ", ".
                    s = String.format("%s-%s: %s, ", firstDayInRangeName, lastDayInRangeName, formatTimeRange(lastOpen, lastClose, closedString));
                } else {
                    // A single day
                    s = String.format("%s: %s, ", firstDayInRangeName, formatTimeRange(lastOpen, lastClose, closedString));
                }

                builder.append(s);
                lastChangeDay = currentDay;
            }

            // last day of week, output interval
            if (day == 6) {

                // the last range runs through the current day
                int lastDayInRange = currentDay;
                // No later change will trigger output, so the open range is written here with this
                // day's hours. If day 6 itself changed, lastChangeDay is 6 and one day is printed.
                String firstDayInRangeName = mWeekDays[((lastChangeDay + weekStartDay - 1) % 7) + 1];

                String s;
                if (lastChangeDay < lastDayInRange) {
                    String lastDayInRangeName = mWeekDays[((lastDayInRange + weekStartDay - 1) % 7) + 1];
                    s = String.format("%s-%s: %s", firstDayInRangeName, lastDayInRangeName, formatTimeRange(currentOpen, currentClose, closedString));
                } else {
                    s = String.format("%s: %s", firstDayInRangeName, formatTimeRange(currentOpen, currentClose, closedString));
                }

                builder.append(s);
            }

            lastOpen = currentOpen;
            lastClose = currentClose;
        }

        return builder.toString();
    }


    /**
     * DateTimeFormat for day of week, with The pattern EEEE i.e. MONDAY, TUESDAY..
     */
    private static final DateTimeFormatter weekdayFormat = DateTimeFormat.forPattern("EEEE");

    /**
     * Convert a currency to it's iso 4217 code in String format
     *
     * @param cur The currency to convert (from the global enum)
     * @return iso 4217 code of the currency
     */
    public static String currencyCode(Currency cur) {
        // Only EUR and DKK are handled. Any other constant throws IllegalArgumentException, and
        // null throws NullPointerException.
        switch (cur) {
            case EUR:
                return "EUR";
            case DKK:
                return "DKK";
            default:
                throw new IllegalArgumentException("Currency not implemented");
        }
    }

    public static String formatDay(LocalDate day) {
        // Today becomes the translated "today" label; any other date becomes its full weekday
        // name.
        return LocalDate.now().equals(day) ? Translations.getInstance().translateResource(R.string.flights_today_key, R.string.flights_today) : weekdayFormat.print(day);
    }

    /**
     * Insert Styled text known as spans into a text
     *
     * @param text The text to insert spans into
     * @param open The text the match for when to start the span
     * @param end  The text to match when the span should end
     * @return A new spannable sequence with the old text formatted with the new typeface
     */
    public static CharSequence styleBold(CharSequence text, CharSequence open, CharSequence end, Typeface fontTypeface, Typeface boldTypeface) {

        CharSequence ssb = StyledTextBuilder.of(text).setDefaultStyle(
                StyledTextBuilder.Style.create().setTypeface(fontTypeface))
                .addStyle(StyledTextBuilder.Style.of(open, end).setTypeface(boldTypeface)).build();
        return ssb;
    }

    /**
     * Styles texts between <b></b> with the bold typeface and the rest with the font typeface.
     *
     * @param text the text to style
     * @return new text with bold text styled with the bold text
     */
    public static CharSequence boldTags(CharSequence text, Typeface fontTypeface, Typeface boldTypeface) {
        String open = "<b>";
        String end = "</b>";
        return styleBold(text, open, end, fontTypeface, boldTypeface);
    }

    /**
     * Format a date in a short format
     *
     * @param date The date to format as a short date
     * @return The formatted date in a short format
     */
    public static String formatShortDate(ReadableInstant date) {
        return DateTimeFormat.shortDate().print(date);
    }

    /**
     * Format a date in a short format
     *
     * @param date The date to format as a short date
     * @return The formatted date in a short format
     */
    public static String formatShortDate(ReadablePartial date) {
        return DateTimeFormat.shortDate().print(date);
    }

    /**
     * Format a date in a short format
     *
     * @param datetime The date to format as a short date
     * @return The formatted date in a short format
     */
    public static String formatShortDateTime(ReadableInstant datetime) {
        // A null value gives an empty string.
        return datetime != null ? DateTimeFormat.shortDateTime().print(datetime) : "";
    }

    /**
     * Format a date in a short format
     *
     * @param datetime The date to format as a short date
     * @return The formatted date in a short format
     */
    public static String formatShortDateTime(ReadablePartial datetime) {
        return datetime != null ? DateTimeFormat.shortDateTime().print(datetime) : "";
    }

    /**
     * Format a date in a short format
     *
     * @param time The date to format as a short date
     * @return The formatted date in a short format
     */
    public static String formatShortTime(ReadableInstant time) {
        return time != null ? DateTimeFormat.shortTime().print(time) : "";
    }

    /**
     * Format a date in a short format
     *
     * @param time The date to format as a short date
     * @return The formatted date in a short format
     */
    public static String formatShortTime(ReadablePartial time) {
        return time != null ? DateTimeFormat.shortTime().print(time) : "";
    }

    /**
     * Format a date in a medium format
     *
     * @param date The date to format as a short date
     * @return The formatted date in a short format
     */
    public static String formatMediumDate(ReadableInstant date) {
        return DateTimeFormat.mediumDate().print(date);
    }

    /**
     * Format a date in a medium format
     *
     * @param date The date to format as a short date
     * @return The formatted date in a short format
     */
    public static String formatMediumDate(ReadablePartial date) {
        return DateTimeFormat.mediumDate().print(date);
    }

    /**
     * Format an integer as a price, using the same decimal place and amount as the currency
     * The method relies on the machines locale to format the price, in either USD or EUR
     *
     * @param amount The integer as cents that represents a price
     * @param cur    the currency of the amount
     * @return The formatted price as a full dollar amount
     */
    public static CharSequence formatPrice(Typeface fontTypeface, Typeface boldTypeface, int amount, Currency cur) {
        return FormatUtils.formatPriceStyled(fontTypeface, boldTypeface, amount, cur, false);
    }

    /**
     * Format an integer as a price, using the same decimal place and amount as the currency
     * The method relies on the machines locale to format the price, in either USD or EUR
     * Puts the amount in a span to be emphasized in the UI.
     *
     * @param amount             The integer as cents that represents a price
     * @param cur                the currency of the amount
     * @param wholeWhenWholeUnit don't use decimals when they are 00 (fx 10.00 would be formatted 10, but 10.50 would be 10.50)
     * @return The formatted price as a full dollar amount
     */
    public static CharSequence formatPriceStyled(Typeface fontTypeface, Typeface boldTypeface, int amount, Currency cur, boolean wholeWhenWholeUnit) {

        String amountString = formatAmountDecimals(amount, wholeWhenWholeUnit);
        // The code comes first, then the amount wrapped in <b> so only the number is styled bold,
        // e.g. "DKK <b>1,234.50</b>".
        String formatted = String.format("%s <b>%s</b>", currencyCode(cur), amountString);

        return FormatUtils.boldTags(formatted, fontTypeface, boldTypeface);
    }

    /**
     * Format the amount string using the typical format x.xx (2 decimals)
     *
     * @param amount the amount in cents
     * @return The amount formatted as a string with 2 decimals
     */
    public static String formatAmount(int amount) {
        return formatAmountDecimals(amount, false);
    }

    public static String formatCurrencyAmount(int amountInCents, Currency currency) {
        // Always two decimals with grouping. 123450 in EUR gives "EUR 1,234.50" in an English
        // locale.
        return String.format(Locale.getDefault(), "%s %,.2f", currencyCode(currency), amountInCents / 100d);
    }

    /**
     * Format a string with the given amount of decimals
     *
     * @param wholeWhenWholeUnit Don't use decimals when they are 00 (fx 10.00 would be formatted 10, but 10.50 would be 10.50)
     * @return The amount formatted as a string
     */
    public static String formatAmountDecimals(int amount, boolean wholeWhenWholeUnit) {
        String amountString;
        // amount % 100 is 0 for any whole amount, negatives included. With the flag set, 1000
        // gives "10" and 1050 gives "10.50".
        if (wholeWhenWholeUnit && (amount % 100) == 0) {
            // Grouping and decimal marks follow the default locale, so 123450 prints "1,234.50" in
            // English and "1.234,50" in Danish.
            amountString = String.format(Locale.getDefault(), "%,.0f", amount / 100d);
        } else {
            amountString = String.format(Locale.getDefault(), "%,.2f", amount / 100d);
        }
        return amountString;
    }

    /**
     * Format number as localized string. Has support for localized groups (thousand separation) but not fraction digits.
     *
     * @param i the number to format
     * @return string representation
     */
    public static CharSequence formatNumber(int i) {
        NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.getDefault());
        // 1234567 gives "1,234,567" in an English locale.
        return numberFormat.format(i);
    }

    /**
     * Format a value as two two-digit fields: the whole sixties and the remainder (e.g. minutes to HH:MM)
     *
     * @param seconds the value to format into a duration
     * @return the formatted duration
     */
    @SuppressWarnings("boxing")
    public static String formatDuration(int seconds) {
        // Splits the value into whole sixties and a remainder. 615 gives "10:15", and 1440 gives
        // "24:00", since the first field never wraps.
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Create a bullet list of values with colored and sized bullets
     * @param values The values to display as a bullet list
     * @param bulletColor The color of the bullet
     * @param bulletRadius The radius of the bullet. Will be ignored on pre API 28
     * @param bulletGapWidth The width between the bullet and the text
     * @param lineSpacing Spacing between the lines
     * @return A builder that can be bound to a text view
     */
    public static SpannableStringBuilder bulletList(List<String> values, int bulletColor, int bulletRadius, int bulletGapWidth, int lineSpacing) {
        // An empty list gives an empty builder.
        SpannableStringBuilder paragraphs = new SpannableStringBuilder();
        int i = 0;
        int size = values.size();
        for (String value : values) {
            // The last value gets no trailing newline, so the text does not end in an empty line.
            boolean last = i == size - 1;
            int start = paragraphs.length();
            paragraphs.append(value);
            if (!last)
                paragraphs.append("\n");
            // The bullet span covers the value and its newline, which is exactly one paragraph.
            int end = paragraphs.length();
            BulletSpan bulletSpan;
            // The radius constructor exists only from API 28. A radius of 0 or below also uses the
            // default bullet.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && bulletRadius > 0) {
                bulletSpan = new BulletSpan(bulletGapWidth, bulletColor, bulletRadius);
            } else {
                bulletSpan = new BulletSpan(bulletGapWidth, bulletColor);
            }
            paragraphs.setSpan(bulletSpan, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            if (!last && lineSpacing > 0) {
                // This adds an empty line between items whose height is lineSpacing pixels. It
                // sits outside the bullet span, so it gets no bullet.
                paragraphs.append("\n");
                paragraphs.setSpan(new AbsoluteSizeSpan(lineSpacing), end, end + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            ++i;
        }
        return paragraphs;
    }
}
