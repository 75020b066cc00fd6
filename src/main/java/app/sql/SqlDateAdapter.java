/*
 * Lets Gson read and write java.sql.Date as strings holding a month abbreviation, a day and a
 * year. FACTORY makes a new adapter only for that exact class. Each adapter owns one formatter,
 * shared by read and write, which uses the default locale and time zone. JSON null maps to null in
 * both directions.
 */
package app.sql;

import java.io.IOException;
import com.google.gson.JsonSyntaxException;

import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

final class SqlDateAdapter extends TypeAdapter<Date> {

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            Class<? super T> rawType = typeToken.getRawType();
            // The match is on the exact class, so subclasses are not handled. Returning null lets
            // Gson try its other factories.
            return rawType == Date.class ? (TypeAdapter<T>) new SqlDateAdapter() : null;
        }
    };

    /**
     * Format used to deserialize and serialize Date instances.
     */
    private final DateFormat format = new SimpleDateFormat("MMM d, yyyy");

    @Override
    public Date read(JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        String s = reader.nextString();
        try {
            // SimpleDateFormat keeps mutable state and is not thread-safe, so every parse and
            // format locks on the adapter.
            synchronized (this) {
                return new Date(format.parse(s).getTime());
            }
        } catch (ParseException e) {
            // The path names the string just consumed, so the message shows where the bad value
            // sat.
            throw new JsonSyntaxException("Failed parsing '" + s + "' as SQL Date; at path " + reader.getPreviousPath(), e);
        }
    }

    @Override
    public void write(JsonWriter writer, Date date) throws IOException {
        if (date == null) {
            writer.nullValue();
            return;
        }
        String s;
        synchronized (this) {
            s = format.format(date);
        }
        writer.value(s);
    }

    private SqlDateAdapter() {
    }
}
