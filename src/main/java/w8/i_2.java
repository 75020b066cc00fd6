/*
 * Supplies a Gson adapter that accepts a boolean in several JSON shapes but always writes it back
 * as a plain JSON boolean or null. The outer class only groups the adapters and cannot be
 * instantiated. The adapter is stateless, and a_2.b() hands out its one shared instance.
 */
package w8;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson type adapters for values the backends send in more than one form.
 */
public final class i_2 {

    private i_2() {
    }

    /**
     * Booleans written as JSON booleans, numbers (0 is false, anything else true) or strings
     * ("true"/"false", "1"/"0", "yes"/"no", any case). Null stays null.
     */
    public static final class a_2 extends TypeAdapter<Boolean> {

        /**
         * Holds no state, so one instance can serve every Gson configuration that registers it.
         */
        private static final a_2 INSTANCE = new a_2();

        private a_2() {
        }

        public static TypeAdapter<Boolean> b() {
            return INSTANCE;
        }

        /**
         * Output is normalised: a value read from "yes" or 1 is written back as true.
         */
        @Override
        public void write(JsonWriter out, Boolean value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value);
            }
        }

        @Override
        public Boolean read(JsonReader in) throws IOException {
            // peek consumes nothing, so each branch must read the token itself or the reader stays
            // stuck on it.
            JsonToken token = in.peek();
            switch (token) {
                case NULL:
                    in.nextNull();
                    return null;
                case BOOLEAN:
                    return in.nextBoolean();
                case NUMBER:
                    // Compared as a double, so 0, 0.0 and -0.0 read false, while 0.5 and 2 read
                    // true.
                    return in.nextDouble() != 0;
                case STRING:
                    // Trimmed first, so " Yes " reads true; "1" and "0" must match exactly, so
                    // "1.0" or "01" falls through to the error.
                    String text = in.nextString().trim();
                    if (text.equalsIgnoreCase("true") || text.equals("1") || text.equalsIgnoreCase("yes")) {
                        return true;
                    }
                    // An empty or all-blank string reads false rather than failing.
                    if (text.equalsIgnoreCase("false") || text.equals("0") || text.equalsIgnoreCase("no")
                            || text.isEmpty()) {
                        return false;
                    }
                    // getPreviousPath names the value just consumed, so the message points at the
                    // bad field.
                    throw new IOException("Not a boolean: \"" + text + "\" at " + in.getPreviousPath());
                default:
                    // Arrays and objects land here unconsumed, and the read fails.
                    throw new IOException("Expected a boolean but was " + token + " at " + in.getPreviousPath());
            }
        }
    }
}
