package app.sql;

import java.sql.Date;
import java.sql.Timestamp;

import com.google.gson.TypeAdapterFactory;
import com.google.gson.internal.bind.DefaultDateTypeAdapter;

/**
 * Holds the java.sql date converters and type adapter factories, each of
 * which is null when java.sql is not available.
 */
public final class SqlTypeFactories {

    /**
     * Whether java.sql is available in the current runtime.
     */
    public static final boolean sqlAvailable;

    /**
     * This abstracts the serialization between java.sql.Date and java.util.Date.
     */
    public static DefaultDateTypeAdapter.DateType<? extends java.util.Date> dateBridge;

    /**
     * This abstracts the serialization between java.sql.Timestamp and java.util.Date.
     */
    public static DefaultDateTypeAdapter.DateType<? extends java.util.Date> timestampBridge;

    /**
     * This is a TypeAdapterFactory for java.sql.Date or null if it is not
     * available.
     */
    public static TypeAdapterFactory dateFactory;

    /**
     * This is a TypeAdapterFactory for java.sql.Timestamp or null if it is
     * not available.
     */
    public static TypeAdapterFactory timestampFactory;

    /**
     * This is a TypeAdapterFactory for java.sql.Time or null if it is not
     * available.
     */
    public static TypeAdapterFactory timeFactory;

    static {
        // Uses a local because a static final field assigned in both try and catch fails the
        // definite-assignment rules.
        boolean sqlAvailable1;
        try {
            Class.forName("java.sql.Date");
            sqlAvailable1 = true;
        } catch (ClassNotFoundException ignored) {
            sqlAvailable1 = false;
        }
        sqlAvailable = sqlAvailable1;

        // Every bridge and factory stays null without java.sql, so callers must check sqlAvailable
        // or null before registering them.
        if (sqlAvailable) {
            dateBridge = new DefaultDateTypeAdapter.DateType<Date>(Date.class) {
                @Override
                protected Date deserialize(java.util.Date date) {
                    // Only the millisecond value is kept when converting from java.util.Date.
                    return new Date(date.getTime());
                }
            };
            timestampBridge = new DefaultDateTypeAdapter.DateType<Timestamp>(Timestamp.class) {
                @Override
                protected Timestamp deserialize(java.util.Date date) {
                    return new Timestamp(date.getTime());
                }
            };
            // The time type has a factory but no bridge.
            dateFactory = SqlDateAdapter.FACTORY;
            timeFactory = SqlTimeAdapter.FACTORY;
            timestampFactory = SqlTimestampAdapter.FACTORY;
        } else {
            dateBridge = null;
            timestampBridge = null;
            dateFactory = null;
            timeFactory = null;
            timestampFactory = null;
        }
    }
}
