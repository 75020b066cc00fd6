/*
 * Converts Joda DateTime values to and from JSON for Gson through one shared instance from
 * getInstance. Reading accepts JSON null, a number or a string. Writing produces an ISO string, or
 * JSON null for a null value.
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

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.lang.reflect.Type;

/**
 * Gson adapter for Joda DateTime: ISO 8601 text (the offset of the text is kept) or epoch
 * milliseconds are read; ISO 8601 text is written.
 */
public final class DateTimeAdapter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    /**
     * Joda formatters are immutable, so one instance can serve every Gson that registers it.
     */
    private static final DateTimeAdapter INSTANCE = new DateTimeAdapter();

    /**
     * withOffsetParsed gives the result the offset written in the text, so a text ending in +02:00
     * stays at +02:00 instead of moving to the default zone.
     */
    private final DateTimeFormatter parser = ISODateTimeFormat.dateTimeParser().withOffsetParsed();
    private final DateTimeFormatter printer = ISODateTimeFormat.dateTime();

    private DateTimeAdapter() {
    }

    public static DateTimeAdapter getInstance() {
        return INSTANCE;
    }

    @Override
    public DateTime deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        // A number is read as epoch milliseconds in the default zone.
        if (primitive.isNumber()) {
            return new DateTime(primitive.getAsLong());
        }
        String text = primitive.getAsString();
        // An empty string counts as no value, like JSON null.
        if (text.isEmpty()) {
            return null;
        }
        try {
            return parser.parseDateTime(text);
        } catch (IllegalArgumentException e) {
            // Gson then reports a bad value as a JSON error, keeping the parser's exception as the
            // cause.
            throw new JsonParseException("Not a date-time: " + text, e);
        }
    }

    @Override
    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return src == null ? JsonNull.INSTANCE : new JsonPrimitive(printer.print(src));
    }
}
