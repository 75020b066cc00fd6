/*
 * Streams values as JSON through one JsonWriter shared by a root context and every nested context
 * it hands out. add(name, …) writes a named member, while add(value) writes a bare value or array
 * element. add(Object, inline) dispatches on runtime type: null, numbers, arrays, collections and
 * maps are written directly; other objects go to a registered object or value encoder, then enum
 * handling, then the fallback encoder. nested(name) opens a child object and returns a child
 * context. The parent closes that child lazily, in maybeUnNest, the next time it writes, and close
 * does the same before flushing.
 */
package app.json;

import android.util.Base64;
import android.util.JsonWriter;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;
import com.google.firebase.encoders.ValueEncoder;
import com.google.firebase.encoders.ValueEncoderContext;
import com.google.firebase.encoders.json.NumberedEnum;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * Writes one value as JSON, looking up an encoder per class (the role of firebase-encoders-json's
 * package-private context of the same name). A nested context is closed as soon as its parent is
 * used again, after which it must not be used any more.
 */
final class JsonValueObjectEncoderContext implements ObjectEncoderContext, ValueEncoderContext {

    /**
     * The child returned by the last nested call whose object is still open, or null when none is
     * open.
     */
    private JsonValueObjectEncoderContext childContext = null;
    /**
     * Cleared when the parent closes this context's object. Every write checks it in maybeUnNest
     * and throws once it is false.
     */
    private boolean active = true;
    private final JsonWriter jsonWriter;
    private final Map<Class<?>, ObjectEncoder<?>> objectEncoders;
    private final Map<Class<?>, ValueEncoder<?>> valueEncoders;
    private final ObjectEncoder<Object> fallbackEncoder;
    private final boolean ignoreNullValues;

    /**
     * Root constructor. The child constructor copies these fields, so all levels share one writer,
     * one set of encoders and one null policy.
     */
    JsonValueObjectEncoderContext(
            Writer writer,
            Map<Class<?>, ObjectEncoder<?>> objectEncoders,
            Map<Class<?>, ValueEncoder<?>> valueEncoders,
            ObjectEncoder<Object> fallbackEncoder,
            boolean ignoreNullValues) {
        this.jsonWriter = new JsonWriter(writer);
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
        this.ignoreNullValues = ignoreNullValues;
    }

    private JsonValueObjectEncoderContext(JsonValueObjectEncoderContext parent) {
        this.jsonWriter = parent.jsonWriter;
        this.objectEncoders = parent.objectEncoders;
        this.valueEncoders = parent.valueEncoders;
        this.fallbackEncoder = parent.fallbackEncoder;
        this.ignoreNullValues = parent.ignoreNullValues;
    }

    @Override
    public JsonValueObjectEncoderContext add(String name, Object o) throws IOException {
        // With ignoreNullValues set, a null member is left out entirely, name included; otherwise
        // it is written as the name followed by null.
        if (ignoreNullValues) {
            if (o == null) {
                return this;
            }
            // Any open child object is closed before the name is written, so the member lands in
            // this object and not in the child.
            maybeUnNest();
            jsonWriter.name(name);
            return add(o, false);
        }
        maybeUnNest();
        jsonWriter.name(name);
        if (o == null) {
            jsonWriter.nullValue();
            return this;
        }
        return add(o, false);
    }

    @Override
    public JsonValueObjectEncoderContext add(String name, double value) throws IOException {
        maybeUnNest();
        jsonWriter.name(name);
        // Delegates to the unnamed add, which calls maybeUnNest again; by then no child is open,
        // so the second call only checks active.
        return add(value);
    }

    @Override
    public JsonValueObjectEncoderContext add(String name, int value) throws IOException {
        maybeUnNest();
        jsonWriter.name(name);
        return add(value);
    }

    @Override
    public JsonValueObjectEncoderContext add(String name, long value) throws IOException {
        maybeUnNest();
        jsonWriter.name(name);
        return add(value);
    }

