/*
 * Concrete Room database for schema version 4, with two tables: ParkingBookingDetails and
 * FlightInfo. createOpenHelper wires a delegate into Room's open helper. On a fresh file the
 * delegate creates the tables. On later opens it checks the on-disk schema against the expected
 * column lists and notifies registered callbacks. The DAO getters build each DAO lazily, once per
 * database object, under a lock on this. clearAllTables empties both tables in one transaction,
 * then checkpoints and vacuums the file.
 */
package dk.elvotec.cphairport.data.room;


import androidx.room.DatabaseConfiguration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.migration.Migration;
import androidx.room.migration.AutoMigrationSpec;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.dao.FlightDao;
import app.dao.ParkingBookingDao;
import app.dao.RoomFlightDao;
import app.dao.RoomParkingBookingDao;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;

public final class CPHDatabase_Impl extends CPHDatabase {

    /**
     * Volatile, so the unlocked read in the getter sees a fully constructed DAO that another
     * thread has published.
     */
    private volatile ParkingBookingDao parkingDao;

    private volatile FlightDao flightDao;

    /**
     * Double-checked locking. The fast path returns a DAO that already exists without taking the
     * lock. The check inside the lock stops two racing first calls from each building their own
     * instance.
     */
    @Override
    public FlightDao getFlightDao() {
        if (flightDao != null) {
            return flightDao;
        } else {
            synchronized(this) {
                if(flightDao == null) {
                    flightDao = new RoomFlightDao(this);
                }
                return flightDao;
            }
        }
    }

