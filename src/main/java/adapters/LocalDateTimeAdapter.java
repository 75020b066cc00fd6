/*
 * Converts Joda LocalDateTime values to and from JSON for Gson through one shared instance.
 * Reading takes the local date and time fields from a string and discards any offset. Writing
 * always gives the same fixed-width ISO pattern.
 */
package adapters;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.lang.reflect.Type;

/**
 * Gson adapter for Joda LocalDateTime as ISO 8601 text without zone (a zone in the text is
 * ignored, the local fields are kept).
 */
public final class LocalDateTimeAdapter implements JsonSerializer<LocalDateTime>, JsonDeserializer<LocalDateTime> {

    private static final LocalDateTimeAdapter INSTANCE = new LocalDateTimeAdapter();

    /**
     * This parser takes a date alone, which gives midnight, or a date with a time, but it rejects
     * an offset; that is why the offset is removed before parsing.
     */
    private final DateTimeFormatter parser = ISODateTimeFormat.localDateOptionalTimeParser();
    /**
     * Output always has seconds and milliseconds, as yyyy-MM-dd'T'HH:mm:ss.SSS, even when they are
     * zero.
     */
    private final DateTimeFormatter printer = ISODateTimeFormat.dateHourMinuteSecondMillis();

    private LocalDateTimeAdapter() {
    }

    public static LocalDateTimeAdapter getInstance() {
        return INSTANCE;
    }

    @Override
    public LocalDateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        // For a text with a time part, a trailing Z, ±hh, ±hhmm or ±hh:mm is removed, so
        // ...T10:30+01:00 becomes ...T10:30. A date-only text is left alone, because its final -dd
        // would match ±hh.
        String text = json.getAsString();
        if (text.isEmpty()) {
            return null;
        }
        // The local fields are what counts; an offset or zone after them is dropped.
        String local = text.indexOf('T') < 0 ? text : text.replaceFirst("(Z|[+-]\\d{2}(:?\\d{2})?)$", "");
        try {
            return parser.parseLocalDateTime(local);
        } catch (IllegalArgumentException e) {
            // The message quotes the text as received, before its offset was removed.
            throw new JsonParseException("Not a local date-time: " + text, e);
        }
    }

    @Override
    public JsonElement serialize(LocalDateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return src == null ? JsonNull.INSTANCE : new JsonPrimitive(printer.print(src));
    }
}