    @Override
    public JsonValueObjectEncoderContext add(String name, boolean value) throws IOException {
        maybeUnNest();
        jsonWriter.name(name);
        return add(value);
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, Object o) throws IOException {
        return add(field.getName(), o);
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, float value) throws IOException {
        // The float is widened to double and printed from that value, so 0.1f comes out as
        // 0.10000000149011612.
        return add(field.getName(), (double) value);
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, double value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, int value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, long value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public ObjectEncoderContext add(FieldDescriptor field, boolean value) throws IOException {
        return add(field.getName(), value);
    }

    @Override
    public ObjectEncoderContext inline(Object value) throws IOException {
        // add then rejects null, arrays, collections, dates, enums and numbers before anything is
        // written, since these have no fields to merge into the open object.
        return add(value, true);
    }

    @Override
    public ObjectEncoderContext nested(String name) throws IOException {
        maybeUnNest();
        // maybeUnNest has already closed any earlier child, so each context has at most one open
        // child. For example, nested("a") followed by nested("b") yields two sibling objects, "a"
        // and "b".
        childContext = new JsonValueObjectEncoderContext(this);
        jsonWriter.name(name);
        jsonWriter.beginObject();
        return childContext;
    }

    @Override
    public ObjectEncoderContext nested(FieldDescriptor field) throws IOException {
        return nested(field.getName());
    }

    @Override
    public JsonValueObjectEncoderContext add(String value) throws IOException {
        maybeUnNest();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonValueObjectEncoderContext add(float value) throws IOException {
        maybeUnNest();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonValueObjectEncoderContext add(double value) throws IOException {
        maybeUnNest();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonValueObjectEncoderContext add(int value) throws IOException {
        maybeUnNest();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonValueObjectEncoderContext add(long value) throws IOException {
        maybeUnNest();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonValueObjectEncoderContext add(boolean value) throws IOException {
        maybeUnNest();
        jsonWriter.value(value);
        return this;
    }

    @Override
    public JsonValueObjectEncoderContext add(byte[] bytes) throws IOException {
        maybeUnNest();
        if (bytes == null) {
            jsonWriter.nullValue();
        } else {
            // NO_WRAP keeps the Base64 text on one line, without the line breaks the default flag
            // inserts.
            jsonWriter.value(Base64.encodeToString(bytes, Base64.NO_WRAP));
        }
        return this;
    }

    /**
     * Writes o: null, numbers, arrays, collections and maps directly, everything else through the
     * encoder registered for its class, its enum name (or number), or the fallback encoder. An
     * inline value is written into the current object instead of an object of its own.
     */
    @SuppressWarnings("unchecked")
    JsonValueObjectEncoderContext add(Object o, boolean inline) throws IOException {
        // Checked before the null test, so an inline null raises an EncodingException instead of
        // writing null.
        if (inline && cannotBeInline(o)) {
            throw new EncodingException(String.format("%s cannot be encoded inline", o == null ? null : o.getClass()));
        }
        if (o == null) {
            jsonWriter.nullValue();
            return this;
        }
        if (o instanceof Number) {
            jsonWriter.value((Number) o);
            return this;
        }
        if (o.getClass().isArray()) {
            // A byte array becomes one Base64 string rather than an array of numbers.
            if (o instanceof byte[]) {
                return add((byte[]) o);
            }
            jsonWriter.beginArray();
            if (o instanceof int[]) {
                for (int item : (int[]) o) {
                    jsonWriter.value(item);
                }
            } else if (o instanceof long[]) {
                // Long elements go through add(long), which repeats the maybeUnNest check per
                // element. The other primitive arrays write straight to the writer.
                for (long item : (long[]) o) {
                    add(item);
                }
            } else if (o instanceof double[]) {
                for (double item : (double[]) o) {
                    jsonWriter.value(item);
                }
            } else if (o instanceof boolean[]) {
                for (boolean item : (boolean[]) o) {
                    jsonWriter.value(item);
                }
            } else if (o instanceof Number[]) {
                for (Number item : (Number[]) o) {
                    add(item, false);
                }
            } else {
                for (Object item : (Object[]) o) {
                    add(item, false);
                }
            }
            jsonWriter.endArray();
            return this;
        }
        if (o instanceof Collection) {
            jsonWriter.beginArray();
            for (Object elem : (Collection<?>) o) {
                add(elem, false);
            }
            jsonWriter.endArray();
            return this;
        }
        // Keys must be Strings. Each entry goes through add(String, Object), so ignoreNullValues
        // also drops map entries whose value is null.
        if (o instanceof Map) {
            jsonWriter.beginObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) o).entrySet()) {
                Object key = entry.getKey();
                try {
                    add((String) key, entry.getValue());
                } catch (ClassCastException ex) {
                    throw new EncodingException(String.format(
                            "Only String keys are currently supported in maps, got %s of type %s instead.",
                            key, key.getClass()), ex);
                }
            }
            jsonWriter.endObject();
            return this;
        }
        // The lookup is by exact class, so a subclass with no entry of its own does not use its
        // parent's encoder. Object encoders are tried before value encoders.
        ObjectEncoder<Object> objectEncoder = (ObjectEncoder<Object>) objectEncoders.get(o.getClass());
        if (objectEncoder != null) {
            return doEncode(objectEncoder, o, inline);
        }
        ValueEncoder<Object> valueEncoder = (ValueEncoder<Object>) valueEncoders.get(o.getClass());
        if (valueEncoder != null) {
            // A value encoder writes a single value into this context, with no braces around it,
            // whatever inline says.
            valueEncoder.encode(o, this);
            return this;
        }
        if (o instanceof Enum) {
            // A NumberedEnum is written as its number; any other enum is written as its name().
            if (o instanceof NumberedEnum) {
                add(((NumberedEnum) o).getNumber());
            } else {
                add(((Enum<?>) o).name());
            }
            return this;
        }
        return doEncode(fallbackEncoder, o, inline);
    }

    private JsonValueObjectEncoderContext doEncode(ObjectEncoder<Object> encoder, Object o, boolean inline)
            throws IOException {
        // For inline values the braces are skipped, so the encoder's members join the object that
        // is already open.
        if (!inline) {
            jsonWriter.beginObject();
        }
        encoder.encode(o, this);
        if (!inline) {
            jsonWriter.endObject();
        }
        return this;
    }

    private static boolean cannotBeInline(Object value) {
        return value == null
                || value.getClass().isArray()
                || value instanceof Collection
                || value instanceof Date
                || value instanceof Enum
                || value instanceof Number;
    }

    /**
     * Closes any still-open nested objects before flushing, so the output of the last nested call
     * is complete. Only child objects are closed here; the writer itself stays open.
     */
    void close() throws IOException {
        maybeUnNest();
        jsonWriter.flush();
    }

    /**
     * Closes the open chain recursively from the deepest child up, marking each child inactive so
     * that later use of it throws. For root, then a, then b: the root's call ends b's object, then
     * a's, and leaves the root writable.
     */
    private void maybeUnNest() throws IOException {
        if (!active) {
            throw new IllegalStateException(
                    "Parent context used since this context was created. Cannot use this context anymore.");
        }
        if (childContext != null) {
            childContext.maybeUnNest();
            childContext.active = false;
            childContext = null;
            jsonWriter.endObject();
        }
    }
}
