/*
 * Holds the process-wide Room database behind a static field that initialize fills once a Context
 * is available and getInstance reads afterwards, so initialize must run before any getInstance
 * call. The builder registers the manual migration chain below, which carries an older on-disk
 * schema step by step to version 4. Callers reach the parking and flight tables only through the
 * two abstract DAO getters that the concrete database subclass supplies.
 */
package dk.elvotec.cphairport.data.room;


import androidx.room.migration.Migration;
import android.content.Context;

import app.dao.FlightDao;
import app.dao.ParkingBookingDao;

import androidx.sqlite.db.SupportSQLiteDatabase;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * Room database
 */
public abstract class CPHDatabase extends RoomDatabase {

    /**
     * Null until initialize runs, and replaced by a new database object on every later initialize
     * call.
     */
    private static CPHDatabase instance;

    /**
     * Gets the database instance
     * @return CPHDatabase instance
     */
    public static CPHDatabase getInstance() {
        // There is no lazy creation here because a Context is needed to build the database, so
        // early access fails fast.
        if (instance != null) {
            return instance;
        }
        throw new IllegalStateException("Database was not initialized");
    }

    /**
     * Initializes the database
     * @param context AppContext
     */
    public static void initialize(final Context context) {
        // The migrations array is a static initializer, so it is already filled when this method
        // runs after class loading. No destructive fallback is configured, so an upgrade has to
        // find a path through the migrations listed below.
        instance = (CPHDatabase) Room.databaseBuilder(context, CPHDatabase.class, "cph_room_database")
                .addMigrations(migrations)
                .build();
    }

    /**
     * Access to the parking dao
     * @return Parking Booking DAO
     */
    public abstract ParkingBookingDao getParkingDao();

    /**
     * Access to the flights DAO
     * @return DAO for flights
     */
    public abstract FlightDao getFlightDao();
    // Room migrations

    private static final Migration[] migrations = {
            new Migration(1,2) {
                // Each step is applied once, in order, from the stored version. For example, a
                // database at version 2 runs 2→3 and then 3→4.
                @Override
                public void migrate(SupportSQLiteDatabase database) {
                    database.execSQL("ALTER TABLE ParkingBookingDetails ADD COLUMN booking_vehicleRegistrationNumber TEXT");
                }
            },
            new Migration(2,3) {
                @Override
                public void migrate(SupportSQLiteDatabase database) {
                    // Creates FlightInfo with the same columns, NOT NULL rules and primary key
                    // that the schema check expects, so a migrated database passes validation.
                    database.execSQL("CREATE TABLE IF NOT EXISTS FlightInfo (flightId TEXT NOT NULL, dismissedReturnFlight INTEGER NOT NULL, PRIMARY KEY(flightId))");
                }
            },
            new Migration(3,4) {
                @Override
                public void migrate(SupportSQLiteDatabase database) {
                    // These five ALTERs must match the parking_ columns in the version-4 create
                    // statement, or schema validation fails after the upgrade.
                    database.execSQL("ALTER TABLE ParkingBookingDetails ADD COLUMN parking_amount INTEGER");
                    database.execSQL("ALTER TABLE ParkingBookingDetails ADD COLUMN parking_originalAmount INTEGER");
                    database.execSQL("ALTER TABLE ParkingBookingDetails ADD COLUMN parking_originalPrice INTEGER");
                    database.execSQL("ALTER TABLE ParkingBookingDetails ADD COLUMN parking_promotionDiscount INTEGER");
                    database.execSQL("ALTER TABLE ParkingBookingDetails ADD COLUMN parking_totalPrice INTEGER");
                }
            }
    };
}
