/*
 * Collects per-class JSON encoders and settings, then builds a DataEncoder that writes objects as
 * JSON text. Each class maps to either an object encoder or a value encoder, and registering one
 * kind removes the other for that class. Every encode call creates a fresh
 * JsonValueObjectEncoderContext over the writer from the current maps, fallback and null setting,
 * adds the root object and closes the context. Strings, booleans and dates are built in, with
 * dates written as UTC timestamp strings. A type with no registered encoder reaches the fallback,
 * which throws.
 */
package app.json;

import com.google.firebase.encoders.DataEncoder;
import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.config.Configurator;
import com.google.firebase.encoders.config.EncoderConfig;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class JsonDataEncoderBuilder implements EncoderConfig<JsonDataEncoderBuilder> {
    /**
     * The fallback fails with the canonical class name of the object that has no encoder.
     */
    private static final ObjectEncoder<Object> defaultEncoder = (o, context) -> throwUnknownEncoder(o, context);
    private static final ValueEncoder<String> stringEncoder = (s, valueContext) -> encodeString(s, valueContext);
    private static final ValueEncoder<Boolean> booleanEncoder = (bool, valueContext) -> encodeBoolean(bool, valueContext);
    private static final DateEncoder dateEncoder = new DateEncoder();

    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders = new HashMap<>();
    private final Map<Class<?>, ValueEncoder<?>> valueEncoders = new HashMap<>();

    private ObjectEncoder<Object> fallbackEncoder = defaultEncoder;
    /**
     * False unless setIgnoreNullValues changes it; the value is read on each encode call.
     */
    private boolean ignoreNullValues = false;

    public JsonDataEncoderBuilder() {
        // These built-in value encoders can be replaced: a later registerEncoder (object or value
        // encoder) for the same class overrides them.
        registerEncoder(String.class, stringEncoder);
        registerEncoder(Boolean.class, booleanEncoder);
        registerEncoder(Date.class, dateEncoder);
    }

    private static void throwUnknownEncoder(Object o, ObjectEncoderContext context) {
        throw new EncodingException("Couldn't find encoder for type " + o.getClass().getCanonicalName());
    }

    private static void encodeString(String value, ValueEncoderContext valueContext) throws IOException {
        valueContext.add(value);
    }

    private static void encodeBoolean(Boolean bool, ValueEncoderContext valueContext) throws IOException {
        valueContext.add(bool);
    }

    public DataEncoder build() {
        return new DataEncoder() {
            @Override
            public void encode(Object o, Writer writer) throws IOException {
                // The maps and fields are read when encode runs, not when build ran, so
                // registrations made after build still affect this encoder.
                JsonValueObjectEncoderContext encoder = new JsonValueObjectEncoderContext(writer,
                                                      objectEncoders, valueEncoders, fallbackEncoder,
                                                      ignoreNullValues);
                encoder.add(o, false);
                encoder.close();
            }

            @Override
            public String encode(Object o) {
                StringWriter writer = new StringWriter();
                try {
                    // A swallowed IOException leaves whatever had been written so far as the
                    // result.
                    encode(o, writer);
                } catch (IOException e) {
                    // Ignore, StringWriter seldom throws an IOException
                }
                return writer.toString();
            }
        };
    }

    public JsonDataEncoderBuilder registerModule(Configurator configurator) {
        // The configurator registers its encoders through this builder's registerEncoder methods,
        // and returning this allows chaining.
        configurator.configure(this);
        return this;
    }

    public JsonDataEncoderBuilder setIgnoreNullValues(boolean ignoreNulls) {
        ignoreNullValues = ignoreNulls;
        return this;
    }

    @Override
    public <T> JsonDataEncoderBuilder registerEncoder(Class<T> type, ObjectEncoder<? super T> encoder) {
        // Object encoders and value encoders exclude each other per class. For example,
        // registering an ObjectEncoder for String replaces the constructor's string value encoder.
        objectEncoders.put(type, encoder);
        valueEncoders.remove(type);
        return this;
    }

    @Override
    public <T> JsonDataEncoderBuilder registerEncoder(Class<T> type, ValueEncoder<? super T> encoder) {
        valueEncoders.put(type, encoder);
        objectEncoders.remove(type);
        return this;
    }

    private static final class DateEncoder implements ValueEncoder<Date> {
        /**
         * The 'T' and 'Z' are literals, so epoch zero formats as 1970-01-01T00:00:00.000Z. One
         * formatter is shared by every encode call.
         */
        private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);

        static {
            // UTC is set once when the class loads, so the literal Z suffix matches the zone the
            // time is written in.
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        @Override
        public void encode(Date date, ValueEncoderContext valueContext) throws IOException {
            valueContext.add(dateFormat.format(date));
        }
    }
}
