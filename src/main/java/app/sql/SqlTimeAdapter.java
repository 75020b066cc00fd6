/*
 * Lets Gson read and write java.sql.Time as strings holding a 12-hour clock time with seconds and
 * an AM/PM marker. FACTORY makes an adapter only for exactly java.sql.Time. Each adapter locks its
 * own formatter around every parse and format, because SimpleDateFormat is not thread-safe. JSON
 * null maps to null in both directions.
 */
package app.sql;

import java.io.IOException;
import com.google.gson.JsonSyntaxException;

import java.sql.Time;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

final class SqlTimeAdapter extends TypeAdapter<Time> {

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            Class<? super T> rawType = typeToken.getRawType();
            return rawType == Time.class ? (TypeAdapter<T>) new SqlTimeAdapter() : null;
        }
    };

    /**
     * Format used to deserialize and serialize Time instances.
     */
    private final DateFormat format = new SimpleDateFormat("hh:mm:ss a");

    @Override
    public Time read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        String s = reader.nextString();
        try {
            synchronized (this) {
                // Only time-of-day fields come from the text. The rest of the result takes the
                // formatter's defaults, and the instant depends on the default time zone.
                Date date = format.parse(s);
                return new Time(date.getTime());
            }
        } catch (ParseException e) {
            // A parse failure becomes a Gson syntax error that carries the JSON path of the bad
            // string.
            throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Time; at path " + reader.getPreviousPath(), e);
        }
    }

    @Override
    public void write(JsonWriter writer, Time time) throws IOException {
        if (time == null) {
            writer.nullValue();
            return;
        }
        String s;
        synchronized (this) {
            // Time extends java.util.Date, so the formatter prints it directly, and the pattern
            // drops every field except the time of day.
            s = format.format(time);
        }
        writer.value(s);
    }

    private SqlTimeAdapter() {
    }
}