    /**
     * Same lazy, locked creation as getFlightDao, so every caller shares one parking DAO per
     * database object.
     */
    @Override
    public ParkingBookingDao getParkingDao() {
        if (parkingDao != null) {
            return parkingDao;
        } else {
            synchronized(this) {
                if(parkingDao == null) {
                    parkingDao = new RoomParkingBookingDao(this);
                }
                return parkingDao;
            }
        }
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Watches exactly these two tables for change notifications. The shadow-table and view
        // maps are empty because the schema declares no FTS tables and no views.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ParkingBookingDetails", "FlightInfo");
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The version passed to Delegate must equal the last migration target in CPHDatabase
        // (3→4). Otherwise Room looks for migrations that do not exist.
        final RoomOpenHelper openHelper = new RoomOpenHelper(configuration,
            new RoomOpenHelper.Delegate(4) {
                @Override
                public void createAllTables(SupportSQLiteDatabase _db) {
                    // The fresh-install layout must match both onValidateSchema and what the
                    // migrations produce. For example, booking_vehicleRegistrationNumber comes
                    // from 1→2 and the five parking_ columns from 3→4, so new and upgraded
                    // databases end up with the same 25 columns.
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `ParkingBookingDetails` (`guid` TEXT NOT NULL, `booking_id` INTEGER, `booking_reference` TEXT, `booking_price` REAL, `booking_qrCode` TEXT, `booking_cancellationReason` TEXT, `booking_arrivalDate` INTEGER, `booking_departureDate` INTEGER, `booking_lastActionDate` INTEGER, `booking_email` TEXT, `booking_vehicleRegistrationNumber` TEXT, `product_id` INTEGER, `product_name` TEXT, `product_productColor` TEXT, `product_productValet` INTEGER, `product_calloutBanner` TEXT, `carPark_id` INTEGER, `carPark_name` TEXT, `carPark_latitude` REAL, `carPark_longitude` REAL, `parking_amount` INTEGER, `parking_originalAmount` INTEGER, `parking_originalPrice` INTEGER, `parking_promotionDiscount` INTEGER, `parking_totalPrice` INTEGER, PRIMARY KEY(`guid`))");
                    _db.execSQL("CREATE TABLE IF NOT EXISTS `FlightInfo` (`flightId` TEXT NOT NULL, `dismissedReturnFlight` INTEGER NOT NULL, PRIMARY KEY(`flightId`))");
                    _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                    // The identity string stored here must equal the first string passed to RoomOpenHelper
                    // below. INSERT OR REPLACE keeps a single row for this id.
                    _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd8e1a5e2437b00b9916eb870903bbccf')");
                }

                // Drops both tables and then tells each registered callback about the destructive
                // migration. mCallbacks is null when no callback was added to the builder.
                @Override
                public void dropAllTables(SupportSQLiteDatabase _db) {
                    _db.execSQL("DROP TABLE IF EXISTS `ParkingBookingDetails`");
                    _db.execSQL("DROP TABLE IF EXISTS `FlightInfo`");
                    if (CPHDatabase_Impl.this.mCallbacks != null) {
                        int _size = CPHDatabase_Impl.this.mCallbacks.size();
                        for (int _i = 0; _i < _size; _i++) {
                            ((RoomDatabase.Callback) CPHDatabase_Impl.this.mCallbacks.get(_i)).onDestructiveMigration(_db);
                        }
                    }
                }

                @Override
                public void onCreate(SupportSQLiteDatabase _db) {
                    // Runs only after createAllTables on a new file, so callbacks see the finished
                    // schema.
                    if (CPHDatabase_Impl.this.mCallbacks != null) {
                        int _size = CPHDatabase_Impl.this.mCallbacks.size();
                        for (int _i = 0; _i < _size; _i++) {
                            ((RoomDatabase.Callback) CPHDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                        }
                    }
                }

                @Override
                public void onOpen(SupportSQLiteDatabase _db) {
                    // Stores the opened handle before starting invalidation tracking, so the
                    // tracker and later queries use the same connection. User callbacks run last.
                    CPHDatabase_Impl.this.mDatabase = _db;
                    CPHDatabase_Impl.this.internalInitInvalidationTracker(_db);
                    if (CPHDatabase_Impl.this.mCallbacks != null) {
                        int _size = CPHDatabase_Impl.this.mCallbacks.size();
                        for (int _i = 0; _i < _size; _i++) {
                            ((RoomDatabase.Callback) CPHDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                        }
                    }
                }

                @Override
                public void onPostMigrate(SupportSQLiteDatabase _db) {
                }

                @Override
                public void onPreMigrate(SupportSQLiteDatabase _db) {
                    // Clears FTS sync triggers before any migration alters tables. onPostMigrate
                    // has nothing to restore, because no FTS tables are declared.
                    DBUtil.dropFtsSyncTriggers(_db);
                }

                @Override
                public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                    // Expected layout of ParkingBookingDetails. The third Column argument is the
                    // NOT NULL flag and the fourth is the primary-key position. Only guid is NOT
                    // NULL and is key position 1. Every other column is nullable and has position
                    // 0, meaning it is not part of the key.
                    final HashMap<String, TableInfo.Column> _columnsParkingBookingDetails = new HashMap<String, TableInfo.Column>(25);
                    _columnsParkingBookingDetails.put("guid", new TableInfo.Column("guid", "TEXT", true, 1, null, 1));
                    _columnsParkingBookingDetails.put("booking_id", new TableInfo.Column("booking_id", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_reference", new TableInfo.Column("booking_reference", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_price", new TableInfo.Column("booking_price", "REAL", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_qrCode", new TableInfo.Column("booking_qrCode", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_cancellationReason", new TableInfo.Column("booking_cancellationReason", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_arrivalDate", new TableInfo.Column("booking_arrivalDate", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_departureDate", new TableInfo.Column("booking_departureDate", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_lastActionDate", new TableInfo.Column("booking_lastActionDate", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_email", new TableInfo.Column("booking_email", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("booking_vehicleRegistrationNumber", new TableInfo.Column("booking_vehicleRegistrationNumber", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("product_id", new TableInfo.Column("product_id", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("product_name", new TableInfo.Column("product_name", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("product_productColor", new TableInfo.Column("product_productColor", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("product_productValet", new TableInfo.Column("product_productValet", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("product_calloutBanner", new TableInfo.Column("product_calloutBanner", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("carPark_id", new TableInfo.Column("carPark_id", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("carPark_name", new TableInfo.Column("carPark_name", "TEXT", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("carPark_latitude", new TableInfo.Column("carPark_latitude", "REAL", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("carPark_longitude", new TableInfo.Column("carPark_longitude", "REAL", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("parking_amount", new TableInfo.Column("parking_amount", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("parking_originalAmount", new TableInfo.Column("parking_originalAmount", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("parking_originalPrice", new TableInfo.Column("parking_originalPrice", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("parking_promotionDiscount", new TableInfo.Column("parking_promotionDiscount", "INTEGER", false, 0, null, 1));
                    _columnsParkingBookingDetails.put("parking_totalPrice", new TableInfo.Column("parking_totalPrice", "INTEGER", false, 0, null, 1));
                    final HashSet<TableInfo.ForeignKey> _foreignKeysParkingBookingDetails = new HashSet<TableInfo.ForeignKey>(0);
                    final HashSet<TableInfo.Index> _indicesParkingBookingDetails = new HashSet<TableInfo.Index>(0);
                    final TableInfo _infoParkingBookingDetails = new TableInfo("ParkingBookingDetails", _columnsParkingBookingDetails, _foreignKeysParkingBookingDetails, _indicesParkingBookingDetails);
                    // Reads the real schema from SQLite and compares it with the expected one. Any
                    // difference in a column name, type, nullability or key position fails the
                    // check. The message carries both descriptions for diagnosis.
                    final TableInfo _existingParkingBookingDetails = TableInfo.read(_db, "ParkingBookingDetails");
                    if (!_infoParkingBookingDetails.equals(_existingParkingBookingDetails)) {
                        return new RoomOpenHelper.ValidationResult(false, "ParkingBookingDetails(dk.elvotec.cphairport.model.parking.ParkingBookingDetails).\n"
                                + " Expected:\n" + _infoParkingBookingDetails + "\n"
                                + " Found:\n" + _existingParkingBookingDetails);
                    }
                    // Both FlightInfo columns are NOT NULL, and flightId is the single primary-key
                    // column, matching the 2→3 migration.
                    final HashMap<String, TableInfo.Column> _columnsFlightInfo = new HashMap<String, TableInfo.Column>(2);
                    _columnsFlightInfo.put("flightId", new TableInfo.Column("flightId", "TEXT", true, 1, null, 1));
                    _columnsFlightInfo.put("dismissedReturnFlight", new TableInfo.Column("dismissedReturnFlight", "INTEGER", true, 0, null, 1));
                    final HashSet<TableInfo.ForeignKey> _foreignKeysFlightInfo = new HashSet<TableInfo.ForeignKey>(0);
                    final HashSet<TableInfo.Index> _indicesFlightInfo = new HashSet<TableInfo.Index>(0);
                    final TableInfo _infoFlightInfo = new TableInfo("FlightInfo", _columnsFlightInfo, _foreignKeysFlightInfo, _indicesFlightInfo);
                    final TableInfo _existingFlightInfo = TableInfo.read(_db, "FlightInfo");
                    if (!_infoFlightInfo.equals(_existingFlightInfo)) {
                        return new RoomOpenHelper.ValidationResult(false, "FlightInfo(dk.elvotec.cphairport.model.flights.FlightInfo).\n"
                                + " Expected:\n" + _infoFlightInfo + "\n"
                                + " Found:\n" + _existingFlightInfo);
                    }
                    // Reached only when both tables match exactly.
                    return new RoomOpenHelper.ValidationResult(true, null);
                }
            }, "d8e1a5e2437b00b9916eb870903bbccf", "512b6d7113a007881d9d4cb9718250bb");
        // Builds the SQLite configuration from the builder's context and name
        // ("cph_room_database"), with Room's open helper as the callback. The helper factory then
        // creates the actual helper.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread unless main-thread queries were allowed on the
        // builder.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both DELETEs share one transaction, so either both tables are emptied or, if one
            // fails, endTransaction in the finally block rolls both back.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ParkingBookingDetails`");
            _db.execSQL("DELETE FROM `FlightInfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint moves freed pages into the main file, so VACUUM can shrink it.
            // VACUUM runs only outside a transaction, because SQLite rejects it inside one. That
            // can happen when the caller already holds an outer transaction.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
        // Returns an empty list, because every schema change goes through the manual migrations in
        // CPHDatabase.
        return Arrays.asList();
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Maps each DAO interface to the type converters its implementation declares. Room checks
        // this map against the converters supplied to the builder.
        _typeConvertersMap.put(ParkingBookingDao.class, RoomParkingBookingDao.getRequiredConverters());
        _typeConvertersMap.put(FlightDao.class, RoomFlightDao.getRequiredConverters());
        return _typeConvertersMap;
    }
}
