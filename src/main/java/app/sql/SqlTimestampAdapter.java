/*
 * Handles java.sql.Timestamp by reusing the adapter Gson has for java.util.Date, so timestamps
 * take that adapter's JSON form. Reading converts the parsed Date through its millisecond time.
 * Writing passes the Timestamp to the Date adapter as a Date.
 */
package app.sql;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.Date;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

class SqlTimestampAdapter extends TypeAdapter<Timestamp> {

    static final TypeAdapterFactory FACTORY = new TypeAdapterFactory() {

        @SuppressWarnings("unchecked")
        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            Class<? super T> rawType = typeToken.getRawType();
            if (rawType != Timestamp.class)
                return null;

            // Looked up from the Gson instance that is asking, so that instance's date settings
            // apply.
            final TypeAdapter dateAdapter = gson.getAdapter(Date.class);
            return (TypeAdapter<T>) new SqlTimestampAdapter(dateAdapter);
        }
    };

    private final TypeAdapter<Date> dateAdapter;

    @Override
    public Timestamp read(JsonReader reader) throws IOException {
        final Date date = dateAdapter.read(reader);
        // A null from the Date adapter stays null instead of being wrapped.
        return date != null ? new Timestamp(date.getTime()) : null;
    }

    @Override
    public void write(JsonWriter writer, Timestamp value) throws IOException {
        // Null values go to the Date adapter too, so it decides how they are written.
        dateAdapter.write(writer, value);
    }

    private SqlTimestampAdapter(TypeAdapter<Date> dateAdapter) {
        this.dateAdapter = dateAdapter;
    }
}
